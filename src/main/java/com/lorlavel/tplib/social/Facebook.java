/*
 * Publishes a link post to the user's Facebook stream through the Facebook Android SDK, keeping
 * the access token and its expiry in private shared preferences between runs. post loads a session
 * from those preferences; if it is not valid, post starts authorization and, once that completes
 * with a valid session, saves it and calls itself again with the same arguments. With a valid
 * session it escapes the text fields, builds JSON attachment and action-link strings and opens the
 * stream.publish dialog. logout wipes the stored session and the SDK cookies.
 */
package com.lorlavel.tplib.social;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

public class Facebook {
    
    private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Permissions requested during authorization in post; the granted token is what gets
     * persisted.
     */
    private static final String[] FACEBOOK_PERMISSIONS = {"publish_stream", "offline_access"};
    private static final String FACEBOOK_SESSION_KEY = "facebook-session";
    private static final String FACEBOOK_SESSION_TOKEN = "access_token";
    private static final String FACEBOOK_SESSION_EXPIRES = "expires_in";

    /**
     * Builds a fresh SDK object on every call, so session state lives only in preferences; with
     * nothing saved the token is null and the expiry 0.
     */
    private com.facebook.android.Facebook getFacebookSession(Context context) {
        com.facebook.android.Facebook fb = new com.facebook.android.Facebook(FACEBOOK_APP_ID);
        SharedPreferences savedSession = context.getSharedPreferences(FACEBOOK_SESSION_KEY, Context.MODE_PRIVATE);
        fb.setAccessToken(savedSession.getString(FACEBOOK_SESSION_TOKEN, null));
        fb.setAccessExpires(savedSession.getLong(FACEBOOK_SESSION_EXPIRES, 0));
        return fb;
    }

    /**
     * Writes under the same keys getFacebookSession reads; commit writes synchronously before
     * returning.
     */
    private void saveFacebookSession(Context context, com.facebook.android.Facebook fb) {
        SharedPreferences savedSession = context.getSharedPreferences(FACEBOOK_SESSION_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor sessionEditor = savedSession.edit();
        sessionEditor.putString(FACEBOOK_SESSION_TOKEN, fb.getAccessToken());
        sessionEditor.putLong(FACEBOOK_SESSION_EXPIRES, fb.getAccessExpires());
        sessionEditor.commit();
    }

    /**
     * Clearing the whole preferences file removes both token and expiry together.
     */
    private void clearFacebookSession(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(FACEBOOK_SESSION_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor sessionEditor = savedSession.edit();
        sessionEditor.clear();
        sessionEditor.commit();
    }
    
    public void logout(Context context) {
        clearFacebookSession(context);
        Util.clearCookies(context);
    }
    
    /**
     * Convenience overload that fills in a fixed link and link text.
     */
    public void post(final Activity context, final String userMessagePrompt, String caption, String description, String analyticsAction) {
        this.post(context, userMessagePrompt, "http://www.app.example/", "Get more info at app.example", caption, description, analyticsAction);
    }
    
    public void post(final Activity context, final String userMessagePrompt, final String url, final String linkText, final String caption, final String description, final String analyticsAction) {
        final com.facebook.android.Facebook fb = this.getFacebookSession(context);
        if (!fb.isSessionValid()) {
            fb.authorize(context, FACEBOOK_PERMISSIONS,
                    -1,
                    new com.facebook.android.Facebook.DialogListener() {
                        public void onComplete(Bundle values) {
                            // Saving and re-posting happen only when authorization produced a
                            // valid session, so the second call takes the publish branch; on error
                            // or cancel nothing is posted.
                            if (fb.isSessionValid()) {
                                saveFacebookSession(context, fb);
                                post(context, userMessagePrompt, url, linkText, caption, description, analyticsAction);
                            }
                        }
    
                        public void onFacebookError(FacebookError error) {
                        }
    
                        public void onError(DialogError e) {
                        }
    
                        public void onCancel() {
                        }
                    });
        } else {
            // Backslashes are escaped before quotes so the backslashes added for quotes are not
            // doubled again; for example a"b\ becomes a\"b\\. Newlines become spaces so the value
            // stays one JSON string line.
            String encodedCaption = caption.replace("\\", "\\\\");
            encodedCaption = encodedCaption.replace("\"", "\\\"");
            encodedCaption = encodedCaption.replace('\n', ' ');
            String encodedDescription = description.replace("\\", "\\\\");
            encodedDescription = encodedDescription.replace("\"", "\\\"");
            encodedDescription = encodedDescription.replace('\n', ' ');
            String encodedLinkText = linkText.replace("\\", "\\\\").replace("\"", "\\\"").replace('\n', ' ');
            String encodedUrl = url.replace("\\", "\\\\").replace("\"", "\\\"").replace('\n', ' ');
            // Fields are concatenated by hand into a JSON object, which is why every value must be
            // escaped first.
            String attachment = "{\"name\":\""+encodedLinkText+"\","+
                "\"href\":\""+encodedUrl+"\","+
                "\"caption\":\""+encodedCaption+"\","+
                "\"description\":\""+encodedDescription+"\""+
                "}";
            // Single action link reusing the escaped link text.
            String actionLinks = "[{\"text\":\""+encodedLinkText+"\",\"href\":\"http://www.app.example/\"}]";
    
            Bundle params = new Bundle();
            params.putString("app_id", FACEBOOK_APP_ID);
            params.putString("attachment", attachment);
            params.putString("action_links", actionLinks);
            params.putString("user_message_prompt", userMessagePrompt);
            // Opens the SDK dialog with the prompt prefilled; the listener ignores every outcome,
            // so the caller gets no result.
            fb.dialog(context, "stream.publish", params,
                    new com.facebook.android.Facebook.DialogListener() {
                        public void onComplete(Bundle values) {
                        }
    
                        public void onFacebookError(FacebookError error) {
                        }
    
                        public void onError(DialogError e) {
                        }
    
                        public void onCancel() {
                        }
                    });
        }
    }
}
