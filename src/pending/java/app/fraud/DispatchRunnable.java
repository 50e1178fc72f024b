/*
 * Runs one of several deferred jobs chosen by an integer kind, with target and payload cast to the
 * types that kind expects. Case 0 delivers an email result to its listener, case 1 passes a Bundle
 * to a handler, and case 2 blocks draining a reference queue. Any other kind runs a task while
 * recording the current thread in the target's d field. A caller must pair each kind with matching
 * target and payload types, or run fails with ClassCastException.
 */
package app.fraud;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.play.core.assetpacks.t_2;
import com.google.mlkit.common.sdkinternal.k_2;
import com.google.mlkit.common.sdkinternal.m_2;
import com.ipqualityscore.FraudEngine.Interfaces.iOnEmailResult;
import com.ipqualityscore.FraudEngine.Results.EmailResult;

import java.lang.ref.ReferenceQueue;
import java.util.Set;

public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final Object payload;
    public final int kind;

    public DispatchRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The kind selects which deferred task this runnable performs.
        switch (kind) {
            default: {
                final k_2 queue = (k_2) target;
                final Runnable task = (Runnable) payload;
                // Stores the running thread in d and requires that no thread was stored before, so
                // a second concurrent or nested run fails this state check.
                Preconditions.checkState((Thread) queue.d.getAndSet(Thread.currentThread()) == null);
                try {
                    // A failing task still resets d and calls b before the original throwable is
                    // rethrown.
                    task.run();
                } catch (Throwable failure) {
                    try {
                        queue.d.set(null);
                        queue.b();
                    } catch (Throwable cleanupFailure) {
                        try {
                            // A cleanup failure is attached to the task's failure as suppressed
                            // through reflection, and any error from that reflective call is
                            // ignored so the original failure is still thrown.
                            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class)
                                    .invoke(failure, cleanupFailure);
                        } catch (Exception ignored) {
                        }
                    }
                    throw failure;
                }
                // The same reset as the failure path, so d is cleared in both outcomes.
                queue.d.set(null);
                queue.b();
                break;
            }

            case 0:
                ((iOnEmailResult) target).onResult((EmailResult) payload);
                break;
            case 1:
                ((t_2) target).d((Bundle) payload);
                break;
            case 2: {
                // Drains the reference queue until every tracked reference has been cleaned up.
                final ReferenceQueue queue = (ReferenceQueue) target;
                final Set references = (Set) payload;
                // The loop ends only when the set is empty; queue.remove blocks until a reference
                // is enqueued.
                while (!references.isEmpty()) {
                    try {
                        final m_2 reference = (m_2) queue.remove();
                        // A reference no longer in its own collection a is skipped, so each
                        // reference is cleared and its b action run at most once.
                        if (!reference.a.remove(reference)) {
                            continue;
                        }
                        reference.clear();
                        reference.b.run();
                    } catch (InterruptedException ignored) {
                    }
                }
                break;
            }
        }
    }
}
