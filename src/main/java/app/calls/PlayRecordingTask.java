/*
 * Plays an audio file into the current call through the call stack's player, only when a call is
 * active and the microphone is not muted. It does nothing if the player is absent or the file does
 * not exist. Errors from opening or starting the player are only logged.
 */
package app.calls;

import com.gartabex.util.LogHelper;

import java.io.File;

import app.call.LinphoneCallStack;

public final class PlayRecordingTask implements Runnable {

	public final CallManager manager;
	public final File file;

	public PlayRecordingTask(CallManager manager, File file) {
		this.manager = manager;
		this.file = file;
	}

	@Override
	public final void run() {
		LinphoneCallStack callStack = (LinphoneCallStack) manager.callStack;
		// This locks the call stack object itself, not the LinphoneCallStack.coreLock that
		// MuteTask uses.
		synchronized (callStack) {
			callStack.callTimerHolder.isMicrophoneMuted();
			LogHelper.logDebug();
			if (LinphoneCallStack.core.getCurrentCall() == null || callStack.callTimerHolder.isMicrophoneMuted()) {
				LinphoneCallStack.core.getCurrentCall();
				LogHelper.logDebug();
				callStack.callTimerHolder.isMicrophoneMuted();
				LogHelper.logDebug();
				return;
			}
			LogHelper.logDebug();
			if (callStack.callPlayer != null) {
				LogHelper.logDebug();
				String filePath = file.getAbsolutePath();
				if (filePath != null) {
					LogHelper.logDebug();
					File audioFile = new File(filePath);
					if (audioFile.exists()) {
						audioFile.getAbsolutePath();
						LogHelper.logDebug();
						try {
							callStack.callPlayer.open(audioFile.toString());
							callStack.callPlayer.start();
						} catch (Exception e) {
							LogHelper.logError();
						}
					}
				}
			}
		}
	}
}
