package com.gartabex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The personas found for a list of JIDs: {"_embedded": {"personas": [...]}}.
 */
public class MatchByJidContactsResponse extends Response<MatchByJidContactsResponse.PersonaData> {

    public MatchByJidContactsResponse() {
        super(PersonaData.class);
    }

    public static class PersonaData {
        @SerializedName("_embedded")
        private Personas personas;

        public Personas getPersonas() {
            return personas;
        }
    }

    public static class Personas {
        private Persona[] personas;

        public Persona[] getPersonas() {
            return personas;
        }
    }

    public static class Persona extends MatchContactResponse.Persona {
    }
}
