package app.calls;

import com.gartabex.data.GartaBexCall;
import com.gartabex.data.impl.GartaBexCallImpl;
import com.gartabex.util.LogHelper;
import com.gartabex.voice.CallStackWrapper;

import java.util.concurrent.CopyOnWriteArrayList;

import app.call.LinphoneCallStack;
import app.listener.CallEventListener;

public final class StartCallTask implements Runnable {

	public final CallManager manager;
	public final String callId;
	public final String address;
	public final String displayName;

	public StartCallTask(CallManager manager, String callId, String address, String displayName) {
		this.manager = manager;
		this.callId = callId;
		this.address = address;
		this.displayName = displayName;
	}

	@Override
	public final void run() {
		GartaBexCallImpl call;

		call = new GartaBexCallImpl(GartaBexCall.CallState.INITIATING, callId, address,
				false, null,
				System.currentTimeMillis(), null, null);

		// putIfAbsent keeps an existing call for a reused id, while the new object is still pushed
		// onto the stack.
		manager.callsById.putIfAbsent(callId, call);
		manager.activeCalls.push(call);

		CallStackWrapper callStack = manager.callStack;
		if (callStack != null) {
			((LinphoneCallStack) callStack).inviteCall(callId, displayName);
		} else {
			LogHelper.logDebug();
			// Without a call stack the pushed call is popped again and listeners get error 1005;
			// the callsById entry stays.
			manager.activeCalls.pop();
			for (CallEventListener listener : (CopyOnWriteArrayList<CallEventListener>) manager.listeners) {
				listener.onCallError(1005);
			}
		}
	}
}
