package com.gartabex.android.handler;

import com.gartabex.handler.BaseResponseHandler;

/**
 * A response handler whose failures are dropped unless a subclass overrides onFailure.
 */
public abstract class BaseResponseImplHandler extends BaseResponseHandler {

    @Override
    protected void onFailure(Object failure) {
    }
}
