// Stand-in for In-App Messaging's stored impressions message; it holds none.
package app.grpc;

public final class InAppMessage {

    private static final InAppMessage DEFAULT = new InAppMessage();

    public static InAppMessage defaultInstance() {
        return DEFAULT;
    }
}
