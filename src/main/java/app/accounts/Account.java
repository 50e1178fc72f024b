package app.accounts;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import app.accounts.api.AccountProvider;
import app.accounts.api.AccountSource;
import app.services.TaskExecutor;

import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import location.CountryCodeListener;
import settings.LocalSettings;

/**
 * Where the device is: once the location permission is granted, the device's last known location
 * is kept (emergency calls send it) and the listeners are told its country.
 */
public final class Account implements AccountProvider {

    public final AccountSource source;
    public final TaskExecutor mainThread;
    public final ExecutorService executor;
    /** Told the country code of the kept location; changed under its own lock. */
    public final List<CountryCodeListener> listeners = new ArrayList<>();

    public Account(AccountSource source, TaskExecutor mainThread, ExecutorService executor) {
        this.source = source;
        this.mainThread = mainThread;
        this.executor = executor;
    }

    /**
     * The location permission was granted: the newest last known location of the enabled
     * providers is kept, and its country is told to the listeners.
     */
    public void onLocationGranted() {
        final LocalSettings settings = (LocalSettings) source;
        executor.execute(() -> {
            Location best = null;
            LocationManager manager = (LocationManager) settings.context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    try {
                        Location location = manager.getLastKnownLocation(provider);
                        if (location != null && (best == null || location.getTime() > best.getTime())) {
                            best = location;
                        }
                    } catch (SecurityException e) {
                        LogHelper.logError();
                    }
                }
            }
            if (best == null) {
                return;
            }
            settings.preferences.saveLastKnownLocation(best);
            String country = countryOf(settings.context, best);
            if (country != null) {
                mainThread.post(() -> {
                    List<CountryCodeListener> toTell;
                    synchronized (listeners) {
                        toTell = new ArrayList<>(listeners);
                    }
                    for (CountryCodeListener listener : toTell) {
                        listener.onCountryCodeRetrieved(country);
                    }
                });
            }
        });
    }

    private static String countryOf(Context context, Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getCountryCode();
        } catch (Exception e) {
            LogHelper.logError();
            return null;
        }
    }

    public void addListener(CountryCodeListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(CountryCodeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Tells the listeners the country code on the main thread. */
    public void notifyCountryCode(final String country) {
        mainThread.post(() -> {
            List<CountryCodeListener> toTell;
            synchronized (listeners) {
                toTell = new ArrayList<>(listeners);
            }
            for (CountryCodeListener listener : toTell) {
                listener.onCountryCodeRetrieved(country);
            }
        });
    }

    /** The kept location (an android.location.Location), or null when none is known. */
    public Object lastKnownLocation() {
        return ((LocalSettings) source).preferences.getLastKnownLocation();
    }

    @Override
    public void destroy() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
