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

    private final PayloadCase payloadCase = PayloadCase.VANILLA_PAYLOAD;
    private final CampaignMetadata metadata = new CampaignMetadata();

    /** Which payload the campaign carries. */
    public PayloadCase C() {
        return payloadCase;
    }

    /** The vanilla campaign's payload. */
    public CampaignMetadata F() {
        return metadata;
    }

    /** The experimental campaign's payload. */
    public CampaignMetadata A() {
        return metadata;
    }

    /** The kinds of campaign payload. */
    public enum PayloadCase {
        VANILLA_PAYLOAD,
        EXPERIMENTAL_PAYLOAD
    }

    /** A campaign's identity. */
    public static final class CampaignMetadata {

        private String campaignId = "";

        /** The campaign id. */
        public String z() {
            return campaignId;
        }
    }
}
