package com.sollabex.sdk.Demographic;

import android.content.Context;

import com.sollabex.sdk.Payload;

import java.io.Serializable;

/**
 * All fields default to "" so that no serialized value is null.
 */
public class DemographicPayload extends Payload implements Serializable {

    public String adId = "";
    public String age = "";
    public String ageRange = "";
    public String birthday = "";
    public String gender = "";
    public String language = "";
    public String appName = "";
    public String birthYear = "";
    public String deviceType = "2"; //Android

    public String version = "5.0";
    public String test = "";

    public DemographicPayload() {
        super();
        // The type is set after super(), so it overrides whatever Payload assigns.
        type = PayloadType.DEMOGRAPHIC;
    }

    public DemographicPayload(Context context) {
        super(context);
        type = PayloadType.DEMOGRAPHIC;
    }
}
