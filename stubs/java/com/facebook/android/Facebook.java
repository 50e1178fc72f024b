// Stand-in for the old Facebook Android SDK's session object (com.facebook.android.Facebook). It keeps
// the token and expiry the app saves; sign-in and dialogs are not available and end in onError.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class Facebook {

    /** Answers of the sign-in and dialog screens. */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    /** A token that has not expired (0 = never expires). */
    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, int requestCode, DialogListener listener) {
        listener.onError(new DialogError("Facebook sign-in is not available", -1, null));
    }

    public void authorize(Fragment fragment, String[] permissions, int requestCode, DialogListener listener) {
        listener.onError(new DialogError("Facebook sign-in is not available", -1, null));
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        listener.onError(new DialogError("Facebook dialogs are not available", -1, null));
    }
}
