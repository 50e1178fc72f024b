/*
 * Runnable that moves call setup forward for one call, and does nothing once the manager no longer
 * holds a call for that call's other party. With exactly one active call, it marks the top of the
 * stack CONNECTING and places it to the manager's first phone number. With more than one, it
 * passes the top call to hangUpOutgoingCall, unmutes the microphone under the core lock and
 * enables the echo limiter.
 */
package app.calls;

import com.gartabex.data.GartaBexCall;
import com.gartabex.data.impl.GartaBexCallImpl;
import com.gartabex.util.LogHelper;
import com.gartabex.voice.CallStackWrapper;

import java.util.Objects;

import app.call.LinphoneCallStack;

public final class CallStateTask implements Runnable {

	public final CallManager manager;
	public final GartaBexCall call;

	public CallStateTask(CallManager manager, GartaBexCall call) {
		this.manager = manager;
		this.call = call;
	}

	@Override
	public final void run() {
		manager.hasCallFor(call.getOtherPartyAddress());
		LogHelper.logDebug();
		if (!manager.hasCallFor(call.getOtherPartyAddress())) return;

		if (manager.activeCalls != null) {
			if (manager.activeCalls.size() == 1) {
				LogHelper.logDebug();
				GartaBexCallImpl outgoingCall = manager.activeCalls.peek();
				outgoingCall.setCallState(GartaBexCall.CallState.CONNECTING);
				CallStackWrapper callStack = manager.callStack;
				manager.getUserPhoneNumber();
				String destinationPhone = manager.getFirstPhoneNumber();
				((LinphoneCallStack) callStack).placeCall(outgoingCall, destinationPhone);
			} else if (manager.activeCalls.size() > 1) {
				LogHelper.logDebug();
				GartaBexCallImpl incomingCall = manager.activeCalls.peek();
				((LinphoneCallStack) manager.callStack).hangUpOutgoingCall(incomingCall);
				LinphoneCallStack callStack = (LinphoneCallStack) manager.callStack;
				Objects.requireNonNull(callStack);
				// The microphone state is changed only while holding the shared
				// LinphoneCallStack.coreLock, the same lock MuteTask takes.
				synchronized (LinphoneCallStack.coreLock) {
					callStack.callTimerHolder.setMicrophoneMuted(false);
				}
				((LinphoneCallStack) manager.callStack).enableEchoLimiterOn();
			}
		}
	}
}
