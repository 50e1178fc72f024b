package com.gartabex.network.requests;

public class TicketGartabexRequest extends GartabexRequest {

    /**
     * The string body is sent as given, and the response is read as plain text.
     */
    public TicketGartabexRequest(String urlV1, String requestMethod, String body) {
        super(urlV1, requestMethod, true, body);
    }

    /**
     * Sends the ticket-granting ticket, with serviceUri under the field name service. The response
     * is not read as plain text.
     */
    public TicketGartabexRequest(String urlV2, String requestMethod, String ticketGrantingTicket, String serviceUri) {
        super(urlV2, requestMethod, new TicketRequestData(ticketGrantingTicket, serviceUri));
    }

    private static class TicketRequestData {
        private String ticketGrantingTicket;
        private String service;

        public TicketRequestData(String ticketGrantingTicket, String service) {
            this.ticketGrantingTicket = ticketGrantingTicket;
            this.service = service;
        }
    }
}
