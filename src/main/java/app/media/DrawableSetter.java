/*
 * Runnable that puts a drawable on an ImageView; ImageCache.loadImage posts it to the main looper
 * so the placeholder is set on the UI thread.
 */
package app.media;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class DrawableSetter
  implements Runnable
{
  public final ImageView view;
  public final Drawable drawable;

  public DrawableSetter(ImageView view, Drawable drawable)
  {
    this.view = view;
    this.drawable = drawable;
  }

  @Override
  public final void run()
  {
    this.view.setImageDrawable(this.drawable);
  }
}
