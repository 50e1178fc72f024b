package com.gartabex.network.requests;

/**
 * Request to send invitation to join to Gartabex.
 */
public class InviteGartabexRequest extends GartabexRequest<String> {

    /**
     * Create a new InviteGartabexRequest with the given parameters.
     *
     * @param url               the url to send the invitaion to.
     * @param method            the http method for the request.
     * @param requestBody       the request data.
     * @param responsePlainText if the response will be json or plain text.
     * @param customHeaders     the headers of the request.
     */
    public InviteGartabexRequest(String url, String method, String requestBody, boolean responsePlainText, Header[] customHeaders) {
        // The String body, plain-text flag and headers are forwarded unchanged.
        super(url, method, requestBody, responsePlainText, customHeaders);
    }
}
