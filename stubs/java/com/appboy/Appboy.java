// Stand-in for the Braze (Appboy) SDK's entry point: keeps the current user's attributes and the
// logged events in memory; nothing is sent anywhere.
package com.appboy;

import android.content.Context;

import com.appboy.models.outgoing.AppboyProperties;

import java.util.ArrayList;
import java.util.List;

public class Appboy {

    private static Appboy instance;

    private AppboyUser currentUser = new AppboyUser(null);
    private final List<String> events = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }

    /** Switches to the user with this id (a new, empty profile when the id changes). */
    public synchronized void changeUser(String userId) {
        if (userId != null && !userId.equals(currentUser.getUserId())) {
            currentUser = new AppboyUser(userId);
        }
    }

    public synchronized boolean logCustomEvent(String name) {
        events.add(name);
        return true;
    }

    public synchronized boolean logCustomEvent(String name, AppboyProperties properties) {
        events.add(name);
        return true;
    }

    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    /** Takes a feedback message; it is kept, not delivered. */
    public synchronized boolean submitFeedback(String replyToEmail, String message, boolean isReportingABug) {
        if (message == null || message.isEmpty()) {
            return false;
        }
        feedback.add(message);
        return true;
    }
}
