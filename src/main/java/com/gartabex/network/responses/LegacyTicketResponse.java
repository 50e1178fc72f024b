package com.gartabex.network.responses;

/**
 * The reply to the older app's token: {"ticket": "...", "registered": bool, "migrated": bool}.
 */
public class LegacyTicketResponse extends Response<LegacyTicketResponse.LegacyTicketData> {

    public LegacyTicketResponse() {
        super(LegacyTicketData.class);
    }

    public static class LegacyTicketData {
        private String ticket;
        private boolean registered;
        private boolean migrated;

        public String getTicket() {
            return ticket;
        }

        public boolean isRegistered() {
            return registered;
        }

        public boolean isMigrated() {
            return migrated;
        }
    }
}
