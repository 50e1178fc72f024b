package com.gartabex.network.responses;

import com.gartabex.billing.impl.RatePlanImpl;

public class RateplanLookupResponse extends Response<RatePlanImpl> {

    public RateplanLookupResponse() {
        super(RatePlanImpl.class);
    }
}
