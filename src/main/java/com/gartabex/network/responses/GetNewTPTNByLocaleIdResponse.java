package com.gartabex.network.responses;

import com.gartabex.data.impl.GetTptnByLocaleImpl;

/**
 * The reply holding the newly allocated own number.
 */
public class GetNewTPTNByLocaleIdResponse extends Response<GetTptnByLocaleImpl> {

    public GetNewTPTNByLocaleIdResponse() {
        super(GetTptnByLocaleImpl.class);
    }
}
