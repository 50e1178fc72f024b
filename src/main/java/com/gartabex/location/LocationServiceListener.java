package com.gartabex.location;

/**
 * Hears a new device location.
 */
public interface LocationServiceListener {

    void onLocationReceived(Object location);

    void onCountryCodeRetrieved(String iso2LetterCountryCode);
}
