// Stand-in for android-gif-drawable's GifDrawable: the served library decodes through a native
// library that cannot load on the JVM. This one keeps the GIF's bytes and shows its first frame
// (decoded by BitmapFactory); start and stop only switch the running flag.
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class GifDrawable extends Drawable implements Animatable {

    private final byte[] data;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private boolean running;
    private boolean recycled;

    public GifDrawable(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new NullPointerException("Source is null");
        }
        this.data = bytes;
        this.frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public GifDrawable(File file) throws IOException {
        this(Files.readAllBytes(file.toPath()));
    }

    public GifDrawable(String filePath) throws IOException {
        this(new File(filePath));
    }

    public GifDrawable(FileDescriptor fileDescriptor) throws IOException {
        this(readAll(new FileInputStream(fileDescriptor)));
    }

    public GifDrawable(AssetFileDescriptor descriptor) throws IOException {
        this(readAll(descriptor.createInputStream()));
    }

    public GifDrawable(Resources resources, int id) throws IOException {
        this(readAll(resources.openRawResource(id)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void start() {
        running = !recycled;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public boolean isPlaying() {
        return running;
    }

    public boolean canPause() {
        return true;
    }

    public void pause() {
        stop();
    }

    public void recycle() {
        running = false;
        recycled = true;
        frame = null;
    }

    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public int getIntrinsicWidth() {
        return frame != null ? frame.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return frame != null ? frame.getHeight() : -1;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
