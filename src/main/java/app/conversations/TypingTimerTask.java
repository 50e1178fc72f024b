/*
 * Drives the outgoing typing indicator through a Timer shared on the controller. A typing event
 * sends typing-on only when lastSyncTimestamp is 0, records the current time and schedules a
 * single stop task 60 seconds out, so continued typing keeps pushing the stop back. A reset
 * cancels that stop task, sends typing-off and clears the timestamp at once.
 */
package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.util.LogHelper;

import app.messaging.XmppMessageWrapper;

import java.util.Timer;
import java.util.TimerTask;

public final class TypingTimerTask implements Runnable {
    public final boolean clearTimer;
    public final Conversation conversation;
    public final ConversationController manager;
    public final boolean reset;

    public TypingTimerTask(final ConversationController manager, final boolean reset, final Conversation conversation) {
        this.manager = manager;
        this.reset = reset;
        this.clearTimer = false;
        this.conversation = conversation;
    }

    @Override
    public final void run() {
        final Timer timer;
        // The timer is created under the controller's lock so that two tasks do not each make
        // their own Timer.
        synchronized (this.manager) {
            if (this.manager.refreshTimer == null) {
                this.manager.refreshTimer = new Timer();
            }
            timer = this.manager.refreshTimer;
        }
        if (this.reset) {
            if (this.manager.refreshTask != null) {
                this.manager.refreshTask.cancel();
            }
            // clearTimer is always false from this constructor, so a reset only purges cancelled
            // tasks and keeps the timer alive.
            if (this.clearTimer) {
                synchronized (this.manager) {
                    this.manager.refreshTimer.cancel();
                    this.manager.refreshTimer = null;
                }
            }
            else {
                timer.purge();
            }
            this.manager.lastSyncTimestamp = 0L;
            if (this.manager.messageWrapper != null) {
                ((XmppMessageWrapper) this.manager.messageWrapper).sendTypingState(this.conversation, false);
                return;
            }
        }
        else {
            if (this.manager.lastSyncTimestamp == 0L && this.manager.messageWrapper != null) {
                ((XmppMessageWrapper) this.manager.messageWrapper).sendTypingState(this.conversation, true);
            }
            this.manager.lastSyncTimestamp = System.currentTimeMillis();
            // Cancelling before rescheduling makes repeated typing events replace the pending stop
            // task rather than stack up.
            if (this.manager.refreshTask != null) {
                this.manager.refreshTask.cancel();
                timer.purge();
            }
            try {
                // Stop the typing state after 60 seconds without new input
                this.manager.refreshTask = new TimerTask() {
                    @Override
                    public final void run() {
                        if (TypingTimerTask.this.manager.messageWrapper != null) {
                            ((XmppMessageWrapper) TypingTimerTask.this.manager.messageWrapper).sendTypingState(TypingTimerTask.this.conversation, false);
                        }
                        TypingTimerTask.this.manager.lastSyncTimestamp = 0L;
                    }
                };
                timer.schedule(this.manager.refreshTask, 60000L);
            }
            catch (IllegalStateException ex) {
                int trace = ConversationController.DEBUG_TRACE;
                LogHelper.logDebug();
            }
        }
    }
}
