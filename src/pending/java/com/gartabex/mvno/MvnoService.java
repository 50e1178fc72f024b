package com.gartabex.mvno;

import core.service.registry.Services;

public interface MvnoService extends Services.Service {
    /**
     * States a code can be in, as used by this service.
     */
    public enum CodeStatus {
        ACTIVE,
        REDEEMED,
        INACTIVE,
        UNKNOWN;
    }
}
