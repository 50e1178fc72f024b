/*
 * Fetches call logs newer than the last entry in the manager's list and merges a valid response
 * through CallManager.applyCallLogResponse. Each precondition is checked in turn: a non-empty
 * list, a logged-in user, a persona with a JID contact method, and an API provider. A failed check
 * only logs. Every listener gets notifyCallEnded at the end, except when an authorization failure
 * logs the user out and returns.
 */
package app.calls;

import com.gartabex.data.CallLog;
import com.gartabex.data.Persona;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.responses.CallLogResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;

import java.util.concurrent.CopyOnWriteArrayList;

import app.dispatch.CallEventListener;
import app.gartabex.GartabexApiClient;

public final class RefreshCallLogsTask implements Runnable {

	public final CallManager manager;

	public RefreshCallLogsTask(CallManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		CallLog lastLog = null;

		if (manager.callLogs != null) {
			int callLogCount = manager.callLogs.size();

			if (callLogCount > 0) {
				// The last element is the anchor here, whereas FetchCallLogsTask anchors on index
				// 0 of its own list.
				lastLog = (CallLog) manager.callLogs.get(callLogCount - 1);
			}
		}

		if (lastLog == null) {
			LogHelper.logDebug();
		} else {
			UserService userService = manager.userService;

			if (userService == null || !userService.isLoggedIn()) {
				LogHelper.logDebug();
			} else {
				Persona currentPersona = userService.getUser().getCurrentPersona();

				if (currentPersona == null || currentPersona.getJidContactMethod() == null) {
					LogHelper.logDebug();
				} else {
					long timestamp = lastLog.getCallTimeStamp();
					LogHelper.logDebug();

					if (manager.apiProvider == null) {
						LogHelper.logDebug();
					} else {
						CallLogResponse response;
						try {
							String toJid = JidUtil.toJid(currentPersona.getJidContactMethod());
							response = ((GartabexApiClient) manager.apiProvider).fetchCallLogsSince(toJid, timestamp);
						} catch (GartabexAuthorizationException e) {
							LogHelper.logError();
							userService.logout();
							return;
						}

						UrlHelper urlHelper = manager.urlHelper;
						// An invalid response, or a missing URL helper, leaves the in-memory logs
						// unchanged.
						if (urlHelper != null &&
								urlHelper.isValidResponse(response)) {
							CallManager.applyCallLogResponse(manager, response);
						} else {
							LogHelper.logDebug();
						}
					}
				}
			}
		}

		for (CallEventListener listener : (CopyOnWriteArrayList<CallEventListener>) manager.listeners) {
			listener.notifyCallEnded();
		}
	}
}
