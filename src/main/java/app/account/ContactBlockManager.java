/*
 * Tracks which contact methods are blocked in an in-memory map keyed by JID or address string, and
 * sends block or unblock requests to the server on a private single-thread executor. Lookups and
 * local updates synchronize on the manager, and the request thread takes the same lock only to
 * write the map after a successful response. Results reach the registered BlockingDialogListeners
 * through notifier runnables posted on the TaskExecutor. An address that was never recorded counts
 * as not blocked.
 */
package app.account;

import app.api.ApiProvider;
import app.auth.BlockContext;
import app.auth.BlockingDialogListener;
import app.gartabex.GartabexApiClient;
import app.services.TaskExecutor;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.requests.BlockContactsMethodsRequest;
import com.gartabex.network.responses.BlockContactsMethodsResponse;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContactBlockManager implements BlockContext {
    /**
     * Because there is a single thread, block and unblock requests run one at a time in submission
     * order, so a later call's map update cannot overtake an earlier one.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ApiProvider requestExecutor;
    public final UrlHelper urlHelper;
    /**
     * A value of true means blocked and false means explicitly unblocked, while a missing key
     * reads as false in both lookups. It is guarded by this manager's monitor.
     */
    public final HashMap<String, Boolean> blockedMethods;
    /**
     * The Block and Unblock notifiers read this list and call every entry in turn.
     */
    public final List<BlockingDialogListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every notifier runnable is posted here, so listener callbacks run wherever this dispatcher
     * runs them and not on the request thread.
     */
    public final TaskExecutor mainThreadDispatcher;

    public ContactBlockManager(ApiProvider apiProvider, UrlHelper urlHelper, TaskExecutor mainThreadDispatcher) {
        this.requestExecutor = apiProvider;
        this.urlHelper = urlHelper;
        this.mainThreadDispatcher = mainThreadDispatcher;
        this.blockedMethods = new HashMap<String, Boolean>();
    }

    public final synchronized boolean isBlocked(ContactMethod contactMethod) {
        boolean bBlocked = false;
        // Skips the JID conversion while nothing has been recorded.
        if (!this.blockedMethods.isEmpty()) {
            // Keys are JID strings from JidUtil, so a method matches only if the same conversion
            // was applied when it was recorded.
            String strJid = JidUtil.toJid(contactMethod);
            if (this.blockedMethods.containsKey(strJid)) {
                bBlocked = this.blockedMethods.get(strJid);
            }
        }
        return bBlocked;
    }

    /**
     * Only strings containing "@" are looked up, and any other string counts as not blocked.
     * address must not be null.
     */
    public final synchronized boolean isAddressBlocked(String address) {
        Boolean bool;
        if (address.contains("@") && this.blockedMethods.containsKey(address)) {
            bool = this.blockedMethods.get(address);
        } else {
            bool = false;
        }
        return bool;
    }

    /**
     * Every address ends up mapped to true whatever it held before, and an entry that was false
     * also produces a debug log. Duplicates only rewrite the same key, and keys are stored as
     * given rather than converted to JIDs.
     */
    public final synchronized void markBlocked(List<String> methodAddressList) {
        for (String address : methodAddressList) {
            if (this.blockedMethods.containsKey(address)) {
                boolean isBlocked = this.blockedMethods.get(address);

                if (isBlocked) {
                    this.blockedMethods.put(address, true);
                } else {
                    LogHelper.logDebug();
                    this.blockedMethods.put(address, true);
                }
            } else {
                this.blockedMethods.put(address, true);
            }
        }
    }

    /**
     * Error code 1001 is used when no response came back, and 1002 when the server answered with a
     * non-success code, which is passed on as responseCode.
     */
    public static void notifyBlockFailed(ContactBlockManager contactBlockManager, int errorCode, int responseCode) {
        contactBlockManager.mainThreadDispatcher.post(new BlockFailedNotifier(contactBlockManager, errorCode, responseCode));
    }

    /**
     * Returns at once while the request runs later on the executor. The persona's JID address and
     * the whole contact list go into one request object, sent as POST to block or DELETE to
     * unblock.
     */
    public final void setContactMethodsBlocked(final List<ContactMethod> contactMethodList, final Persona persona, final boolean isBlocked) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                BlockContactsMethodsResponse blockContactsMethodsResponse = null;
                if (isBlocked) {
                    try {
                        String address = persona.getJidContactMethod().getAddress();
                        GartabexApiClient apiClient = (GartabexApiClient) requestExecutor;
                        BlockContactsMethodsRequest.BlockContactMethodsRequest[] requests = {
                                new BlockContactsMethodsRequest.BlockContactMethodsRequest(contactMethodList, address)};
                        blockContactsMethodsResponse = (BlockContactsMethodsResponse) apiClient.execute(
                                new BlockContactsMethodsRequest(apiClient.urlHelper.getBlockContactsUrl(), "POST", requests),
                                new BlockContactsMethodsResponse());
                    } catch (GartabexAuthorizationException ignored) {
                        // An authorization failure leaves the response null, so it is reported as
                        // failure 1001 with response code 0, and the user is not logged out.
                        LogHelper.logError();
                    }
                    if (blockContactsMethodsResponse == null) {
                        ContactBlockManager.notifyBlockFailed(ContactBlockManager.this, 1001, 0);
                    } else if (urlHelper.isSuccessResponse(blockContactsMethodsResponse.getResponseCode())) {
                        // The map changes only after the server confirms, and under the manager's
                        // lock so that a concurrent isBlocked call sees either the old or the new
                        // entries.
                        synchronized (ContactBlockManager.this) {
                            for (ContactMethod contactMethod : contactMethodList) {
                                blockedMethods.put(JidUtil.toJid(contactMethod), true);
                            }
                        }
                        // Posted after the map update, so a listener that calls isBlocked from the
                        // callback sees the new state.
                        mainThreadDispatcher.post(new BlockSuccessNotifier(ContactBlockManager.this));
                    } else {
                        ContactBlockManager.notifyBlockFailed(ContactBlockManager.this, 1002, blockContactsMethodsResponse.getResponseCode());
                    }
                } else {
                    try {
                        String address = persona.getJidContactMethod().getAddress();
                        GartabexApiClient apiClient = (GartabexApiClient) requestExecutor;
                        BlockContactsMethodsRequest.BlockContactMethodsRequest[] requests = {
                                new BlockContactsMethodsRequest.BlockContactMethodsRequest(contactMethodList, address)};
                        blockContactsMethodsResponse = (BlockContactsMethodsResponse) apiClient.execute(
                                new BlockContactsMethodsRequest(apiClient.urlHelper.getBlockContactsUrl(), "DELETE", requests),
                                new BlockContactsMethodsResponse());
                    } catch (GartabexAuthorizationException ignored) {
                        LogHelper.logError();
                    }
                    if (blockContactsMethodsResponse == null) {
                        ContactBlockManager.notifyBlockFailed(ContactBlockManager.this, 1001, 0);
                    } else if (urlHelper.isSuccessResponse(blockContactsMethodsResponse.getResponseCode())) {
                        synchronized (ContactBlockManager.this) {
                            for (ContactMethod contactMethod : contactMethodList) {
                                // Unblocked methods stay in the map as false rather than being
                                // removed, and the lookups treat that the same as an absent key.
                                blockedMethods.put(JidUtil.toJid(contactMethod), false);
                            }
                        }
                        mainThreadDispatcher.post(new UnblockSuccessNotifier(ContactBlockManager.this));
                    } else {
                        // For example, if isSuccessResponse rejects a 403 answer to the DELETE,
                        // listeners get errorCode 1002 and responseCode 403.
                        ContactBlockManager.notifyBlockFailed(ContactBlockManager.this, 1002, blockContactsMethodsResponse.getResponseCode());
                    }
                }
            }
        });
    }
}
