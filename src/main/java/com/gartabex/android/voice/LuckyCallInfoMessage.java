/*
 * Holds a voice-call info message mapped by Gson: each private field is filled from the JSON key
 * in its SerializedName annotation, and the values are exposed only through getters, with no
 * setters.
 */
package com.gartabex.android.voice;

import com.google.gson.annotations.SerializedName;

public class LuckyCallInfoMessage {
    public static final String MATCH_STATUS = "MATCHED";

    @SerializedName("type")
    private String type;

    @SerializedName("status")
    private String status;

    @SerializedName("msg")
    private String msg;

    @SerializedName("pid")
    private String pid;

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getPid() {
        return pid;
    }
}
