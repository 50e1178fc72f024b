/*
 * Receives the result of an asynchronous string task. On success it stores the result in the
 * static BaseGartabexApplication.lastSessionToken. On failure it logs an error and returns before
 * getResult, which would throw on a failed task, so the previous token stays in place.
 */
package app.ads4;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.util.LogHelper;

public final class FirebaseTokenListener implements OnCompleteListener<String> {
    @Override
    public final void onComplete(@NonNull Task<String> task) {
        if (!task.isSuccessful()) {
            task.getException();
            LogHelper.logError();
            return;
        }
        BaseGartabexApplication.lastSessionToken = task.getResult();
    }
}
