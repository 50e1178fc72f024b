package com.gartabex.network.requests;


/**
 * Request object to fetch new emojitones information.
 */
public class FetchEmojitonesGartabexRequest extends GartabexRequest<Void> {

    /**
     * Create a new FetchEmojitonesGartabexRequest with the given parameters.
     * @param fetchEmojitonesUrl the url to fetch emojitones from.
     * @param method the method to use.
     * @param requestBody the requestBody.
     * @param responsePlainText plain text response.
     * @param customHeaders any additional headers.
     */
    public FetchEmojitonesGartabexRequest(String fetchEmojitonesUrl, String method, Object requestBody, boolean responsePlainText, Header[] customHeaders) {
        // Void marks this request as having no body, so null fills the body slot. The url, method,
        // plain-text flag and headers pass through unchanged.
        super(fetchEmojitonesUrl, method, null, responsePlainText, customHeaders);
    }
}
