/*
 * Immutable snapshot of an operation's State with either a value or an exception, normally built
 * through the success, loading and failure factories. Only the handled flag can change after
 * construction. Equality covers state, value and exception, so any two loading resources are
 * equal.
 */
package app.auth2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.firebase.ui.auth.data.model.State;

/**
 * A generic state-holder class.
 *
 * @param <T> The type of the held value.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Resource<T> {

    @NonNull
    public final State state;

    @Nullable
    public final T value;

    @Nullable
    public final Exception exception;

    /**
     * The only mutable field. It is left out of equals, hashCode and toString, so marking a
     * resource handled does not change how it compares or hashes in sets and maps.
     */
    public boolean handled;

    public Resource(@NonNull State state, @Nullable T value, @Nullable Exception e) {
        this.state = state;
        this.value = value;
        exception = e;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Resource<?> resource = (Resource<?>) o;

        // State is compared by reference, while value and exception use equals, with null matching
        // only null.
        return state == resource.state
                && (value != null
                ? value.equals(resource.value)
                : resource.value == null)
                && (exception != null
                ? exception.equals(resource.exception)
                : resource.exception == null);
    }

    @Override
    public int hashCode() {
        int result = state.hashCode();
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (exception != null ? exception.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "mState=" + state +
                ", mValue=" + value +
                ", mException=" + exception +
                '}';
    }

    @NonNull
    public static <T> Resource<T> success(@NonNull T value) {
        return new Resource<>(State.SUCCESS, value, null);
    }

    @NonNull
    public static <T> Resource<T> loading() {
        return new Resource<>(State.LOADING, null, null);
    }

    /**
     * The result holds no value, so callers read the cause from exception.
     */
    @NonNull
    public static <T> Resource<T> failure(@NonNull Exception e) {
        return new Resource<>(State.FAILURE, null, e);
    }
}
