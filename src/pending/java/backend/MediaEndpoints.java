// Stand-in for the app's media server (asset upload and download), as one endpoint group of the
// loopback backend replacement: it keeps the bytes it is sent (encrypted by the app with its
// FileCipher, as the code does; the key travels in the form and is kept beside them) and serves
// them back. It also holds the GIFs the GIF picker offers (the GIF SDK's service is gone) and
// publishes them to the picker's feed. Registered by naming MediaEndpoints.class in
// BackendServer.MODULES; it reads the raw request body (Call.bytes) and answers raw bytes
// (Reply.bytes), which the server must carry for binary media.
package backend;

import com.zalnomex.core.GfyCore;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaEndpoints implements Endpoints {

    /** One stored asset: its bytes as sent, with the form fields that came with them. */
    public static final class Asset {
        public final String id;
        public final byte[] bytes;
        public final String mimeType;
        public final Map<String, String> fields;

        Asset(String id, byte[] bytes, String mimeType, Map<String, String> fields) {
            this.id = id;
            this.bytes = bytes;
            this.mimeType = mimeType;
            this.fields = fields;
        }
    }

    private final Map<String, Asset> assets = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("POST", "uploadAsset", this::upload);
        server.route("GET", "media/([^/]+)", call -> {
            Asset asset = assets.get(call.group(1));
            if (asset == null) {
                return BackendServer.Reply.status(404);
            }
            return BackendServer.Reply.bytes(200, asset.bytes, asset.mimeType);
        });
    }

    private BackendServer.Reply upload(BackendServer.Call call) {
        String contentType = call.header("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return BackendServer.Reply.status(400);
        }
        String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "");
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        for (Part part : parts(call.bytes, boundary)) {
            if (part.fileName != null) {
                file = part.body;
            } else {
                fields.put(part.name, new String(part.body, StandardCharsets.UTF_8));
            }
        }
        if (file == null) {
            return BackendServer.Reply.status(400);
        }
        Asset asset = store(file, fields.get("mimeType"), fields);
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("mediaUrl", urlOf(asset));
        return BackendServer.Reply.ok(reply);
    }

    public Asset store(byte[] bytes, String mimeType, Map<String, String> fields) {
        String id = "m" + nextId.getAndIncrement();
        Asset asset = new Asset(id, bytes, mimeType != null ? mimeType : "application/octet-stream", fields);
        assets.put(id, asset);
        return asset;
    }

    public Asset asset(String id) {
        return assets.get(id);
    }

    public String urlOf(Asset asset) {
        return server.baseUrl() + "media/" + asset.id;
    }

    /** Keeps a GIF (not encrypted) and offers it in the GIF picker's trending feed. */
    public Zalnomex publishGif(String title, byte[] gif) {
        Asset asset = store(gif, "image/gif", new LinkedHashMap<>());
        String url = urlOf(asset);
        Zalnomex zalnomex = new Zalnomex(asset.id, title, url, url, url);
        GfyCore.publish(zalnomex);
        return zalnomex;
    }

    private static final class Part {
        String name;
        String fileName;
        byte[] body;
    }

    /** Splits a multipart/form-data body into its parts. */
    private static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            if (headersStart > body.length || (body[start + delimiter.length] == '-' && body[start + delimiter.length + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            Part part = new Part();
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                }
            }
            int bodyStart = headersEnd + 4;
            int bodyEnd = next - 2;
            part.body = new byte[Math.max(0, bodyEnd - bodyStart)];
            System.arraycopy(body, bodyStart, part.body, 0, part.body.length);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        String key = " " + name + "=\"";
        int at = header.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = header.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int end = header.indexOf('"', at + key.length());
        return end < 0 ? null : header.substring(at + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
