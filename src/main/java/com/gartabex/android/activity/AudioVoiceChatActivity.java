/*
 * Serves as the verification entry point for Google search actions, naming AudioVoiceChatService
 * as the service the parent activity hands verification to.
 */
package com.gartabex.android.activity;

import com.google.android.search.verification.client.SearchActionVerificationClientActivity;
import com.google.android.search.verification.client.SearchActionVerificationClientService;
import com.gartabex.android.services.AudioVoiceChatService;

public class AudioVoiceChatActivity extends SearchActionVerificationClientActivity {
    @Override
    public final Class<? extends SearchActionVerificationClientService> getServiceClass() {
        return AudioVoiceChatService.class;
    }
}
