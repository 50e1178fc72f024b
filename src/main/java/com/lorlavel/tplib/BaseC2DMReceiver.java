/*
 * Receives C2DM push messages, decodes their flat JSON payload and turns each into cached data,
 * popups, notifications or voice actions. onMessage hands the message extra to parseJSON only for
 * a logged-in user. parseJSON first collects every known field into locals, then picks one branch
 * by the "t" value. Registration runs through onRegistered, which reports the id to the server and
 * records the resulting C2DM state on the app. onUnregistered marks the state first and then tells
 * the server. The BaseApp is looked up lazily and cached in a field.
 */
package com.lorlavel.tplib;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import com.lorlavel.tplib.data.Username;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.model.UserPrefs;
import com.lorlavel.tplib.provider.CallLog;
import com.lorlavel.textplus.service.Notifier;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.tplib.util.TpNotificationManager;
import com.lorlavel.tplib.view.BasePopupActivity;
import com.lorlavel.tplib.view.settings.BaseC2DMErrorActivity;
import com.lorlavel.tplib.view.voice.BaseVoiceErrorActivity;
import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.IOException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Declared abstract, so a subclass supplies the receiver that gets registered, while the push
 * handling itself is implemented here.
 */
public abstract class BaseC2DMReceiver extends C2DMBaseReceiver {

    /**
     * Sender identity handed to C2DMBaseReceiver by the constructor.
     */
    public static final String C2DM_SENDER = "c2dm-sender@push.example";

    /**
     * Values of the "t" field; parseJSON compares the parsed type against these to choose one
     * branch, and an unrecognised value leads to no action at all.
     */
    public static final String CHAT_POST = "c";
    public static final String CHAT_INVITE = "i";
    public static final String FRIEND_UPDATE = "f";
    public static final String COMMUNITY_POST = "p";
    public static final String COMMUNITY_INVITE = "w";
    public static final String VOICE_TYPE = "v";

    private static final String TAG = "LORLAVEL-C2DM";

    private static final String INTENT_MESSAGE = "message";

    /**
     * Keys of the JSON payload; members with other names are read by the parse loop and ignored.
     */
    private static final String JSON_TYPE = "t";
    private static final String JSON_FRIEND_ID = "fbid";
    private static final String JSON_TIMESTAMP = "ts";
    private static final String JSON_CID = "cid";
    private static final String JSON_UNREAD = "badge";
    private static final String JSON_MESSAGE = "body";
    private static final String JSON_MEMBER_ID = "mid";
    private static final String JSON_USERNAME = "un";
    private static final String JSON_NICKNAME = "rname";
    private static final String JSON_NICKNAME_F = "nn";
    private static final String JSON_PHONE_NUMBER = "ph";
    private static final String JSON_AVATAR_URL = "aurl";
    private static final String JSON_COMMUNITY_NAME = "gword";
    private static final String JSON_ACTIVE_COUNT = "ac";
    private static final String JSON_PENDING_COUNT = "pc";

    /**
     * Codes carried in the "ct" field of a voice push; only the incoming, missed, need-minutes and
     * earned-minutes codes trigger an action in the switch.
     */
    private static final String JSON_CALL_TYPE = "ct";
    private static final int INCOMING_CALL_TYPE = 0;
    private static final int MISSED_CALL_TYPE = 1;
    private static final int CALL_FORWARDING_TYPE = 2;
    private static final int VOICE_MAIL_TYPE = 3;
    private static final int NEED_MINUTES_TYPE = 4;
    private static final int NO_MINUTES_TYPE = 5;
    private static final int EARNED_MINUTES_TYPE = 6;
    private static final String JSON_MINUTES = "m";

    /**
     * Key of the recipient member id; a push whose value differs from the stored member id is
     * dropped before any action runs.
     */
    private static final String JSON_RID = "rid";

    private BaseApp app;

    public BaseC2DMReceiver() {
        super(C2DM_SENDER);
    }

    /**
     * Resolves the BaseApp on first use and reuses the cached instance on later calls.
     */
    private BaseApp getApp() {
        if (this.app == null)
            this.app = BaseApp.from(this);
        return this.app;
    }

    @Override
    public void onError(Context context, String errorId) {
        // A null error id shows nothing; otherwise the error screen is launched from this
        // non-Activity context, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
        if (errorId != null) {
            startActivity(
                    BaseC2DMErrorActivity.getIntent(this, errorId)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Pushes arriving while logged out are dropped without parsing. Parse and IO failures are
        // printed and swallowed, and since every action happens after the parse loop, a malformed
        // payload causes no popup, cache change or notification.
        if (getApp().getUserPrefs().isLoggedIn()) {
            Bundle extras = intent.getExtras();
            String message = extras.getString(INTENT_MESSAGE);
            try {
                parseJSON(context, message);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes one payload and dispatches it. The locals start at defaults used when a field is
     * absent: an unread count of 1, an active count of 2, a pending count of 0, and -1 for call
     * type and minutes, which matches no switch case.
     */
    private void parseJSON(Context context, String data) throws JsonParseException, IOException {
        // Local Variables
        String type = "";
        long timestamp = 0;
        String cid = "";
        int unread = 1;
        String message = "";

        String senderId = "";
        Username senderUsername = null;
        String senderNickname = "";
        String senderPhone = "";
        String senderAvatar = "";

        String groupName = "";

        int callType = -1;
        int minutes = -1;

        int activeCount = 2;
        int pendingCount = 0;

        // Json
        JsonFactory jsonFactory = new JsonFactory();
        JsonParser jp = jsonFactory.createJsonParser(data);

        // Anything other than a JSON object at top level is rejected with an IOException, which
        // onMessage swallows.
        if (jp.nextToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected data to start with an Object");
        }

        // Parse Loop
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName;
            JsonToken token;

            fieldName = jp.getCurrentName();
            // Numeric fields such as "ts", "badge", "ac" and "pc" are only taken when this token
            // is numeric, so a quoted value leaves the default in place; "ct" and "m" go through
            // getValueAsInt without that check.
            token = jp.nextToken();

            // Ignore pushes addressed to another member
            if (JSON_RID.equals(fieldName) && !Objects.equals(getApp().getUserPrefs().getMemberId(), jp.getText()))
                return;
            else if (JSON_TYPE.equals(fieldName))
                type = jp.getText();
            else if (JSON_TIMESTAMP.equals(fieldName) && token.isNumeric())
                timestamp = jp.getLongValue();
            else if (JSON_CID.equals(fieldName))
                cid = jp.getText();
            else if (JSON_UNREAD.equals(fieldName) && token.isNumeric())
                unread = jp.getIntValue();
            else if (JSON_MESSAGE.equals(fieldName))
                message = jp.getText().trim();

            else if (JSON_MEMBER_ID.equals(fieldName))
                senderId = jp.getText();
            else if (JSON_USERNAME.equals(fieldName))
                senderUsername = Username.parseFromServer(jp.getText());
            else if (JSON_NICKNAME.equals(fieldName))
                senderNickname = jp.getText();
            else if (JSON_PHONE_NUMBER.equals(fieldName))
                senderPhone = PhoneNumberUtils.stripSeparators(jp.getText());
            else if (JSON_AVATAR_URL.equals(fieldName))
                senderAvatar = jp.getText();

            else if (JSON_COMMUNITY_NAME.equals(fieldName))
                groupName = jp.getText();

            else if (JSON_ACTIVE_COUNT.equals(fieldName) && token.isNumeric())
                activeCount = jp.getValueAsInt();
            else if (JSON_PENDING_COUNT.equals(fieldName) && token.isNumeric())
                pendingCount = jp.getValueAsInt();

            else if (JSON_NICKNAME_F.equals(fieldName))
                senderNickname = jp.getText();
            else if (JSON_CALL_TYPE.equals(fieldName))
                callType = jp.getValueAsInt();
            else if (JSON_MINUTES.equals(fieldName))
                minutes = jp.getValueAsInt();

            else if (JSON_FRIEND_ID.equals(fieldName))
                jp.getText();
        }

        // When neither "rname" nor "nn" gave a nickname, one is derived. For a guest or missing
        // username with a phone number, the contacts formatter builds the name, with its flag set
        // for community post and invite types; otherwise a present username is used as text.
        // Example: "ph" of "555-0100" becomes "5550100" after stripSeparators and is formatted
        // from that.
        if (Objects.isNullOrEmpty(senderNickname)) {
            if (Objects.isNullOrEmpty(senderNickname)
                    && (senderUsername == null || senderUsername.isGuest())
                    && !Objects.isNullOrEmpty(senderPhone)) {
            	senderNickname = getApp().getContacts().formatListOfHandles(senderPhone, COMMUNITY_POST.equals(type)
                        || COMMUNITY_INVITE.equals(type), null);
            }
            else if (senderUsername != null) {
                senderNickname = Objects.toString(senderUsername);
            }
        }

        // Chat post: a popup appears only when the app is not active and popups are enabled,
        // showing the phone for a guest or missing username; the cached conversation is then
        // updated and its boolean result passed to Notifier. Example:
        // {"t":"c","cid":"42","badge":3,"body":" hi "} arrives as message "hi" with unread 3.
        if (CHAT_POST.equals(type)) {
            if (!getApp().getUserPrefs().isAppActive() && getApp().getUserPrefs().getTPPopup())
                BasePopupActivity.newPopup(context, cid, type, null, senderId,
                            senderUsername == null || senderUsername.isGuest() ? senderPhone : Objects.toString(senderUsername),
                                        senderNickname, message, senderAvatar);
            boolean success = getApp().getTextPlusAPI().updateCachedConversations(cid, timestamp, message, senderId,
                        Objects.toString(senderUsername),
                        senderNickname, senderPhone, senderAvatar, null, activeCount, pendingCount, true, true);

            Notifier.notify(context, unread, cid, type, timestamp, true, message, success);
        }
        else if (CHAT_INVITE.equals(type)) {
            // Invites are shown and notified with type "n" rather than "i"; the caching call's
            // result is not read, and false is passed as the success flag.
            if (!getApp().getUserPrefs().isAppActive() && getApp().getUserPrefs().getTPPopup()) {
                BasePopupActivity.newPopup(context, cid, "n", null, senderId,
                            senderUsername == null || senderUsername.isGuest() ? senderPhone : Objects.toString(senderUsername),
                                        senderNickname, message, senderAvatar);
            }

            getApp().getTextPlusAPI().cacheConversationInvite(cid, timestamp, message, senderId,
                                        Objects.toString(senderUsername),
                        senderNickname, senderPhone, senderAvatar, activeCount, pendingCount);

            Notifier.notify(context, unread, cid, "n", timestamp, true, message, false);
        }
        else if (COMMUNITY_POST.equals(type)) {
            // Community post: same popup rule as chat posts, but the community name goes along,
            // and the notification also receives the group name and the username text.
            if (!getApp().getUserPrefs().isAppActive() && getApp().getUserPrefs().getTPPopup())
                BasePopupActivity.newPopup(context, cid, type, groupName, senderId,
                            senderUsername == null || senderUsername.isGuest() ? senderPhone : Objects.toString(senderUsername),
                            senderNickname, message, senderAvatar);
            boolean success = getApp().getTextPlusAPI().updateCachedCommunities(cid, timestamp, message, senderId,
                        Objects.toString(senderUsername),
                            senderNickname, senderPhone, senderAvatar, null, true, true);

            Notifier.notify(context, unread, cid, type, groupName, Objects.toString(senderUsername), timestamp, true, message,
                        success);
        }
        else if (COMMUNITY_INVITE.equals(type)) {
            if (!getApp().getUserPrefs().isAppActive() && getApp().getUserPrefs().getTPPopup())
                BasePopupActivity.newPopup(context, cid, type, groupName, senderId,
                            senderUsername == null || senderUsername.isGuest() ? senderPhone : Objects.toString(senderUsername),
                            senderNickname, message, senderAvatar);
            // Community invites are cached together with the group name and notified with a fixed
            // true in place of a cache result.
            getApp().getTextPlusAPI().cacheCommunityInvite(cid, timestamp, message, senderId,
                    Objects.toString(senderUsername),
                    senderNickname, senderPhone, senderAvatar, groupName);

            Notifier.notify(context, unread, cid, type, groupName, Objects.toString(senderUsername), timestamp, true, message,
                        true);
        }
        else if (VOICE_TYPE.equals(type)) {
            // Call types not listed as cases, including the -1 default when "ct" is missing, leave
            // the switch without action.
            switch (callType) {
                case INCOMING_CALL_TYPE:
                {
                    // An incoming call clears the registerSipAfterCall preference if it is set,
                    // then starts the voice service.
                    if (getApp().getUserPrefs().getRegisterSipAfterCall()) {
                        getApp().getUserPrefs()
                                .edit()
                                .setRegisterSipAfterCall(false)
                                .commit();
                    }

                    getApp().startVoiceService(true);
                    break;
                }
                case MISSED_CALL_TYPE:
                {
                    // A missed call is written to the local call log and notified only when
                    // incoming calls are disabled in the preferences; the notification reads the
                    // same ContentValues that were inserted, with duration 0 and the new flag set
                    // to 1.
                    if (!app.getUserPrefs().getIncomingCallsEnabled()) {
                        TpNotificationManager notifier = new TpNotificationManager(getApp());

                        ContentValues values = new ContentValues();
                        values.put("type", 3);
                        values.put("number", senderPhone);
                        values.put("date", timestamp);
                        values.put("duration", 0);
                        values.put("new", 1);
                        values.put("memberid", senderId);
                        values.put("username", Objects.toString(senderUsername));
                        values.put("avatarUrl", senderAvatar);

                        getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
                        notifier.showNotificationForMissedCall(values);
                    }
                    break;
                }
                case NEED_MINUTES_TYPE:
                {
                    // Minute pushes open the voice error screen, with code 0 for needed minutes
                    // and 2 for earned ones, passing the pushed minutes and body.
                    BaseVoiceErrorActivity.newError(this, 0, minutes, message);
                    break;
                }
                case EARNED_MINUTES_TYPE:
                {
                    BaseVoiceErrorActivity.newError(this, 2, minutes, message);
                    break;
                }
            }
        }
        else if (FRIEND_UPDATE.equals(type)) {
            // Friend updates always refresh the cached conversation; the popup and notification
            // follow only when getHasLoginFacebook is true, and the popup shows the username text
            // with no phone fallback.
            boolean success = getApp().getTextPlusAPI().updateCachedConversations(cid, timestamp, message, senderId,
                        Objects.toString(senderUsername),
                            senderNickname, senderPhone, senderAvatar, null, activeCount, pendingCount, true, true);
            if (getApp().getUserPrefs().getHasLoginFacebook()) {
                if (!getApp().getUserPrefs().isAppActive() && getApp().getUserPrefs().getTPPopup())
                    BasePopupActivity.newPopup(context, cid, type, null, senderId,
                            Objects.toString(senderUsername),
                            senderNickname, message, senderAvatar);
                Notifier.notify(context, unread, cid, type, null, null, timestamp, true, message, success);
            }
        }
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        // The new registration id is reported to the server; the C2DM state only changes once the
        // server answers.
        register(registrationId);
    }

    @Override
    public void onUnregistered(Context context) {
        // The state is marked unregistered before the server call, and the server's answer is
        // ignored.
        getApp().setC2DMState(BaseApp.C2DMState.UNREGISTERED);
        unregister();
    }

    private void register(String registration) {
        getApp().getTextPlusAPI().registerPushDevice(registration, new TextPlusAPI.SimpleCallback() {
            @Override
            public void callback(Boolean success) {
                // On failure C2DM is unregistered, notifications switch to FETCH and the
                // API_SERVER_ERROR screen is shown; the new-task flag is needed because the intent
                // starts outside an Activity.
                if (success) {
                    getApp().setC2DMState(BaseApp.C2DMState.REGISTERED);
                }
                else {
                    getApp().unregisterC2DM();
                    getApp()
                            .getUserPrefs()
                            .edit()
                            .setNotification(UserPrefs.Notification.FETCH)
                            .commit();
                    startActivity(
                            BaseC2DMErrorActivity.getIntent(BaseC2DMReceiver.this, "API_SERVER_ERROR")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
    }

    private void unregister() {
        getApp().getTextPlusAPI().unregisterPushDevice(new TextPlusAPI.SimpleCallback() {
            @Override
            public void callback(Boolean success) { /* Nothing. */ }
        });
    }

}
