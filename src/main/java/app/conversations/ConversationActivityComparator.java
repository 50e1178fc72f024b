/*
 * Orders conversations by most recent activity first and pushes null entries to the end.
 */
package app.conversations;

import com.gartabex.data.Conversation;

import java.util.Comparator;

public final class ConversationActivityComparator implements Comparator {
    @Override
    public final int compare(final Object o, final Object o2) {
        final Conversation conversation = (Conversation)o;
        final Conversation conversation2 = (Conversation)o2;
        // A null sorts after any non-null conversation, and two nulls compare equal.
        if (conversation == null) {
            int n;
            if (conversation2 == null) {
                n = 0;
            }
            else {
                n = 1;
            }
            return n;
        }
        if (conversation2 == null) {
            return -1;
        }
        // The arguments are swapped so the larger timestamp sorts first: activity 200 against 100
        // gives a negative result, which puts the 200 conversation ahead.
        return Long.compare(conversation2.getLastActivityTimestamp(), conversation.getLastActivityTimestamp());
    }
}
