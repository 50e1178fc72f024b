package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordGartabexRequest extends GartabexRequest<ResetPasswordGartabexRequest.PasswordResetValue> {

    /**
     * Wraps value as the body's single field under the key value. headers may be null.
     */
    public ResetPasswordGartabexRequest(String requestUrl, String requestMethod, String value, Header[] headers) {
        super(requestUrl, requestMethod, new PasswordResetValue(value), false, headers);
    }

    protected static class PasswordResetValue {
            @SerializedName("value")
            final String value;

            protected PasswordResetValue(String value) {
                this.value = value;
            }
        }
}
