/*
 * Requests call logs for one conversation from the server, passing the timestamp of the given
 * list's first entry. A valid response is merged into the manager through
 * CallManager.applyCallLogResponse. A null or empty list does nothing, and an authorization
 * failure logs the user out.
 */
package app.calls;

import com.gartabex.data.CallLog;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.CallLogResponse;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;

import app.api.ApiProvider;
import app.gartabex.GartabexApiClient;

public final class FetchCallLogsTask implements Runnable {

	public final CallManager manager;
	public final ArrayList<CallLog> callLogs;
	public final String conversationId;

	public FetchCallLogsTask(CallManager manager, ArrayList<CallLog> callLogs,
					  String conversationId) {
		this.manager = manager;
		this.callLogs = callLogs;
		this.conversationId = conversationId;
	}

	@Override
	public final void run() {
		if (callLogs == null || callLogs.size() <= 0) return;
		CallLog lastLog = callLogs.get(0);

		CallLogResponse response;

		try {
			ApiProvider apiProvider = manager.apiProvider;
			String toJid = JidUtil.toJid(manager.userService.getUser().getCurrentPersona().getJidContactMethod());
			response = ((GartabexApiClient) apiProvider).fetchCallLogsByJid(toJid, conversationId, lastLog.getCallTimeStamp());
		} catch (GartabexAuthorizationException e) {
			e.printStackTrace();
			manager.userService.logout();
			return;
		}

		if (!(response.getResponseBody() == null ||
				!manager.urlHelper.isValidResponse(response))) {
			// A page of 20 or more voice calls is taken to mean more may remain. This flag only
			// decides whether a debug line is logged; the response is applied either way.
			boolean needMoreCallLogs = response.getResponseBody().getData() != null &&
					response.getResponseBody().getData().getVoiceCalls() != null &&
					response.getResponseBody().getData().getVoiceCalls().length >= 20;

			if (!needMoreCallLogs) {
				LogHelper.logDebug();
			}
			CallManager.applyCallLogResponse(manager, response);
		}
	}
}
