/*
 * Runnable that loads a URL through the loader's Picasso into a Target as a square thumbnail,
 * without fade.
 */
package app.media;

import com.squareup.picasso.Target;

import app.ads4.KeyboardUtils;

public final class ThumbnailLoadTask implements Runnable {
    public final AvatarImageLoader loader;
    public final Target target;
    public final String url;

    public ThumbnailLoadTask(AvatarImageLoader loader, String url, Target target) {
        this.loader = loader;
        this.url = url;
        this.target = target;
    }

    public void run() {
        // centerCrop scales the image to cover the square and then trims it: with size 120, a
        // 400x300 image becomes 160x120 and is cut to 120x120.
        loader.picasso.load(this.url).resize(KeyboardUtils.getThumbnailSize(loader.context), KeyboardUtils.getThumbnailSize(loader.context)).noFade().centerCrop().into(this.target);
    }
}
