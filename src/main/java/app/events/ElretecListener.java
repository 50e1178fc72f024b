package app.events;

/**
 * Listener for the results of a background request (password change, verification, the
 * emojitone list). Senders call the post methods from any thread; MainThreadDispatcher delivers
 * them on the thread that created the listener to onStart, onComplete, onResult and onError.
 * Screens override onRequestStarted and onRequestFinished to show and hide their progress.
 */
public abstract class ElretecListener {

    public abstract void postStart();

    public abstract void postComplete();

    public abstract void postResult(Object result);

    public abstract void postError(Object error);

    public void onStart() {
        onRequestStarted();
    }

    public void onComplete() {
        onRequestFinished();
    }

    public void onResult(Object result) {
    }

    public void onError(Object error) {
    }

    public void onErrorMessage() {
    }

    public void onRequestStarted() {
    }

    public void onRequestFinished() {
    }
}
