package com.gartabex.data.impl;

/**
 * The reply holding the own number allocated in a locale.
 */
public class GetTptnByLocaleImpl {

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
