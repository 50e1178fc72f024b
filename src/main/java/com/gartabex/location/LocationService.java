package com.gartabex.location;

/**
 * The device's location, when the user allowed it.
 */
public interface LocationService {

    /**
     * The last known location (an android.location.Location), or null.
     */
    Object getLastKnownLocation();

    void addLocationServiceListener(LocationServiceListener listener);

    void removeLocationServiceListener(LocationServiceListener listener);
}
