package com.sollabex.sdk.Event;

import com.sollabex.sdk.Util;

public class JsonConstruction {

    /**
     * Keys and values both go through Util.escape in a fixed order. Each field therefore must be a
     * String, timestamp included.
     */
    public String buildJson(EventPayload payload) {
        String json = "";

        json += "{";
        json += Util.escape("ai") + ":" + Util.escape(payload.appName)+",";
        json += Util.escape("dv") + ":" + Util.escape(payload.adId) + ",";
        json += Util.escape("dt") + ":" + Util.escape(payload.deviceType) + ",";
        json += Util.escape("ue") + ":" + Util.escape(payload.eventName) + ",";
        json += Util.escape("ed") + ":" + Util.escape(payload.eventDetail) + ",";
        json += Util.escape("ts") + ":" + Util.escape(payload.timePoint) + ",";
        json += Util.escape("sdkv") + ":" + Util.escape(payload.version) + ",";
        json += Util.escape("test") + ":" + Util.escape(payload.test) + ",";
        // apikey is last and has no trailing comma. A field added after it needs a comma written
        // before it.
        json += Util.escape("apikey") + ":"  + Util.escape(payload.apikey);
        json += "}";

        return json;
    }
}
