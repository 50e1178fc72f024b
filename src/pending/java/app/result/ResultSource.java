package app.result;

import androidx.annotation.NonNull;

/**
 * Source of results, delivered to a subscribed sink through accept2.
 */
public interface ResultSource<T> {
    public void subscribe(@NonNull
        ResultSink<T> principal);

    public interface ResultSink<T> {
        public void accept2(AdapterConfig<T> result);
    }
}
