// Stand-in for firebase-messaging's intent service base; it handles no intent.
package com.google.firebase.messaging;

import android.content.Intent;

public class EnhancedIntentService {

    /** Handles one intent. */
    public void c(Intent intent) {
    }
}
