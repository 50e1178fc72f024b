/*
 * Begins an outgoing call. It builds a call in INITIATING state stamped with the current time,
 * records it in callsById under its address and pushes it onto the active-call stack. It then asks
 * the call stack to send it from ownNumber. Without a call stack, it pops the call back off and
 * reports status 1005 to every listener.
 */
package app.calls;

import com.gartabex.data.GartaBexCall;
import com.gartabex.data.impl.GartaBexCallImpl;
import com.gartabex.util.LogHelper;
import com.gartabex.voice.CallStackWrapper;

import java.util.concurrent.CopyOnWriteArrayList;

import app.call.LinphoneCallStack;
import app.dispatch.CallEventListener;

public final class StartCallTask implements Runnable {

	public final CallManager manager;
	public final String address;
	public final String displayName;
	public final String ownNumber;

	public StartCallTask(CallManager manager, String address, String displayName, String ownNumber) {
		this.manager = manager;
		this.address = address;
		this.displayName = displayName;
		this.ownNumber = ownNumber;
	}

	@Override
	public final void run() {
		GartaBexCallImpl call;

		call = new GartaBexCallImpl(GartaBexCall.CallState.INITIATING, address, displayName,
				false, null,
				System.currentTimeMillis(), null, null);

		// put replaces any existing call for the same address, so the map holds the object
		// pushed onto the stack.
		manager.callsById.put(address, call);
		manager.activeCalls.push(call);

		CallStackWrapper callStack = manager.callStack;
		if (callStack != null) {
			((LinphoneCallStack) callStack).sendCall(address, ownNumber);
		} else {
			LogHelper.logDebug();
			// Only the stack push is undone; the callsById entry for this address remains.
			manager.activeCalls.pop();
			for (CallEventListener listener : (CopyOnWriteArrayList<CallEventListener>) manager.listeners) {
				listener.notifyStatusChanged(1005);
			}
		}
	}
}
