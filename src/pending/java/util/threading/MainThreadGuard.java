package util.threading;

import android.os.Looper;

import androidx.annotation.RestrictTo;

import io.reactivex.disposables.Disposables;

import yc.w_2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MainThreadGuard {

    /**
     * This method checks whether or not the code is running on the main thread. If it is not, it
     * will signal the observer to terminate the Observable.
     * @param observer the observer
     * @return Whether or not the method is running on the main thread.
     */
    public static boolean checkMainThread(w_2<?> observer) {
        // The Looper identity check is how the main thread is detected; the thread name is put in
        // the error to show where the call actually came from.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The observer gets a subscription before the error, because an Rx observer expects
            // onSubscribe ahead of any other signal.
            observer.onSubscribe(Disposables.a());
            observer.onError(new IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().getName()));

            return false;
        }

        return true;
    }
}
