// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): a result that
// completes once; listeners run at once when it is already complete, else when it completes.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    /** The result; a failure of the given type is thrown as itself. */
    public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (complete && exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        boolean now;
        synchronized (this) {
            now = complete;
            if (!now) {
                listeners.add(listener);
            }
        }
        if (now) {
            listener.onComplete(this);
        }
        return this;
    }

    public Task<TResult> addOnCompleteListener(android.app.Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onSuccess(task.getResult());
            }
        });
    }

    public Task<TResult> addOnSuccessListener(android.app.Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnCompleteListener(task -> {
            if (task.getException() != null) {
                listener.onFailure(task.getException());
            }
        });
    }

    public Task<TResult> addOnFailureListener(android.app.Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    public <R> Task<R> continueWith(Continuation<TResult, R> continuation) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        addOnCompleteListener(task -> {
            try {
                source.setResult(continuation.then(task));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public <R> Task<R> continueWithTask(Continuation<TResult, Task<R>> continuation) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        addOnCompleteListener(task -> {
            try {
                forward(continuation.then(task), source);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public <R> Task<R> onSuccessTask(SuccessContinuation<TResult, R> continuation) {
        TaskCompletionSource<R> source = new TaskCompletionSource<>();
        addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                source.setException(task.getException() != null ? task.getException() : new Exception("canceled"));
                return;
            }
            try {
                forward(continuation.then(task.getResult()), source);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static <R> void forward(Task<R> next, TaskCompletionSource<R> source) {
        next.addOnCompleteListener(done -> {
            if (done.isSuccessful()) {
                source.setResult(done.getResult());
            } else {
                source.setException(done.getException() != null ? done.getException() : new Exception("canceled"));
            }
        });
    }

    boolean finish(TResult value, Exception error, boolean cancel) {
        List<OnCompleteListener<TResult>> toRun;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = error;
            canceled = cancel;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : toRun) {
            listener.onComplete(this);
        }
        return true;
    }
}
