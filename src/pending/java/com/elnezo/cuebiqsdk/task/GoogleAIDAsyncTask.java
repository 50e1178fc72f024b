/*
 * Looks up the device advertising ID and limit-ad-tracking flag off the main thread through Play
 * Services and reports to a GoogleAIDCallback. doInBackground builds the GoogleAIDInfo or returns
 * null on failure, and onPostExecute then sends null to onError and anything else to onSuccess.
 */
package com.elnezo.cuebiqsdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.elnezo.cuebiqsdk.ElnezoSDKImpl;
import com.elnezo.cuebiqsdk.model.wrapper.GoogleAIDInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAIDAsyncTask extends AsyncTask<Context, Void, GoogleAIDInfo> {

    public GoogleAIDCallback callback;

    public GoogleAIDAsyncTask(GoogleAIDCallback callback) {
        this.callback = callback;
    }

    @Override
    public GoogleAIDInfo doInBackground(Context... params) {
        try {
            // Only the first Context passed to execute is used; calling execute with none throws
            // here. IO and Play Services errors are only printed and fall through to the null
            // return.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
            String googleAId = adInfo.getId();
            boolean isLAT = adInfo.isLimitAdTrackingEnabled();
            ElnezoSDKImpl.log("GoogleTask -> GoogleAID: " + googleAId + " isOptOut: " + isLAT);
            return new GoogleAIDInfo(googleAId, isLAT);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(GoogleAIDInfo googleAIDInfo) {
        super.onPostExecute(googleAIDInfo);
        if (googleAIDInfo == null)
            callback.onError();
        else
            callback.onSuccess(googleAIDInfo);
    }
}
