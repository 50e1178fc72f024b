/*
 * Looks up the device's last known position and turns it into country, city and postal code for a
 * listener. getLocation asks the GPS provider first and falls back to the network provider. When
 * neither has a fix it reports all nulls at once; otherwise it reverse-geocodes on a background
 * thread and reports from onPostExecute on the main thread.
 */
package com.lorlavel.tplib.model;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

public class LocationProvider
{
    private final Context context;

    public LocationProvider(Context context)
    {
        this.context = context;
    }

    public void getLocation(final Listener listener)
    {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        Location location = null;

        // Each provider lookup has its own try, so an exception from the GPS provider still lets
        // the network provider be tried.
        try
        {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        catch (Exception e)
        {
            Log.e(getClass().getSimpleName(), "Couldn't get GPS location", e);
        }

        if (location == null)
        {
            try
            {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            catch (Exception e)
            {
                Log.e(getClass().getSimpleName(), "Couldn't get location from network provider", e);
            }
        }

        if (location == null)
        {
            listener.location(null, null, null);
            return;
        }

        // Coordinates are copied into finals so the anonymous task can read them on its worker
        // thread.
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();

        new AsyncTask<Void, Void, Address>()
        {
            @Override
            protected Address doInBackground(Void... params)
            {
                Geocoder gecoder = new Geocoder(context);

                try
                {
                    // Only the first match is requested and used; a geocoder exception or an empty
                    // result yields null, which the listener receives as three nulls.
                    List<Address> addrs = gecoder.getFromLocation(latitude, longitude, 1);
                    if (addrs != null && addrs.size() > 0)
                        return addrs.get(0);
                }
                catch (Exception e)
                {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Address result)
            {
                String country = null;
                String postalCode = null;
                String city = null;
                String state = null;

                if (result != null)
                {
                    country = result.getCountryCode();
                    postalCode = result.getPostalCode();
                    city = result.getLocality();
                    state = result.getAdminArea();
                }
                else
                {
                    listener.location(null, null,null);
                    return;
                }

                // The country argument carries the address's country code, and city carries its
                // locality.
                listener.location(country, city, postalCode);
            }
        }.execute();
    }

    public interface Listener
    {
        void location(String country, String city, String postalCode);
    }
}
