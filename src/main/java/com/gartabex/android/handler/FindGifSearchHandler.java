package com.gartabex.android.handler;

import com.gartabex.multimedia.GiphyService;
import com.gartabex.network.responses.TrendingGifsResponse;

import java.util.ArrayList;

/**
 * Response handler for gif searches
 */
public class FindGifSearchHandler extends BaseResponseImplHandler {
    /**
     * Handles the success message response and expands the result
     *
     * @param message message response
     */
    @Override
    protected void handleSuccessMessage(Object message) {
        // Only an ArrayList payload is forwarded. Any other success type is ignored. The element
        // type is not checked, so this cast is unchecked.
        if (message instanceof ArrayList<?>) {
            onGifSuccessfullyLoaded((ArrayList<TrendingGifsResponse.GifImage>) message);
        }
    }

    /**
     * on success call back response method
     *
     * @param trendingGifsResponse loaded gifs
     */
    protected void onGifSuccessfullyLoaded(ArrayList<TrendingGifsResponse.GifImage> trendingGifsResponse) {

    }

    /**
     * handles the failure response
     *
     * @param failureObj failure response
     */
    @Override
    protected void onFailure(Object failureObj) {
        // Failures that are not GiphyService error codes are dropped without any callback.
        if (failureObj instanceof GiphyService.ErrorCodes) {
            onLoadingGifsFailuer((GiphyService.ErrorCodes) failureObj);
        }
    }

    private void onLoadingGifsFailuer(GiphyService.ErrorCodes errorCode) {
    }
}
