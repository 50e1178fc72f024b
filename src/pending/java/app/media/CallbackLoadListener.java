package app.media;

import callbacks.ImageCallback;
import rx.functions.a_2;

/**
 * Runs the same action whether the load succeeded or failed.
 */
public final class CallbackLoadListener
  implements ImageCallback
{
  public a_2 action;

  public CallbackLoadListener(a_2 paramAction)
  {
    this.action = paramAction;
  }

  @Override
  public final void onError() {
    // A null action is ignored.
    if (this.action != null)
      this.action.call();
  }

  @Override
  public final void onSuccess() {
    if (this.action != null)
      this.action.call();
  }
}
