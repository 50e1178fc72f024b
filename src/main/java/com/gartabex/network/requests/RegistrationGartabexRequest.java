package com.gartabex.network.requests;

public class RegistrationGartabexRequest extends GartabexRequest<RegistrationGartabexRequest.Registration> {

    public RegistrationGartabexRequest(String requestUrl, String requestMethod, String username, String password, String firstName, String lastName, String dn, String sex, String country, String network, String dob, String locale, boolean isOptin) {
        // dn becomes displayName, and tos is always sent as 1. locale and dob change places
        // between this signature and Registration's, so the arguments here follow Registration's
        // order.
        super(requestUrl, requestMethod, new RegistrationGartabexRequest.Registration(username, password, firstName, lastName, dn, sex, country, network, locale, dob, true, isOptin));
    }

    /**
     * JSON keys are the field names as written. These fields are only read by serialization, which
     * is why the unused warnings are suppressed.
     */
    protected static class Registration {
        private String username;
        private String password;

        @SuppressWarnings("unused")
        private String firstName;

        @SuppressWarnings("unused")
        private String lastName;

        @SuppressWarnings("unused")
        private String displayName;

        @SuppressWarnings("unused")
        private String sex;

        @SuppressWarnings("unused")
        private String country;

        @SuppressWarnings("unused")
        private String network;

        @SuppressWarnings("unused")
        private String locale;

        @SuppressWarnings("unused")
        private String dob;


        @SuppressWarnings("unused")
        private int tos;

        @SuppressWarnings("unused")
        private int optin;

        @SuppressWarnings("unused")
        private String avatarUrl;

        private Registration(String username, String password, String firstName, String lastName, String displayName, String sex, String country, String network, String locale, String dob, boolean isTOS, boolean isOptIn) {
            this.username = username;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
            this.displayName = displayName;
            this.sex = sex;
            this.country = country;
            this.network = network;
            this.locale = locale;
            this.dob = dob;
            // Booleans go out as 1 or 0.
            this.tos = isTOS ? 1 : 0;
            this.optin = isOptIn ? 1 : 0;
            // avatarUrl is always an empty string at registration.
            this.avatarUrl = "";
        }

        /**
         * Leaves every field null or 0.
         */
        private Registration(){

        }
    }
}
