/*
 * Equality key built from an optional float and an executor. The one constructor always sets
 * floatValue to null, so two keys match exactly when their executors are equal. Null-safe equal
 * and hashCode keep equal keys hashing alike for map use.
 */
package app.keys;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

import java.util.concurrent.Executor;

public final class ExecutorKey {
    @Nullable public final Float floatValue;
    @Nullable public final Executor executor;

    public ExecutorKey(Executor executor) {
        this.floatValue = null;
        this.executor = executor;
    }

    @Override
    public final boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ExecutorKey)) {
            return false;
        }
        ExecutorKey executorKey = (ExecutorKey) object;
        return Objects.equal(executorKey.floatValue, this.floatValue) && Objects.equal(executorKey.executor, this.executor);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.floatValue, this.executor);
    }
}
