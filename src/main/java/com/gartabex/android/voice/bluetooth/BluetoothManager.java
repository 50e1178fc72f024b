package com.gartabex.android.voice.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.util.LogHelper;

import app.call.LinphoneCallStack;
import app.calls.CallManager;

/**
 * Registered by InitEngineTask for headset connects, disconnects and SCO audio changes. During a
 * call the audio route is picked again: Bluetooth while a headset is connected, else the earpiece.
 */
public final class BluetoothManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.logDebug();
        CallManager callManager = (CallManager) ((GartaBexApplication) context.getApplicationContext()).appComponents.getCallingService();
        if (callManager == null || !(callManager.callStack instanceof LinphoneCallStack)) {
            return;
        }
        LinphoneCallStack callStack = (LinphoneCallStack) callManager.callStack;
        if (callStack.currentCall != null) {
            LinphoneCallStack.updateEchoLimiter(callStack);
        }
    }
}
