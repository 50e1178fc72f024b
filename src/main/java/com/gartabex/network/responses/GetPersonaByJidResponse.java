package com.gartabex.network.responses;

/**
 * The persona of one JID: {"persona": {...}}.
 */
public class GetPersonaByJidResponse extends Response<GetPersonaByJidResponse.PersonaData> {

    public GetPersonaByJidResponse() {
        super(PersonaData.class);
    }

    public static class PersonaData {
        private Persona persona;

        public Persona getPersona() {
            return persona;
        }
    }

    public static class Persona extends MatchContactResponse.Persona {
    }
}
