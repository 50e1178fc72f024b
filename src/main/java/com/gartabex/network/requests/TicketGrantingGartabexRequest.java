package com.gartabex.network.requests;

public class TicketGrantingGartabexRequest extends GartabexRequest {

    /**
     * The string body is sent as given, and the response is read as plain text.
     */
    public TicketGrantingGartabexRequest(String ticketGettingUrlV1, String requestMethod, String body) {
        super(ticketGettingUrlV1, requestMethod, true, body);
    }

    /**
     * Sends username and password as an object body. The response is not read as plain text.
     */
    public TicketGrantingGartabexRequest(String ticketGettingUrlV2, String requestMethod, String username, String password) {
        super(ticketGettingUrlV2, requestMethod, new Tgt(username, password));
    }

    private static class Tgt {

        private String username;
        private String password;

        public Tgt(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

}
