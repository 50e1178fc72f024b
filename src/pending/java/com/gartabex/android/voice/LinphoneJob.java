package com.gartabex.android.voice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Looper;

import com.gartabex.android.GartaBexApplication;

import shared.app.api.AppApi;
import shared.app.api.impl.AppApiImpl;
import shared.app.calling.impl.LinphoneCallingService;
import shared.app.log.Log;
import shared.app.platform.voice.CallStatusHandler;
import shared.app.platform.voice.LinphoneCallStackWrapper;
import shared.app.user.impl.UserListenerRegistry;

public class LinphoneJob extends JobService {

    public AppApi api;
    public GartaBexApplication application;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d( "LinphoneJob", "onStartJob" );
        application = (GartaBexApplication) getApplication();
        api = application.getApi();
        LinphoneCallStackWrapper callStackWrapper = new LinphoneCallStackWrapper(this, application.getUrlHelper());

        if (((UserListenerRegistry) ((AppApiImpl) api).userService).loggedIn
                && ((LinphoneCallingService) ((AppApiImpl) api).callingService).callStackWrapper == null) {
            Log.d("LinphoneJob", "setupService gartaBexAPI.getUserService().isLoggedIn()");

            String userIdentity = ((UserListenerRegistry) ((AppApiImpl) api).userService).currentUser.getCurrentPersona().getJidContactMethod().getAddress();
            LinphoneCallingService callingService = (LinphoneCallingService) ((AppApiImpl) api).callingService;
            callingService.callStackWrapper = callStackWrapper;
            ((LinphoneCallStackWrapper) callingService.callStackWrapper).setCallingService(callingService);
            ((LinphoneCallingService) ((AppApiImpl) api).callingService).setup();
        }

        // Register a call status handler with the calling service
        CallStatusHandler callStatusHandler = new CallStatusHandler ( Looper.getMainLooper() , getApplicationContext(), api );
        ((LinphoneCallingService) ((AppApiImpl) api).callingService).addListener( callStatusHandler );

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d( "LinphoneJob", "onStopJob" );
        return false;
    }
}
