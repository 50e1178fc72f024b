package com.gartabex.mvno;

import com.gartabex.data.SimStatus;

import core.service.registry.Services;

public interface MvnoService extends Services.Service {
    /**
     * States a code can be in, as used by this service.
     */
    public enum SimCodeStatus {
        ACTIVE,
        REDEEMED,
        INACTIVE,
        UNKNOWN;
    }

    /**
     * Asks the MVNO backend for the state of the SIM in the phone; blocks until it answers.
     */
    SimStatus fetchSimStateSync();

    /**
     * Refreshes the data balance of an active SIM.
     */
    void fetchDataBalance();
}
