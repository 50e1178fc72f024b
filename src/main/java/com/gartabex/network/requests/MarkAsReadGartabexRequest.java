package com.gartabex.network.requests;

/**
 * Request object to mark a conversation as read on the servers.
 */
public class MarkAsReadGartabexRequest extends GartabexRequest<MarkAsReadGartabexRequest.MarkAsReadParameters> {

    /**
     * Create a new MarkAsReadGartabexRequest.
     * @param url the url for the request.
     * @param method the http method to use.
     * @param requestBody the body data describing the conversation to mark as read.
     */
    public MarkAsReadGartabexRequest(String url, String method, MarkAsReadParameters requestBody) {
        // The parameters object becomes the body unchanged.
        super(url, method, requestBody);
    }

    /**
     * Parameter object to set to the server.
     */
    public static class MarkAsReadParameters {

        /**
         * The user jid.
         */
        private String jid;

        /**
         * The list of conversation that will be marked as read.
         */
        private String[] conversationId;

        /**
         * The status
         */
        private boolean readStatus;

        /**
         * Create a new MarkAsReadParameter.
         *
         * @param jid the user jid.
         * @param conversationId the list of conversation ids.
         * @param readStatus the status.
         */
        public MarkAsReadParameters(String jid, String[] conversationId, boolean readStatus) {
            // The array is stored by reference, not copied. Caller edits before sending change the
            // body.
            this.jid = jid;
            this.conversationId = conversationId;
            // A primitive boolean is always written, including false.
            this.readStatus = readStatus;
        }

        /**
         * Get the user jid.
         * @return the user jid.
         */
        public String getJid() {
            return jid;
        }

        /**
         * Get the conversation id.
         * @return the conversation id.
         */
        public String[] getConversationId() {
            // Returns the stored array itself, not a copy.
            return conversationId;
        }

        /**
         * Get the status.
         * @return the status.
         */
        public boolean isReadStatus() {
            return readStatus;
        }
    }
}
