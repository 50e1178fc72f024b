package com.gartabex.network.requests;

/**
 * Request object to mark a call log conversation as read on the servers.
 */
public class CallLogMarkAsReadGartabexRequest extends GartabexRequest<CallLogMarkAsReadGartabexRequest.MarkAsReadParameters> {

    /**
     * Create a new CallLogMarkAsReadGartabexRequest.
     * @param url the url for the request.
     * @param method the http method to use.
     * @param requestBody the body data describing the conversation to mark as read.
     */
    public CallLogMarkAsReadGartabexRequest(String url, String method, MarkAsReadParameters requestBody) {
        // The parameters object becomes the body. Its fields are read when the request is
        // serialized, not when it is constructed.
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
            // The array is stored by reference, not copied. Later changes by the caller show up in
            // the body.
            this.jid = jid;
            this.conversationId = conversationId;
            // A primitive boolean is always written, false included, because it cannot be null.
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
            // Returns the stored array itself, so writing to it alters this body.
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
