package com.lorlavel.tplib.model.internal.cache;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files into the cache folders, two at a time; urgent downloads go ahead of the others.
 * The listener hears on the main thread how each download ended.
 */
public class DownloadQueue {

    public enum Result { SUCCESS, FAILURE, FORBIDDEN }

    public interface Listener {
        void fileDownloaded(Uri uri, File file, Result result);
    }

    private final OkHttpClient http = new OkHttpClient();
    private final ExecutorService urgent = Executors.newSingleThreadExecutor();
    private final ExecutorService normal = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Fetches uri (params added to its query) into file. */
    public void add(final Uri uri, final Map<String, String> params, final File file, boolean priority,
            final Listener listener) {
        (priority ? urgent : normal).execute(new Runnable() {
            @Override
            public void run() {
                final Result result = download(uri, params, file);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.fileDownloaded(uri, file, result);
                        }
                    });
                }
            }
        });
    }

    private Result download(Uri uri, Map<String, String> params, File file) {
        HttpUrl url = HttpUrl.parse(uri.toString());
        if (url == null) {
            return Result.FAILURE;
        }
        HttpUrl.Builder builder = url.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        try {
            Response response = http.newCall(new Request.Builder().url(builder.build()).build()).execute();
            try {
                if (response.code() == 403) {
                    return Result.FORBIDDEN;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    return Result.FAILURE;
                }
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                File tmp = new File(file.getPath() + ".part");
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(tmp);
                boolean complete = false;
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    complete = true;
                } finally {
                    out.close();
                    if (!complete) {
                        tmp.delete();
                    }
                }
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                    return Result.FAILURE;
                }
                return Result.SUCCESS;
            } finally {
                response.close();
            }
        } catch (IOException e) {
            return Result.FAILURE;
        }
    }
}
