package optional;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A value that may be absent; value is null when it is.
 */
public final class Maybe<T> {

    public static final Maybe EMPTY = new Maybe<>(null);

    public final T value;

    private Maybe(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Maybe<T> of(T value) {
        return value == null ? (Maybe<T>) EMPTY : new Maybe<>(value);
    }

    public static <T> Maybe<T> ofNullable(T value) {
        return of(value);
    }

    public static <T> Maybe<T> wrap(T value) {
        return of(value);
    }

    @SuppressWarnings("unchecked")
    public <R> Maybe<R> map(Function<? super T, ? extends R> mapper) {
        return value == null ? (Maybe<R>) EMPTY : of(mapper.apply(value));
    }

    @SuppressWarnings("unchecked")
    public Maybe<T> filter(Predicate<? super T> predicate) {
        return value == null || !predicate.test(value) ? (Maybe<T>) EMPTY : this;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
