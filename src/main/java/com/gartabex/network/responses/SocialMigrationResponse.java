package com.gartabex.network.responses;

/**
 * The outcome of moving a social sign-in to an account; callers read its status and map it to an
 * Error.
 */
public class SocialMigrationResponse extends Response<Object> {

    public SocialMigrationResponse() {
        super(Object.class);
    }

    public enum Error {
        UNKNOWN, INVALID_SOCIAL_TOKEN, SOCIAL_ACCOUNT_IN_USE
    }
}
