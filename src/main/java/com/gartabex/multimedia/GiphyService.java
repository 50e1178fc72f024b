package com.gartabex.multimedia;

import com.gartabex.handler.BaseResponseHandler;
import com.gartabex.network.responses.TrendingGifsResponse;

import java.util.List;

/**
 * This interface defines the expose functionalities of the {@link GiphyService}
 * 
 */
public interface GiphyService {
    /**
     * Encapsulate the error types that can be reported by {@link GiphyService}.
     */
    enum ErrorCodes {
        /**
         * No network available during GIPHY request
         */
        NO_NETWORK,

        /**
         * No trending Gifs, implies service error on server
         */
        EMPTY_RESPONSE
    }

    /**
     * Notifies the giphy service that the user has favorited this gif and will
     * be available for future use, until the user removes it
     * 
     * @param gifObject
     *            saved gif object
     */
    void saveFavoriteGif(TrendingGifsResponse.GifImage gifObject);

    /**
     * Gets the full collection of faved Gifs
     * 
     * @return
     */
    List<TrendingGifsResponse.GifImage> getFavoriteGifs();

    /**
     * Test gif object to see whether it has been stared
     * 
     * @param gifObject
     *            Gif object in question
     * @return starred or not
     */
    boolean isGifSaved(TrendingGifsResponse.GifImage gifObject);

    /**
     * Removes a match of the given Gift object from favorites
     * 
     * @param gifObject
     *            Gif in question
     */
    void removeFavoriteGif(TrendingGifsResponse.GifImage gifObject);

    /**
     * Initiates a search request from the GIPHY server for Gifs based on
     * provided constraint
     * 
     * @param constraint
     *            Search constraint
     */
    void searchGif(String constraint);

    /**
     * Gets the stored gif search history of the current user
     * 
     * @return the previous search texts
     */
    List<String> getSearchHistory();

    /**
     * Retrieve a set of trending GIFs
     */
    void getTrendingGifs();

    /**
     * Respond to lazy load request for GIFs
     * 
     * @param constraint
     *            Search string matching the content of the gif
     */
    void getSearchGif(String constraint);

    /**
     * This causes the giphy listener response handler to be added to the list
     * of held giphy responses for trending gifs searching
     * 
     * @param baseResponseHandler
     *            handler to notify
     */
    void registerGiphyListener(BaseResponseHandler baseResponseHandler);

    /**
     * This causes the giphy listener response handler to be remove from the
     * list of current giphy responses
     * 
     * @param baseResponseHandler
     *            handler to remove
     */
    void unregistarGiphyListener(BaseResponseHandler baseResponseHandler);
}
