// Stand-in for the old Tapjoy SDK's connection object (offer wall). It keeps the user id; the offer
// wall cannot be shown.
package com.tapjoy;

public final class TapjoyConnect {

    private static final TapjoyConnect INSTANCE = new TapjoyConnect();

    private String userId;

    private TapjoyConnect() {
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return INSTANCE;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public String getUserID() {
        return userId;
    }

    public void showOffers() {
    }
}
