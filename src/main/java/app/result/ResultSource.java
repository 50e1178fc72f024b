package app.result;

import androidx.annotation.NonNull;

/**
 * Source of results, delivered to a subscribed sink through onResult.
 */
public interface ResultSource<T> {
    public void subscribe(@NonNull
        ResultSink<T> principal);

    public interface ResultSink<T> {
        public void onResult(AdapterConfig<T> result);
    }
}
