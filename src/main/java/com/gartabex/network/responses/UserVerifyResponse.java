package com.gartabex.network.responses;

/**
 * The outcome of the call; callers read only its status. Whatever JSON comes back is kept as
 * parsed.
 */
public class UserVerifyResponse extends Response<Object> {

    public UserVerifyResponse() {
        super(Object.class);
    }
}
