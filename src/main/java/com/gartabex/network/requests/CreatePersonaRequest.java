package com.gartabex.network.requests;

/**
 * @hide
 * The implementation of the network request for the GartaBex service.
 * This places little restriction on how or what type of request is sent.
 * Additional security or posted parameter can be added.
 */
public class CreatePersonaRequest extends GartabexRequest<CreatePersonaRequest.CreatePersona> {

    /**
     * Create a new CreatePersonaRequest.
     * @param createPersonaUrl url for the request.
     * @param method method to use in the request.
     * @param firstName first name to set in the new persona.
     * @param lastName last name to set in the new persona.
     * @param displayName display name to set in the new persona.
     * @param user user uri to set in the new persona.
     */
    public CreatePersonaRequest(String createPersonaUrl, String method, String firstName, String lastName, String displayName, String user) {
        // The four name strings are wrapped in one body object. Any of them may be null.
        super(createPersonaUrl, method, new CreatePersona(firstName, lastName, displayName, user));
    }

    protected static class CreatePersona {

        private String firstName;
        private String lastName;
        private String displayName;
        private String user;

        /**
         * Gson can use a no-arg constructor, even a private one, when building this type. All
         * fields then start null.
         */
        private CreatePersona() {

        }

        /**
         * Private, so only this class builds a CreatePersona with values.
         */
        private CreatePersona(String firstName, String lastName, String displayName, String user) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.displayName = displayName;
            this.user = user;
        }
    }
}
