package com.lorlavel.tplib.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Usage events of the old app. No analytics service is linked in this build: events go to the
 * log, and sessions are counted.
 */
public class Analytics {

    private static final String TAG = "LORLAVEL-ANALYTICS";

    /** The named events the screens record. */
    public enum AnalyticsEvent {
        COMMUNITIES_BECOME_MEMBER,
        COMMUNITIES_MESSAGE_TEXTFIELD_SELECTED,
        COMMUNITIES_SEND_MESSAGE_BUTTON_PRESSED,
        COMMUNITIES_SEND_MESSAGE_BUTTON_PRESSED_WITH_AUDIO,
        COMMUNITIES_USER_CREATES_VOICE_NOTE_1,
        COMMUNITIES_USER_CREATES_VOICE_NOTE_2,
        CREATE_COMMUNITY_EMAIL_INVITE_SENT,
        CREATE_COMMUNITY_POST_TO_FACEBOOK,
        CREATE_COMMUNITY_POST_TO_TWITTER,
        CREATE_COMMUNITY_SKIP,
        HERE_IS_YOUR_NUMBER_CONTINUE,
        JOIN_COMMUNITY_EMAIL_INVITE_SENT,
        JOIN_COMMUNITY_POST_TO_FACEBOOK,
        JOIN_COMMUNITY_POST_TO_TWITTER,
        JOIN_COMMUNITY_SKIP,
        NOTIFY_ME_WHEN_FRIENDS_JOIN_TP_BOX_CHECKED,
        NOTIFY_ME_WHEN_FRIENDS_JOIN_TP_BOX_UNCHECKED,
        PEOPLE_FIND_FACEBOOK_FRIENDS_X_FRIENDS_FOUND,
        PEOPLE_GO_TO_CONTACTS_1,
        PEOPLE_GO_TO_CONTACTS_2,
        REGISTRATION_SUCCESSED,
        SEARCH_VIEW_COMMUNITY_SEARCH,
        SEARCH_VIEW_COMMUNITY_SEARCH_PERFORMED,
        SEARCH_VIEW_COMMUNITY_SEARCH_TEXTFIELD_SELECTED,
        SEARCH_VIEW_COMMUNITY_SELECT_SEARCH_RESULT,
        SEARCH_VIEW_PEOPLE_SEARCH,
        SEARCH_VIEW_PEOPLE_SEARCH_PERFORMED,
        SEARCH_VIEW_PEOPLE_SEARCH_TEXTFIELD_SELECTED,
        SHARE_PHONE_NUMBER_BACK,
        SHARE_PHONE_NUMBER_FACEBOOK,
        SHARE_PHONE_NUMBER_TWITTER,
        SHARE_WITH_CONTACTS_SHARE,
        SHARE_WITH_CONTACTS_SKIP,
        SIGNUP_FORM
    }

    private final Context context;
    private int openSessions;

    public Analytics(Context context) {
        this.context = context;
    }

    public void record(AnalyticsEvent event, String value) {
        Log.d(TAG, event + (value == null ? "" : " " + value));
    }

    public void trackEvent(String category, String action) {
        Log.d(TAG, category + ": " + action);
    }

    public void startSession(Activity activity) {
        openSessions++;
    }

    public void stopSession(Activity activity) {
        if (openSessions > 0) {
            openSessions--;
        }
    }
}
