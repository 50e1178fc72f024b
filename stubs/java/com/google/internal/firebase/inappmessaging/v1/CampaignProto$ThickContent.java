// Stand-in for In-App Messaging's campaign content (CampaignProto.ThickContent).
package com.google.internal.firebase.inappmessaging.v1;

import com.google.firebase.inappmessaging.CommonTypesProto$TriggeringCondition;

import java.util.ArrayList;
import java.util.List;

public final class CampaignProto$ThickContent {

    private final List<CommonTypesProto$TriggeringCondition> triggeringConditions = new ArrayList<>();

    private boolean testCampaign;

    /** Whether this campaign is a test campaign. */
    public boolean B() {
        return testCampaign;
    }

    public List<CommonTypesProto$TriggeringCondition> getTriggeringConditionsList() {
        return triggeringConditions;
    }
}
