package com.gartabex.network.responses;


/**
 * @hide
 * This class represents the status of an attempt to change a user's password.
 */
public class ChangePasswordResponse extends Response<String> {

    /**
     * Creates a new change password response.
     */
    public ChangePasswordResponse() {
        // Passes the runtime class because the String type argument of Response<String> is erased
        // and cannot be read back at runtime.
        super(String.class);
    }

    /**
     * Enumeration containing potential outcome statuses of the change password call.
     */
    public enum ChangePassword {
        /**
         * Successfully changed password
         */
        SUCCESSFUL,
        /**
         * Password failed to update due to an invalid new password being supplied
         */
        INVALID_PASSWORD,
        /**
         * Password failed to update because supplied current password did not match server's current password
         */
        PASSWORD_DID_NOT_MATCH
    }
}
