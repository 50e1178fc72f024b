package com.gartabex.network.requests;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GartabexRequestTest {

    @Test
    public void newAuthorizationReplacesTheOldOneAndKeepsOtherHeaders() {
        GartabexRequest<Void> request = new GartabexRequest<Void>("https://api.example/me", "GET") {
        };
        request.addHeaders(new GartabexRequest.Header("Authorization", "CASST ST-1"),
                new GartabexRequest.Header("Connection", "Keep-Alive"));

        request.setAuthHeaders(new GartabexRequest.Header[]{new GartabexRequest.Header("Authorization", "CASST ST-2")});

        assertEquals(2, request.getHeaders().size());
        assertEquals("Connection", request.getHeaders().get(0).getKey());
        assertEquals("CASST ST-2", request.getHeaders().get(1).getValue());
    }
}
