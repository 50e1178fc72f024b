/*
 * Runnable that logs and then has the loader's Picasso instance decode a local file into an
 * ImageView.
 */
package app.media;

import android.widget.ImageView;

import com.gartabex.util.LogHelper;

import java.io.File;
import java.util.Objects;

public final class FileImageLoadTask implements Runnable {
    public final AvatarImageLoader loader;
    public final File file;
    public final ImageView view;

    public FileImageLoadTask(AvatarImageLoader loader, File file, ImageView imageView) {
        this.loader = loader;
        this.file = file;
        this.view = imageView;
    }

    public void run() {
        String logTag = this.loader.logTag;
        Objects.toString(this.file);
        LogHelper.logDebug();
        // Picasso's into(ImageView) must be called on the main thread, so this task has to run
        // there.
        this.loader.picasso.load(this.file).into(this.view);
    }
}
