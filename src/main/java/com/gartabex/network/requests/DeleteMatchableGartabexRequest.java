package com.gartabex.network.requests;

/**
 * Request to delete a matchable user on the servers.
 */
public class DeleteMatchableGartabexRequest extends GartabexRequest<String> {

    /**
     * Create a new DeleteMatchableGartabexRequest.
     *
     * @param url               the url for the request.
     * @param method            the http method to use.
     * @param user              the user to delete information about.
     * @param responsePlainText if the response will be json or plain text.
     * @param customHeaders     the additional headers to use in the request.
     */
    public DeleteMatchableGartabexRequest(String url, String method, String user, boolean responsePlainText, Header[] customHeaders) {
        // The user string is the body. The plain-text flag and headers are forwarded as given.
        super(url, method, user, responsePlainText, customHeaders);
    }
}
