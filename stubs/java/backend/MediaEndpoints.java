// Stand-in for the backend's media server (uploadAsset and the uploaded files) inside the loopback
// replacement server. It also holds the GIFs the GIF picker offers (the GIF SDK's service is gone)
// and publishes them to the picker's feed.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.zalnomex.core.GfyCore;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

/**
 * A multipart upload (part "mediaFile", with "mimeType") is kept in memory and answered with its
 * URL, {"mediaUrl": ".../md/media/<id>"}; GET on that URL returns the bytes. Uploads need a
 * signed-in caller. Sticker images are served under md/stickers/<pack>/<name>.png; the published
 * GIFs under md/gifs/trending and md/gifs/search (the older GIF page's feed).
 */
public final class MediaEndpoints implements Endpoints {

    private static final class Media {
        final byte[] bytes;
        final String mimeType;

        Media(byte[] bytes, String mimeType) {
            this.bytes = bytes;
            this.mimeType = mimeType;
        }
    }

    private final Map<String, Media> media = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("POST", "uploadAsset", this::upload);
        server.route("GET", "media/([^/]+)", this::download);
        server.route("GET", "stickers/([^/]+)/([^/]+)\\.png", this::sticker);
        server.route("GET", "gifs/trending", this::trendingGifs);
        server.route("GET", "gifs/search", this::searchGifs);
    }

    /** The bytes stored under a media URL this server handed out, or null. */
    public synchronized byte[] bytes(String mediaUrl) {
        Media m = media.get(mediaUrl.substring(mediaUrl.lastIndexOf('/') + 1));
        return m == null ? null : m.bytes;
    }

    private synchronized Reply upload(Call call) {
        if (server.module(AccountEndpoints.class).caller(call) == null) {
            return Reply.status(401);
        }
        String contentType = String.valueOf(call.header("Content-Type"));
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return Reply.status(400);
        }
        Map<String, byte[]> parts = parts(call.raw, contentType.substring(b + "boundary=".length()).replace("\"", ""));
        byte[] file = parts.get("mediaFile");
        if (file == null) {
            return Reply.status(400);
        }
        byte[] mime = parts.get("mimeType");
        String id = "m" + ids.incrementAndGet();
        media.put(id, new Media(file, mime == null ? "application/octet-stream" : new String(mime, StandardCharsets.UTF_8)));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("mediaUrl", server.baseUrl() + "md/media/" + id);
        return Reply.json(201, body);
    }

    /** Keeps bytes as an upload does (e.g. media another user sent) and returns their URL. */
    public synchronized String store(byte[] bytes, String mimeType) {
        String id = "m" + ids.incrementAndGet();
        media.put(id, new Media(bytes, mimeType));
        return server.baseUrl() + "md/media/" + id;
    }

    /** Keeps a GIF (not encrypted) and offers it in the GIF picker's trending feed. */
    public synchronized Zalnomex publishGif(String title, byte[] gif) {
        String url = store(gif, "image/gif");
        String id = url.substring(url.lastIndexOf('/') + 1);
        Zalnomex zalnomex = new Zalnomex(id, title, url, url, url);
        GfyCore.publish(zalnomex);
        return zalnomex;
    }

    /** The published GIFs, newest first, at most ?limit= of them, in the GIF feed's JSON. */
    private Reply trendingGifs(Call call) {
        String limit = call.param("limit");
        java.util.List<Zalnomex> gifs = GfyCore.getTrending();
        return gifFeed(limit == null ? gifs : gifs.subList(0, Math.min(gifs.size(), Integer.parseInt(limit))));
    }

    /** The published GIFs whose title holds ?q=, ignoring case. */
    private Reply searchGifs(Call call) {
        String q = String.valueOf(call.param("q")).toLowerCase(java.util.Locale.ROOT);
        java.util.List<Zalnomex> found = new java.util.ArrayList<>();
        for (Zalnomex gif : GfyCore.getTrending()) {
            if (gif.getTitle() != null && gif.getTitle().toLowerCase(java.util.Locale.ROOT).contains(q)) {
                found.add(gif);
            }
        }
        return gifFeed(found);
    }

    private static Reply gifFeed(java.util.List<Zalnomex> gifs) {
        java.util.List<Object> data = new java.util.ArrayList<>();
        for (Zalnomex gif : gifs) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("url", gif.getGif1mbUrl());
            image.put("width", "200");
            image.put("height", "200");
            Map<String, Object> images = new LinkedHashMap<>();
            images.put("fixed_width", image);
            images.put("fixed_width_downsampled", image);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", gif.getGfyId());
            item.put("images", images);
            data.add(item);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        return Reply.ok(body);
    }

    private synchronized Reply download(Call call) {
        Media m = media.get(call.group(1));
        return m == null ? Reply.status(404) : new Reply(200, m.bytes, m.mimeType);
    }

    /**
     * The image of a sticker of the bundled sticker catalogue (res/raw/stickers_config.json names
     * them under md/stickers/<pack>/<name>.png): a plain 64x64 square.
     */
    private Reply sticker(Call call) {
        try {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", png);
            return new Reply(200, png.toByteArray(), "image/png");
        } catch (java.io.IOException e) {
            return Reply.status(500);
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> parts(byte[] raw, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(raw, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(raw, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(raw, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int contentStart = headersEnd + 4;
                byte[] content = new byte[Math.max(0, next - 2 - contentStart)];
                System.arraycopy(raw, contentStart, content, 0, content.length);
                parts.put(name, content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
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
