package com.gartabex.network.responses;

/**
 * The outcome of registering a store purchase; callers read only its status. The reply is kept
 * as plain text.
 */
public class RegisterPurchaseResponse extends Response<String> {

    public RegisterPurchaseResponse() {
        super(String.class);
    }
}
