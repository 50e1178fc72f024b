package com.gartabex.android.services;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.search.verification.client.SearchActionVerificationClientService;
import com.gartabex.util.LogHelper;

/**
 * Verification service of AudioVoiceChatActivity's voice action: an action the Google app has
 * verified is carried out by the app's own screen for that intent; an unverified one is dropped.
 */
public class AudioVoiceChatService extends SearchActionVerificationClientService {

    @Override
    public final boolean performAction(Intent voiceIntent, boolean isVerified, Bundle options) {
        LogHelper.logDebug();
        if (!isVerified || voiceIntent == null) {
            return false;
        }
        Intent intent = new Intent(voiceIntent);
        intent.setComponent(null);
        intent.setPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // The app has no screen for this action
            LogHelper.logError();
            return false;
        }
    }
}
