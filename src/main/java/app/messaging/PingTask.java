/*
 * Timer task that sends an XMPP ping to the server domain of the owner's bare JID, and the owner's
 * pingCallback receives the result. If sending the ping throws, it stops the keep-alive task and
 * timer, clears both owner fields, and schedules a reconnect when automatic reconnection is on.
 */
package app.messaging;

import java.util.Timer;
import java.util.TimerTask;

import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.JaxmppCore;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.modules.PingModule;

public final class PingTask extends TimerTask {

    public final XmppMessageWrapper owner;

    @Override
    public final void run() {

        try {

            JaxmppCore client = owner.client;
            if (client != null && owner.userBareJid != null) {
                client.getModule(PingModule.class).ping(JID.jidInstance(JID.jidInstance(owner.userBareJid).getDomain()), owner.pingCallback);
            }

        } catch (JaxmppException e) {

            e.printStackTrace();

            TimerTask keepAliveTask = owner.keepAliveTask;
            if (keepAliveTask != null) {
                keepAliveTask.cancel();
                owner.keepAliveTask = null;
            }

            Timer keepAliveTimer = owner.keepAliveTimer;
            if (keepAliveTimer != null) {
                keepAliveTimer.cancel();
                owner.keepAliveTimer = null;
            }

            if (owner.autoReconnect.get()) {
                owner.scheduleReconnect(owner.password);
            }
        }
    }

    public PingTask(XmppMessageWrapper owner) {
        this.owner = owner;
    }
}
