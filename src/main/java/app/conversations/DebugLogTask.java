/*
 * A Runnable that writes a debug log entry for a tag, an item list and two extra strings when it
 * runs.
 */
package app.conversations;

import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.Objects;

public final class DebugLogTask implements Runnable {
    public final ArrayList items;
    public final String tag;
    public final String extra1;
    public final String extra2;

    /**
     * Stores the list and strings as given, and the list is not copied.
     */
    public DebugLogTask(final String tag, final ArrayList items, final String extra1, final String extra2) {
        this.tag = tag;
        this.items = items;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    @Override
    public final void run() {
        int trace = ConversationController.DEBUG_TRACE;
        // Objects.toString gives the text null for a null list instead of throwing.
        Objects.toString(this.items);
        LogHelper.logDebug();
    }
}
