// Stand-in for In-App Messaging's message stream (R8-renamed internal).
package inapp;

public final class MessageStreamManager {

    public final ImpressionStore impressionStore = new ImpressionStore();
}
