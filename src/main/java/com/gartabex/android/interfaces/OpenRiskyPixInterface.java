package com.gartabex.android.interfaces;

import android.content.Context;

import com.gartabex.data.ContactMethod;

/**
 * Interface to handle case when user taps risky pix bubble
 */
public interface OpenRiskyPixInterface {

    /**
     * Opens the risky pic screen for the tapped message, given its row id and image.
     */
    void openRiskyPicActivity(Context context, String messageRowId, String riskyPicImage, ContactMethod contactMethod);
}
