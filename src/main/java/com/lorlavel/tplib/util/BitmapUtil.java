package com.lorlavel.tplib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading pictures and saving videos.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** The picture in the file, or null when it cannot be read. */
    public static Bitmap decode(Context context, String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap decode(Context context, File file) {
        return file == null ? null : decode(context, file.getPath());
    }

    /**
     * The picture behind a content or file URI, scaled down by powers of two until it fits in
     * maxWidth x maxHeight and holds at most maxPixels pixels.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int maxWidth, int maxHeight, int maxPixels)
            throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(context, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sample = 1;
        while (bounds.outWidth / sample > maxWidth || bounds.outHeight / sample > maxHeight
                || (long) (bounds.outWidth / sample) * (bounds.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = open(context, uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new java.io.FileNotFoundException(uri.toString());
        }
        return in;
    }

    /** Where saved videos go: the shared Movies folder. */
    public static File getMovieDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /** Copies the video behind the URI into the file. */
    public static void saveVideoFromUri(Context context, Uri uri, String path) throws IOException {
        InputStream in = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())
                ? new java.net.URL(uri.toString()).openStream()
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        OutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
