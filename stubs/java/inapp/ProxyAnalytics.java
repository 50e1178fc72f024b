// Stand-in for In-App Messaging's deferred analytics connector (R8-renamed internal).
package inapp;

public final class ProxyAnalytics {

    public Object delegate;
}
