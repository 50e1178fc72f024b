// Stand-in for Firebase Cloud Messaging's received message: the sender, the data payload and the
// notification payload (title, body, channel id), under the library's names.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    /** Keys that FCM keeps out of the data payload. */
    static final String KEY_TITLE = "gcm.notification.title";
    static final String KEY_BODY = "gcm.notification.body";
    static final String KEY_CHANNEL = "gcm.notification.android_channel_id";

    final Bundle c;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.c = bundle == null ? new Bundle() : bundle;
    }

    public String getFrom() {
        return c.getString("from");
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : c.keySet()) {
                Object value = c.get(key);
                if (value instanceof String && !key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                    map.put(key, (String) value);
                }
            }
            data = map;
        }
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        if (notification == null && (c.containsKey(KEY_TITLE) || c.containsKey(KEY_BODY))) {
            notification = new Notification(c.getString(KEY_TITLE), c.getString(KEY_BODY), c.getString(KEY_CHANNEL));
        }
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;
        private final String channelId;

        Notification(String title, String body, String channelId) {
            this.title = title;
            this.body = body;
            this.channelId = channelId;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getChannelId() {
            return channelId;
        }
    }

    /** Builds a message as FCM would hand it to the app. */
    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String from) {
            bundle.putString("from", from);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder setNotification(String title, String body, String channelId) {
            bundle.putString(KEY_TITLE, title);
            bundle.putString(KEY_BODY, body);
            if (channelId != null) {
                bundle.putString(KEY_CHANNEL, channelId);
            }
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new Bundle(bundle));
        }
    }
}
