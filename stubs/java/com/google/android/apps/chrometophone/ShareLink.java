// Stand-in for the Chrome-to-Phone sample's link sender (com.google.android.apps.chrometophone.ShareLink),
// which sent a shared link to the user's browser through the sample's push server (shut down with
// C2DM). It keeps the links it was asked to send, in order, and contacts nothing.
package com.google.android.apps.chrometophone;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ShareLink {

    private static ShareLink instance;

    public final List<String> sentLinks = new ArrayList<>();

    private ShareLink() {
    }

    public static synchronized ShareLink getInstance(Context context) {
        if (instance == null) {
            instance = new ShareLink();
        }
        return instance;
    }

    public void send(String url) {
        sentLinks.add(url);
    }
}
