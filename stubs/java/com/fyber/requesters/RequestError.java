// Stand-in for the Fyber offer wall SDK: only the members the app calls.
package com.fyber.requesters;

public enum RequestError {
    CONNECTION_ERROR("No internet connection"),
    UNKNOWN_ERROR("An unknown error occurred");

    private final String description;

    RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
