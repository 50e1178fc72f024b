package com.gartabex.network.requests;

/**
 * Moves a social sign-in onto the account; the social token travels in a header.
 */
public class SocialMigrationRequest extends GartabexRequest<Void> {

    public SocialMigrationRequest(String url, String method) {
        super(url, method);
    }
}
