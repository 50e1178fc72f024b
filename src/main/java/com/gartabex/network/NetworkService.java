package com.gartabex.network;

import com.gartabex.data.User;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.AcceptGameResponse;
import com.gartabex.network.responses.ConfigurationResponse;
import com.gartabex.network.responses.FindGameBySessionResponse;
import com.gartabex.network.responses.GetGamesStatusResponse;
import com.gartabex.network.responses.InviteGameResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.network.responses.TrendingGifsResponse;
import com.gartabex.network.responses.UpdateGameResponse;

import java.util.ArrayList;

/**
 * The backend calls of the older services: configuration, invitations, the photo game and GIFs.
 */
public interface NetworkService {

    ConfigurationResponse loadConfiguration(String platform, String packageName, String version)
            throws GartabexAuthorizationException;

    void sendInvites(String invitationJson, User user) throws GartabexAuthorizationException;

    InviteGameResponse inviteGameRequest(String gameId, String inviterAddress, String inviteeAddress, String mediaUrl,
                                         String mediaKey) throws GartabexAuthorizationException;

    AcceptGameResponse acceptGameRequest(String gameId, String sessionId, String receiverUrl, String receiverKey)
            throws GartabexAuthorizationException;

    FindGameBySessionResponse findGameBySession(String gameId, String sessionId) throws GartabexAuthorizationException;

    GetGamesStatusResponse getGamesStatus(String gameId, String conversationId) throws GartabexAuthorizationException;

    UpdateGameResponse updateGame(String gameId, String sessionId, String jid, String state)
            throws GartabexAuthorizationException;

    Response replayGame(String gameId, String sessionId) throws GartabexAuthorizationException;

    /**
     * GIFs matching the text, or null when the provider could not be reached.
     */
    ArrayList<TrendingGifsResponse.GifImage> searchGif(String query);

    ArrayList<TrendingGifsResponse.GifImage> getTrendingGifs(int limit);
}
