// Stand-in for Google's search-action verification client service
// (com.google.android.search.verification.client.SearchActionVerificationClientService). The
// library asks the Google app whether a voice-action intent really came from it; this host has no
// Google app, so an intent counts as unverified unless a test's own call says otherwise. The
// subclass's performAction gets the intent and the answer.
package com.google.android.search.verification.client;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class SearchActionVerificationClientService extends IntentService {

    public static final String EXTRA_INTENT = "SearchActionVerificationClientExtraIntent";

    private static boolean verifiesForTesting;

    public SearchActionVerificationClientService() {
        super("SearchActionVerificationClientService");
    }

    /** Only a test's own call makes the stand-in answer that the intent came from the Google app. */
    public static void setVerifiesForTesting(boolean verifies) {
        verifiesForTesting = verifies;
    }

    public abstract boolean performAction(Intent voiceIntent, boolean isVerified, Bundle options);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_INTENT)) {
            return;
        }
        Intent voiceIntent = intent.getParcelableExtra(EXTRA_INTENT);
        performAction(voiceIntent, verifiesForTesting, new Bundle());
    }
}
