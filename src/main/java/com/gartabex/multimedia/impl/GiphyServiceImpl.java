/*
 * Serves GIF favorites, searches and trending lists. Favorites are stored in the database as the
 * Gson JSON of each GIF object, so lookup and removal match on that exact JSON text. Searches and
 * trending fetches run on the executor and report back by pushing either the result list or an
 * error code to every registered BaseResponseHandler. The listener list is guarded by
 * synchronizing on itself. Search history is cached per instance and reloaded from storage for the
 * logged-in user's current persona.
 */
package com.gartabex.multimedia.impl;

import com.google.gson.Gson;
import com.gartabex.database.DatabaseWrapper;
import com.gartabex.handler.BaseResponseHandler;
import com.gartabex.multimedia.GiphyService;
import com.gartabex.network.NetworkService;
import com.gartabex.network.responses.TrendingGifsResponse;
import com.gartabex.storage.StorageWrapper;
import com.gartabex.user.UserService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * An implementation of the {@link GiphyService} interface
 * 
 */
public class GiphyServiceImpl implements GiphyService {
    // -- CONSTANTS

    private static final int TRENDING_GIFS_LIMIT = 100;

    /**
     * Runs every network request, so searchGif and getTrendingGifs return before any result
     * arrives and results come only through listeners.
     */
    private final ExecutorService executorSrevice;
    private final UserService userService;
    private final DatabaseWrapper databaseWrapper;

    // -- MEMBERS

    private NetworkService networkService;
    private StorageWrapper storageWrapper;
    private ArrayList<BaseResponseHandler> listeners;
    /**
     * In-memory copy of the persisted history. It is replaced after each successful search and
     * reloaded on read while it is empty.
     */
    private ArrayList<String> searchHistory;
    private int searchIndex = 0;

    // -- CONSTRUCTOR

    /**
     * Usual constructor
     * 
     * @param executorService
     *            service to use
     * @param networkService
     *            instance to use
     */
    public GiphyServiceImpl(ExecutorService executorService, NetworkService networkService,
            StorageWrapper storageWrapper, UserService userService, DatabaseWrapper databaseWrapper) {
        this.executorSrevice = executorService;
        this.networkService = networkService;
        this.storageWrapper = storageWrapper;
        this.userService = userService;
        this.databaseWrapper = databaseWrapper;
        this.listeners = new ArrayList<BaseResponseHandler>();
        this.searchHistory = new ArrayList<String>();
    }

    // -- INTERFACE

    @Override
    public void saveFavoriteGif(TrendingGifsResponse.GifImage gifObject) {
        databaseWrapper.saveFavoriteGif(new Gson().toJson(gifObject));
    }

    @Override
    public List<TrendingGifsResponse.GifImage> getFavoriteGifs() {
        return databaseWrapper.getFavoriteGifs();
    }

    @Override
    public boolean isGifSaved(TrendingGifsResponse.GifImage gifObject) {
        // Equality is by serialized JSON, so a GIF whose fields differ in any way from the saved
        // copy is not found.
        return databaseWrapper.containsGif(new Gson().toJson(gifObject));
    }

    @Override
    public void removeFavoriteGif(TrendingGifsResponse.GifImage gifObject) {
        String stringifiedGif = new Gson().toJson(gifObject);
        // Removal is skipped when no matching JSON is stored.
        if (databaseWrapper.containsGif(stringifiedGif)) {
            databaseWrapper.removeFavoriteGif(stringifiedGif);
        }
    }

    /**
     * @param constraint
     *            the constraint which will used by the network service
     */
    @Override
    public void searchGif(final String constraint) {
        executorSrevice.execute(new Runnable() {

            @Override
            public void run() {
                // The constraint is URL-encoded with the platform default charset before the
                // network call, so "funny cats" is sent as "funny+cats".
                ArrayList<TrendingGifsResponse.GifImage> tredingGifs = networkService
                        .searchGif(URLEncoder.encode(constraint));

                // Only a null result counts as failure. An empty list is still reported as
                // success, and its constraint is recorded in history.
                if (tredingGifs != null) {
                    // we need to store the searches the user does
                    storageWrapper.addGifSearchHistory(
                            userService.getLoggedInUser().getCurrentPersona(), constraint);
                    // we get from the storage the list of search text
                    searchHistory = storageWrapper.getGifSearchHistory(userService
                            .getLoggedInUser().getCurrentPersona());
                    reportSuccess(tredingGifs);
                } else {
                    // Every failure here is reported as NO_NETWORK, and EMPTY_RESPONSE is not sent
                    // by this class.
                    reportFailed(ErrorCodes.NO_NETWORK);
                }

            }
        });

    }

    /**
     * this method retrieves the trending gifs from the network service with a
     * constant limit
     */
    @Override
    public void getTrendingGifs() {
        executorSrevice.execute(new Runnable() {

            @Override
            public void run() {
                // Passes TRENDING_GIFS_LIMIT, 100, as the limit to the network service.
                ArrayList<TrendingGifsResponse.GifImage> trendingGifs = networkService
                        .getTrendingGifs(TRENDING_GIFS_LIMIT);

                if (trendingGifs != null) {
                    reportSuccess(trendingGifs);
                } else {
                    reportFailed(ErrorCodes.NO_NETWORK);
                }

            }
        });
    }

    /**
     * @param gifs
     *            the gifs loaded from network
     */
    private void reportSuccess(ArrayList<TrendingGifsResponse.GifImage> gifs) {
        // Holding the lock while notifying stops register or unregister from changing the list
        // mid-loop, which would throw ConcurrentModificationException.
        synchronized (listeners) {
            for (BaseResponseHandler base : listeners) {
                base.sendSuccessMessage(gifs);
            }
        }
    }

    /**
     * @param code
     *            The code that defines the error returned
     */
    private void reportFailed(ErrorCodes code) {
        synchronized (listeners) {
            for (BaseResponseHandler base : listeners) {
                base.sendFailureMessage(code);
            }
        }
    }

    @Override
    public void getSearchGif(String constraint) {

    }

    @Override
    public void registerGiphyListener(BaseResponseHandler baseResponseHandler) {
        synchronized (listeners) {
            // Duplicates are ignored, so each handler receives one message per result.
            if (!this.listeners.contains(baseResponseHandler)) {
                this.listeners.add(baseResponseHandler);
            }
        }

    }

    @Override
    public void unregistarGiphyListener(BaseResponseHandler baseResponseHandler) {
        synchronized (listeners) {
            // Removing a handler that was never registered has no effect.
            this.listeners.remove(baseResponseHandler);
        }
    }

    @Override
    public ArrayList<String> getSearchHistory() {
        // An empty list triggers a storage read, so a user with no saved searches causes a storage
        // read on every call.
        if (this.searchHistory.isEmpty()) {
            searchHistory = storageWrapper.getGifSearchHistory(userService.getLoggedInUser()
                    .getCurrentPersona());
        }
        return searchHistory;
    }

}
