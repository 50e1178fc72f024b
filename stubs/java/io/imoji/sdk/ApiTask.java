// Stand-in for the Imoji SDK's request task: runs the answer off the main thread and hands it to
// the callback on the main thread.
package io.imoji.sdk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import io.imoji.sdk.response.ApiResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class ApiTask<T extends ApiResponse> {

    private final Callable<T> call;

    ApiTask(Callable<T> call) {
        this.call = call;
    }

    public T executeImmediately() throws ExecutionException, InterruptedException {
        try {
            return call.call();
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
    }

    public WrappedAsyncTask<T> executeAsyncTask(final WrappedAsyncTask<T> task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            T result = null;
            Throwable error = null;
            try {
                result = call.call();
            } catch (Throwable t) {
                error = t;
            }
            final T answer = result;
            final Throwable failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (task.isCancelled()) {
                    return;
                }
                if (failure != null) {
                    task.onError(failure);
                } else {
                    task.onPostExecute(answer);
                }
            });
        });
        return task;
    }

    public abstract static class WrappedAsyncTask<V> {
        private volatile boolean cancelled;

        protected abstract void onPostExecute(V result);

        protected void onError(@NonNull Throwable error) {
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            cancelled = true;
            return true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
