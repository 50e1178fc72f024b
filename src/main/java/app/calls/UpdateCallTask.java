/*
 * Marks one call log as read on the server by id for the given persona, then notifies listeners
 * that call logs changed. Unlike MarkCallsReadTask, it touches neither the local table nor the
 * in-memory logs. A missing user returns early, and an authorization failure logs the user out.
 */
package app.calls;

import com.gartabex.data.Persona;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.util.LogHelper;

import app.gartabex.GartabexApiClient;

public final class UpdateCallTask implements Runnable {

	public final CallManager manager;
	public final String callId;
	public final Persona persona;
	public final boolean notifyServer = true;

	public UpdateCallTask(CallManager manager, String callId, Persona persona) {
		this.manager = manager;
		this.callId = callId;
		this.persona = persona;
	}

	@Override
	public final void run() {
		LogHelper.logDebug();
		if (manager.userService.getUser() == null) {
			LogHelper.logDebug();
			return;
		}

		try {
			((GartabexApiClient) manager.apiProvider).markCallLogsReadByIds(callId, persona, notifyServer);
		} catch (GartabexAuthorizationException e) {
			e.printStackTrace();
			manager.userService.logout();
			return;
		}
		LogHelper.logDebug();
		manager.notifyCallLogsChanged();
	}
}
