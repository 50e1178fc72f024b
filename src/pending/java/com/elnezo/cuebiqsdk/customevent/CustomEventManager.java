/*
 * Records a named custom event with up to four info strings at a location, and hands it to BeaFlow
 * to collect and flush. When a Location is given, the event is built at once from
 * Geo.fromLocation. When it is null, the location manager is asked for a fix with the settings,
 * and the event is built in its callback. Failures are caught and dropped or printed, so callers
 * never receive an exception.
 */
package com.elnezo.cuebiqsdk.customevent;

import android.location.Location;

import com.elnezo.cuebiqsdk.ElnezoSDKImpl;
import com.elnezo.cuebiqsdk.bea.BeaFlow;
import com.elnezo.cuebiqsdk.bea.LocationDataProcessor;
import com.elnezo.cuebiqsdk.locationhelper.IFusedLocationManager;
import com.elnezo.cuebiqsdk.locationhelper.LocationHelperCallback;
import com.elnezo.cuebiqsdk.model.config.Settings;
import com.elnezo.cuebiqsdk.model.wrapper.Event;
import com.elnezo.cuebiqsdk.model.wrapper.Geo;

public class CustomEventManager {

    public final Settings settings;
    public final IFusedLocationManager locationManager;
    public final BeaFlow beaFlow;

    public CustomEventManager(Settings settings, IFusedLocationManager locationManager, BeaFlow beaFlow) {
        this.settings = settings;
        this.locationManager = locationManager;
        this.beaFlow = beaFlow;
    }

    public void collectCustomEvents(final String name, final String eInfo1, final String eInfo2,
                                     final String eInfo3, final String eInfo4, Location location) {
        try {
            ElnezoSDKImpl.log("Custom Event -> Track custom event...");

            // Without a location, the event is created only when the location manager invokes
            // onLocation; if it never does, nothing is recorded.
            if (location == null) {
                locationManager.getLocation(settings, new LocationHelperCallback() {
                    @Override
                    public void onLocation(final Geo geo) {
                            gatherCustomEvent(beaFlow, settings, name, eInfo1, eInfo2, eInfo3, eInfo4, geo);
                    }
                });
            } else {
                gatherCustomEvent(beaFlow, settings, name, eInfo1, eInfo2, eInfo3, eInfo4, Geo.fromLocation(location));
            }
        } catch (Throwable ignore) {

        }
    }

    private void gatherCustomEvent(BeaFlow beaFlow, Settings settings, String name, String eInfo1, String eInfo2, String eInfo3, String eInfo4, Geo geo) {
        // Exceptions while building or flushing are printed here, including when this runs from
        // the location callback.
        try {
            //create event
            Event event = new Event();
            event.setName(name);
            event.seteInfo1(eInfo1);
            event.seteInfo2(eInfo2);
            event.seteInfo3(eInfo3);
            event.seteInfo4(eInfo4);

            //start processing
            beaFlow.collectAndFlush(geo, event, new LocationDataProcessor(settings), settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
