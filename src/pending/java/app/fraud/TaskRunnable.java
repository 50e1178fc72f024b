/*
 * Runs one deferred job chosen by an integer kind, casting target and payload to the types each
 * kind needs. Kind 0 delivers a proxy result, kind 1 passes an asset pack state, and kind 2 hands
 * an Intent to a field of its source. Any other kind runs a Callable and completes a
 * TaskCompletionSource with its outcome.
 */
package app.fraud;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.f1_2;
import com.google.android.play.core.assetpacks.t_2;
import com.google.mlkit.common.MlKitException;
import com.ipqualityscore.FraudEngine.Interfaces.iOnProxyResult;
import com.ipqualityscore.FraudEngine.Results.ProxyResult;

import java.util.concurrent.Callable;

public final class TaskRunnable implements Runnable {
    public final Object target;
    public final Object payload;
    public final int kind;

    public TaskRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                final Callable task = (Callable) target;
                final TaskCompletionSource completion = (TaskCompletionSource) payload;
                Object result;
                try {
                    result = task.call();
                } catch (MlKitException exception) {
                    completion.setException(exception);
                    break;
                } catch (Exception exception) {
                    // Other exceptions are wrapped in an MlKitException with code 13 that keeps
                    // the original as its cause.
                    completion.setException(new MlKitException("Internal error has occurred when executing ML Kit tasks",
                            13, exception));
                    break;
                }
                // Reached only when call returned normally; a thrown Error escapes run and leaves
                // the completion source unfinished.
                completion.setResult(result);
                break;
            }
            case 0:
                ((iOnProxyResult) target).onResult((ProxyResult) payload);
                break;
            case 1:
                ((t_2) target).c((AssetPackState) payload);
                break;
            case 2: {
                final f1_2 source = (f1_2) target;
                source.b.a(source.c, (Intent) payload);
                break;
            }
        }
    }
}
