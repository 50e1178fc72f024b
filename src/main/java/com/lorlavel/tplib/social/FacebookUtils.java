/*
 * Keeps a Facebook access token and its expiry in a private preferences file and uses them to
 * publish a feed story through the Facebook SDK's dialogs. getFacebookSession builds a client from
 * the stored values, saveFacebookSession and clearFacebookSession write or wipe them, and logout
 * also clears the SDK's cookies. Each post overload, hosted by an Activity or a Fragment, first
 * checks the session. If it is not valid, post starts authorization and, on success, saves the
 * session and calls itself again. Once the session is valid, post escapes the caller's text into a
 * JSON attachment and opens the stream.publish dialog.
 */
package com.lorlavel.tplib.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

public class FacebookUtils {

    private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Name of the private preferences file shared by the get, save and clear methods; the token
     * and expiry keys below are entries inside it.
     */
    private static final String FACEBOOK_SESSION_KEY = "facebook-session";
    private static final String FACEBOOK_SESSION_TOKEN = "access_token";
    private static final String FACEBOOK_SESSION_EXPIRES = "expires_in";

    /**
     * Permissions requested whenever post has to authorize a new session.
     */
    private static final String[] FACEBOOK_PERMISSIONS = {"publish_stream", "offline_access"};

    /**
     * Builds a new client on each call; with nothing saved, the token read is null and the expiry
     * is 0, and post's isSessionValid check then decides whether authorization is needed.
     */
    public static Facebook getFacebookSession(Context context) {
        Facebook facebook = new Facebook(FACEBOOK_APP_ID);
        SharedPreferences savedSession = context.getSharedPreferences(FACEBOOK_SESSION_KEY, Context.MODE_PRIVATE);
        facebook.setAccessToken(savedSession.getString(FACEBOOK_SESSION_TOKEN, null));
        facebook.setAccessExpires(savedSession.getLong(FACEBOOK_SESSION_EXPIRES, 0));
        return facebook;
    }

    /**
     * Persists the client's current token and expiry so a later getFacebookSession call restores
     * them; apply writes asynchronously on API level 9 and above, while older levels fall back to
     * the blocking commit.
     */
    @SuppressLint("NewApi")
    public static void saveFacebookSession(Context context, Facebook fb) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FACEBOOK_SESSION_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(FACEBOOK_SESSION_TOKEN, fb.getAccessToken());
        editor.putLong(FACEBOOK_SESSION_EXPIRES, fb.getAccessExpires());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        }
        else {
            editor.commit();
        }
    }

    /**
     * Removes every entry in the session file, so the next getFacebookSession yields a client with
     * a null token and zero expiry; it uses the same apply or commit split as saving.
     */
    @SuppressLint("NewApi")
    private static void clearFacebookSession(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FACEBOOK_SESSION_KEY, Context.MODE_PRIVATE).edit();
        editor.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        }
        else {
            editor.commit();
        }
    }

    /**
     * Clears both the stored credentials and the cookies held through the SDK's Util class.
     */
    public static void logout(Context context) {
        clearFacebookSession(context);
        Util.clearCookies(context);
    }

    /**
     * Short overload that fills in the default link address and link text, then delegates to the
     * full Activity overload.
     */
    public static void post(final Facebook fb, final Activity context, final int requestCode, final String userMessagePrompt,
    String caption, final String description, final String analyticsAction) {
        post(fb, context, requestCode, userMessagePrompt, "http://www.sample-messenger.example/", "Get more info at sample-messenger.example", caption, description, analyticsAction);
    }

    /**
     * Runs in two phases joined by the listener: when the session is invalid it only authorizes,
     * and a successful login re-enters this method, so publishing happens only once isSessionValid
     * is true.
     */
    public static void post(final Facebook fb, final Activity context, final int requestCode, final String userMessagePrompt,
            final String url, final String linkText,
            final String caption, final String description, final String analyticsAction) {
        if (!fb.isSessionValid()) {
            fb.authorize(context, FACEBOOK_PERMISSIONS, requestCode, new Facebook.DialogListener() {
                @Override
                public void onFacebookError(FacebookError e) {
                    // A Facebook error triggers at most one retry, because the retry passes
                    // requestCode -1 and the -1 check blocks any further one; a "service_disabled"
                    // message skips the retry. Example: called with requestCode 5, a first error
                    // reruns with -1, and a second error stops there.
                    if (requestCode != -1 && !"service_disabled".equals(e.getMessage())) {
                        post(fb, context, -1, userMessagePrompt, url, linkText, caption, description, analyticsAction);
                    }
                }

                @Override
                public void onError(DialogError e) {
                }

                @Override
                public void onComplete(Bundle values) {
                    // Saving before re-entering lets the valid session survive for later
                    // getFacebookSession calls, and the re-entry takes the publishing branch.
                    if (fb.isSessionValid()) {
                        FacebookUtils.saveFacebookSession(context, fb);
                        post(fb, context, requestCode, userMessagePrompt, url, linkText, caption, description, analyticsAction);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        else {
            // Backslashes are doubled before quotes get their backslash, so an input
            // backslash-quote becomes \\\" (an escaped backslash, then an escaped quote); escaping
            // quotes first would double the new backslash too. Only \n becomes a space, and other
            // control characters pass through unchanged.
            String encodedCaption = caption.replace("\\", "\\\\").replace("\"", "\\\"").replace('\n', ' ');
            String desc = description.replace("\\", "\\\\").replace("\"", "\\\"").replace('\n', ' ');
            String link = linkText.replace("\\", "\\\\").replace("\"", "\\\"").replace('\n', ' ');
            String href = url.replace("\\", "\\\\").replace("\"", "\\\"").replace('\n', ' ');
            // The JSON is built by plain concatenation, so the escaping above is what keeps each
            // value inside its own JSON string.
            String attachment = "{\"name\":\"" + link + "\",\"href\":\"" + href + "\",\"caption\":\"" + encodedCaption + "\",\"description\":\"" + desc
                    + "\"}";
            // The action link reuses the escaped link text but always points at the fixed site
            // address, not at url.
            String actionLinks = "[{\"text\":\"" + link + "\",\"href\":\"http://www.sample-messenger.example/\"}]";

            Bundle parameters = new Bundle();
            parameters.putString("app_id", FACEBOOK_APP_ID);
            parameters.putString("attachment", attachment);
            parameters.putString("action_links", actionLinks);
            parameters.putString("user_message_prompt", userMessagePrompt);

            // Every listener callback is empty, so the caller learns nothing about whether the
            // story was published, cancelled or failed.
            fb.dialog(context, "stream.publish", parameters, new Facebook.DialogListener() {
                @Override
                public void onFacebookError(FacebookError e) {
                }

                @Override
                public void onError(DialogError e) {
                }

                @Override
                public void onComplete(Bundle values) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Fragment version of the short overload, with the same default link address and text.
     */
    public static void post(final Facebook fb, final Fragment fragment, final int requestCode, final String userMessagePrompt,
            String caption, final String description, final String analyticsAction) {
        post(fb, fragment, requestCode, userMessagePrompt, "http://www.sample-messenger.example/", "Get more info at sample-messenger.example", caption, description, analyticsAction);
    }

    /**
     * Mirrors the Activity overload but authorizes through the fragment and uses
     * fragment.getActivity() wherever an Activity or Context is needed, so the fragment must be
     * attached when saving or publishing, since getActivity returns null otherwise.
     */
    public static void post(final Facebook fb, final Fragment fragment, final int requestCode, final String userMessagePrompt,
            final String url, final String linkText,
            final String caption, final String description, final String analyticsAction) {
        if (!fb.isSessionValid()) {
            fb.authorize(fragment, FACEBOOK_PERMISSIONS, requestCode, new Facebook.DialogListener() {
                @Override
                public void onFacebookError(FacebookError e) {
                    // Same single-retry rule as the Activity overload, with requestCode -1 marking
                    // the retry.
                    if (requestCode != -1 && !"service_disabled".equals(e.getMessage())) {
                        post(fb, fragment, -1, userMessagePrompt, url, linkText, caption, description, analyticsAction);
                    }
                }

                @Override
                public void onError(DialogError e) {
                }

                @Override
                public void onComplete(Bundle values) {
                    if (fb.isSessionValid()) {
                        // Saves the session through the host activity, which supplies the Context
                        // for the preferences file.
                        FacebookUtils.saveFacebookSession(fragment.getActivity(), fb);
                        post(fb, fragment, requestCode, userMessagePrompt, url, linkText, caption, description, analyticsAction);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        else {
            String encodedCaption = caption.replace("\\", "\\\\").replace("\"", "\\\"").replace('\n', ' ');
            String desc = description.replace("\\", "\\\\").replace("\"", "\\\"").replace('\n', ' ');
            String link = linkText.replace("\\", "\\\\").replace("\"", "\\\"").replace('\n', ' ');
            String href = url.replace("\\", "\\\\").replace("\"", "\\\"").replace('\n', ' ');
            String attachment = "{\"name\":\"" + link + "\",\"href\":\"" + href + "\",\"caption\":\"" + encodedCaption + "\",\"description\":\"" + desc
                    + "\"}";
            String actionLinks = "[{\"text\":\"" + link + "\",\"href\":\"http://www.sample-messenger.example/\"}]";

            Bundle parameters = new Bundle();
            parameters.putString("app_id", FACEBOOK_APP_ID);
            parameters.putString("attachment", attachment);
            parameters.putString("action_links", actionLinks);
            parameters.putString("user_message_prompt", userMessagePrompt);

            // The dialog is shown on the host activity, with the same escaped attachment and
            // action links as the Activity path.
            fb.dialog(fragment.getActivity(), "stream.publish", parameters, new Facebook.DialogListener() {
                @Override
                public void onFacebookError(FacebookError e) {
                }

                @Override
                public void onError(DialogError e) {
                }

                @Override
                public void onComplete(Bundle values) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}
