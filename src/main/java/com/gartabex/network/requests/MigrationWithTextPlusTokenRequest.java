package com.gartabex.network.requests;

/**
 * The network request to migrate in a user.
 */
public class MigrationWithTextPlusTokenRequest extends GartabexRequest<MigrationWithTextPlusTokenRequest.MigrateUserWithTextPlusToken> {

    /**
     * Create a new MigrationWithTextPlusTokenRequest with the given parameters.
     *
     * @param migrationUrl the url for the request.
     * @param method       the method to use for the request.
     * @param migrateUser  the user to migrate into the service.
     */
    public MigrationWithTextPlusTokenRequest(String migrationUrl, String method, MigrateUserWithTextPlusToken migrateUser) {
        // The MigrateUserWithTextPlusToken is passed unchanged as the body.
        super(migrationUrl, method, migrateUser);
    }


    /**
     * Data used to set as request body when making the MigrationWithTextPlusTokenRequest.
     */
    public static class MigrateUserWithTextPlusToken {

        /**
         * Unannotated, so a field-based serializer writes these six names as keys.
         */
        private String token;
        private String udid;
        private String app;
        private String dev;
        private String country;
        private String locale;

        /**
         * Create a new MigrateUserWithTextPlusToken with the given request parameters.
         *
         * @param token   the TextPlus token.
         * @param udid    the unique device identifier.
         * @param app     the app identifier.
         * @param dev     the device.
         * @param country the country of the user.
         * @param locale  the locale of the user.
         */
        public MigrateUserWithTextPlusToken(String token, String udid, String app, String dev, String country, String locale) {
            // Six String parameters in a row, so swapped arguments such as udid and dev are not
            // caught by the compiler.
            this.token = token;
            this.udid = udid;
            this.app = app;
            this.dev = dev;
            this.country = country;
            this.locale = locale;
        }
    }
}
