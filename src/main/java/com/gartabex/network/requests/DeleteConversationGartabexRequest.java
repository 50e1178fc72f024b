package com.gartabex.network.requests;

/**
 * Request object to delete a conversation on the server.
 */
public class DeleteConversationGartabexRequest extends GartabexRequest<String> {

    /**
     * Create a new DeleteConversationGartabexRequest with the given parameters.
     *
     * @param url             the url for the request.
     * @param method          the http method to use.
     * @param conversationUri the uri of the conversation.
     */
    public DeleteConversationGartabexRequest(String url, String method, String conversationUri) {
        // The conversation uri is sent as the body, not appended to the url.
        super(url, method, conversationUri);
    }
}
