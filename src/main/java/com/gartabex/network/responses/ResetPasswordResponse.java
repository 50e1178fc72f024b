package com.gartabex.network.responses;

/**
 * The addresses a password reset can be sent to.
 */
public class ResetPasswordResponse extends Response<ResetPasswordResponse.PasswordRecover> {

    public ResetPasswordResponse() {
        super(PasswordRecover.class);
    }

    public static class PasswordRecover {
        private String[] emailLists;
        private String[] phoneNumberLists;

        public String[] getEmailLists() {
            return emailLists;
        }

        public String[] getPhoneNumberLists() {
            return phoneNumberLists;
        }
    }
}
