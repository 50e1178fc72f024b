/*
 * Compares a list of roster items against the JIDs held by the contact service and edits the local
 * roster store to match. Contact JIDs that parse and have both a local part and a domain, but are
 * absent from the roster, are added. Roster JIDs that are null or lack either part are removed.
 * Changes go only to the RosterStore of the client's session, and every error is logged or ignored
 * rather than thrown.
 */
package app.messaging;

import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import app.contacts.ContactManager;

import java.util.ArrayList;
import java.util.List;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterItem;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterModule;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterStore;

public final class RosterSyncTask implements Runnable {

    public final XmppMessageWrapper client;

    public final List rosterItems;

    @Override
    public final void run() {

        try {

            ArrayList jidsToAdd = new ArrayList();

            ArrayList jidsToRemove = new ArrayList();

            ArrayList pendingJids = new ArrayList();

            // Presized to the item count; holds each item's JID and is the list that contacts are
            // checked against.
            ArrayList rosterJids = new ArrayList(rosterItems.size());
            for (RosterItem item : (List<RosterItem>) rosterItems) {
                rosterJids.add(item.getJid());
                if (!item.getSubscription().isTo() && !item.isAsk()) {
                    pendingJids.add(item.getJid());
                }
            }

            ContactManager contactManager = (ContactManager) client.services.getContactService();
            ArrayList contacts = (ArrayList) contactManager.getAllJids();
            for (String contactId : (ArrayList<String>) contacts) {
                BareJID jid = BareJID.bareJIDInstance(contactId);
                if (jid == null || StringUtils.isEmpty(jid.getLocalpart()) || StringUtils.isEmpty(jid.getDomain())) {
                    continue;
                }
                // Membership uses BareJID equality, so with a roster of [a@x] and contacts [a@x,
                // b@y], only b@y is queued for adding.
                if (!rosterJids.contains(jid)) {
                    jidsToAdd.add(jid);
                }
            }

            for (BareJID jid : (ArrayList<BareJID>) rosterJids) {
                if (jid == null || StringUtils.isEmpty(jid.getLocalpart()) || StringUtils.isEmpty(jid.getDomain())) {
                    jidsToRemove.add(jid);
                }
            }

            // When the session has no roster store, both loops still run and log but change
            // nothing.
            RosterStore rosterStore = RosterModule.getRosterStore(client.client.getSessionObject());

            for (BareJID jid : (ArrayList<BareJID>) jidsToAdd) {
                LogHelper.logDebug();
                if (rosterStore != null) {
                    // Each add and each remove has its own catch, so one failing JID does not stop
                    // the rest.
                    try {
                        rosterStore.add(jid, null, null);
                    } catch (JaxmppException ex) {
                        // ignored
                    }
                }
            }
            for (BareJID jid : (ArrayList<BareJID>) jidsToRemove) {
                LogHelper.logDebug();
                if (rosterStore != null) {
                    try {
                        rosterStore.remove(jid);
                    } catch (JaxmppException ex) {
                        // ignored
                    }
                }
            }

        } catch (Exception e) {
            LogHelper.logError();
        }
    }

    public RosterSyncTask(XmppMessageWrapper client, List rosterItems) {
        this.client = client;
        this.rosterItems = rosterItems;
    }
}
