/*
 * Declares an interface whose only member is an enum of six header kinds: binding and
 * shared-secret requests, responses and error responses.
 */
package com.gartabex.android.network.stun.header;

public interface MessageHeaderInterface {

    /**
     * Enumerates the various MessageHeader types available
     */
    public enum MessageHeaderType {
        BindingRequest, BindingResponse, BindingErrorResponse, SharedSecretRequest, SharedSecretResponse, SharedSecretErrorResponse;
    }
}
