/*
 * Drives the full-screen screen for a single call: onCreate looks the call up by the intent's
 * address, onResume builds the ringing, dialing or connected layout, and baseCallingServiceHandler
 * reacts to events from the calling service. Answer, decline, end, mute, audio route, DTMF digits
 * and the elretec panel are passed to CallManager, while status codes open dialogs through
 * getDialogById and showFragmentDialog, whose buttons mostly end the activity. For calls that are
 * not app calls, a user refresh starts a rate-plan lookup whose result feeds the minutes-left
 * counter ticked by the chronometer. Analytics events read the shared flags isCallAnswered,
 * isCallRejected and isNPCall.
 */
package com.gartabex.android.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.CallManager;
import app.contacts.ContactManager;
import app.calls.CallStateTask;
import app.calls.MuteTask;
import app.dispatch.CallEventListener;
import app.dispatch.EmojisListHandler;
import dialer.DialFeedback;
import app.contacts.api.BlockingContactCallbacks;
import callbacks.NextPlusDialogListener;
import app.ads.EarningCallbackListener;
import app.ads.TapjoyOfferWall;
import rewards.earning.EarningServiceImpl;
import app.elretec.ElretecFetcher;
import app.elretec.api.EmojitoneListener;
import app.elretec.ImageLoaderWrapperImpl;
import app.gartabex.GartabexApiClient;
import app.notification.NotificationHelper;
import optional.Maybe;
import app.messaging2.EmergencyNumbers;
import app.contacts.api.InviteService;
import app.contacts.api.ContactService;
import app.contacts.InviteManagerImpl;
import app.ads4.AppInfo;
import app.ads4.EmptyEarningListener;
import app.ads4.MessageDisplayUtils;
import app.session.SessionHolder;
import app.auth.AccountListener;
import app.call.LinphoneCallStack;

import com.lorlavel.textplus.R;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.gartabex.ads.EarningServiceListener;
import com.gartabex.ads.EarningServiceListener.EarningErrorCode;
import com.gartabex.android.adapter.EmojitonesAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.EarnCreditsDialogFragment;
import com.gartabex.android.fragment.InviteInputMessageDialogFragment;
import com.gartabex.android.fragment.GartaBexCustomDialogFragment;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.billing.impl.RatePlanImpl;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Elretec;
import com.gartabex.data.Entitlement;
import com.gartabex.data.GartaBexCall;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.network.responses.FetchEmojitonesResponse;
import com.gartabex.util.CallerNameUtil;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;
import com.gartabex.voice.CallStackWrapper;
import com.gartabex.voice.CallStackWrapper.AudioSource;
import com.gartabex.voice.CallingService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.droidsonroids.gif.GifImageView;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The activity is the click listener for its own buttons and receives the dialog button callbacks,
 * so most button and dialog outcomes end in finish().
 */
public class InCallActivity extends BaseActivity implements View.OnClickListener, BlockingContactCallbacks, NextPlusDialogListener
{
    /**
     * Returned by getAudioSourceIconId when the source button cannot be found or the source is not
     * one of the three handled ones; handleAudioSource then falls back to the plain speaker icon.
     */
    private static final int ICON_ID_UNKNOWN = -1;

    /**
     * The dialog ids below are also keys for getFragmentDialogTag; 402, 403, 488 and 500 are the
     * status codes onStatusChanged maps onto the dialogs of the same number.
     */
    public static final int ID_DIALOG_ERROR_402 = 402;

    public static final int ID_DIALOG_ERROR_403 = 403;

    public static final int ID_DIALOG_ERROR_404 = 404;

    /**
     * Invite dialog id, opened from onInviteUser; a plain positive click on it ends the activity,
     * while the variant carrying a message sends the invite first.
     */
    public static final int ID_DIALOG_INVITE = 501;

    public static final int ID_DIALOG_ERROR_488 = 488;

    public static final int ID_DIALOG_ERROR_500 = 500;

    /**
     * Used for status codes without a dedicated dialog; it has no case in getFragmentDialogTag, so
     * such dialogs fall through to TAG_DIALOG_ERROR_X00.
     */
    public static final int ID_DIALOG_ERROR_X00 = 502;

    /**
     * Shown when onIntegerReceived gets status 1001; a positive click finishes the activity. It
     * has no case in getFragmentDialogTag either, so it is shown under TAG_DIALOG_ERROR_X00.
     */
    public static final int ID_DIALOG_NO_CALL_SUPPORT = 10;


    /**
     * Shown when no rewarded video or offer wall is available; the earning error dialog covers
     * every other earning failure. Both finish the activity on a positive click.
     */
    public static final int ID_DIALOG_EARNING_NO_INVENTORY = 5;

    public static final int ID_DIALOG_EARNING_ERROR = 6;


    /**
     * Intent extra holding the call address; onCreate and onNewIntent read the address and
     * EXTRA_CALL_KIND only when this extra is present.
     */
    public static final String EXTRA_CALL_ADDRESS = InCallActivity.class.getName() + ".EXTRA_CALL_ADDRESS";

    public static final float PROXIMITY_THRESHOLD = 5.0f;

    public static final String TAG_DIALOG_ERROR_402 = "InCallActivityTAG_DIALOG_ERROR_402";

    public static final String TAG_DIALOG_ERROR_403 = "InCallActivityTAG_DIALOG_ERROR_403";

    public static final String TAG_DIALOG_ERROR_404 = "InCallActivityTAG_DIALOG_ERROR_404";

    public static final String TAG_DIALOG_ERROR_488 = "InCallActivityTAG_DIALOG_ERROR_488";

    public static final String TAG_DIALOG_ERROR_500 = "InCallActivityTAG_DIALOG_ERROR_500";

    /**
     * Holds the same string as TAG_DIALOG_ERROR_500, so findFragmentByTag with either tag returns
     * whichever of those two dialogs is attached.
     */
    public static final String TAG_DIALOG_ERROR_X00 = "InCallActivityTAG_DIALOG_ERROR_500";

    public static final String TAG_DIALOG_INVITE = "InCallActivityTAG_DIALOG_INVITE";

    public static final String TAG_DIALOG_NO_CALL_SUPPORT = "InCallActivityTAG_DIALOG_NO_CALL_SUPPORT";

    public static final String TAG_DIALOG_PROGRESS = "InCallActivityTAG_DIALOG_PROGRESS";

    /**
     * Request code whose grant or denial both open the elretec panel in the permission callbacks
     * at the end of the class.
     */
    private static final int PERMISSIONS_REQUEST = 7331;

    /**
     * Request code of the calling-permission request made by answerCall; a grant replays the
     * accept click, a denial drops the call.
     */
    private static final int REQUEST_CALLING_PERMISSION = 8331;


    public static final String TAG_DIALOG_EARNING_NO_INVENTORY = InCallActivity.class.getName() + "TAG_DIALOG_EARNING_NO_INVENTORY";

    public static final String TAG_DIALOG_EARNING_ERROR = InCallActivity.class.getName() + "TAG_DIALOG_EARNING_ERROR";


    private static final String TAG = "InCallActivity";

    /**
     * Serves both as the progress dialog id and as the what code of the ringing-timeout message,
     * so removeMessages(ID_DIALOG_PROGRESS) cancels that timeout.
     */
    private static final int ID_DIALOG_PROGRESS = 1;

    private static final String OUTGOING_CALL_KIND = "OUTGOING_CALL";

    /**
     * Compared with callKind in makeInCallHashmapForAnalytics; any other value, null included, is
     * reported as outbound.
     */
    private static final String INCOMING_CALL_KIND = "INCOMING_CALL";

    /**
     * Delay in milliseconds before the end-of-call beep's ToneGenerator is released, which gives
     * the beep one second to play.
     */
    private static final int INTERVAL = 1000;

    /**
     * Ringing timeout in milliseconds: 25 seconds after startIncomingCallTimer, a call still in
     * INCOMING state is switched away and the screen closes.
     */
    private static final int TIME_OUT_CALL = 25000;

    /**
     * Extra carrying the call kind; only the INCOMING_CALL_KIND value changes anything, namely the
     * analytics direction field.
     */
    public static final String EXTRA_CALL_KIND = InCallActivity.class.getName() + ".EXTRA_CALL_KIND";

    /**
     * Sensor manager for supporting proximity sensor logic.
     */
    private SensorManager sensorManager;

    /**
     * Proximity sensor object.
     */
    private Sensor mProximity;

    /**
     * Power manager.
     */
    private PowerManager mPowerManager;

    /**
     * Proximity wake lock.
     */
    private PowerManager.WakeLock proximityWakeLock;

    /**
     * Incoming call screen
     */
    private View mIncomingCallLayout;

    /**
     * Incoming Calling Time Out handle
     */
    private Handler callTimeoutTask;

    /**
     * Incoming Call Screen Call accept button
     */
    private ImageButton mBtnAcceptCall;

    /**
     * Incoming Call Screen Call reject button
     */
    private ImageButton mBtnDeclineCall;

    /**
     * End call button.
     */
    private ImageButton mBtnEndCall;

    /**
     * Smaller version of end call button.
     */
    private ImageButton mBtnEndCallSmall;

    /**
     * Minutes left button.
     */
    private View mBtnMinutesLeft;

    /**
     * Free button.
     */
    private View mBtnFree;

    /**
     * Source button.
     */
    private ImageButton mBtnSource;

    /**
     * Mute button.
     */
    private ImageButton mBtnMute;

    /**
     * Keypad button.
     */
    private ImageButton mBtnIncallKeypad;


    /**
     * Elretec panel toggle; hidden while an incoming call still rings and made visible by onResume
     * or onCallRejected once it does not.
     */
    private ImageButton mBtnEmojitones;

    /**
     * Echo of the DTMF digits pressed; keyPressed feeds synthetic key events into it.
     */
    private EditText mDigits;

    /**
     * Audio source selection container.
     */
    private View audioSourceContainer;

    /**
     * HD badge, visible only when isNPCall is true.
     */
    private ImageView hdIcon;

    private TextView callerName;

    /**
     * Caller photo view; reset to the default profile drawable in onResume and onNewIntent before
     * triggerCallerAvatarLoadIfNeeded loads a real avatar.
     */
    private GifImageView callerAvatar;

    private TextView callType;

    /**
     * Minutes-left counter for non-app calls, written by RatePlanFetchTask and the chronometer
     * tick listener.
     */
    private TextView minutesLeft;

    /**
     * Header behind the caller details; changeInCallUi recolours it for app calls and
     * RatePlanFetchTask fades it for priced calls.
     */
    private View callDetailHolder;

    private View incallKeypad;

    /**
     * Container of the elretec panel; showEmojitones and hideEmojitones toggle it, while the
     * recycler inside may stay hidden when no list is available yet.
     */
    private LinearLayout emojitonesLinearLayout;
    private RecyclerView emojitonesRecyclerView;

    /**
     * Used for the volume keys, the elretec volume boost and restoring the music stream in
     * onPause.
     */
    private AudioManager audioManager;

    /**
     * Call timer.
     */
    private Chronometer callDuration;

    /**
     * Label above the timer holding the incoming or dialing text; hidden once the call is
     * connected.
     */
    private TextView incomingCall;

    /**
     * Dial feedback tones.
     */
    private DialFeedback mDialFeedback;

    /**
     * True if dialpad shown, false otherwise.
     */
    private boolean dialpadShown;


    /**
     * True if speaker enabled, false otherwise.
     */
    private boolean speakerEnabled;

  

    /**
     * Bundle keys for the UI flags written in onSaveInstanceState.
     */
    private final String BUNDLE_DIALPAD_STATE = "com.android.gartabex.BUNDLE_DIALPAD_STATE";

    /**
     * True if mute enabled, false otherwise.
     */
    private boolean muteEnabled;

    private final String BUNDLE_MUTE_STATE = "com.android.gartabex.BUNDLE_MUTE_STATE";


    private final String BUNDLE_EMOJITONES_STATE = "com.android.gartabex.BUNDLE_EMOJITONES_STATE";


    private final String BUNDLE_SPEAKER_STATE = "com.android.gartabex.BUNDLE_SPEAKER_STATE";

    /**
     * The audio source last reported by the VoIP Library.
     */
    private CallStackWrapper.AudioSource lastAudioSource;

    /**
     * Call info.
     */
    private String callAddress = null;

 
    /**
     * The call this screen shows; null means no call matched callAddress, and onCreate, onResume
     * and onNewIntent close the activity then. onCallHeld replaces it with the call object the
     * service reports.
     */
    private GartaBexCall gartaBexCall = null;


    /**
     * True while the elretec panel is open; showEmojitones and hideEmojitones also store it in the
     * settings store.
     */
    private boolean elretecShown =false;

    /**
     * Value of EXTRA_CALL_KIND, possibly null; read only when building analytics.
     */
    private String callKind;


    /**
     * Whole minutes the balance was computed to cover; -1 until RatePlanFetchTask sets it, and the
     * tick listener ignores values of zero or less.
     */
    private long mins =-1;

 
    /**
     * Rate as a string, or null when the lookup returned no plan; sent as "rate" in the
     * voiceCallCompleted event, with "0" when null.
     */
    private String ratePlanCost = null;

  
    private double callRate =-1;

    /**
     * Main-thread handler used to release ToneGenerator instances after INTERVAL.
     */
    private final Handler mHandler = new Handler();


    /**
     * Dialog fragment currently shown; showFragmentDialog dismisses it before showing another and
     * setUpGartaBexDialog can replace it. While it or creditDialog is set, onCallHeld neither
     * beeps nor finishes.
     */
    private GartaBexCustomDialogFragment errorDialog;

  
    private Dialog creditDialog;

    private CountDownTimer activityFinishTimer;

     private boolean recreating=false;

    /**
     * Set when the user answers, and in onResume's dialing branch for outgoing calls; cleared when
     * the user declines. With isCallRejected it decides which analytics event a call produces.
     */
    private boolean isCallAnswered =  false;

    private boolean isCallRejected =  false;

    /**
     * True for app-to-app calls; onResume resets it to true and getCallerType clears it for phone
     * and emergency numbers, so getCallerType must run before anything reads it.
     */
    public boolean isNPCall;

    /**
     * Single-use account listener that starts the rate lookup after a user refresh; kept so it can
     * be removed when changeInCallUi replaces it or the activity is destroyed.
     */
    private UserFetchListener userListenerWithPhone = null;

 
    /**
     * Cleared when playback completes and when onPause releases the player.
     */
    public final AtomicBoolean isPlaying = new AtomicBoolean(false);

    /**
     * Used to store the phone's original music stream volume
     * so that no matter what you adjust the volume to a custom
     * amount, the volume is set back the way it was after the
     * elretec has played.
     */
    private int previousMusicStreamVolume = -1;




    /**
     * Receives earning events while registered; onCreate adds it and onDestroy removes it.
     */
    private final EarningServiceListener earningServiceListener = new EmptyEarningListener()
    {

        // A rewarded video or a closed offer wall ends the in-call screen.
        @Override
        public void onRewardEarned(int amount)
        {
            LogHelper.logDebug();
            InCallActivity.this.finish();
        }

        @Override
        public void onOfferWallDismissed()
        {
            LogHelper.logDebug();
            InCallActivity.this.finish();
        }

      

        // NO_VIDEO means nothing was available and gets the no-inventory dialog; any other code
        // gets the generic earning error dialog, and FAILED additionally calls initEarning before
        // showing it.
        @Override
        public final void onRewardedVideoShowFailed(EarningErrorCode error)
        {
            Objects.toString(error);
            LogHelper.logDebug();

            if (error == EarningErrorCode.NO_VIDEO)
            {
                Objects.toString(error);
                LogHelper.logDebug();

                InCallActivity.this.showFragmentDialog(ID_DIALOG_EARNING_NO_INVENTORY);
            }
            else
            {
                if (error == EarningErrorCode.FAILED)
                {
                    InCallActivity.this.initEarning();
                }
                Objects.toString(error);
                LogHelper.logDebug();

                InCallActivity.this.showFragmentDialog(ID_DIALOG_EARNING_ERROR);
            }
        }

        // Same split as for videos: NO_OFFER_WALL gets the no-inventory dialog and any other code
        // the earning error dialog, without re-initialising earning.
        @Override
        public final void onOfferWallFailed(EarningErrorCode error)
        {
            Objects.toString(error);
            LogHelper.logDebug();

            if (error == EarningErrorCode.NO_OFFER_WALL)
            {
                Objects.toString(error);
                LogHelper.logDebug();

                InCallActivity.this.showFragmentDialog(ID_DIALOG_EARNING_NO_INVENTORY);
            }
            else
            {
                Objects.toString(error);
                LogHelper.logDebug();

                InCallActivity.this.showFragmentDialog(ID_DIALOG_EARNING_ERROR);
            }
        }
    };

    /**
     * {@link EmojisListHandler}: the emojitone list fetch, delivered on the main thread; the list
     * itself goes to createEmojisView.
     */
    public static final class EmojisCallback extends EmojisListHandler
    {
        /**
         * Strong reference to the activity; the callbacks touch its views directly, so they have
         * to arrive on the main thread.
         */
        public final InCallActivity activity;

        public EmojisCallback(InCallActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onRequestFinished()
        {
            LogHelper.logDebug();

            // Hides the spinner and reveals the list once a fetch ends, whether or not the fetch
            // produced items.
            activity.findViewById(R.id.dialog_progressbar).setVisibility(View.GONE);

      
            activity.emojitonesRecyclerView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onRequestStarted()
        {
            LogHelper.logDebug();
            activity.findViewById(R.id.dialog_progressbar).setVisibility(View.VISIBLE);

        }
    }

    /**
     * One handler instance shared by emojitoneListener, so start, finish and result callbacks all
     * reach the same EmojisCallback.
     */
    private final EmojisListHandler emojitonesResponseHandler = new EmojisCallback(this);

    /**
     * The emojitone service reports on its fetching thread; the handler re-posts to the main thread.
     */
    private final EmojitoneListener emojitoneListener = new EmojitoneListener()
    {
        @Override
        public void onFetchStarted()
        {
            emojitonesResponseHandler.postStart();
        }

        @Override
        public void onFetchFinished()
        {
            emojitonesResponseHandler.postComplete();
        }

        @Override
        public void onEmojitonesLoaded(List<Elretec> emojitones)
        {
            emojitonesResponseHandler.postResult(emojitones);
        }
    };



    /**
     * onCompletionListener to reset player when sound has finished playing.
     */
    public final OnCompletionListener onCompletionListener = new OnCompletionListener()
    {

        // The player is reset only if the finished one is still the current mediaPlayer; one
        // already replaced or released in onPause is left alone.
        public void onCompletion(MediaPlayer mp)
        {
            isPlaying.set(false);
            if (mp.equals(mediaPlayer))
            {
                mediaPlayer.reset();
            }
        }
    };

    /**
     * Media player.
     */
    public MediaPlayer mediaPlayer;


    /**
     * Counts the minutes left down from mins while a priced call runs.
     */
    private final OnChronometerTickListener onChronometerTickListener = new OnChronometerTickListener() {

		@Override
		public void onChronometerTick(Chronometer cArg) {

			long time = mins;

            LogHelper.logDebug();

			// Nothing is counted until RatePlanFetchTask has set mins above zero.
			if ( mins > 0 ) {
				long base = cArg.getBase();
				LogHelper.logDebug();
				long lapsed = SystemClock.elapsedRealtime() - base;
				// The elapsed time is converted to whole minutes, whatever the variable name says.
				// For mins 10 and 125000 ms elapsed, toMinutes gives 2 and the label shows 8;
				// under one minute nothing changes, and a negative result is never written.
				long timeInSeconds = TimeUnit.MILLISECONDS.toMinutes( lapsed );
                LogHelper.logDebug();
				if ( timeInSeconds > 0) {

					time = mins - timeInSeconds;

					if (time >= 0) {
						minutesLeft.setText( String.valueOf( time ) );
					}


				}
			}


		}
	};


    /**
     * Handler for calling service events.
     */
    public CallEventListener baseCallingServiceHandler = new CallEventListener()
    {

        // Records the route, picks an icon through getAudioSourceIconId, which also updates
        // speakerEnabled and the button background, and when isAudioRouteActive reports true moves
        // the check mark in the selection list.
        @Override
        public void handleAudioSource(AudioSource source, boolean active)
        {
            Objects.toString(source);
            LogHelper.logDebug();

            lastAudioSource = source;

            final int iconId = getAudioSourceIconId(source, active);

            if (mBtnSource != null && iconId != ICON_ID_UNKNOWN)
            {
                mBtnSource.setImageResource(iconId);
            }
            else if (mBtnSource != null)
            {
                // Unknown icon with a button present: fall back to the plain speaker icon and the
                // unselected colour.
                mBtnSource.setImageResource(R.drawable.ac_speaker);
                mBtnSource.setBackgroundColor(getResources()
                        .getColor(R.color.radio_button_unselected_color));
            }

            // The check marks in the source list are only maintained while an external audio route
            // is active, since the list is only reachable then.
            if (((CallManager) gartaBexAPI.getCallingService()).isAudioRouteActive())
            {
                setAudioSourceOnAudioSourceContainer(source);
            }
        }

        // Status 1001 is the only integer acted on; it opens the no-call-support dialog.
        @Override
        public void onIntegerReceived(Integer statusCode)
        {
            LogHelper.logDebug();
            if (statusCode.intValue() == 1001)
            {
                showFragmentDialog(ID_DIALOG_NO_CALL_SUPPORT);
            }
        }

        // Retries the avatar load with the stored call, and replaces the caller name only while it
        // still shows the unknown-contact placeholder, using the call passed in.
        @Override
        public void onCallAnswered(GartaBexCall call)
        {

            triggerCallerAvatarLoadIfNeeded(gartaBexCall,callAddress);

            if (callerName != null && callerName.getText() != null && callerName.getText().toString()
                    .equalsIgnoreCase(getResources().getString(R.string.unknown_contact)))
            {
                callerName.setText(getCallerName(call));
            }


        }

        @Override
        public void onStatusChanged(int statusCode)
        {
            // A pending finish countdown is cancelled before the status is handled.
            LogHelper.logDebug();
            if (activityFinishTimer != null)
            {
                activityFinishTimer.cancel();
            }

            // Every status except 402 is reported as a callError event with the code as a string.
            if (!(statusCode == 402))
            {
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("errorCode", String.valueOf(statusCode));
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .trackEvent("callError", eventMap);
            }

            switch (statusCode)
            {
                // These codes are only reported; no dialog is shown. 404 is among them, so
                // ID_DIALOG_ERROR_404 is never opened from here.
                case 480:
                case 608:
                case 404:
                case 486:
                case 487:
                    break;

                case 500:

                    InCallActivity.this.showFragmentDialog(ID_DIALOG_ERROR_500);

                    break;

                // Status 1007 asks for location permissions with request code 933, which neither
                // permission callback of this class handles, so the result goes to the superclass.
                case 1007:
                {
                    Context context = InCallActivity.this;
                    EasyPermissions.requestPermissions(
                            new PermissionRequest.Builder(InCallActivity.this, 933, PermissionsUtil.LOCATION_PERMISSIONS)
                                    .setRationale(getString(R.string.complete_action_location_needed))
                                    .setPositiveButtonText(R.string.enable_location)
                                    .setNegativeButtonText(R.string.btn_not_now)
                                    .build());

                    break;
                }

                case 402:

                    InCallActivity.this.showFragmentDialog(ID_DIALOG_ERROR_402);

                    break;
                case 403:

                    InCallActivity.this.showFragmentDialog(ID_DIALOG_ERROR_403);

                    break;

                case 488:

                    InCallActivity.this.showFragmentDialog(ID_DIALOG_ERROR_488);

                    break;

                // Any other code gets a generic dialog with the code formatted into its
                // description; it is built with id ID_DIALOG_ERROR_500 but shown as
                // ID_DIALOG_ERROR_X00, so it takes the X00 tag.
                default:
                {
                    GartaBexCustomDialogFragment x00Dialog = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_500,
                            String.format(getString(R.string.calling_error_X00_description), Integer.valueOf(statusCode)),
                            getString(R.string.calling_error_403_title), getString(R.string.calling_error_dismiss_button),
                            getString(R.string.calling_error_support_button), false);
                    InCallActivity.this.showFragmentDialog(x00Dialog, ID_DIALOG_ERROR_X00);
                    break;
                }
            }
        }

        // Treats the call as over: stops the timer, reports a completed call if it was answered,
        // shows the end text, and closes the screen with a beep unless a dialog is up.
        @Override
        public void onCallHeld(GartaBexCall call)
        {

            GartaBexCall heldCall = gartaBexCall;
            // Events for a different call (address mismatch, compared ignoring case) are ignored,
            // so a second line does not tear down this screen. With no stored call or no stored
            // address the event is accepted.
            if (gartaBexCall != null && gartaBexCall.getOtherPartyAddress() != null && !gartaBexCall.getOtherPartyAddress().equalsIgnoreCase(call.getOtherPartyAddress()))
            {
                return;
            }

            if (callDuration != null)
            {
                callDuration.stop();
            }

            Objects.toString(call.getCallState());
            LogHelper.logDebug();


            // The reported call replaces the stored one, so onDestroy and the analytics below see
            // its final state.
            gartaBexCall = call;


            // Only a call the user answered and did not decline counts as completed; outgoing
            // calls qualify because onResume marks them answered.
            if (isCallAnswered && !isCallRejected)
            {

                HashMap<String, String> map = makeInCallHashmapForAnalytics();


                map.put("rate", ratePlanCost == null ? "0" : ratePlanCost);
                map.put("currency", gartaBexAPI.getUserService().getLoggedInUser().getCurrencyType());

                // Duration in whole seconds since the chronometer base, e.g. 95400 ms elapsed
                // gives 95; without a timer view it is 0.
                long duration = callDuration != null ? (SystemClock.elapsedRealtime() - callDuration.getBase()) / 1000
                        : 0;
                map.put("duration", String.valueOf(duration));

                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .trackEvent("voiceCallCompleted", map);
            }

            if (callDuration != null)
            {
                final String callEnded = getString(R.string.call_end_button);
                callDuration.setText(callEnded);
            }
            
            // With a dialog open the screen stays so the user can act on it; otherwise a short
            // beep plays and the activity closes. A RuntimeException from ToneGenerator is
            // swallowed so the finish still happens.
            if (errorDialog == null && creditDialog == null)
            {
                try
                {
                    ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 250);
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                    mHandler.postDelayed(toneGenerator::release, INTERVAL);
                } catch (RuntimeException runtimeException)
                {
                    String tag = AppInfo.TAG;
                }

                finish();
            }

            // Runs whether or not the screen finished, so the proximity lock is not kept once the
            // call is over.
            releaseProximityWakeLock();

        }

        // Switches the screen to the in-call layout: shows the timer and end button, hides the
        // ringing controls, cancels the ringing timeout, restarts the chronometer from now and
        // takes the proximity wake lock.
        @Override
        public void onCallRejected(GartaBexCall call)
        {

            if (call == null)
            {
                return;
            }

            call.toString();
            LogHelper.logDebug();

            if (callDuration != null)
            {
                callDuration.setVisibility(View.VISIBLE);
            }

            if (mIncomingCallLayout != null)
            {
                mIncomingCallLayout.setVisibility(View.GONE);
            }

            if (callTimeoutTask != null)
            {
                // Both the timeout message and any other posted callbacks are dropped, so the
                // ringing timeout cannot close a call that is now live.
                callTimeoutTask.removeMessages(ID_DIALOG_PROGRESS);
                callTimeoutTask.removeCallbacksAndMessages(null);
            }

            if (mBtnEndCall != null)
            {
                mBtnEndCall.setVisibility(View.VISIBLE);
            }

            if (incomingCall != null)
            {
                incomingCall.setVisibility(View.GONE);
            }

            if (isNPCall)
            {
                hdIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                hdIcon.setVisibility(View.GONE);
            }

            if (callDuration != null)
            {
                // The chronometer restarts from the current time and the tick listener resumes
                // counting minutes down.
                callDuration.setBase(SystemClock.elapsedRealtime());
                callDuration.setOnChronometerTickListener(onChronometerTickListener);
                callDuration.start();
            }

            if (callTimeoutTask != null)
            {
                callTimeoutTask.removeMessages(ID_DIALOG_PROGRESS);
                callTimeoutTask.removeCallbacksAndMessages(null);
            }
            acquireProximityWakeLock();

            if (mBtnEmojitones != null)
            {
                // For incoming calls the elretec button, hidden while ringing, is shown and wired
                // here.
                if (call.isIncomingCall() && mBtnEmojitones.getVisibility() == View.GONE)
                {
                    mBtnEmojitones.setVisibility(View.VISIBLE);
                    mBtnEmojitones.setOnClickListener(InCallActivity.this);
                }
            }

        }

        @Override
        public void onCallDropped(GartaBexCall state)
        {

        }

    };

    /**
     * Listeners which allow a choice for audio sources to be made.
     */
    private final OnClickListener sourceSelectionListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            // Applies a choice from the source list and closes it. Choosing Bluetooth or speaker
            // while it is already active re-applies the current source from getAudioSource instead
            // of switching; the default row always selects the earpiece.
            CallingService callingService = gartaBexAPI.getCallingService();

            switch (v.getId())
            {
                case R.id.textview_source_default:
                {
                    final AudioSource newAudioSource = AudioSource.EARPIECE;
                    ((CallManager) callingService)
                            .setAudioSource(newAudioSource);
                    hideAudioSourceContainer();
                    break;
                }
                case R.id.textview_source_bluetooth:
                {
                    final AudioSource newAudioSource = AudioSource.BLUETOOTH;
                    CallManager callManager=((CallManager) callingService);
                    if (callManager.isAudioSourceActive(newAudioSource))
                    {
                        callManager.setAudioSource(callManager.getAudioSource());
                    }
                    else
                    {
                        callManager.setAudioSource(newAudioSource);
                    }
                    hideAudioSourceContainer();
                    break;
                }
                case R.id.textview_source_speaker:
                {
                    final AudioSource newAudioSource = AudioSource.SPEAKER;

                    CallManager callManager=((CallManager) callingService);
                    if (callManager.isAudioSourceActive(newAudioSource))
                    {
                        callManager.setAudioSource(callManager.getAudioSource());
                    }
                    else
                    {
                        callManager.setAudioSource(newAudioSource);
                    }
                    hideAudioSourceContainer();
                    break;
                }
                default:
                    LogHelper.logDebug();

            }
        }
    };


    /**
     * Behaviour depends on an external route: without one the button toggles straight between
     * speaker and earpiece; with one it opens or closes the three-row selection list.
     */
    private final OnClickListener sourceSwitchListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!((CallManager) gartaBexAPI.getCallingService())
                    .isAudioRouteActive())
            {
                if (((CallManager) gartaBexAPI.getCallingService()).isAudioSourceActive(AudioSource.SPEAKER))
                {
                    ((CallManager) gartaBexAPI.getCallingService()).setAudioSource(AudioSource.EARPIECE);
                }
                else
                {
                    ((CallManager) gartaBexAPI.getCallingService()).setAudioSource(AudioSource.SPEAKER);
                }

                return;
            }

            if (audioSourceContainer.getVisibility() == View.VISIBLE)
            {
                hideAudioSourceContainer();
            }
            else
            {
                showAudioSourceContainer();
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // From API 27 the activity-level lock-screen calls are used; older releases get the
        // equivalent window flags in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            setShowWhenLocked(true);
            setTurnScreenOn(true);

            // Asks the system to remove the keyguard; with a null callback the outcome is not
            // observed.
            final KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        }
        else
        {

            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

            // These two flags are cleared here; finish() adds FLAG_FORCE_NOT_FULLSCREEN back and
            // clears the other again.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
    	
        setContentView(R.layout.activity_in_call_activity);
        mDigits = (EditText) findViewById(R.id.incall_digits);

  
        if (getIntent() != null)
        {
            Intent intent = getIntent();
            // getSerializableExtra works as a presence test because a String extra is
            // Serializable; without the extra, callAddress stays null and is passed to getCall as
            // is.
            if (intent.getSerializableExtra(EXTRA_CALL_ADDRESS) != null)
            {
                callAddress = getIntent().getStringExtra(EXTRA_CALL_ADDRESS);
                callKind = getIntent().getStringExtra(EXTRA_CALL_KIND);
            }
        }

     

        ((CallManager) gartaBexAPI.getCallingService()).addListener(baseCallingServiceHandler);
        gartaBexCall = ((CallManager) gartaBexAPI.getCallingService())
                .getCall(callAddress);


        LogHelper.logDebug();

        // No call for this address: cancel the full-screen notification and close before views,
        // sensors and the other listeners are set up; onDestroy still removes the call listener
        // registered above.
        if (gartaBexCall == null)
        {
            ((NotificationHelper) gartaBexAPI.getNotificationService()).cancelFullScreenCallNotification();
            finish();
            return;
        }

        // The dial feedback must exist before onPause, which locks on its toneGeneratorLock.
        mDialFeedback = new DialFeedback(this);

        // Every keypad key goes through onClick, which echoes the digit, sends DTMF and plays a
        // local tone.
        findViewById(R.id.one).setOnClickListener(this);
        findViewById(R.id.two).setOnClickListener(this);
        findViewById(R.id.three).setOnClickListener(this);
        findViewById(R.id.four).setOnClickListener(this);
        findViewById(R.id.five).setOnClickListener(this);
        findViewById(R.id.six).setOnClickListener(this);
        findViewById(R.id.seven).setOnClickListener(this);
        findViewById(R.id.eight).setOnClickListener(this);
        findViewById(R.id.nine).setOnClickListener(this);
        findViewById(R.id.star).setOnClickListener(this);
        findViewById(R.id.zero).setOnClickListener(this);
        findViewById(R.id.pound).setOnClickListener(this);

        mDigits.requestFocus();

        sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        mProximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // The action bar is hidden only when one exists.
        Object actionBar = Maybe.ofNullable(getSupportActionBar()).value;
        if (actionBar != null)
        {
            hideBar((ActionBar) actionBar);
        }

        final Window window = getWindow();

        // Drawing system bar backgrounds and clearing translucency are both needed for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.message_other_dark_color));

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);



        ((EarningServiceImpl) gartaBexAPI.getEarningService()).addListener(earningServiceListener);

        ElretecFetcher elretecService = (ElretecFetcher) gartaBexAPI.getEmojitonesService();
        // The listener list is shared with the fetcher, so it is changed under its own lock, and
        // the contains check keeps this instance's listener from being added twice.
        synchronized (elretecService.listeners)
        {
            if (!elretecService.listeners.contains(emojitoneListener))
            {
                elretecService.listeners.add(emojitoneListener);
            }
        }

        emojitonesLinearLayout = (LinearLayout)findViewById(R.id.emojitones_linearLayout);
        emojitonesRecyclerView = (RecyclerView)findViewById(R.id.emojtones_recyclerView);
        // Emojitones are laid out six per row.
        emojitonesRecyclerView.setLayoutManager(new GridLayoutManager(this,6));


        // Only the dialpad, mute and elretec flags are restored here. muteEnabled is then
        // replaced in onResume by the actual microphone state.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(BUNDLE_DIALPAD_STATE))
            {
                dialpadShown = savedInstanceState.getBoolean(BUNDLE_DIALPAD_STATE);
            }
            else
            {
                dialpadShown = false;
            }

            if (savedInstanceState.containsKey(BUNDLE_MUTE_STATE))
            {
                muteEnabled = savedInstanceState.getBoolean(BUNDLE_MUTE_STATE);
            }
            else
            {
                muteEnabled = false;
            }
            if (savedInstanceState.containsKey(BUNDLE_EMOJITONES_STATE))
            {
                elretecShown = savedInstanceState.getBoolean(BUNDLE_EMOJITONES_STATE);
            }
            else
            {
                elretecShown = false;
            }
        }


        // With an external audio route active at creation, Bluetooth is selected and checked in
        // the source list.
        if (((CallManager) gartaBexAPI.getCallingService()).isAudioRouteActive())
        {
            AudioSource audioSource=AudioSource.BLUETOOTH;
            ((CallManager) gartaBexAPI.getCallingService()).setAudioSource(audioSource);
            setAudioSourceOnAudioSourceContainer(audioSource);
        }


        // initEarning comes from the base activity; it runs again when a rewarded video fails with
        // FAILED.
        initEarning();
        recreating=false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
       
        LogHelper.logDebug();


        ((CallManager) gartaBexAPI.getCallingService()).removeListener(baseCallingServiceHandler);
        ((EarningServiceImpl) gartaBexAPI.getEarningService()).removeListener(earningServiceListener);

        // The ringing timeout is dropped so it cannot act on a destroyed activity.
        if (callTimeoutTask != null)
        {
            callTimeoutTask.removeMessages(ID_DIALOG_PROGRESS);
            callTimeoutTask.removeCallbacksAndMessages(null);
        }

        // A call that was neither answered nor declined is reported as inboundCallUnanswered;
        // outgoing calls are excluded because onResume marks them answered.
        if (!isCallAnswered && !isCallRejected && gartaBexCall != null)
        {

            HashMap<String, String> map = makeInCallHashmapForAnalytics();
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                    .trackEvent("inboundCallUnanswered", map);
        }


        // Drops a rate-lookup listener whose user refresh has not completed; a completed one has
        // already removed itself.
        if (userListenerWithPhone != null)
        {
            gartaBexAPI.getUserService().removeUserListener(userListenerWithPhone);
        }
        releaseProximityWakeLock();

        // The elretec service keeps a shared list of handlers, so this one must be removed to
        // stop callbacks into a destroyed activity.
        ElretecFetcher elretecService = (ElretecFetcher) gartaBexAPI.getEmojitonesService();
        synchronized (elretecService.listeners)
        {
            elretecService.listeners.remove(emojitoneListener);
        }

    }



    @Override
    protected void onNewIntent(Intent intent)
    {
        // Handles a relaunch while the screen already exists: state is replaced here, and the
        // views are rebuilt by the onResume that follows a new intent.
        super.onNewIntent(intent);
        AppInfo.describeIntent(intent);
        LogHelper.logDebug();


        if (intent != null)
        {
            if (intent.getSerializableExtra(EXTRA_CALL_ADDRESS) != null)
            {
                callAddress = intent.getStringExtra(EXTRA_CALL_ADDRESS);
                callKind = intent.getStringExtra(EXTRA_CALL_KIND);

                LogHelper.logDebug();


                ((CallManager) gartaBexAPI.getCallingService()).addListener(baseCallingServiceHandler);
                gartaBexCall = ((CallManager) gartaBexAPI.getCallingService())
                        .getCall(callAddress);

                // A known call resets the avatar and the speaker flag; an unknown address closes
                // the screen.
                if (gartaBexCall != null)
                {
                    gartaBexCall.getOtherPartyAddress();
                    LogHelper.logDebug();


                    // A new call that is still ringing starts with the elretec panel closed.
                    if (gartaBexCall.getCallState() == GartaBexCall.CallState.INCOMING && gartaBexCall.isIncomingCall())
                    {
                        if (elretecShown)
                        {
                            hideEmojitones();
                        }
                    }

                    Drawable defaultCallerThumbnailDrawable = getResources().getDrawable(
                            R.drawable.ic_default_profile, null);
                    if (callerAvatar != null)
                    {
                        callerAvatar.setImageDrawable(defaultCallerThumbnailDrawable);
                    }
                    // Reset so onResume draws the source button unselected until the service
                    // reports a route.
                    speakerEnabled = false;
                }
                else
                {


                    finish();
                }
            }

        }

    }

    /**
     * Releases what should not outlive the visible screen: the proximity wake lock, the keypad
     * tone generator, the elretec media player and the music volume boost.
     */
    public void onPause()
    {
        super.onPause();

        releaseProximityWakeLock();

        // Sets the zoom animation for leaving this screen.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        // Release the dial feedback tone generator
        synchronized (mDialFeedback.toneGeneratorLock)
        {
            // The generator is released and the field nulled under DialFeedback's
            // toneGeneratorLock, so a released generator is not reused; onResume calls
            // mDialFeedback.reset() when the screen returns.
            ToneGenerator toneGenerator = mDialFeedback.toneGenerator;
            if (toneGenerator != null)
            {
                toneGenerator.release();
                mDialFeedback.toneGenerator = null;
            }
        }

        // Releasing the player also clears isPlaying, so a new elretec can start after
        // returning.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
            isPlaying.set(false);
        }


        if (audioManager != null)
        {
        	LogHelper.logDebug();
        	// -1 means checkEmojitonesAudioVolume did not raise the volume; otherwise the saved
        	// level is restored once and the marker reset.
        	if ( previousMusicStreamVolume > -1 ) {
        		LogHelper.logDebug();

                audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, previousMusicStreamVolume, 0 );
        		previousMusicStreamVolume = -1;
        	}
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume()
    {
        // Rebuilds the screen from the current call on every resume: views are looked up, caller
        // details set, and one of three layouts chosen from direction and call state.
        super.onResume();


       // A missing call closes the screen and cancels the full-screen notification.
       if (gartaBexCall == null)
        {
            finish();
            ((NotificationHelper) gartaBexAPI.getNotificationService()).cancelFullScreenCallNotification();
            return;
        }
        LogHelper.logDebug();

        // Reset before getCallerType, which clears it for phone and emergency numbers; the HD icon
        // and changeInCallUi read it afterwards, so this order matters.
        isNPCall=true;

        // Set up call information.
        callDetailHolder = findViewById(R.id.call_detail_holder);

        mBtnMute = (ImageButton) findViewById(R.id.button_mute);
        mBtnMute.setOnClickListener(this);
        mBtnEndCall = (ImageButton) findViewById(R.id.button_end_call);
        mBtnEndCall.setOnClickListener(this);
       
        mBtnIncallKeypad = (ImageButton) findViewById(R.id.button_dialpad);
        mBtnIncallKeypad.setOnClickListener(this);
        incallKeypad = findViewById(R.id.incall_keypad);

        mBtnMinutesLeft = findViewById(R.id.button_minutes);
        mBtnMinutesLeft.setOnClickListener(this);
        minutesLeft = (TextView) findViewById(R.id.text_minute_left);
        mBtnFree = findViewById(R.id.button_free);
        mBtnFree.setOnClickListener(this);
        mBtnMinutesLeft.setBackgroundColor(getResources().getColor(R.color.radio_button_unselected_color));
        mBtnFree.setBackgroundColor(getResources().getColor(R.color.radio_button_unselected_color));
        mIncomingCallLayout = findViewById(R.id.btn_incoming_call_layout);
        mBtnAcceptCall = (ImageButton) findViewById(R.id.button_incoming_accept_call);

        // Accept goes through answerCall via its own lambda, which checks calling permissions
        // first.
        mBtnAcceptCall.setOnClickListener(view -> answerCall(view));
   
        mBtnDeclineCall = (ImageButton) findViewById(R.id.button_incoming_decline_call);
        mBtnDeclineCall.setOnClickListener(this);

        
        mBtnEmojitones = (ImageButton) findViewById(R.id.button_emojitones);
       
        // The elretec button stays hidden while an incoming call rings; onCallRejected shows it
        // later.
        if (gartaBexCall != null && gartaBexCall.isIncomingCall() && gartaBexCall.getCallState() == GartaBexCall.CallState.INCOMING)
        {
            mBtnEmojitones.setVisibility(View.GONE);
        }
        else
        {
            mBtnEmojitones.setVisibility(View.VISIBLE);
            mBtnEmojitones.setOnClickListener(this);
        }
     
        callerAvatar = (GifImageView) findViewById(R.id.caller_avatar);
      
        if (callerAvatar != null)
        {
            Drawable defaultCallerThumbnailDrawable = getResources().getDrawable(
                    R.drawable.ic_default_profile);
            callerAvatar.setImageDrawable(defaultCallerThumbnailDrawable);
        }

        callerName = (TextView) findViewById(R.id.text_caller_name);
        // The name is set before the avatar load; onCallAnswered may replace the unknown
        // placeholder later.
        callerName.setText(getCallerName(gartaBexCall));
        triggerCallerAvatarLoadIfNeeded(gartaBexCall,callAddress);

        callType = (TextView) findViewById(R.id.text_call_type);
        // getCallerType also sets isNPCall as a side effect.
        callType.setText(getCallerType(gartaBexCall));

        callDuration = (Chronometer) findViewById(R.id.text_call_timer);
        // A new proximity wake lock is created on each resume; onPause has released the previous
        // one.
        setProximitySensor();

        hdIcon = (ImageView) findViewById(R.id.hd_call_icon);
        if (isNPCall)
        {
            hdIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            hdIcon.setVisibility(View.GONE);
        }
        incomingCall = (TextView) findViewById(R.id.text_incoming_call);
        Objects.toString(gartaBexCall.getCallState());
        gartaBexCall.isIncomingCall();
        LogHelper.logDebug();

        // Set up buttons for incoming/outgoing distinction
        if (gartaBexCall.isIncomingCall() && gartaBexCall.getCallState() != GartaBexCall.CallState.CONNECTED)
        {
            // Ringing incoming call: show accept and decline, hide the timer and end button, and
            // start the 25-second timeout. The accept icon becomes a swap icon when more than one
            // call is active, e.g. a second call arriving during a first.
            incomingCall.setText(getResources().getString(R.string.incoming_call_text));
            incomingCall.setVisibility(View.VISIBLE);
            callDuration.setVisibility(View.GONE);
            mIncomingCallLayout.setVisibility(View.VISIBLE);
            if (((CallManager) gartaBexAPI.getCallingService()).getActiveCallCount() <= 1)
            {
                mBtnAcceptCall.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_incomingcall_accept));
            }
            else
            {
                mBtnAcceptCall.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_incomingcall_swap));
            }
            mBtnEndCall.setVisibility(View.GONE);
            startIncomingCallTimer();
        }
        else if (gartaBexCall.getCallState() == GartaBexCall.CallState.CONNECTED)
        {
            incomingCall.setVisibility(View.GONE);
            // Already connected: the timer resumes from the stored connect time, which -1 marks as
            // absent and then leaves the timer untouched; the wake lock is taken and the end
            // button shown.
            long callStartTime = gartaBexAPI.getSettingsStore().getUserCallConnectedTime();
            LogHelper.logDebug();
            if (callStartTime != -1)
            {
                callDuration.setVisibility(View.VISIBLE);
                callDuration.setBase(callStartTime);
                callDuration.setOnChronometerTickListener(onChronometerTickListener);
                callDuration.start();
            }
            acquireProximityWakeLock();
            mIncomingCallLayout.setVisibility(View.GONE);
            mBtnEndCall.setVisibility(View.VISIBLE);
        }
        else
        {
            // Any other state is an outgoing call being dialed; it is marked answered so later
            // analytics treat it as completed rather than unanswered.
            incomingCall.setText(getResources().getString(R.string.notification_dialing));
            mIncomingCallLayout.setVisibility(View.GONE);
            mBtnEndCall.setVisibility(View.VISIBLE);
            isCallAnswered = true;
            isCallRejected =false;
        }

        //Audio Source
        audioSourceContainer = findViewById(R.id.container_source_selection);
        mBtnSource = (ImageButton) findViewById(R.id.button_source);
        mBtnSource.setOnClickListener(sourceSwitchListener);
        // All three rows of the source list share sourceSelectionListener, which switches on the
        // view id.
        findViewById(R.id.textview_source_bluetooth).setOnClickListener(sourceSelectionListener);
        findViewById(R.id.textview_source_speaker).setOnClickListener(sourceSelectionListener);
        findViewById(R.id.textview_source_default).setOnClickListener(sourceSelectionListener);

        overridePendingTransition(R.anim.zoom_out, R.anim.zoom_in);

        // Runs after getCallerType has set isNPCall.
        changeInCallUi();

        mDialFeedback.reset();

        // With an external route the button shows the generic sources icon; otherwise it reflects
        // speakerEnabled, last set by getAudioSourceIconId or cleared in onNewIntent.
        if (((CallManager) gartaBexAPI.getCallingService()).isAudioRouteActive())
        {
            mBtnSource.setImageResource(R.drawable.ac_sources);
        }
        else
        {
            LogHelper.logDebug();
            if (speakerEnabled)
            {
                mBtnSource.setImageResource(R.drawable.ac_speaker_active);
                mBtnSource.setBackgroundColor(getResources().getColor(R.color.call_source_background));
            }
            else
            {
                mBtnSource.setImageResource(R.drawable.ac_speaker);
                mBtnSource.setBackgroundColor(getResources().getColor(R.color.radio_button_unselected_color));
            }

        }

        // Mute state is read from the call stack rather than the saved bundle, so the button
        // matches the real microphone. While an incoming call still rings, the button is drawn
        // unmuted even if the microphone is muted.
        muteEnabled = ((LinphoneCallStack) ((CallManager) gartaBexAPI.getCallingService()).callStack).callTimerHolder.isMicrophoneMuted();

        LogHelper.logDebug();
        if (muteEnabled) {
            if (gartaBexCall.isIncomingCall() && gartaBexCall.getCallState() == GartaBexCall.CallState.INCOMING) {
                mBtnMute.setBackgroundColor(getResources().getColor(R.color.radio_button_unselected_color));
                mBtnMute.setImageResource(R.drawable.ac_mute);
            } else {
                mBtnMute.setBackgroundColor(getResources().getColor(R.color.call_source_background));
                mBtnMute.setImageResource(R.drawable.ac_mute_active);
            }
        } else {
            mBtnMute.setBackgroundColor(getResources().getColor(R.color.radio_button_unselected_color));
            mBtnMute.setImageResource(R.drawable.ac_mute);
        }
    }

    /**
     * Switches the in-call UI between app-to-app and PSTN calls.
     */
    private void changeInCallUi()
    {
        // Non-app call: show minutes left, take the number from the address, and queue a user
        // refresh whose completion starts getCallRate through UserFetchListener. Any earlier
        // listener is removed first, so only one lookup is pending.
        if (!isNPCall)
        {
            mBtnMinutesLeft.setVisibility(View.VISIBLE);
            mBtnFree.setVisibility(View.GONE);
            String otherPartyAddress = gartaBexCall.getOtherPartyAddress();
            // Example: "+15550100@host" becomes "+15550100"; an address not starting with + or
            // without @ is used unchanged.
            String phoneNumber = otherPartyAddress.startsWith("+") && otherPartyAddress.contains("@")
                    ? new StringTokenizer(otherPartyAddress, "@").nextToken() : otherPartyAddress;
            // The call rate is fetched once the user has been refreshed
            if (userListenerWithPhone != null)
            {
                gartaBexAPI.getUserService().removeUserListener(userListenerWithPhone);
            }
            userListenerWithPhone = new UserFetchListener(PhoneNumberHelper.normalize(phoneNumber));
            gartaBexAPI.getUserService().addUserListener(userListenerWithPhone);
            gartaBexAPI.getUserService().refreshUser();
        }
        else
        {
            // App call: show the free badge and switch header and status bar to the app colours.
            mBtnMinutesLeft.setVisibility(View.GONE);
            mBtnFree.setVisibility(View.VISIBLE);
            callDetailHolder.setBackgroundColor(getResources().getColor(R.color.next_plus_color));
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.radio_button_selected_color));
        }
    }

    /**
     * Raises the music stream to half volume when it is at or below half, remembering the previous volume.
     */
    public final void checkEmojitonesAudioVolume()
    {
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer arithmetic: with maximum 15 and volume 6, volumePercent is 40, so 6 is saved and
        // the volume set to 15*50/100 = 7. At volume 8 (53 percent) nothing changes and the saved
        // value stays as it was.
        int volumePercent = streamVolume * 100 / streamMaxVolume;
        LogHelper.logDebug();
        LogHelper.logDebug();
        LogHelper.logDebug();
        if (volumePercent <= 50)
        {
            LogHelper.logDebug();
            previousMusicStreamVolume = streamVolume;
            int halfVolume = streamMaxVolume * 50 / 100;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, halfVolume, 0);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        // The flag is set before saving; the four UI flags are then written under fixed keys.
        recreating=true;
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_DIALPAD_STATE, dialpadShown);
        outState.putBoolean(BUNDLE_MUTE_STATE, muteEnabled);
        outState.putBoolean(BUNDLE_EMOJITONES_STATE, elretecShown);
        outState.putBoolean(BUNDLE_SPEAKER_STATE, speakerEnabled);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys are always consumed: while an incoming call is not connected they silence
        // the ringing; otherwise they step the voice-call stream and show the system volume panel.
        // Other keys go to the superclass.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (gartaBexCall.isIncomingCall() && gartaBexCall.getCallState() != GartaBexCall.CallState.CONNECTED)
                {
                    LogHelper.logDebug();
                    ((CallManager) gartaBexAPI.getCallingService()).stopRinging();
                }
                else
                {
                    LogHelper.logDebug();
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (gartaBexCall.isIncomingCall() && gartaBexCall.getCallState() != GartaBexCall.CallState.CONNECTED)
                {
                    LogHelper.logDebug();
                    ((CallManager) gartaBexAPI.getCallingService()).stopRinging();
                }
                else
                {
                    LogHelper.logDebug();
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.button_incoming_accept_call:
                // Answering is handled by the accept button's own click listener
                break;

            // Decline hands the call to switchToCall, marks it rejected and reports
            // inboundCallRejected with isfirst "true" when at most one call is active; the screen
            // closes even without a call.
            case R.id.button_incoming_decline_call:
            {
                if ( gartaBexCall != null )
                {

                    ((CallManager) gartaBexAPI.getCallingService())
                    					.switchToCall(gartaBexCall);
                    isCallAnswered = false;
                    isCallRejected =true;
                  
                    HashMap<String, String> map = makeInCallHashmapForAnalytics();
                    if (((CallManager) gartaBexAPI.getCallingService()).getActiveCallCount() <= 1)
                    {
                        map.put("isfirst", "true");
                    }
                    else
                    {
                        map.put("isfirst", "false");
                    }

                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                            .trackEvent("inboundCallRejected", map);
                }

                finish();
                break;
            }

            // Ending asks CallManager to end the call, then closes the screen whether or not there
            // was one.
            case R.id.button_end_call:
                if (gartaBexCall != null)
                {
                    ((CallManager) gartaBexAPI.getCallingService()).endCall(gartaBexCall);

                    // When the earn-credits dialog is current and no credit dialog exists,
                    // onCallHeld will neither beep nor finish, so the end text and beep are
                    // produced here.
                    if(errorDialog instanceof  EarnCreditsDialogFragment && creditDialog ==null)
                    {
                        final String callEnded = getString(R.string.call_end_button);
                        callDuration.setText(callEnded);
                        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 250);
                        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                        mHandler.postDelayed(toneGenerator::release, INTERVAL);
                    }
                }

                finish();

                break;

            // Mute flips muteEnabled and the button look at once, and passes the new state to
            // MuteTask on CallManager's event executor.
            case R.id.button_mute:

                if (gartaBexCall != null)
                {
                    if (!muteEnabled)
                    {
                        muteEnabled = true;
                        mBtnMute.setBackgroundColor(getResources().getColor(R.color.call_source_background));

                        CallManager callManager = (CallManager) gartaBexAPI.getCallingService();
                        callManager.eventExecutor.execute(new MuteTask(callManager, muteEnabled));
                        mBtnMute.setImageResource(R.drawable.ac_mute_active);
                    }
                    else
                    {
                        muteEnabled = false;
                        mBtnMute.setBackgroundColor(getResources().getColor(R.color.radio_button_unselected_color));

                        CallManager callManager = (CallManager) gartaBexAPI.getCallingService();
                        callManager.eventExecutor.execute(new MuteTask(callManager, muteEnabled));
                        mBtnMute.setImageResource(R.drawable.ac_mute);
                    }
                }
                break;

            case R.id.button_dialpad:

                if (gartaBexCall != null)
                {
                    // The dialpad and the elretec panel are never open together; opening one
                    // closes the other.
                    if (!dialpadShown)
                    {
                        if (elretecShown)
                        {
                            hideEmojitones();
                        }

                        showDialpad();
                    }
                    else
                    {
                        hideDialpad();
                    }
                }
                break;

            // The elretec toggle follows the dialpad rule: opening it closes the dialpad first.
            case R.id.button_emojitones:
        		
        		if ( !elretecShown) {
                    if (dialpadShown)
                    {
                        hideDialpad();
                    }
              
        			showEmojitones();
        		} else {
        			hideEmojitones();
        		}
                break;

        	// Highlights the minutes button and opens the store with NAVIGATE set to "0".
        	case R.id.button_minutes:
        	{
        		mBtnMinutesLeft.setBackgroundColor(getResources().getColor(R.color.call_source_background));
        		// launch the credit page for this user
        		Intent intent = new Intent( InCallActivity.this, StoreActivity.class );
                intent.putExtra( "com.android.gartabex.store.NAVIGATE", "0" );
                startActivity( intent );

                break;
        	}

            // Each key echoes into mDigits, sends its DTMF character and plays a local tone; tone
            // indexes are the digit itself, 10 for star and 11 for pound.
            case R.id.one:
                mDialFeedback.playTone(1);
                keyPressed(KeyEvent.KEYCODE_1);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('1');
                break;

            case R.id.two:
                keyPressed(KeyEvent.KEYCODE_2);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('2');
                mDialFeedback.playTone(2);
                break;

            case R.id.three:
                keyPressed(KeyEvent.KEYCODE_3);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('3');
                mDialFeedback.playTone(3);
                break;

            case R.id.four:
                keyPressed(KeyEvent.KEYCODE_4);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('4');
                mDialFeedback.playTone(4);
                break;

            case R.id.five:
                keyPressed(KeyEvent.KEYCODE_5);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('5');
                mDialFeedback.playTone(5);
                break;

            case R.id.six:
                keyPressed(KeyEvent.KEYCODE_6);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('6');
                mDialFeedback.playTone(6);
                break;

            case R.id.seven:
                keyPressed(KeyEvent.KEYCODE_7);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('7');
                mDialFeedback.playTone(7);
                break;

            case R.id.eight:
                keyPressed(KeyEvent.KEYCODE_8);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('8');
                mDialFeedback.playTone(8);
                break;

            case R.id.nine:
                keyPressed(KeyEvent.KEYCODE_9);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('9');
                mDialFeedback.playTone(9);
                break;

            case R.id.zero:
                keyPressed(KeyEvent.KEYCODE_0);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('0');
                mDialFeedback.playTone(0);
                break;

            case R.id.pound:
                keyPressed(KeyEvent.KEYCODE_POUND);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('#');
                mDialFeedback.playTone(11);
                break;

            case R.id.star:
                keyPressed(KeyEvent.KEYCODE_STAR);
                ((CallManager) gartaBexAPI.getCallingService()).sendDtmfTone('*');
                mDialFeedback.playTone(10);
                break;
        }
    }
    /*Dialog Error Start*/
    @Override
    public void setUpGartaBexDialog(GartaBexCustomDialogFragment dialog)
    {
        LogHelper.logDebug();
        // Lets a dialog register itself as the current one, so showFragmentDialog dismisses it
        // before the next and onCallHeld does not close the screen under it.
        this.errorDialog = dialog;
    }
    @Override
    public void showFragmentDialog(int id)
    {
        // Ids getDialogById does not know yield null, and then nothing is shown.
        showFragmentDialog(getDialogById(id), id);
    }

    /**
     * Only one dialog is kept: the current one is dismissed, with failures logged, before the new
     * one is shown and recorded. If show() throws IllegalStateException, as it does after the
     * state has been saved, the error is logged and errorDialog keeps the dismissed dialog.
     */
    private void showFragmentDialog(GartaBexCustomDialogFragment fragment, int id)
    {
        if (fragment != null)
        {
            try
            {
                if(errorDialog!=null)
                {
                    try
                    {
                        errorDialog.dismissAllowingStateLoss();
                    }
                    catch(Exception exception)
                    {
                        LogHelper.logError();
                    }

                }
                fragment.show(getSupportFragmentManager(), getFragmentDialogTag(id));
                this.errorDialog = fragment;
            }
            catch (IllegalStateException e)
            {
                LogHelper.logError();
            }
        }

    }
    @Override
    public GartaBexCustomDialogFragment getDialogById(int id)
    {

        // A new dialog is built on each call; nothing is cached, and unknown ids return null.
        String callAddress=null;

        switch (id)
        {

            case ID_DIALOG_ERROR_402:
            {
                // The low-balance dialog offers the call option only when the other party's
                // address has the "+number@domain" form; the number is then set on the dialog and
                // the first option flag is true.
                String otherPartyAddress=null;
                if(gartaBexCall!=null)
                {
                    otherPartyAddress=gartaBexCall.getOtherPartyAddress();
                }

                if (otherPartyAddress != null && otherPartyAddress.startsWith("+") && otherPartyAddress.contains("@"))
                {
                    callAddress = new StringTokenizer(otherPartyAddress, "@").nextToken();
                }
                EarnCreditsDialogFragment earnCreditsDialogFragment =EarnCreditsDialogFragment.newInstance();
                earnCreditsDialogFragment.setDialogTitle(getResources().getString(R.string.calling_error_402_title).toUpperCase());
                earnCreditsDialogFragment.setDialogBody(getResources().getString(R.string.calling_error_402_description));

                // A rewarded video is preloaded as soon as the low-balance dialog is built, with a
                // callback bound to this activity.
                Context applicationContext = getApplicationContext();
                getString(R.string.rewarded_video_placement_string);
                EarningCallbackListener earningCallbackListener = new EarningCallbackListener(applicationContext, this);
                getString(R.string.rewarded_video_placement_string);
                ((EarningServiceImpl) gartaBexAPI.getEarningService()).preload(earningCallbackListener);

                if (!TextUtils.isEmpty(callAddress))
                {
                    earnCreditsDialogFragment.setCallAddress(callAddress);
                    earnCreditsDialogFragment.setDialogOptions(true,true, true,false,false,false);
                }
                else
                {
                    earnCreditsDialogFragment.setDialogOptions(false,true, true,false,false,false);
                }
                earnCreditsDialogFragment.setScreenName("LowBalanceAlert");
                return earnCreditsDialogFragment;
            }
            case ID_DIALOG_ERROR_403:
               return  GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_403, getString(R.string.calling_error_403_description), getString(R.string.calling_error_403_title), getString(R.string.calling_error_dismiss_button), getString(R.string.calling_error_support_button), false);
            case ID_DIALOG_ERROR_404:
            {
                return  GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_404, getString(R.string.calling_error_404_description), getString(R.string.calling_error_404_title), getString(R.string.calling_error_dismiss_button), getString(R.string.calling_error_support_button), false);
            }
            case ID_DIALOG_ERROR_500:
                return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_500, getString(R.string.calling_error_500_description), getString(R.string.calling_error_500_title), getString(R.string.calling_error_dismiss_button), getString(R.string.calling_error_support_button), false);
            case ID_DIALOG_ERROR_488:
              return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_488, getString(R.string.calling_error_488_description), getString(R.string.calling_error_488_title), getString(R.string.calling_error_dismiss_button), getString(R.string.calling_error_support_button), false);
            // Number-required dialog, shown when an invite is sent by a persona without a tptn;
            // its positive button opens CustomizeNumberActivity.
            case 111001:
                return GartaBexCustomDialogFragment.newInstance(111001, getString(R.string.complete_action_number_needed), getString(R.string.phone_number_required), getString(R.string.btn_not_now), getString(R.string.get_a_number));
            case ID_DIALOG_EARNING_NO_INVENTORY:
                return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_NO_INVENTORY, getString(R.string.earning_no_inventory_message), getString(R.string.earning_error_dialog_title_text), getString(R.string.btn_ok), false);
            case ID_DIALOG_EARNING_ERROR:
                return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_ERROR, getString(R.string.earning_error_message), getString(R.string.earning_error_dialog_title_text), getString(R.string.btn_ok), false);

            // The invite header text comes from remote config.
            case ID_DIALOG_INVITE:

                final String headerText = gartaBexAPI.getRemoteConfigService().getInviteBannerTitle();
                return InviteInputMessageDialogFragment.newInstance(headerText);
            case ID_DIALOG_NO_CALL_SUPPORT:
                return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_NO_CALL_SUPPORT, getString(R.string.calling_not_supported), getString(R.string.calling_error_403_title), getString(R.string.btn_ok));
            case ID_DIALOG_PROGRESS:

                // Progress dialog with an empty message, shown while an earning request runs.
                return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, "", false, true);

            default:
                return null;

        }

    }

    private String getFragmentDialogTag(int id)
    {
        // Any id without a case, such as ID_DIALOG_NO_CALL_SUPPORT or ID_DIALOG_ERROR_X00, gets
        // TAG_DIALOG_ERROR_X00.
        switch (id)
        {
            case ID_DIALOG_ERROR_402:
                return TAG_DIALOG_ERROR_402;
            case ID_DIALOG_ERROR_403:
                return TAG_DIALOG_ERROR_403;
            case ID_DIALOG_ERROR_404:
                return TAG_DIALOG_ERROR_404;
            case ID_DIALOG_ERROR_488:
                return TAG_DIALOG_ERROR_488;
           
            case ID_DIALOG_EARNING_NO_INVENTORY:
                return TAG_DIALOG_EARNING_NO_INVENTORY;
            case ID_DIALOG_EARNING_ERROR:
                return TAG_DIALOG_EARNING_ERROR;
            case ID_DIALOG_ERROR_500:
                return TAG_DIALOG_ERROR_500;
            case ID_DIALOG_INVITE:
                return TAG_DIALOG_INVITE;
            case 111001:
                return "com.gartabex.android.TAG_DIALOG_NEEDS_TPTN";
            case ID_DIALOG_PROGRESS:
                return TAG_DIALOG_PROGRESS;

               
        }

        return TAG_DIALOG_ERROR_X00;

    }

    private void dismissDialog(String tag)
    {
        // Dismisses by tag with state loss allowed, so it also works after onSaveInstanceState; a
        // missing fragment is ignored, and a present one is cast to DialogFragment.
        if (getSupportFragmentManager() != null && tag != null)
        {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);

            if (frag != null)
            {
                DialogFragment dialog = ((DialogFragment) frag);
                dialog.dismissAllowingStateLoss();
            }
        }
    }
    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment fragment, int id)
    {
        // Invite, earning and no-support dialogs just close the screen; the number-required dialog
        // opens number customisation first; every other dialog, i.e. the calling-error ones,
        // closes the screen and opens an email chooser for support.
        if(id==ID_DIALOG_INVITE)
        {
            finish();
        }
        else if(id==ID_DIALOG_EARNING_ERROR || id ==ID_DIALOG_EARNING_NO_INVENTORY)
        {
            finish();
        }
        else  if(id==ID_DIALOG_NO_CALL_SUPPORT)
        {
            finish();
        }
        else if(id==111001)
        {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            CustomizeNumberActivity.startActivity(InCallActivity.this);
            finish();
        }
        else
        {
            finish();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "help@support.example", null));
            startActivity(Intent.createChooser(emailIntent, getString(R.string.calling_error_support_button)));

        }
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment gartaBexCustomDialogFragment, int id, String message)
    {
           
        // Positive click on the invite dialog with the typed message: if the other party's
        // username is a phone number, the invite is sent when the user has a tptn, otherwise the
        // number-required dialog is requested. The invite dialog is dismissed and the screen
        // closed in every case.
        gartaBexCall.getOtherPartyAddress();
        LogHelper.logDebug();
        if (PhoneNumberHelper.isPhoneNumber(PhoneNumberHelper.normalize(JidUtil.getUsername(gartaBexCall.getOtherPartyAddress())))) {
           
            if(gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().hasTptn())
            {
                String pn = PhoneNumberHelper.normalize(JidUtil.getUsername(gartaBexCall.getOtherPartyAddress()));
                User user = gartaBexAPI.getUserService().getLoggedInUser();
                ((InviteManagerImpl) gartaBexAPI.getInviteManager()).sendInvite(pn, message, user, "Dialpad", "Dialpad");
            }
            else
            {
                showFragmentDialog(111001);
            }

        }
        gartaBexCustomDialogFragment.dismiss();
        finish();
    }

    @Override
    public void onCancel(GartaBexCustomDialogFragment fragment, int id)
    {
        LogHelper.logDebug();
        finish();

    }

    @Override
    public void onDialogCancelled()
    {
        // Cancelling the low-balance dialog removes it by tag and ends the screen.
        dismissDialog(TAG_DIALOG_ERROR_402);
        finish();

    }

    public void onEarnCredits()
    {
       
    }

    @Override
    public void onBuyCredits()
    {

        // Buying closes the low-balance dialog and opens the store to purchase the SKU from
        // getSkuID straight away, then ends this screen.
        dismissDialog(TAG_DIALOG_ERROR_402);

        String skuID = getSkuID();
        Intent intent = new Intent(InCallActivity.this, StoreActivity.class);
        intent.putExtra("com.android.gartabex.store.PURCHASE_INMEDIATELY", skuID);
        startActivity(intent);
        finish();

    }

    @Override
    public void onInviteUser()
    {
        // The invite dialog replaces the low-balance dialog.
        dismissDialog(TAG_DIALOG_ERROR_402);
       showFragmentDialog(ID_DIALOG_INVITE);
    }

    @Override
    public void onWatchVideo()
    {

        // Shows progress, drops the proximity wake lock and asks the earning service whether a
        // rewarded video is available, with a callback bound to this activity.
        showFragmentDialog(ID_DIALOG_PROGRESS);

        releaseProximityWakeLock();

        EarningCallbackListener earningCallbackListener = new EarningCallbackListener(
                getApplicationContext(), this);
        getString(R.string.rewarded_video_placement_string);
        ((EarningServiceImpl) gartaBexAPI.getEarningService()).checkAvailability(earningCallbackListener);
    }


    @Override
    public void onCompleteOffers()
    {
        // Same flow for the offer wall, requested with the offer-wall placement string.
        showFragmentDialog(ID_DIALOG_PROGRESS);

        releaseProximityWakeLock();

        EarningCallbackListener earningCallbackListener = new EarningCallbackListener(
                getApplicationContext(), this);
        String placement = getString(R.string.tapjoy_offerwall_placement_string);
        ((TapjoyOfferWall) ((EarningServiceImpl) gartaBexAPI.getEarningService()).getInterstitialAdapter())
                .requestOfferWall(earningCallbackListener, placement);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment fragment, int id)
    {
        // Any negative button ends the screen.
        finish();
    }


    @Override
    public void finish()
    {
        // Undoes the lock-screen window flags from onCreate and releases the proximity lock, so
        // every exit through finish() leaves neither behind.
        releaseProximityWakeLock();

        final Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.clearFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        super.finish();
    }

    private void answerCall(View view)
    {
   
        // Calling permissions are checked first; if missing they are requested, and
        // onPermissionsGranted replays the accept click once they are granted.
        String[] perms = PermissionsUtil.CALLING_PERMISSIONS;

	    if (!EasyPermissions.hasPermissions(this, perms)) {

            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.calling_audio_permission_dialog_message),
                    REQUEST_CALLING_PERMISSION,
                    perms
            );
	      return;
	    }
     
        // The timer shows the connecting text until onCallRejected restarts it for the live call.
        if (callDuration != null)
        {
            callDuration.setVisibility(View.VISIBLE);
            callDuration.setText(getString(R.string.connecting));
        }

        if (gartaBexCall != null)
        {
            CallManager callManager = (CallManager) gartaBexAPI.getCallingService();
            // Answering runs as CallStateTask on CallManager's event executor.
            callManager.eventExecutor.execute(new CallStateTask(callManager, gartaBexCall));
        }
      
        isCallAnswered =true;



        // With another call active, the ringing controls are hidden and the timer stopped at once.
        if (((CallManager) gartaBexAPI.getCallingService()).getActiveCallCount() > 1)
        {
            mIncomingCallLayout.setVisibility(View.GONE);
            callDuration.stop();
        }

        HashMap<String, String> map = makeInCallHashmapForAnalytics();
        // reason is INITIAL when at most one call is active and HANGUP_ANSWER otherwise.
        if (((CallManager) gartaBexAPI.getCallingService()).getActiveCallCount() <= 1)
        {
            map.put("reason", "INITIAL");
        }
        else
        {
            map.put("reason", "HANGUP_ANSWER");
        }

        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                .trackEvent("answerCallTapped", map);
        
    }

    private HashMap<String, String> makeInCallHashmapForAnalytics()
    {
        // Collects the fields shared by the call events; the user's number is the first tptn of
        // the current persona, or empty.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("screenname", "InCallScreen");

        String userPhoneNumber = "";
        if (!gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getTptns().isEmpty())
        {
             userPhoneNumber = gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getTptns().get(0).getPhoneNumber();
        }


        String phoneNumber = "";
        String otherCountryCode = "";
        String userTpCountry = gartaBexAPI.getUserService().getLoggedInUser().getCountry();
        String userJid = gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getJidContactMethod().getAddress();
        // Non-app call: the other party's number from a "+number@domain" address, empty otherwise,
        // and its region from getCountryCode, which falls back to "US".
        if (!isNPCall)
        {
            if (gartaBexCall.getOtherPartyAddress().startsWith("+") && gartaBexCall.getOtherPartyAddress().contains("@"))
            {
                phoneNumber = new StringTokenizer(gartaBexCall.getOtherPartyAddress(), "@").nextToken();
            }
            map.put("otherphonenumber", phoneNumber);
            otherCountryCode = getCountryCode(phoneNumber);
            map.put("othertncountry", otherCountryCode);
        }
        else
        {
            // App call: the caller's JID address, else the username of an emergency-number JID,
            // else empty.
            if (gartaBexCall.getCaller() != null && gartaBexCall.getCaller().getJidContactMethod() != null)
            {
                phoneNumber = gartaBexCall.getCaller().getJidContactMethod().getAddress();
            }
            else if (gartaBexCall.getOtherPartyAddress() != null && JidUtil
                    .isJid(gartaBexCall.getOtherPartyAddress()) && EmergencyNumbers.INSTANCE
                    .isEmergencyNumber(JidUtil
                            .getUsername(gartaBexCall.getOtherPartyAddress())))
            {
                phoneNumber = JidUtil.getUsername(gartaBexCall.getOtherPartyAddress());
            }
            map.put("otherjid", phoneNumber);
        }
        map.put("tncountry", userTpCountry);
        map.put("phonenumber", userPhoneNumber);
        map.put("calltype", isNPCall ? "APP" : "PSTN");
        map.put("jid", userJid);
        // sipcallid is sent only for an answered, not rejected call with a non-empty active call
        // name.
        if(isCallAnswered &&  !isCallRejected &&!((CallManager) gartaBexAPI.getCallingService()).getActiveCallName().isEmpty())
        {
            map.put("sipcallid", ((CallManager) gartaBexAPI.getCallingService()).getActiveCallName());
        }
        // direction is inbound only for INCOMING_CALL_KIND; a missing kind counts as outbound.
        if(INCOMING_CALL_KIND.equals(callKind))
        {
            map.put("direction", "inbound");
        }
        else
        {
            map.put("direction", "outbound");

        }
        return map;
    }

    @Override
    public void onMakeCall()
    {
        dismissDialog(TAG_DIALOG_ERROR_402);
    }



  
    private void findCalledIdForPstn(final String number)
    {
    		new CalledIdLookupTask().execute( number );
    }
    
    /**
     * Puts the check drawable at the right of the one row matching the source and clears the other
     * two.
     */
    private void setAudioSourceOnAudioSourceContainer(AudioSource source)
    {
        TextView blueTooth = (TextView) findViewById(R.id.textview_source_bluetooth);
        TextView speaker = (TextView) findViewById(R.id.textview_source_speaker);
        TextView defaultAudio = (TextView) findViewById(R.id.textview_source_default);
        Drawable checkDrawable = getResources().getDrawable(R.drawable.ic_checked_invite);
        switch (source)
        {
            case BLUETOOTH:
                blueTooth.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
                speaker.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                defaultAudio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case EARPIECE:
                blueTooth.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                speaker.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                defaultAudio.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
                break;
            case SPEAKER:
                blueTooth.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                speaker.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
                defaultAudio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }
    }


    private void acquireProximityWakeLock()
    {
        // Acquires with a timeout of 2*60*60*1000 = 7,200,000 ms, two hours, so the lock ends even
        // without a release; nothing happens when setProximitySensor created no lock or it is
        // already held.
        if (proximityWakeLock != null)
        {
            if (!proximityWakeLock.isHeld())
            {
                proximityWakeLock.acquire(2 * 60 * 60 * 1000);
            }
        }
    }

    private void releaseProximityWakeLock()
    {
        // Releases only a held lock, so onPause, finish, onCallHeld, onDestroy and the earning
        // actions can all call it in any order; the lock is not reference counted, so one release
        // ends it.
        if (proximityWakeLock != null)
        {
            if (proximityWakeLock.isHeld())
            {
                proximityWakeLock.release();
            }
        }
    }

    /**
     * Gets the icon id to use for onscreen feedback relative to current audio source.
     *
     * @return The correct icon id to use.
     */

 
    private int getAudioSourceIconId(final AudioSource audioSource, final boolean active)
    {
        // The button may be needed before onResume has looked it up; without it no icon can be
        // applied.
        if( mBtnSource == null ) {
            mBtnSource = ((ImageButton) findViewById(R.id.button_source));
            if ( mBtnSource == null ) {
                return ICON_ID_UNKNOWN;
            }
        }

        int iconId = R.drawable.ac_sources;
        // Each branch below also updates speakerEnabled and, with no external route, the button
        // background.
        boolean hasExternalAudioRoute = ((CallManager) gartaBexAPI.getCallingService()).isAudioRouteActive();

        switch (audioSource)
        {
            case BLUETOOTH:
            {
                // Bluetooth: the plain speaker icon without an external route, the generic sources
                // icon with one.
                int bluetoothIconId = !hasExternalAudioRoute ? R.drawable.ac_speaker : iconId;
                this.speakerEnabled = false;
                return bluetoothIconId;
            }

            case SPEAKER:

                // Speaker without an external route: active gives the highlighted icon and sets
                // speakerEnabled, inactive the plain icon. With an external route the sources icon
                // is returned and speakerEnabled stays unchanged.
                if (!hasExternalAudioRoute)
                {
                    if (active)
                    {
                        this.speakerEnabled = true;
                        iconId = R.drawable.ac_speaker_active;
                        mBtnSource.setBackgroundColor(getResources().getColor(R.color.call_source_background));


                    }
                    else
                    {
                        this.speakerEnabled = false;
                        mBtnSource.setBackgroundColor(getResources()
                                .getColor(R.color.radio_button_unselected_color));
                        iconId = R.drawable.ac_speaker;
                    }
                }
                return iconId;

            case EARPIECE:
                // Earpiece shows the plain speaker icon when there is no external route and always
                // clears speakerEnabled.
                if (!hasExternalAudioRoute)
                {
                    mBtnSource.setBackgroundColor(getResources().getColor(R.color.radio_button_unselected_color));
                    iconId = R.drawable.ac_speaker;
                }
                this.speakerEnabled = false;
                return iconId;

            default:
                LogHelper.logDebug();
                return ICON_ID_UNKNOWN;
        }
    }

    /**
     * Shows the audio source switch feature.
     */
    private void showAudioSourceContainer()
    {
        // Acts only on a change of visibility, so repeated calls do not reapply the button look.
        if (audioSourceContainer != null && audioSourceContainer.getVisibility() != View.VISIBLE)
        {
            audioSourceContainer.setVisibility(View.VISIBLE);
            mBtnSource.setBackgroundColor(getResources().getColor(R.color.call_source_background));
            mBtnSource.setImageResource(R.drawable.ac_sources_active);
        }
    }

    /*
     * Remove the audio source feature view.
     */
    private void hideAudioSourceContainer()
    {
        if (audioSourceContainer != null && audioSourceContainer.getVisibility() == View.VISIBLE)
        {
            audioSourceContainer.setVisibility(View.GONE);
            mBtnSource.setBackgroundColor(getResources().getColor(R.color.radio_button_unselected_color));
            mBtnSource.setImageResource(R.drawable.ac_sources);
        }
    }

    /**
     * Hide the dialpad.
     */
    private void hideDialpad()
    {
        dialpadShown = false;
        mBtnIncallKeypad.setBackgroundColor(getResources().getColor(R.color.radio_button_unselected_color));
        incallKeypad.setVisibility(View.GONE);
        mBtnIncallKeypad.setImageResource(R.drawable.ac_keyboard);
    }

    /**
     * Show the dialpad.
     */
    private void showDialpad()
    {
        dialpadShown = true;
        mBtnIncallKeypad.setBackgroundColor(getResources().getColor(R.color.call_source_background));
        incallKeypad.setVisibility(View.VISIBLE);
        mBtnIncallKeypad.setImageResource(R.drawable.ac_keyboard_active);
    }


    private void showEmojitones()
    {
        // Opens the panel, stores the open state, and fills the list the first time: from the
        // fetcher's memory, else its stored JSON, starting a background fetch when the list is
        // empty or more than an hour old.
        emojitonesLinearLayout.setVisibility(View.VISIBLE);
        elretecShown = true;

        gartaBexAPI.getSettingsStore().setEmojiTonesVisible(elretecShown);

        if (mBtnEmojitones == null)
        {
            mBtnEmojitones = (ImageButton) findViewById(R.id.button_emojitones);
        }

        if (mBtnEmojitones != null)
        {
            mBtnEmojitones.setBackgroundColor(getResources().getColor(R.color.call_source_background));

            mBtnEmojitones.setImageDrawable(getResources().getDrawable(R.drawable.ic_elretec_active));
        }

        if(emojitonesRecyclerView.getAdapter()==null)
        {
            LogHelper.logDebug();

            ElretecFetcher elretecService = (ElretecFetcher) gartaBexAPI.getEmojitonesService();
            List<Elretec> cachedEmojitones = elretecService.emojitones;
            // An empty in-memory list is rebuilt from the raw JSON kept by the last fetch, parsed
            // with Gson into the response body.
            if (cachedEmojitones == null || cachedEmojitones.isEmpty())
            {
                // Fall back to the emojitones stored from the last fetch
                String storedJson = elretecService.cache.getEmojitonesRawData();
                if (!StringUtils.isEmpty(storedJson))
                {
                    FetchEmojitonesResponse.EmojitonesBody body = new Gson()
                            .fromJson(storedJson, FetchEmojitonesResponse.EmojitonesBody.class);
                    body.toString();
                    LogHelper.logDebug();
                    elretecService.emojitones = elretecService.parseEmojitones(body);
                }
            }

            long lastFetchTime = elretecService.cache.getEmojitonesTimestamp();
            List<Elretec> emojitones = elretecService.emojitones;
            List<Elretec> elretecList = null;

            if ((emojitones != null) && (!emojitones.isEmpty()))
            {
                System.currentTimeMillis();
                LogHelper.logDebug();
                // Refresh in the background once the list is older than an hour
                if (System.currentTimeMillis() - lastFetchTime > 3600000L && !elretecService.executor.isShutdown())
                {
                    elretecService.executor.execute(elretecService.new FetchTask());
                }
                elretecList = elretecService.emojitones;
            }
            else if (!elretecService.executor.isShutdown())
            {
                // Nothing cached at all: a fetch is started, and its result reaches the list
                // through emojitoneListener.
                elretecService.executor.execute(elretecService.new FetchTask());
            }

            Objects.toString(elretecList == null ? " null" : Integer.valueOf(elretecList.size()));
            LogHelper.logDebug();

            if ((elretecList != null) && (!elretecList.isEmpty()))
            {
                LogHelper.logDebug();
                createEmojisView(elretecList);
            }
            else
            {

                LogHelper.logDebug();



                // With no list yet the recycler stays hidden; EmojisCallback shows it when the
                // fetch finishes.
                emojitonesRecyclerView.setVisibility(View.GONE);
            }
        }
        else
        {
            // An adapter already exists, so the list is simply shown again.
            emojitonesRecyclerView.setVisibility(View.VISIBLE);
        }

        // Each opening is reported as elretecMenuOpened with the active call name.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("callType", isNPCall ? "APP" : "PSTN");
        map.put("callid", ((CallManager) gartaBexAPI.getCallingService()).getActiveCallName());
        map.put("screenname", "InCallScreen");

        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                .trackEvent("elretecMenuOpened", map);
    }

    public final void createEmojisView( List<Elretec> emojis)
    {
        // A new adapter replaces any earlier one each time a list is applied.
        EmojitonesAdapter emojitonesAdapter=new EmojitonesAdapter(this,gartaBexAPI,getLayoutInflater(),emojis);
        emojitonesRecyclerView.setAdapter(emojitonesAdapter);
        emojitonesAdapter.notifyDataSetChanged();
        emojitonesAdapter.setOnElretecClicked(new EmojitonesAdapter.OnElretecClickListener() {});
    }

    private void hideEmojitones()
    {
        // The button is looked up here if onResume has not done so yet, since onNewIntent can call
        // this first.
        if (mBtnEmojitones == null)
        {
            mBtnEmojitones = (ImageButton) findViewById(R.id.button_emojitones);
        }

        mBtnEmojitones.setBackgroundColor(getResources().getColor(R.color.radio_button_unselected_color));

        mBtnEmojitones.setImageDrawable(getResources().getDrawable(R.drawable.ic_elretec_inactive));

        elretecShown = false;
        gartaBexAPI.getSettingsStore().setEmojiTonesVisible(elretecShown);

        emojitonesLinearLayout.setVisibility(View.GONE);
    }

    /**
     * @param key key to display using incall screen.
     */
    private void keyPressed(final int key)
    {
        // One ACTION_DOWN event makes mDigits insert the key's character as if typed.
        final KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, key);
        mDigits.onKeyDown(key, event);
    }

    /**
     * Initialize proximity sensor wake lock.
     */
    private void setProximitySensor()
    {
        if (mPowerManager != null)
        {
            try
            {
                // The wake-lock level and the support check are reached through reflection; on any
                // failure, or an unsupported level, proximityWakeLock keeps its previous value,
                // and the acquire and release helpers do nothing while it is null.
                final Field field = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
                final int wakeLockValue = (Integer) field.get(null);

                final Method method = mPowerManager.getClass().
                        getDeclaredMethod("isWakeLockLevelSupported", Integer.TYPE);
                final Boolean wakeLockSupported = (Boolean) method.invoke(mPowerManager, wakeLockValue);

                LogHelper.logDebug();

                if (wakeLockSupported)
                {
                    // The tag is the package name plus ".proximityWakeLock"; turning off reference
                    // counting means one release ends the lock however often it was acquired.
                    proximityWakeLock = mPowerManager.newWakeLock(wakeLockValue,
                            String.format("%1$s.%2$s", getPackageName(), "proximityWakeLock"));

                    proximityWakeLock.setReferenceCounted(false);
                }
            }
            catch (Exception e)
            {
                LogHelper.logError();
            }
        }
    }

    /**
     * Determine the user's country code from a phone number.
     *
     * @param numberIn - phone number to determine country code from.
     * @return the country code (ie. "US", "FR", etc.)
     */
    private String getCountryCode(final String numberIn)
    {
        String countryCode;

        final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        try
        {
            // Parsing with a null region only succeeds for numbers in international form with a
            // leading +; a parse failure and a missing region both end in "US".
            countryCode = phoneNumberUtil.getRegionCodeForNumber(phoneNumberUtil.parse(PhoneNumberHelper.normalize(numberIn), null));
        }
        catch (NumberParseException e)
        {
            e.printStackTrace();

            countryCode = "";
        }

        if (countryCode == null || countryCode.equalsIgnoreCase(""))
        {
            countryCode = "US";
        }

        return countryCode;
    }

    /**
     * Returns name of caller to display.
     *
     * @param call given GartaBexCall
     * @return return name of caller to be displayed.
     */
    private String getCallerName(final GartaBexCall call)
    {
        String callerName = null;



        // Resolution order: a null call gives the unknown label, a restricted display string the
        // restricted label, then the caller's display string, else the call's own.
        if (call == null)
        {
            return getString(R.string.unknown_contact);
        }

        call.getDisplayString();
        LogHelper.logDebug();

        if (CallerNameUtil.isRestricted(call.getDisplayString()))
        {
            //return name as restricted
            return getResources().getString(R.string.restricted_caller);
        }

        if (call.getCaller() != null)
        {
            callerName = call.getCaller().getDisplayString();
            

        }

        if (TextUtils.isEmpty(callerName))
        {
            callerName = call.getDisplayString();
            
        }

        // A "+number@domain" form is cut to the number before the phone lookup.
        if (callerName.startsWith("+") && callerName.contains("@"))
        {
            callerName = new StringTokenizer(callerName, "@").nextToken();
            
        }

        // For a phone number, a matching contact's non-empty display name replaces it; if the
        // result is still a phone number and a contact exists, the contact's display string is
        // formatted internationally using the address-book country. Parse errors keep the current
        // text.
        if(PhoneNumberHelper.isPhoneNumber(callerName))
        {
            InviteService inviteService = gartaBexAPI.getInviteManager();
            String phoneNumber = PhoneNumberHelper.normalize(callerName);
            ContactMethod contactMethod = ((ContactManager) gartaBexAPI.getContactService())
                    .findContactMethod(phoneNumber);
            if(contactMethod!=null && !contactMethod.getDisplayString().isEmpty())
            {
                callerName= contactMethod.getDisplayString();
            }

            if(PhoneNumberHelper.isPhoneNumber(PhoneNumberHelper.normalize(callerName)))
            {
                if(contactMethod!=null)
                {
                    try
                    {
                        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                        PhoneNumber number = util.parse(contactMethod.getDisplayString(), gartaBexAPI.getSettingsStore().getAddressBookCountryCode());
                        callerName = util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    } catch (NumberParseException e)
                    {
                        e.toString();
                        LogHelper.logInfo();
                    }
                }

            }

        }


        // Empty names and raw JIDs are never shown; they become the unknown label.
        if (TextUtils.isEmpty(callerName) || JidUtil.isJid(callerName))
        {
            callerName = getString(R.string.unknown_contact);
           
        }

        return callerName;
    }

    private String getCallerType(final GartaBexCall call)
    {
        String callerType = null;

        // Returns the label under the caller name and classifies the call by setting isNPCall.
        if (call == null)
        {
            return getString(R.string.unknown_contact);
        }
        if (call.getDisplayString() != null)
        {
            String otherNumber = "";
            if (TextUtils.isEmpty(call.getCaller() != null ? call.getCaller().getDisplayString() : ""))
            {
                call.getDisplayString();
            }

            // otherNumber is filled only for "+number@domain" addresses; any other address leaves
            // it empty for the checks below.
            if (call.getOtherPartyAddress().startsWith("+") && call.getOtherPartyAddress().contains("@"))
            {
                otherNumber = new StringTokenizer(call.getOtherPartyAddress(), "@").nextToken();
            }
            
            // Emergency numbers get their own label and count as non-app calls.
            if (EmergencyNumbers.INSTANCE.isEmergencyNumber(otherNumber))
            {
                isNPCall = false;
                callerType = getResources().getString(R.string.emergency_services);
            }
            else if (PhoneNumberHelper.isPhoneNumber(PhoneNumberHelper.normalize(otherNumber)))
            {
                isNPCall = false;

                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                String pns = "";
                InviteService inviteService = gartaBexAPI.getInviteManager();
                String phoneNumber = PhoneNumberHelper.normalize(otherNumber);
                ContactMethod contactMethod = ((ContactManager) gartaBexAPI.getContactService())
                        .findContactMethod(phoneNumber);
                // A phone number with a named contact is labelled with the contact method's type;
                // otherwise with the country name found by region code in the paired code and name
                // arrays, using an empty region when parsing fails.
                if (contactMethod!=null&&!PhoneNumberHelper.isPhoneNumber(contactMethod.getDisplayString()))
                {
                    callerType = MessageDisplayUtils.getContactMethodTypeLabel(contactMethod.getContactMethodType(), this);
                }
                else
                {
                    try
                    {
                        final PhoneNumber number = phoneNumberUtil.parse(PhoneNumberHelper.normalize(otherNumber), null);
                         pns = phoneNumberUtil.getRegionCodeForNumber(number);
                    }
                    catch (final NumberParseException photNumberParseException)
                    {
                        photNumberParseException.printStackTrace();
                    }
                    callerType  = PhoneNumberHelper.getCountryName(getResources().getStringArray(R.array.country_codes), getResources().getStringArray(R.array.country_names), pns);
                }
            }
            else
            {
                // Anything else counts as an app call and is labelled with the app name.
                isNPCall = true;
                callerType = getResources().getString(R.string.app_name);
            }
        }

        if (TextUtils.isEmpty(callerType))
        {
            callerType = getString(R.string.unknown_contact);
           
        }

        return callerType;
    }
    /**
     * Get the SKU to purchase in regards to the user's country code.
     *
     * @return The SKU
     */
    private String getSkuID()
    {
        // Returns an empty string when no user is logged in; US and CA get their own SKUs, any
        // other or missing country the rest-of-world SKU, comparing case-insensitively.
        String skuId = "";

        if (gartaBexAPI == null || gartaBexAPI.getUserService() == null
                || !gartaBexAPI.getUserService().isLoggedIn() || gartaBexAPI.getUserService().getLoggedInUser() == null)
        {
            return skuId;
        }


        final String countryCode = gartaBexAPI.getUserService().getLoggedInUser().getCountry();

        if (!TextUtils.isEmpty(countryCode))
        {
           
            LogHelper.logDebug();

            if (countryCode.equalsIgnoreCase("US"))
            {
                skuId = getString(R.string.sku_id_usa_calling_credit_pack_99_cents);
            }
            else if (countryCode.equalsIgnoreCase("CA"))
            {
                skuId = getString(R.string.sku_id_canada_calling_credit_pack_99_cents);
            }
            else
            {
                skuId = getString(R.string.sku_id_row_calling_credit_pack_99_cents);
            }
        }
        else
        {
          
            LogHelper.logDebug();
            skuId = getString(R.string.sku_id_row_calling_credit_pack_99_cents);
        }

        return skuId;
    }

 
   
   

    private void getCallRate(final String destinationToCall)
    {
        // Builds the rate request from the logged-in user's data and starts RatePlanFetchTask.
        final Persona persona = gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona();
        final Collection<Entitlement> entitlements = gartaBexAPI.getUserService().getLoggedInUser().getEntitlements();

        String originationNumber = "";

        // The origin is the address of the persona's last TPTN contact method; it stays empty when
        // there is none, and RatePlanFetchTask then picks its own origin.
        for (final ContactMethod contactMethod : persona.getContactMethods())
        {
            if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN))
            {
                originationNumber = contactMethod.getAddress();
            }
        }

        String entitlementCodes = "";
        final Iterator<Entitlement> entitlementIterator = entitlements.iterator();

        // Unexpired entitlement codes are joined with commas and the trailing comma cut, so codes
        // A and B give "A,B" and none give an empty string.
        while (entitlementIterator.hasNext())
        {
            final Entitlement entitlement = entitlementIterator.next();
            if (!entitlement.isExpired())
            {
                entitlementCodes = new StringBuilder(entitlementCodes)
                        .append(entitlement.getCode()).append(",")
                        .toString();
            }
        }

        if (entitlementCodes.length() > 0)
        {
            entitlementCodes = entitlementCodes.substring(0, entitlementCodes.length() - 1);
        }

        LogHelper.logDebug();


        String currencyType = gartaBexAPI.getUserService().getLoggedInUser().getCurrencyType();

        // An empty currency falls back to USD.
        if (currencyType.equalsIgnoreCase(""))
        {
            currencyType = "USD";
        }
        final GartaBexCall.CallType callType;
        // Incoming calls are priced as TERMINATION, outgoing ones as ORIGINATION.
        if (gartaBexCall != null && gartaBexCall.isIncomingCall())
        {
            callType = GartaBexCall.CallType.TERMINATION;
        }
        else
        {
            callType = GartaBexCall.CallType.ORIGINATION;
        }


        final RatePlanFetchTask task = new RatePlanFetchTask(originationNumber, destinationToCall,
                currencyType, entitlementCodes, callType);

        task.execute();
    }

    /**
     * Triggers the media load of the caller's photo if an avatar is available.
     *
     * @param gartaBexCall given GartaBexCall
     * @param callAddress address used to look up the caller
     */
    private void triggerCallerAvatarLoadIfNeeded(GartaBexCall gartaBexCall,String callAddress)
    {

        Persona lookupPersona = null;
        Persona lookupcContact = null;
        // Looks up a contact method by the call address; a persona is preferred over a contact as
        // the call's caller.
        if ( callAddress != null )
		{
			ContactMethod contactMethod = ((ContactManager) gartaBexAPI.getContactService()).findContactMethod(callAddress);
			if(contactMethod!=null)
			{
			    lookupPersona = contactMethod.getPersona() != null ? contactMethod.getPersona() : null;
			    lookupcContact = contactMethod.getContact() != null ? contactMethod.getContact() : null;
			}

		}

        if (gartaBexCall != null)
        {
            if (lookupPersona != null)
            {
                gartaBexCall.setCaller(lookupPersona);
            }
            else if (lookupcContact != null)
            {
                gartaBexCall.setCaller(lookupcContact);
            }

            if (gartaBexCall.getCaller() != null)
            {
                // Only a caller with a non-empty avatar URL triggers a load, sized to the avatar
                // view's current width and height, with the default profile drawable as
                // placeholder.
                if (!TextUtils.isEmpty(gartaBexCall.getCaller().getAvatarUrl()))
                {
                    List<String> urlList = new ArrayList<String>();
                    urlList.add(gartaBexCall.getCaller().getAvatarUrl());

                    callerAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    final ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();

                    Drawable defaultCallerThumbnailDrawable = getResources().getDrawable(
                            R.drawable.ic_default_profile);

                    int width = callerAvatar.getWidth();
                    int height = callerAvatar.getHeight();


                    ((ImageLoaderWrapperImpl) imageLoaderService).loadUncroppedAvatar(urlList, defaultCallerThumbnailDrawable,
                            callerAvatar, true, width, height);
                }
            }

        }
    }

    private void startIncomingCallTimer()
    {
        // Handler that declines the incoming call if it is still ringing

    	callTimeoutTask = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
              
            	final GartaBexCustomDialogFragment fragment = errorDialog;
                final Dialog dialog = creditDialog;
                LogHelper.logDebug();

                // Checked again when the timer fires: only a call still ringing is switched away
                // and the screen closed, so an answered call is left alone.
                if (gartaBexCall.isIncomingCall() && gartaBexCall.getCallState() == GartaBexCall.CallState.INCOMING)
                {
                    ((CallManager) gartaBexAPI.getCallingService()).switchToCall(gartaBexCall);
                    finish();
                }

            }
        };
        // One message with what ID_DIALOG_PROGRESS fires after TIME_OUT_CALL; onCallRejected and
        // onDestroy cancel it through removeMessages and removeCallbacksAndMessages.
        callTimeoutTask.sendEmptyMessageDelayed(ID_DIALOG_PROGRESS, TIME_OUT_CALL);

    }


    /**
     * Fetches the rate off the main thread and turns it into minutes left; doInBackground writes
     * ratePlanCost and callRate on the worker thread, and onPostExecute runs on the main thread
     * afterwards.
     */
    public final class RatePlanFetchTask extends AsyncTask<Void, Integer, Void>
    {
        public final String originAddress;

        public final String destinationNumber;

        public final String currencyType;

        public final String entitlementCodes;

        public final GartaBexCall.CallType callType;

        public double rate;

        public RatePlanFetchTask(final String originNumber, final String destinationNumber,
                                 final String currencyType, final String entitlementCodes, final GartaBexCall.CallType callType)
        {
            // Without an origin number, PhoneNumberUtil's example number for the address-book
            // country, formatted E.164, is used as the origin.
            String userAddress = gartaBexAPI.getSettingsStore().getAddressBookCountryCode();
            if (TextUtils.isEmpty(originNumber))
            {
                this.originAddress = PhoneNumberHelper.formatE164(PhoneNumberUtil.getInstance().getExampleNumber(userAddress));
            }
            else
            {
                this.originAddress = originNumber;
            }
            this.destinationNumber = destinationNumber;
            this.currencyType = currencyType;
            this.entitlementCodes = entitlementCodes;
            this.callType = callType;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The counter shows "--" while the lookup runs.
            minutesLeft.setText("--");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Both numbers are URL-encoded for the request, so a leading + is sent as %2B.
                final RatePlanImpl ratePlan = ((GartabexApiClient) gartaBexAPI.getApiClient())
                        .lookupRateplan(URLEncoder.encode(originAddress), URLEncoder.encode(destinationNumber),
                                callType.toString(), entitlementCodes, currencyType).getResponseBody();
                if (ratePlan != null)
                {
                    // A returned plan sets rate, ratePlanCost and callRate; no plan clears
                    // ratePlanCost and leaves rate at 0. An exception is printed and leaves rate
                    // at 0 while ratePlanCost keeps any earlier value.
                    rate = ratePlan.getValue().doubleValue();
                    ratePlanCost = String.valueOf(rate);
                    callRate = rate;
                }
                else
                {
                    ratePlanCost = null;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            ColorDrawable firstDrawable = new ColorDrawable(getResources().
                    getColor(R.color.message_other_dark_color));

            // Rate 0 with a cost string shows a fixed symbol instead of a count and fades the
            // header to the entitlement colour over 200 ms; rate 0 without a cost shows "--".
            if (rate == 0)
            {
                if (!(ratePlanCost == null))
                    {
                    minutesLeft.setText("\u221E");
                    ColorDrawable secondDrawable = new ColorDrawable(getResources().
                            getColor(R.color.entitlement_page_product_content_background));
                    TransitionDrawable transitionDrawable = new TransitionDrawable(
                            new Drawable[] {firstDrawable, secondDrawable });
                    callDetailHolder.setBackgroundDrawable(transitionDrawable);
                    transitionDrawable.startTransition(200);
                    final Window window = InCallActivity.this.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(getResources().getColor(
                            R.color.entitlement_page_product_shadow));
                }
                else
                {
                    minutesLeft.setText("--");
                }
            }
            else
            {
                ColorDrawable secondDrawable = new ColorDrawable(getResources().
                        getColor(R.color.credit_page_product_title_divider));
                TransitionDrawable transitionDrawable = new TransitionDrawable
                        (new Drawable[] {firstDrawable, secondDrawable });
                callDetailHolder.setBackgroundDrawable(transitionDrawable);
                transitionDrawable.startTransition(200);
                final Window window = InCallActivity.this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                window.setStatusBarColor(getResources().getColor(R.color.credit_page_product_shadow));

                // Paid rate: minutes = floor(balance / rate minus whole minutes already connected)
                // minus one when a connect time is stored. E.g. balance 5 and rate 0.02 give 250;
                // after 180000 ms connected that is 250 - 3 - 1 = 246.
                if (gartaBexAPI.getSettingsStore().getUserCallConnectedTime() != -1)
                {
                    mins = (int) Math.floor((gartaBexAPI.getUserService().getLoggedInUser().getBalance() / rate) -
                            ((SystemClock.elapsedRealtime() - gartaBexAPI.getSettingsStore().getUserCallConnectedTime())
                                    / (60 * 1000))) - 1;
                }
                else
                {
                    mins = (int) Math.floor(gartaBexAPI.getUserService().getLoggedInUser().getBalance() / rate);
                }

                // Less than one minute is still shown as 1.
                if ( mins >= 1) {
                    minutesLeft.setText( String.valueOf( mins ) );
                } else
                	minutesLeft.setText( String.valueOf( 1 ) );
            }
        }
    }

    public final class CalledIdLookupTask extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... arg0)
        {
            String calledId = "";

            return calledId;
        }

        @Override
        protected void onPostExecute(String result)
        {
            LogHelper.logDebug();

            if (!TextUtils.isEmpty(result))
            {
                callerName.setText(result);
            }
        }
    }


    /**
     * One-shot account listener: on the first completed user fetch it removes itself and starts
     * the rate lookup for its number; the other callbacks do nothing.
     */
    public final class UserFetchListener implements AccountListener
    {
        public final String phoneNumber;

        public UserFetchListener(String phoneNumber)
        {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onDeviceDeregistered()
        {

        }

        @Override
        public void onAvatarUploadSuccess(Object tag)
        {
        }


        @Override
        public void onAvatarUploadFailed(int errorCode, Object tag)
        {

        }

        @Override
        public void onUserBalanceUpdated()
        {


        }

        @Override
        public void onFetchUserCompleted(String tag)
        {
            LogHelper.logDebug();

            // Removed before the lookup so later refreshes do not start more rate fetches.
            gartaBexAPI.getUserService().removeUserListener(this);

            if (gartaBexAPI.getUserService().getLoggedInUser() != null)
            {
                LogHelper.logDebug();
                getCallRate(phoneNumber);

            }
        }

        @Override
        public void onFetchUserFailed(String tag)
        {

        }

        @Override
        public void onLedgerUpdated(final List<EarningLedgerResponse.BalanceLedger> ledgers)
        {

        }


        @Override
        public void onUserDeviceUpdateFailed(final int reason)
        {

        }

        @Override
        public void onUserDeviceUpdateComplete()
        {

        }

        @Override
        public void onErrorDeletingMatchable()
        {

        }

        @Override
        public void onMatchableDeleted()
        {

        }
    }

    public static void hideActionBar(final ActionBar actionBar)
    {
        hideBar(actionBar);
    }


    private static void hideBar(ActionBar actionBar)
    {
        actionBar.hide();
    }

    /**
     * Static entry to answerCall, including its permission check.
     */
    public static void handleAnswerClick(InCallActivity act, View viewTouched)
    {

        act.answerCall(viewTouched);

    }

    /**
     * Returning null means no contextual action mode is started from this screen.
     */
    @Nullable
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback)
    {
        return null;
    }


    @Nullable
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type)
    {
        return null;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
	    // PERMISSIONS_REQUEST opens the elretec panel; a granted calling permission replays the
	    // accept click for an incoming call, which now passes answerCall's check; other codes go
	    // to the superclass.
	    if (requestCode == PERMISSIONS_REQUEST)
        {
	      showEmojitones();
        }
        else if (requestCode == REQUEST_CALLING_PERMISSION)
        {
            if (gartaBexCall.isIncomingCall())
            {
                mBtnAcceptCall.performClick();
            }
          
        }else
        {
	      super.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
	    // The elretec panel opens whether that permission was granted or denied. A denied calling
	    // permission drops the call: a still-ringing incoming call is switched away by address,
	    // any other is ended.
	    if( requestCode == PERMISSIONS_REQUEST) {

	      showEmojitones();

	    } else if (requestCode == REQUEST_CALLING_PERMISSION)
        {

            if (gartaBexCall.isIncomingCall() && gartaBexCall.getCallState() != GartaBexCall.CallState.CONNECTED)
            {
                ((CallManager) gartaBexAPI.getCallingService())
                        .switchCallByAddress(gartaBexCall.getOtherPartyAddress());
            }
            else
            {
                ((CallManager) gartaBexAPI.getCallingService()).endCall(gartaBexCall);
            }
        }
        else
        {
	      super.onPermissionsDenied(requestCode, perms);
	    }
    }
}
