/*
 * Gson model of one GDPR consent record with status, source, message version and timestamp,
 * compared by value in equals.
 */
package app.telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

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
        // result starts true and each field check is ANDed in, so after the first mismatch every
        // later check short-circuits to false.
        boolean result = true;
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        GdprInfo that = (GdprInfo) o;
        // Objects.equals makes two nulls match, and the boxed timestamp is compared by value
        // rather than identity. Example: two records with null source and timestamp 5L are equal
        // if status and messageVersion match.
        result = result && Objects.equals(status, that.status);
        result = result && Objects.equals(source, that.source);
        result = result && Objects.equals(messageVersion, that.messageVersion);
        result = result && Objects.equals(timestamp, that.timestamp);
        return result;
    }
}
