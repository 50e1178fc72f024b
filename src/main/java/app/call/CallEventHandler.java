/*
 * Handles call events on the Looper given to CallEventListener. Depending on the event it switches
 * the AudioManager mode, shows or cancels the active-call notification, and starts InCallActivity.
 * Notifications are built from the contact method that ContactManager finds for the other party's
 * address; the casts expect AppServices to return NotificationHelper, ContactManager and
 * CallManager. activeAddresses records remote addresses: onCallMissed and onCallDropped add them,
 * and onCallHeld removes them.
 */
package app.call;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import app.calls.CallManager;
import app.contacts.ContactManager;
import app.dispatch.CallEventListener;
import app.notification.NotificationHelper;
import app.services.AppServices;

import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.activity.InCallActivity;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.data.GartaBexCall;
import com.gartabex.util.LogHelper;

import java.util.HashMap;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Call event listener implementation handling call state changes
 * Manages audio mode, the active call notification and the in-call UI
 */
public final class CallEventHandler extends CallEventListener {

    public final Context context;
    public final AppServices services;
    public AudioManager audioManager;
    /**
     * Keyed by the other party's address; the value is always TRUE, so the map works as a set.
     */
    public final HashMap<String, Boolean> activeAddresses = new HashMap<>();

    public CallEventHandler(Looper looper, Context context, AppServices services) {
        super(looper);
        this.context = context;
        this.services = services;
        
        try {
            // If the lookup throws, audioManager stays null; the handlers check for null before
            // calling setMode.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            LogHelper.logError();
        }
    }

    /**
     * Shows the active call notification if the call is not terminated
     * and the required permissions are granted
     */
    @Override
    public final void onCallAnswered(GartaBexCall call) {
        call.getOtherPartyAddress();
        LogHelper.logDebug();
        
        // Terminated calls get no notification. For other calls, the notification is shown only
        // when every permission in PermissionsUtil.permissions is granted.
        if (call.getCallState() != GartaBexCall.CallState.TERMINATED) {
            EasyPermissions.hasPermissions(context.getApplicationContext(), PermissionsUtil.permissions);
            LogHelper.logDebug();
            
            if (EasyPermissions.hasPermissions(context.getApplicationContext(), PermissionsUtil.permissions)) {
                ((NotificationHelper) services.getNotificationService()).showActiveCallNotification(
                        ((ContactManager) services.getContactService()).findContactMethod(call.getOtherPartyAddress()),
                        call
                );
            }
        }
    }

    /**
     * Switches audio to communication mode
     * Shows active call notification
     */
    @Override
    public final void onCallRejected(GartaBexCall call) {
        LogHelper.logDebug();
        
        if (audioManager != null) {
            LogHelper.logDebug();
            // Switches the platform to communication mode, the mode used for VoIP audio, before
            // the notification is shown.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        
        ((NotificationHelper) services.getNotificationService()).showActiveCallNotification(
                ((ContactManager) services.getContactService()).findContactMethod(call.getOtherPartyAddress()),
                call
        );
    }

    /**
     * Restores normal audio mode
     * Cancels active call notification and forgets the call's address
     */
    @Override
    public final void onCallHeld(GartaBexCall call) {
        LogHelper.logDebug();
        
        if (audioManager != null) {
            LogHelper.logDebug();
            // Returns the platform to normal mode before the notification is cancelled.
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        
        ((NotificationHelper) services.getNotificationService()).cancelActiveCallNotification();
        
        // A null address skips the removal, but the mode and notification changes above have
        // already happened.
        if (call.getOtherPartyAddress() != null) {
            String address = call.getOtherPartyAddress();
            LogHelper.logDebug();
            activeAddresses.remove(address);
        }
    }

    /**
     * Launches InCallActivity for an outgoing call
     * and shows the active call notification
     */
    @Override
    public final void onCallMissed(GartaBexCall call) {
        call.getOtherPartyAddress();
        LogHelper.logDebug();
        
        // Without a microphone this handler does nothing: no address is recorded, no activity
        // starts and no notification is shown.
        if (BaseGartabexApplication.hasMicrophone) {
            if (call.getOtherPartyAddress() != null) {
                String address = call.getOtherPartyAddress();
                LogHelper.logDebug();
                
                // An address already present is not put again, so duplicates are stored once.
                if (!activeAddresses.containsKey(address)) {
                    activeAddresses.put(address, Boolean.TRUE);
                }
            }
            
            LogHelper.logDebug();
            Intent intent = new Intent(context, InCallActivity.class);
            intent.putExtra(InCallActivity.EXTRA_CALL_ADDRESS, call.getOtherPartyAddress());
            intent.putExtra(InCallActivity.EXTRA_CALL_KIND, "OUTGOING_CALL");
            // NEW_TASK is needed to start an activity from a non-Activity context. CLEAR_TOP and
            // REORDER_TO_FRONT bring an existing InCallActivity forward instead of stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP 
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            
            context.startActivity(intent);
            
            ((NotificationHelper) services.getNotificationService()).showActiveCallNotification(
                    ((ContactManager) services.getContactService()).findContactMethod(call.getOtherPartyAddress()),
                    call
            );
        }
    }

    /**
     * Shows the active call notification, or launches InCallActivity
     * for an incoming call when the call manager reports streaming
     */
    @Override
    public final void onCallDropped(GartaBexCall call) {
        call.getOtherPartyAddress();
        LogHelper.logDebug();
        
        // As in onCallMissed, nothing happens when the device has no microphone.
        if (BaseGartabexApplication.hasMicrophone) {
            if (call.getOtherPartyAddress() != null) {
                String address = call.getOtherPartyAddress();
                LogHelper.logDebug();
                
                if (!activeAddresses.containsKey(address)) {
                    activeAddresses.put(address, Boolean.TRUE);
                }
            }
            
            // If the call manager is not streaming, only the notification is shown. If it is
            // streaming, InCallActivity is opened as an incoming call and no notification is
            // shown.
            if (!((CallManager) services.getCallingService()).isCallStreaming()) {
                EasyPermissions.hasPermissions(context, PermissionsUtil.permissions);
                LogHelper.logDebug();
                
                ((NotificationHelper) services.getNotificationService()).showActiveCallNotification(
                        ((ContactManager) services.getContactService()).findContactMethod(call.getOtherPartyAddress()),
                        call
                );
            } else {
                call.getOtherPartyAddress();
                LogHelper.logDebug();
                
                // Uses the application context, which is why the NEW_TASK flag below is needed.
                Intent intent = new Intent(context.getApplicationContext(), InCallActivity.class);
                intent.putExtra(InCallActivity.EXTRA_CALL_ADDRESS, call.getOtherPartyAddress());
                intent.putExtra(InCallActivity.EXTRA_CALL_KIND, "INCOMING_CALL");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP 
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                
                context.getApplicationContext().startActivity(intent);
            }
        }
    }
}
