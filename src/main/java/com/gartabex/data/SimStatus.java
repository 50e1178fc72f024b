package com.gartabex.data;

import com.gartabex.mvno.MvnoService;

/**
 * The state of the SIM in the phone as the MVNO backend knows it.
 */
public class SimStatus {

    private final MvnoService.SimCodeStatus simCodeStatus;

    public SimStatus(MvnoService.SimCodeStatus simCodeStatus) {
        this.simCodeStatus = simCodeStatus;
    }

    public MvnoService.SimCodeStatus getSimCodeStatus() {
        return simCodeStatus;
    }
}
