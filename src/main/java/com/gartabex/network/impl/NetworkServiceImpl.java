package com.gartabex.network.impl;

import app.gartabex.GartabexApiClient;
import app.network.ServiceUrlBuilder;

import com.gartabex.data.User;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.NetworkService;
import com.gartabex.network.requests.AcceptGameGartabexRequest;
import com.gartabex.network.requests.ConfigurationRequest;
import com.gartabex.network.requests.FindGameBySessionRequest;
import com.gartabex.network.requests.GameReplayGartabexRequest;
import com.gartabex.network.requests.GetGamesStatusRequest;
import com.gartabex.network.requests.InviteGameGartabexRequest;
import com.gartabex.network.requests.TrendingGifsRequest;
import com.gartabex.network.requests.UpdateGameGartabexRequest;
import com.gartabex.network.responses.AcceptGameResponse;
import com.gartabex.network.responses.ConfigurationResponse;
import com.gartabex.network.responses.FindGameBySessionResponse;
import com.gartabex.network.responses.GetGamesStatusResponse;
import com.gartabex.network.responses.InviteGameResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.network.responses.TrendingGifsResponse;
import com.gartabex.network.responses.UpdateGameResponse;
import com.gartabex.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The older services' backend calls, sent through the app's API client: the configuration and
 * invitations on the user service, the photo game's sessions under api/games, and GIFs from the
 * media service's GIF feed.
 */
public class NetworkServiceImpl implements NetworkService {

    private static final String TAG = NetworkServiceImpl.class.getSimpleName();

    private final GartabexApiClient engine;
    private final ServiceUrlBuilder urls;

    public NetworkServiceImpl(GartabexApiClient engine, ServiceUrlBuilder urls) {
        this.engine = engine;
        this.urls = urls;
    }

    @Override
    public ConfigurationResponse loadConfiguration(String platform, String packageName, String version)
            throws GartabexAuthorizationException {
        String url = urls.umsUrl + String.format("configurations/%s/%s/%s", platform, packageName, version);
        return engine.execute(new ConfigurationRequest(url, "POST", Locale.getDefault().toString()), new ConfigurationResponse());
    }

    @Override
    public void sendInvites(String invitationJson, User user) throws GartabexAuthorizationException {
        engine.inviteUser(invitationJson, user);
    }

    @Override
    public InviteGameResponse inviteGameRequest(String gameId, String inviterAddress, String inviteeAddress, String mediaUrl,
                                                String mediaKey) throws GartabexAuthorizationException {
        return engine.execute(new InviteGameGartabexRequest(gamesUrl(gameId) + "invite", "POST",
                new InviteGameGartabexRequest.InviteGameBody(inviterAddress, inviteeAddress, mediaUrl, mediaKey)), new InviteGameResponse());
    }

    @Override
    public AcceptGameResponse acceptGameRequest(String gameId, String sessionId, String receiverUrl, String receiverKey)
            throws GartabexAuthorizationException {
        return engine.execute(new AcceptGameGartabexRequest(gamesUrl(gameId) + "accept", "POST",
                new AcceptGameGartabexRequest.AcceptGameBody(sessionId, receiverUrl, receiverKey)), new AcceptGameResponse());
    }

    @Override
    public FindGameBySessionResponse findGameBySession(String gameId, String sessionId) throws GartabexAuthorizationException {
        return engine.execute(new FindGameBySessionRequest(gamesUrl(gameId) + "sessions/" + sessionId, "GET"),
                new FindGameBySessionResponse());
    }

    @Override
    public GetGamesStatusResponse getGamesStatus(String gameId, String conversationId) throws GartabexAuthorizationException {
        return engine.execute(new GetGamesStatusRequest(gamesUrl(gameId) + "conversations/" + conversationId, "GET"),
                new GetGamesStatusResponse());
    }

    @Override
    public UpdateGameResponse updateGame(String gameId, String sessionId, String jid, String state)
            throws GartabexAuthorizationException {
        return engine.execute(new UpdateGameGartabexRequest(gamesUrl(gameId) + "update", "POST",
                new UpdateGameGartabexRequest.UpdateGameBody(sessionId, jid, state)), new UpdateGameResponse());
    }

    @Override
    public Response replayGame(String gameId, String sessionId) throws GartabexAuthorizationException {
        return engine.execute(new GameReplayGartabexRequest(gamesUrl(gameId) + "replay", "POST",
                new GameReplayGartabexRequest.Body(sessionId)), new Response<>(Object.class));
    }

    @Override
    public ArrayList<TrendingGifsResponse.GifImage> searchGif(String query) {
        return gifs(urls.getMediaBaseUrl() + "gifs/search?q=" + query);
    }

    @Override
    public ArrayList<TrendingGifsResponse.GifImage> getTrendingGifs(int limit) {
        return gifs(urls.getMediaBaseUrl() + "gifs/trending?limit=" + limit);
    }

    private String gamesUrl(String gameId) {
        return urls.apiUrl + "games/" + gameId + "/";
    }

    /**
     * The GIFs of the feed, or null when it could not be reached.
     */
    private ArrayList<TrendingGifsResponse.GifImage> gifs(String url) {
        try {
            TrendingGifsResponse response = engine.execute(new TrendingGifsRequest(url, "GET"), new TrendingGifsResponse());
            if (response.isSuccess() && response.getResponseBody() != null) {
                TrendingGifsResponse.GifImage[] data = response.getResponseBody().getData();
                return data == null ? new ArrayList<TrendingGifsResponse.GifImage>() : new ArrayList<>(Arrays.asList(data));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return null;
    }
}
