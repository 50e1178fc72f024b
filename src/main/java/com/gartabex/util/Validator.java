package com.gartabex.util;

/**
 * Form checks; 1 means valid.
 */
public final class Validator {

    private Validator() {
    }

    /**
     * 1 for an e-mail address, 18 for empty text, 23 for anything else.
     */
    public static int isEmailValid(String email) {
        if (StringUtils.isEmptyText(email)) {
            return AddressTypeUtil.ERROR_EMPTY;
        }
        return AddressTypeUtil.getAddressType(email) == AddressTypeUtil.TYPE_EMAIL
                ? AddressTypeUtil.VALID : AddressTypeUtil.ERROR_INVALID_CHARACTERS;
    }

    /**
     * 1 for a password of 6 to 50 characters, else the registration error code (2 empty, 7 too
     * short, 6 too long).
     */
    public static int validatePassword(String password) {
        return AddressTypeUtil.validatePassword(password);
    }
}
