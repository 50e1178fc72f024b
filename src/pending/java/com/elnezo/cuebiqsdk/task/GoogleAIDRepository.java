/*
 * Supplies the advertising ID either from GDPRSharedPref or by running GoogleAIDAsyncTask on the
 * stored Context. A fresh lookup passes the result first to GDPRManager and then to the caller's
 * callback; the cached path skips the manager and answers synchronously, before the method
 * returns.
 */
package com.elnezo.cuebiqsdk.task;

import android.content.Context;

import com.elnezo.cuebiqsdk.ElnezoSDKImpl;
import com.elnezo.cuebiqsdk.gdpr.GDPRManager;
import com.elnezo.cuebiqsdk.gdpr.GDPRSharedPref;
import com.elnezo.cuebiqsdk.model.wrapper.GoogleAIDInfo;

public class GoogleAIDRepository {

    public final GDPRManager gdprManager;

    public final GDPRSharedPref preferences;

    public final Context context;

    public GoogleAIDRepository(GDPRManager gdprManager, Context context, GDPRSharedPref preferences) {
        this.gdprManager = gdprManager;
        this.context = context;
        this.preferences = preferences;
    }

    public void retrieveGoogleAID(final GoogleAIDRepositoryCallback repositoryCallback) {
        GoogleAIDAsyncTask googleAIDAsyncTask = new GoogleAIDAsyncTask(new GoogleAIDCallback() {
            @Override
            public void onSuccess(GoogleAIDInfo googleAIDInfo) {
                ElnezoSDKImpl.log("google AID call success: " + googleAIDInfo.getId());
                // The manager receives the new info before the caller's callback runs, so the
                // caller sees it already handled.
                gdprManager.handleGoogleAIDInfo(googleAIDInfo);
                repositoryCallback.onSuccess(googleAIDInfo);
            }

            @Override
            public void onError() {
                ElnezoSDKImpl.log("google AID call error");
                repositoryCallback.onError();
            }
        });

        googleAIDAsyncTask.execute(context);
    }

    public void retrieveGoogleAIDFromCacheIfExist(final GoogleAIDRepositoryCallback repositoryCallback) {
        // A null or empty stored ID counts as no cache and triggers a lookup; the preference is
        // read again at each use rather than held in a local.
        if (preferences.retrieveGoogleAdvID() == null || "".equals(preferences.retrieveGoogleAdvID())) {
            retrieveGoogleAID(repositoryCallback);
        } else {
            ElnezoSDKImpl.log("google AID already saved: " + preferences.retrieveGoogleAdvID());
            repositoryCallback.onSuccess(new GoogleAIDInfo(preferences.retrieveGoogleAdvID(), preferences.isGAIDDisabled()));
        }
    }
}
