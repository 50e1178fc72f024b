package com.gartabex.network.requests;

/**
 * Asks the backend to delete the account of the given user name.
 */
public class DeleteAccountRequest extends GartabexRequest<DeleteAccountRequest.Body> {

    public DeleteAccountRequest(String url, String method, Body requestBody) {
        super(url, method, requestBody);
    }

    public static class Body {
        private final String userName;

        public Body(String userName) {
            this.userName = userName;
        }
    }
}
