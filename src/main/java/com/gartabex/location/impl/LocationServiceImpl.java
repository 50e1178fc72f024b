package com.gartabex.location.impl;

import android.content.Context;
import android.location.LocationManager;

import com.gartabex.location.LocationService;
import com.gartabex.location.LocationServiceListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's last known location from the system location manager; null without the location
 * permission.
 */
public class LocationServiceImpl implements LocationService {

    private final Context context;
    private final List<LocationServiceListener> listeners = new ArrayList<>();

    public LocationServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public Object getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return locationManager == null ? null : locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public synchronized void addLocationServiceListener(LocationServiceListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void removeLocationServiceListener(LocationServiceListener listener) {
        listeners.remove(listener);
    }
}
