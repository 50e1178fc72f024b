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
}
