package com.gartabex.data.impl;

import com.gartabex.data.GetNewTPTNByLocaleIdValues;

public class GetNewTPTNByLocaleIdValuesImpl implements GetNewTPTNByLocaleIdValues {

    private final String localeId;
    private final String alias;
    private final String country;
    private final String pushToken;
    private final String platform;

    public GetNewTPTNByLocaleIdValuesImpl(String localeId, String alias, String country, String pushToken,
                                          String platform) {
        this.localeId = localeId;
        this.alias = alias;
        this.country = country;
        this.pushToken = pushToken;
        this.platform = platform;
    }
}
