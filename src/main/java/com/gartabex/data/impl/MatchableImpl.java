package com.gartabex.data.impl;

import com.gartabex.data.Matchable;

public class MatchableImpl implements Matchable {

    private final String value;
    private final MatchableType type;
    private MatchableStatus status;

    public MatchableImpl(String value, MatchableType type) {
        this.value = value;
        this.type = type;
    }

    @Override
    public MatchableType getType() {
        return type;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public MatchableStatus getStatus() {
        return status;
    }

    public void setStatus(MatchableStatus status) {
        this.status = status;
    }
}
