package app.api;

import com.gartabex.network.requests.GartabexRequest;
import com.gartabex.network.responses.Response;

import app.services.ConnectivityListener;

/**
 * The HTTP transport: sends a request and fills the given response with the server's answer.
 */
public interface ApiConnection extends ConnectivityListener {

    <T extends GartabexRequest, U extends Response> U sendRequest(T request, U response);
}
