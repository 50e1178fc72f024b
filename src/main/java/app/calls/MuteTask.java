/*
 * Sets the call stack's microphone mute flag under the shared core lock. callTimerHolder exists
 * only after InitEngineTask has built the core.
 */
package app.calls;

import java.util.Objects;

import app.call.LinphoneCallStack;

public final class MuteTask implements Runnable {

	public final CallManager manager;
	public final boolean muted;

	public MuteTask(CallManager manager, boolean muted) {
		this.manager = manager;
		this.muted = muted;
	}

	@Override
	public final void run() {
		LinphoneCallStack callStack = (LinphoneCallStack) manager.callStack;
		Objects.requireNonNull(callStack);
		synchronized (LinphoneCallStack.coreLock) {
			callStack.callTimerHolder.setMicrophoneMuted(muted);
		}
	}
}
