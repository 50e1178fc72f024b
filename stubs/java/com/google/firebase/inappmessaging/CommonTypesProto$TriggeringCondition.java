// Stand-in for In-App Messaging's campaign trigger (CommonTypesProto.TriggeringCondition).
package com.google.firebase.inappmessaging;

public final class CommonTypesProto$TriggeringCondition {

    private final Event event = new Event();

    public Event getEvent() {
        return event;
    }

    /** The analytics event that triggers a campaign. */
    public static final class Event {

        private String name = "";

        public String getName() {
            return name;
        }
    }
}
