/*
 * Creates the process-wide Linphone core for the signed-in persona and registers its account. It
 * returns early when the persona lacks a JID address or when LinphoneCallStack.core already
 * exists. It clears BaseGartabexApplication.voiceEnabled when the native factory cannot load. A
 * created core is configured step by step and given an audio manager and a network listener before
 * onCreateComplete runs. Creation failures are reported to every call stack listener through
 * onConnectFailed.
 */
package app.calls;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.voice.bluetooth.BluetoothManager;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;
import com.gartabex.voice.CallStackWrapper;

import java.io.IOException;
import java.util.Objects;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneNatPolicy;
import org.linphone.mediastream.Version;

import app.call.CallAudioManager;
import app.call.LinphoneCallStack;
import app.network.ServiceUrlBuilder;

public final class InitEngineTask implements Runnable {

	public final CallManager manager;

	public InitEngineTask(CallManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		// Precondition: a user must be present, because getUser's result is dereferenced without a
		// null check.
		User user = manager.userService.getUser();
		String userPhoneNumber = null;
		String userName = null;

		// The address must be non-empty. It becomes the number passed to registerAccount at the
		// end, along with the persona's display name.
		if (user.getCurrentPersona() != null && user.getCurrentPersona().getJidContactMethod() != null &&
				!StringUtils.isNullOrEmpty(user.getCurrentPersona().getJidContactMethod().getAddress())) {
			userPhoneNumber = user.getCurrentPersona().getJidContactMethod().getAddress();
			userName = user.getCurrentPersona().getDisplayName();
		}

		if (userPhoneNumber == null) {
			LogHelper.logDebug();
			return;
		}

		LinphoneCallStack callStack = (LinphoneCallStack) manager.callStack;
		Objects.requireNonNull(callStack);
		// The core is only created once
		synchronized (LinphoneCallStack.coreLock) {
			if (LinphoneCallStack.core != null) {
				return;
			}
		}
		// An IOException while copying resources is only logged, and core creation still proceeds.
		try {
			callStack.copyCallResources();
		} catch (IOException e) {
			LogHelper.logError();
		}
		LogHelper.logDebug();

		LinphoneCoreFactory factory = null;
		// Loading the factory can fail with a native link error or a static initializer error.
		// Both are Errors rather than Exceptions, so they are caught by name, and either one
		// leaves factory null.
		try {
			factory = LinphoneCoreFactory.instance();
		} catch (UnsatisfiedLinkError e) {
			e.toString();
			LogHelper.logWarning();
		} catch (ExceptionInInitializerError e) {
			e.toString();
			LogHelper.logWarning();
		}

		if (factory == null) {
			BaseGartabexApplication.voiceEnabled = false;
			LogHelper.logDebug();
		} else {
			try {
				// The core is built with the call stack's inner CallStateListener as its listener
				// and with rcFilePath as a configuration path.
				LinphoneCore core = factory.createLinphoneCore(callStack.new CallStateListener(), null,
						callStack.rcFilePath, null, callStack.context);
				// The core is published to the static field at once, so the setters below and
				// later tasks such as PlayRecordingTask reach it through LinphoneCallStack.core.
				LinphoneCallStack.core = core;
				core.setUserAgent("SampleVoice Android", core.getVersion());
				LinphoneCallStack.core.setUseRfc2833ForDtmfs(true);
				LinphoneCallStack.core.setContext(callStack.context);
				LinphoneCallStack.core.setCpuCount(Runtime.getRuntime().availableProcessors());
				LinphoneCallStack.core.setIncomingTimeout(30);
				LinphoneCallStack.core.setNetworkReachable(true);
				// Without a files directory, the root CA path is the empty string and both
				// ringback settings are skipped.
				LinphoneCallStack.core.setRootCA(callStack.context.getFilesDir() != null
						? callStack.context.getFilesDir().getAbsolutePath() + "/linphone_rootca.pem" : "");
				LinphoneCallStack.core.enableKeepAlive(false);
				if (callStack.context.getFilesDir() != null) {
					String filesPath = callStack.context.getFilesDir().getAbsolutePath();
					LinphoneCallStack.core.setRingback(filesPath.concat("/ringback.wav"));
					LinphoneCallStack.core.setRemoteRingbackTone(filesPath.concat("/ringback.wav"));
				}
				// The ports are read from the core and written back only after configurePayloadTypes
				// runs, so these values are the last ones set.
				LinphoneCore.Transports transports = LinphoneCallStack.core.getSignalingTransportPorts();
				transports.tcp = 0;
				transports.tls = -1;
				transports.udp = 0;
				callStack.configurePayloadTypes();
				LinphoneCallStack.core.setSignalingTransportPorts(transports);
				LinphoneCallStack.core.enableVideo(false, false);
				LinphoneCallStack.core.isVideoEnabled();
				LogHelper.logDebug();
				LinphoneNatPolicy natPolicy = LinphoneCallStack.core.createNatPolicy();
				natPolicy.enableStun(true);
				natPolicy.setStunServer(callStack.stunServerHost());
				LinphoneCallStack.core.setNatPolicy(natPolicy);
				LinphoneCallStack.core.enableEchoCancellation(true);
				// callTimerHolder is created only here, after the core exists. MuteTask,
				// CallStateTask and PlayRecordingTask dereference it, so they rely on this step
				// having completed.
				callStack.callTimerHolder = new CallAudioManager(callStack.context, LinphoneCallStack.core);
				callStack.callTimerHolder.addListener(callStack.audioRouteListener);
				callStack.gartaBexApp.addNetworkListener(callStack);
				callStack.onCreateComplete();
			} catch (LinphoneCoreException e) {
				// Each failure branch logs, then calls onConnectFailed on every CallStackListener
				// while holding the listener list's lock. A failure after the core was assigned
				// leaves LinphoneCallStack.core set.
				LogHelper.logError();
				synchronized (callStack.callStackListeners) {
					for (CallStackWrapper.CallStackListener listener : callStack.callStackListeners) {
						listener.onConnectFailed();
					}
				}
			} catch (Exception e) {
				LogHelper.logError();
				synchronized (callStack.callStackListeners) {
					for (CallStackWrapper.CallStackListener listener : callStack.callStackListeners) {
						listener.onConnectFailed();
					}
				}
			} catch (UnsatisfiedLinkError e) {
				e.toString();
				LogHelper.logDebug();
				synchronized (callStack.callStackListeners) {
					for (CallStackWrapper.CallStackListener listener : callStack.callStackListeners) {
						listener.onConnectFailed();
					}
				}
			}
			// The Bluetooth receiver and account registration below run after success and failure
			// alike.

			BluetoothManager bluetoothManager = callStack.bluetoothManager;
			// The receiver listens for ACL connect and disconnect events and for SCO audio state,
			// choosing the SCO action constant by SDK level. Nothing is registered when the call
			// stack has no BluetoothManager.
			if (bluetoothManager != null) {
				Context context = callStack.context;
				IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
				filter.addAction(Version.sdkAboveOrEqual(Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED
						: AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
				context.registerReceiver(bluetoothManager, filter);
			}
			// The calls go out through the environment's SIP proxy and authenticate with the
			// session's token.
			LinphoneCallStack.stunUser = "sip:" + ((ServiceUrlBuilder) callStack.urlHelper).sipDomain;
			LinphoneCallStack.authPassword = callStack.gartaBexApp.getAuthProvider().getTokenStore().getTicket();
			callStack.registerAccount(userPhoneNumber, userName);
		}
	}
}
