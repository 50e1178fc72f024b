/*
 * A Runnable that writes two debug log entries for a tag, an item list and six extra strings when
 * it runs.
 */
package app.conversations;

import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.Objects;

public final class LogTask implements Runnable {
    public final ArrayList items;
    public final String tag;
    public final String extra1;
    public final String extra2;
    public final String extra3;
    public final String extra4;
    public final String extra5;
    public final String extra6;

    /**
     * Stores the list and strings as given. The list is not copied, so its contents are read only
     * when the task runs.
     */
    public LogTask(final String tag, final ArrayList items, final String extra1, final String extra2, final String extra3, final String extra4, final String extra5, final String extra6) {
        this.tag = tag;
        this.items = items;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
        this.extra5 = extra5;
        this.extra6 = extra6;
    }

    @Override
    public final void run() {
        int trace = ConversationController.DEBUG_TRACE;
        // Objects.toString gives the text null for a null list instead of throwing.
        Objects.toString(this.items);
        LogHelper.logDebug();
        LogHelper.logDebug();
    }
}
