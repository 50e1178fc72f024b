package app.telemetry;

/**
 * GDPR consent record of status, source, message version and a boxed timestamp.
 */
public final class GdprInfo {

    @a7.a_2
    @a7.c_2("status")
    private String status;
    @a7.a_2
    @a7.c_2("source")
    private String source;
    @a7.a_2
    @a7.c_2("message_version")
    private String messageVersion;
    @a7.a_2
    @a7.c_2("timestamp")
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
