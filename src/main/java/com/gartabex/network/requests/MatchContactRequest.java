package com.gartabex.network.requests;

import java.util.List;

/**
 * Request to perform a matching contact operation.
 */
public class MatchContactRequest extends GartabexRequest<List<String>> {

    /**
     * Creates a new MatchContactRequest with the given parameters.
     * @param url the url for the request.
     * @param method the http method to use for the request.
     * @param usersToCheck the users to check against the server for availability.
     */
    public MatchContactRequest(String url, String method, List<String> usersToCheck) {
        // The list is passed by reference, not copied. Changes made before serialization show up
        // in the body.
        super(url, method, usersToCheck);
    }
}
