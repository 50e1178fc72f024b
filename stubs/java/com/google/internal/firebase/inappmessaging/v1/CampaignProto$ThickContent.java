// Stand-in for In-App Messaging's campaign content (CampaignProto.ThickContent).
package com.google.internal.firebase.inappmessaging.v1;

public final class CampaignProto$ThickContent {

    private boolean testCampaign;

    /** Whether this campaign is a test campaign. */
    public boolean B() {
        return testCampaign;
    }
}
