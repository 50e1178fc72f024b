// Stand-in for the old Facebook Android SDK's error of a Facebook API answer.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
