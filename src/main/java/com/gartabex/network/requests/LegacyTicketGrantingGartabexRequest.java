package com.gartabex.network.requests;

public class LegacyTicketGrantingGartabexRequest extends GartabexRequest {

    /**
     * Sends the older app's token with the country and locale as an object body.
     */
    public LegacyTicketGrantingGartabexRequest(String url, String token, String countryCode, String languageCode) {
        super(url, "POST", new LegacyToken(token, countryCode, languageCode));
    }

    private static class LegacyToken {

        private String token;
        private String country;
        private String locale;

        public LegacyToken(String token, String country, String locale) {
            this.token = token;
            this.country = country;
            this.locale = locale;
        }
    }

}
