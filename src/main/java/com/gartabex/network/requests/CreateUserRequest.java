package com.gartabex.network.requests;

/**
 * @hide
 * This class represents a network request to create a user on the GartaBex servers.
 * This places little restriction on how or what type of request is sent.
 * Additional security or posted parameter can be added.
 *
 * @see CreatePersonaRequest
 *
 */
public class CreateUserRequest extends GartabexRequest<CreateUserRequest.CreateUser> {

    /**
     * Create a new CreateUserRequest.
     * @param url the url for the request.
     * @param method the method to use for the request.
     * @param network the networl for the user creation.
     * @param status the status of the user.
     * @param country the country of the user.
     */
    public CreateUserRequest(String url, String method, String network, String status, String country) {
        // Network, status and country are wrapped into one body object.
        super(url, method, new CreateUser(network, status, country));
    }

    protected static class CreateUser {

        /**
         * Unannotated fields, so these names become the body keys under a field-based serializer.
         */
        private String network;
        private String status;
        private String country;

        /**
         * A no-arg constructor that Gson can use even when private. Fields stay null.
         */
        private CreateUser() {

        }

        /**
         * Three Strings in a row, so swapped arguments are not caught at compile time.
         */
        private CreateUser(String network, String status, String country) {
            this.network = network;
            this.status = status;
            this.country = country;
        }
    }
}
