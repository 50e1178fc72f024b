package app.telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * GDPR consent record of status, source, message version and a boxed timestamp.
 */
public final class GdprInfo {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("message_version")
    private String messageVersion;
    @Expose
    @SerializedName("timestamp")
    private Long timestamp;

    public GdprInfo(String status, String source, String messageVersion, Long timestamp) {
        this.status = status;
        this.source = source;
        this.messageVersion = messageVersion;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        GdprInfo that = (GdprInfo) o;
        result = result && status.equals(that.status);
        result = result && source.equals(that.source);
        result = result && messageVersion.equals(that.messageVersion);
        result = result && timestamp.equals(that.timestamp);
        return result;
    }
}
