package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Class representation of a repported crash on the device.
 */
public class CrashRequest extends GartabexRequest<CrashRequest.Crash> {

    /**
     * Create a new CrashRequest with the given parameters.
     * @param crashUrl the url for the request.
     * @param method the http method to use for the request.
     * @param raw the raw stracktrace.
     * @param deviceId the device id of the user, sent as the contact.
     * @param userId the id of the user.
     */
    public CrashRequest(String crashUrl, String method, String raw, String deviceId, String userId) {
        // The device id is passed into the contact position of Crash, so the server receives it
        // under "contact".
        super(crashUrl, method, true, new Crash(raw, deviceId, userId));
    }

    /**
     * Data object for sending the information about the crash to the servers.
     */
    protected static class Crash {

        /**
         * The raw stracktrace.
         */
        @SerializedName("raw")
        String raw;
        /**
         * The id of the user.
         */
        @SerializedName("userID")
        String userID;
        /**
         * The contact to get on touch to.
         */
        @SerializedName("contact")
        String contact;

        /**
         * Create a new crash object with the given parameters.
         * @param raw the raw stracktrace.
         * @param contact the contact of the user to report to.
         * @param userID the id of the user.
         */
        public Crash(String raw, String contact, String userID) {
            // Parameter order is raw, contact, userID, which differs from the field order. All
            // three are Strings, so swapping arguments compiles silently.
            this.raw = raw;
            this.userID = userID;
            this.contact = contact;
        }
    }
}
