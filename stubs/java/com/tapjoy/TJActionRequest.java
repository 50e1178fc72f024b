// Stand-in for the Tapjoy SDK (offer wall): only the members the app calls.
package com.tapjoy;

public interface TJActionRequest {
    String getRequestId();

    String getToken();

    void completed();

    void cancelled();
}
