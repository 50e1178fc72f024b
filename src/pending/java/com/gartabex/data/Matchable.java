package com.gartabex.data;

/**
 * An e-mail address or phone number by which other users can find this user.
 */
public interface Matchable {

    String getType();

    String getValue();

    String getStatus();
}
