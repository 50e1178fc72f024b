/*
 * Adapts a single Runnable to ImageCallback and runs it after both success and error, so the
 * caller reacts alike to either outcome; a null action does nothing.
 */
package app.media;

import callbacks.ImageCallback;

public final class CallbackLoadListener
  implements ImageCallback
{
  public Runnable action;

  public CallbackLoadListener(Runnable action)
  {
    this.action = action;
  }

  @Override
  public final void onError() {
    if (this.action != null)
      this.action.run();
  }

  @Override
  public final void onSuccess() {
    if (this.action != null)
      this.action.run();
  }
}
