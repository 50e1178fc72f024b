/*
 * Runs on the call stack's single-thread executor after the app is backgrounded. While no call is
 * active, it stops the iterate timer and clears the stack's scheduler field, so a later
 * startIterateTimer can create a new one.
 */
package app.call;

import com.gartabex.util.LogHelper;

import org.linphone.core.LinphoneCore;

/**
 * Stops the {@link LinphoneCallStack} iterate timer when no call is active.
 */
public final class CallStackCancelTask implements Runnable {

    public final LinphoneCallStack callStack;

    public CallStackCancelTask(final LinphoneCallStack callStack) {
        this.callStack = callStack;
    }

    @Override
    public final void run() {
        LogHelper.extraDebug();
        LinphoneCore core = LinphoneCallStack.core;
        if (core != null && core.getCurrentCall() == null && callStack.scheduler != null) {
            LogHelper.extraDebug();
            callStack.scheduler.cancel();
            callStack.scheduler.purge();
            LogHelper.extraDebug();
            // Nulling the field matters: sendCall, placeCall and startIterateTimer create a new
            // timer only while scheduler is null.
            callStack.scheduler = null;
        }
    }
}
