/*
 * Deletes a batch of call logs. The server deletion is requested first. Then each log's row is
 * removed from the local calllogs table, whatever the server answered. The logs are dropped from
 * the manager's in-memory lists only when the server call succeeded. An authorization failure logs
 * the user out and stops before any local change. Afterwards, listeners are told that logs changed
 * if any deletion succeeded, and every listener receives the list of failed call ids, even when
 * that list is empty.
 */
package app.calls;

import android.database.sqlite.SQLiteDatabase;

import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.data.CallLog;
import com.gartabex.data.User;
import com.gartabex.data.VoiceMailCallLog;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dispatch.CallEventListener;
import app.gartabex.GartabexApiClient;

public final class DeleteCallLogsTask implements Runnable {

	public final CallManager manager;
	public final List<CallLog> callLogs;

	public DeleteCallLogsTask(CallManager manager, List<CallLog> callLogs) {
		this.manager = manager;
		this.callLogs = callLogs;
	}

	@Override
	public final void run() {
		LogHelper.logDebug();
		User user = manager.userService.getUser();
		if (user == null) {
			LogHelper.logDebug();
			return;
		}

		List<String> succeeded = new ArrayList<String>();
		ArrayList<String> failed = new ArrayList<String>();
		boolean apiCallSucceeded;
		try {
			apiCallSucceeded = ((GartabexApiClient) manager.apiProvider).deleteCallLogs(callLogs, user);
		} catch (GartabexAuthorizationException e) {
			e.printStackTrace();
			manager.userService.logout();
			return;
		}

		for (CallLog log : callLogs) {
			// callId stays null for a null log, so null entries land in neither the succeeded list
			// nor the failed list.
			String callId = null;

			if (log != null) {
				callId = log.getCallId();
				ConversationDatabase conversationDatabase = (ConversationDatabase) manager.database;
				// The database is opened and released once per log, and releaseDatabase runs on
				// every path, including when the open returns null.
				SQLiteDatabase database = conversationDatabase.helper.openDatabase();
				if (database == null) {
					conversationDatabase.helper.releaseDatabase();
					LogHelper.logWarning();
				} else {
					try {
						database.delete("calllogs", "callid = ?", new String[]{log.getCallId()});
					} catch (Exception e) {
						LogHelper.logError();
					} finally {
						conversationDatabase.helper.releaseDatabase();
					}
				}
			}

			if (callId != null) {
				if (apiCallSucceeded) {
					succeeded.add(callId);
					// The three in-memory lists change together under callLogMonitor, the lock
					// MarkCallsReadTask also holds while it walks callLogs. A missed voicemail is
					// removed from all three lists.
					synchronized (manager.callLogMonitor) {
						manager.callLogs.remove(log);
						if (log.getCallType() == CallLog.CallType.MISSED) {
							manager.missedCallLogs.remove(log);
						}
						if (log instanceof VoiceMailCallLog) {
							manager.voicemailLogs.remove(log);
						}
					}
				} else {
					failed.add(callId);
				}
			}
		}
		synchronized (manager.callLogMonitor) {
			// An empty log list clears the persona's "has call logs" state.
			if (manager.callLogs.isEmpty()) {
				manager.callLogStore.setHasCallLogs(user.getCurrentPersona(), false);
			}
		}

		if (succeeded.size() > 0) {
			manager.notifyCallLogsChanged();
		}

		for (CallEventListener listener : (CopyOnWriteArrayList<CallEventListener>) manager.listeners) {
			listener.notifyParticipantsUpdated(failed);
		}
	}
}
