// Stand-in for In-App Messaging's fetch response (the eligible campaigns); it holds no campaigns.
package app.grpc;

import com.google.internal.firebase.inappmessaging.v1.CampaignProto$ThickContent;

import java.util.ArrayList;
import java.util.List;

public final class InAppMessageContainer {

    private static final InAppMessageContainer DEFAULT = new InAppMessageContainer();

    private final List<CampaignProto$ThickContent> messages = new ArrayList<>();

    public static InAppMessageContainer defaultInstance() {
        return DEFAULT;
    }

    public List<CampaignProto$ThickContent> getMessages() {
        return messages;
    }
}
