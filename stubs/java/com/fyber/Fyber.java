// Stand-in for the Fyber offer wall SDK: only the members the app calls.
package com.fyber;

/** The SDK's settings, where the signed-in user's id is kept for the offer wall. */
public final class Fyber {

    public static final class Settings {
        private String userId;

        /** Sets the user id the offer wall credits. */
        public void a(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    private Fyber() {
    }
}
