/*
 * Checks whether the roster has been fully populated and, if so, hands a snapshot of all roster
 * items to a sync task on the wrapper's executor. It reads the roster store and a populated flag
 * from the client's session; with no client, with a false or missing flag, or with no store, it
 * only logs.
 */
package app.messaging;

import java.util.List;

import telnolor.jaxmpp.core.client.JaxmppCore;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterItem;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterModule;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterStore;

import com.gartabex.util.LogHelper;

public final class RosterPopulateTask implements Runnable {
    public final XmppMessageWrapper wrapper;

    public RosterPopulateTask(XmppMessageWrapper xmppMessageWrapper) {
        this.wrapper = xmppMessageWrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        List<RosterItem> list;
        Boolean bool = Boolean.FALSE;
        JaxmppCore client = this.wrapper.client;
        // The body runs when there is no client or the client is connected; a client that exists
        // but is disconnected skips everything, including setting syncScheduled.
        if (client == null || client.isConnected()) {
            this.wrapper.syncScheduled = true;
            RosterStore rosterStore = null;
            if (this.wrapper.client != null) {
                rosterStore = RosterModule.getRosterStore(this.wrapper.client.getSessionObject());
                bool = (Boolean) this.wrapper.client.getContext().getSessionObject().getProperty("ROASTER#ROASTER_SUCCESFULLY_POPULATED");
                LogHelper.logDebug();
            }
            LogHelper.logDebug();
            LogHelper.logDebug();
            if (rosterStore == null || bool == null || !bool.booleanValue()) {
                // A missing flag, or a true flag without a store, takes the first log; only an
                // explicit false takes the second.
                if (bool == null || bool.booleanValue()) {
                    LogHelper.logDebug();
                } else {
                    LogHelper.logDebug();
                }
            } else {
                // The roster is only synced once the server reports it as fully populated
                list = rosterStore.getAll();
                this.wrapper.executor.submit(new RosterSyncTask(this.wrapper, list));
            }
        }
    }
}
