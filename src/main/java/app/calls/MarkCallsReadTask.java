/*
 * Marks a list of call logs as read in three places: the local calllogs table in one transaction,
 * the server through markCallLogsAsRead, and the matching in-memory logs held by the manager. A
 * missing user stops the task before any change. Listeners are told that logs changed when the
 * list is non-empty.
 */
package app.calls;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.data.CallLog;
import com.gartabex.data.Persona;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import app.gartabex.GartabexApiClient;

public final class MarkCallsReadTask implements Runnable {

	public final CallManager manager;
	public final List<CallLog> callLogs;
	public final Persona persona;
	/**
	 * Fixed at true and passed unchanged to markCallLogsAsRead.
	 */
	public final boolean notifyServer = true;

	public MarkCallsReadTask(CallManager manager, List<CallLog> callLogs, Persona persona) {
		this.manager = manager;
		this.callLogs = callLogs;
		this.persona = persona;
	}

	@Override
	public final void run() {
		LogHelper.logDebug();
		if (manager.userService.getUser() == null) {
			LogHelper.logDebug();
			return;
		}

		ConversationDatabase conversationDatabase = (ConversationDatabase) manager.database;
		SQLiteDatabase database = conversationDatabase.helper.openDatabase();
		if (database == null) {
			conversationDatabase.helper.releaseDatabase();
			LogHelper.logWarning();
		} else {
		try {
			// One compiled statement is rebound for each log inside a single transaction, so
			// either every row update commits or, on an exception, none does. The statement is
			// closed and the database released on every path.
			SQLiteStatement statement = database.compileStatement("UPDATE calllogs SET callIsRead = 1 WHERE callid = ?;");
			if (statement != null) {
				database.beginTransaction();
				try {
				for (int i = 0; i < callLogs.size(); i++) {
					statement.clearBindings();
					statement.bindString(1, callLogs.get(i).getCallId());
					statement.execute();
				}
				database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
					statement.close();
				}
			}
		} catch (Exception e) {
			LogHelper.logError();
		} finally {
			conversationDatabase.helper.releaseDatabase();
		}
		}

		// Local update errors are only logged; an authorization failure logs the user out and stops
		// before in-memory logs change.
		try {
			((GartabexApiClient) manager.apiProvider).markCallLogsAsRead(callLogs, persona, notifyServer);
		} catch (GartabexAuthorizationException e) {
			e.printStackTrace();
			manager.userService.logout();
			return;
		}
		for (CallLog callLog : callLogs) {
			// The lock is taken afresh for each outer entry, so other holders of callLogMonitor
			// can run between entries.
			synchronized (manager.callLogMonitor) {
				for (CallLog log : (ArrayList<CallLog>) manager.callLogs) {
					// Logs are matched by call id, and logs already read are left alone; a null in
					// either list is skipped.
					if (callLog == null || log == null) continue;

					if (callLog.getCallId().equals(log.getCallId()) && !log.isRead()) {
						log.setAsRead(true);
					}
				}
			}
		}
		if (callLogs.size() > 0) {
			LogHelper.logDebug();
			manager.notifyCallLogsChanged();
		}
	}
}
