package com.gartabex.network.requests;

/**
 * A network request to migrate a user's billing from TextPlus to the GartaBex service.
 */
public class MigrateBillingRequest extends GartabexRequest<MigrateBillingRequest.MigrateBillingUser> {

    /**
     * Create a new MigrateBillingRequest with the given parameters.
     *
     * @param migrationUrl the url for the request.
     * @param method       the method to use for the request.
     * @param userId       the gartabex user id.
     * @param tpMemberId   the tp member id.
     * @param countryOrigin      the country of the user.
     * @param casTicket    the cas ticket.
     */
    public MigrateBillingRequest(String migrationUrl, String method, String userId, String tpMemberId, String countryOrigin, String casTicket) {
        // Argument order differs from the fields. userId becomes gartabexUserId in the body.
        super(migrationUrl, method, new MigrateBillingUser(userId, tpMemberId, countryOrigin, casTicket));
    }


    /**
     * Data used to set as request body when making the MigrateBillingRequest.
     */
    public static class MigrateBillingUser {

        /**
         * Package-private and unannotated, so a field-based serializer uses these names as keys.
         */
        String gartabexUserId;
        String casTicket;
        String tpMemberId;
        String countryOrigin;

        /**
         * A no-arg constructor that Gson can use even when private. All fields stay null.
         */
        private MigrateBillingUser() {
        }

        /**
         * Create a new MigrateBillingUser with the given request parameters.
         *
         * @param gartabexUserId the gartabex user id.
         * @param tpMemberId     the tp member id.
         * @param countryOrigin  the country of the user.
         * @param casTicket      the cas ticket.
         */
        private MigrateBillingUser(String gartabexUserId, String tpMemberId, String countryOrigin, String casTicket) {
            // Four Strings in a row, so a swapped casTicket and tpMemberId compiles silently.
            this.gartabexUserId = gartabexUserId;
            this.casTicket = casTicket;
            this.tpMemberId = tpMemberId;
            this.countryOrigin = countryOrigin;
        }
    }
}
