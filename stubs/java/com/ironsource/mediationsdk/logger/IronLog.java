// Stand-in for the ironSource mediation SDK: only the members the app calls.
package com.ironsource.mediationsdk.logger;

/** Log channels; messages are dropped. */
public enum IronLog {
    API, CALLBACK, ADAPTER_API, ADAPTER_CALLBACK, NETWORK, INTERNAL, NATIVE, EVENT;

    public void error(String message) {
    }

    public void warning(String message) {
    }

    public void info(String message) {
    }

    public void verbose(String message) {
    }
}
