package com.gartabex.network.requests;

/**
 * Request to delete the last verification process in progress.
 */
public class DeleteVerificationGartabexRequest extends GartabexRequest<String> {

    /**
     * Creates a new DeleteVerificationGartabexRequest with the given parameters.
     *
     * @param url               the url for the request.
     * @param method            the http method to use.
     * @param jid               the jid of the user that finished the verification process.
     * @param responsePlainText if the response will be json or plain text.
     * @param customHeaders     the additional headers to use in the request.
     */
    public DeleteVerificationGartabexRequest(String url, String method, String jid, boolean responsePlainText, Header[] customHeaders) {
        // The jid is sent as the body. The plain-text flag and headers are forwarded unchanged.
        super(url, method, jid, responsePlainText, customHeaders);
    }
}
