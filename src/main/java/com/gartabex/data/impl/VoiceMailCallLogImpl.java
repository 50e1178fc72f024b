/*
 * Extends a call log entry with voicemail media details: the media URL, asset type, MIME type, a
 * key and an SMS asset. The full constructor passes destination user, call type and timestamp to
 * CallLogImpl and stores the voicemail fields. Getters expose the stored values unchanged, and
 * setters replace them without validation.
 */
package com.gartabex.data.impl;

import com.gartabex.data.CallLog;
import com.gartabex.data.VoiceMailCallLog;

public class VoiceMailCallLogImpl extends CallLogImpl implements VoiceMailCallLog {
    private String voicemailUrl;
    private String assetType;
    private String mimeType;
    private String smsAsset;
    private String key;

    public VoiceMailCallLogImpl() {
    }

    /**
     * The SMS asset is not a constructor argument, so it stays null unless setSmsAsset is called.
     */
    public VoiceMailCallLogImpl(String destinationUser, CallLog.CallType callType, long timeStamp, String assetType, String mimeType, String voicemailUrl, String key) {
        super(destinationUser, callType, timeStamp);
        this.assetType = assetType;
        this.mimeType = mimeType;
        this.voicemailUrl = voicemailUrl;
        this.key = key;
    }

    @Override
    public String getAssetType() {
        return assetType;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getSmsAsset() {
        // Returns null unless setSmsAsset was called, as neither constructor sets it.
        return smsAsset;
    }

    @Override
    public String getVoicemailUrl() {
        return voicemailUrl;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSmsAsset(String smsAsset) {
        this.smsAsset = smsAsset;
    }

    public void setVoicemailUrl(String voicemailUrl) {
        this.voicemailUrl = voicemailUrl;
    }
}
