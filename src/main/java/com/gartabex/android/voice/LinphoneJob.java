/*
 * Job that, for a logged-in user whose CallManager has no call stack yet, installs a new
 * LinphoneCallStack, adds the manager to its listeners and queues an InitEngineTask on the
 * manager's event executor. It then attaches a main-looper CallEventHandler once per CallManager
 * instance, tracked by a static field, and reports the job as finished at once.
 */
package com.gartabex.android.voice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Looper;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.util.LogHelper;

import app.call.CallEventHandler;
import app.call.LinphoneCallStack;
import app.calls.CallManager;
import app.calls.InitEngineTask;
import app.core.ClientSessionManager;

public class LinphoneJob extends JobService {

    public ClientSessionManager api;
    public GartaBexApplication application;

    private static CallManager registeredCallManager;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogHelper.logDebug();
        application = (GartaBexApplication) getApplication();
        api = application.appComponents;
        LinphoneCallStack callStackWrapper = new LinphoneCallStack(this, application.urlConfig);

        if (api.getUserService().isLoggedIn()
                && ((CallManager) api.getCallingService()).callStack == null) {
            LogHelper.logDebug();

            String userIdentity = api.getUserService().getUser().getCurrentPersona().getJidContactMethod().getAddress();
            CallManager callingService = (CallManager) api.getCallingService();
            callingService.callStack = callStackWrapper;
            synchronized (callStackWrapper.callStackListeners) {
                callStackWrapper.callStackListeners.add(callingService);
            }
            callingService.eventExecutor.execute(new InitEngineTask(callingService));
        }

        // Register a call status handler with the calling service
        CallManager callManager = (CallManager) api.getCallingService();
        // A static field outlives individual job runs in the process, so repeated runs add no
        // duplicate handlers. A new CallManager instance gets its own handler.
        if (registeredCallManager != callManager) {
            CallEventHandler callStatusHandler = new CallEventHandler(Looper.getMainLooper(), getApplicationContext(), api);
            callManager.addListener(callStatusHandler);
            registeredCallManager = callManager;
        }

        // false tells the scheduler the work is already done, while engine startup continues on
        // the event executor.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        LogHelper.logDebug();
        // false asks the scheduler not to reschedule the job if it is stopped.
        return false;
    }
}
