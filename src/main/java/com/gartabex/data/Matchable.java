package com.gartabex.data;

/**
 * An e-mail address or phone number by which other users can find this user.
 */
public interface Matchable {

    enum MatchableType {
        EMAIL, EMAIL_PRIMARY, PSTN, TPTN, USER_NAME
    }

    enum MatchableStatus {
        NEW, VERIFIED, DELETED
    }

    MatchableType getType();

    String getValue();

    MatchableStatus getStatus();
}
