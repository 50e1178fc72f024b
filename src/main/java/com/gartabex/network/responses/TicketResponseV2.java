package com.gartabex.network.responses;

/**
 * The reply of the ticket service: {"ticket": "..."}.
 */
public class TicketResponseV2 extends Response<TicketResponseV2.TicketData> {

    public TicketResponseV2() {
        super(TicketData.class);
    }

    public static class TicketData {
        private String ticket;

        public String getTicket() {
            return ticket;
        }
    }
}
