package com.sollabex.sdk.Event;

import android.content.Context;

import com.sollabex.sdk.Payload;

import java.io.Serializable;

/**
 * Fields default to "" and deviceType to "2" (Android), so JSON building never sees null.
 */
public class EventPayload extends Payload implements Serializable {

    public String adId = "";
    public String eventName = "";
    public String eventDetail = "";
    public String appName = "";
    public String deviceType = "2"; //Android

    public String version = "5.0";
    public String test = "";

    public EventPayload() {
        super();
        type = PayloadType.EVENT;
    }

    public EventPayload(Context context) {
        super(context);
        // The type is assigned after super(), overriding the Payload default.
        type = PayloadType.EVENT;
    }
}
