package com.gartabex.data;

/**
 * A call history entry holding a voicemail.
 */
public interface VoiceMailCallLog extends CallLog {

    String getAssetType();

    String getKey();

    String getMimeType();

    String getSmsAsset();

    String getVoicemailUrl();
}
