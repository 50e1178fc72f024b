package com.gartabex.billing.impl;

import com.gartabex.data.RateData;

import java.math.BigDecimal;

/**
 * The rate of a call per minute, in the currency asked for: {"value": 0.02}.
 */
public class RatePlanImpl implements RateData {

    private BigDecimal value;

    public BigDecimal getValue() {
        return value;
    }
}
