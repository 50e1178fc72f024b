package com.gartabex.network.requests;

/**
 * The network request to migrate in a user.
 */
public class MigrationRequest extends GartabexRequest<MigrationRequest.MigrateUser> {

    /**
     * Create a new MigrationRequest with the given parameters.
     *
     * @param migrationUrl the url for the request.
     * @param method       the method to use for the request.
     * @param migrateUser  the user to migrate into the service.
     */
    public MigrationRequest(String migrationUrl, String method, MigrateUser migrateUser) {
        // The MigrateUser is sent as the body unchanged.
        super(migrationUrl, method, migrateUser);
    }


    /**
     * Data used to set as request body when making the MigrationRequest.
     */
    public static class MigrateUser {

        /**
         * Unannotated, so these names become body keys. The password goes out in the body as
         * given.
         */
        private String username;
        private String password;
        private String country;
        private String locale;

        /**
         * Create a new MigrateUser with the given request parameters.
         *
         * @param username the username of the user.
         * @param password the password of the user.
         * @param country  the country of the user.
         * @param locale   the locale of the user.
         */
        public MigrateUser(String username, String password, String country, String locale) {
            // Four Strings in a row, so parameter order must be kept at every call site.
            this.username = username;
            this.password = password;
            this.country = country;
            this.locale = locale;
        }
    }
}
