package app.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.ConnectConsumer;

import yc.g_2;

/** A stream that can expose a disposable so callers can cancel the subscription. */
public abstract class DisposableObservable<T> extends g_2<T> {
  public abstract void emitTo(cd.g_2<? super Disposable> consumer);

  /**
   * Runs emitTo with a ConnectConsumer and returns the Disposable that consumer received, which
   * callers use to cancel.
   */
  public final Disposable subscribe() {
    ConnectConsumer resultSink = new ConnectConsumer();
    emitTo(resultSink);
    return resultSink.disposable;
  }
}
