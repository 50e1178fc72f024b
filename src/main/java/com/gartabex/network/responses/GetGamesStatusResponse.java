package com.gartabex.network.responses;

/**
 * The body is the plain JSON text of an array of FindGameBySessionResponse.GameSessionBody.
 */
public class GetGamesStatusResponse extends Response<String> {

    public GetGamesStatusResponse() {
        super(String.class);
    }
}
