package com.sollabex.sdk.Event;

import android.content.Context;
import android.os.AsyncTask;

import com.sollabex.sdk.Storage;
import com.sollabex.sdk.TwineMessage;
import com.sollabex.sdk.Util;

import java.util.Date;

/**
 * The fluent setters return this so name and detail can be chained before run().
 */
public class EventMessage extends TwineMessage {

    private String eventName = "";
    private String eventDetail = "";

    public EventMessage(Context context) {
        super(context);
    }

    public EventMessage(Context context, Integer numOfThreads) {
        super(context, numOfThreads);
    }


    public EventMessage setName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public EventMessage setDetail(String eventDetail) {
        this.eventDetail = eventDetail;
        return this;
    }

    public void buildJson() {
        // eventName and eventDetail are read when the task runs, not when buildJson is called. A
        // later setName before it executes changes what is sent.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Storage<EventPayload> storage = new Storage(8);

                Util.sendSettingsMessage(context);

                EventPayload payload = new EventPayload(context);

                payload.adId = Util.getAdId(context);
                payload.timePoint = String.valueOf(new Date().getTime());
                payload.eventName = eventName;
                payload.eventDetail = eventDetail;
                payload.appName = Util.getApplicationName(context);
                payload.test = Util.isTest(context);
                payload.version = "5.0";
                // The payload is stored locally before the Kinesis write, so a failed send still
                // leaves a stored copy.
                storage.push(payload, context);


                JsonConstruction json = new JsonConstruction();
                String eventMessageJson = json.buildJson(payload);
                Util util = new Util();
                // The payload type's string becomes the message type, which selects the stream or
                // its lowercase fallback.
                util.writeToKinesis(payload.type.toString(), eventMessageJson, context);
            }
        };

        // AsyncTask.execute uses the shared serial executor, so events queue behind any other
        // AsyncTask work.
        AsyncTask.execute(run);
    }

    @Override
    public void run() {
        buildJson();
    }
}
