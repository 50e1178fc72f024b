/*
 * A dialog that offers ways to get credits: invite, earn, buy, complete offers, watch videos or
 * place a call. Callers set the text, button flags, call target and screen name through the
 * setters before it is shown. onSaveInstanceState saves these values and onCreate restores them,
 * and onCreateDialog builds the buttons from them. Every button click logs an analytics event
 * keyed by screen name and then hands the action to the host's NextPlusDialogListener. The call
 * button goes through an EasyPermissions request whose result comes back through the permission
 * callbacks. When the persona lacks a Tptn, a dialog tag is published on showDialogObservable for
 * subscribers to act on.
 */
package com.gartabex.android.fragment;

import app.session.SessionHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.services.AppServices;

import com.lorlavel.textplus.R;
import com.jakewharton.rxrelay2.PublishRelay;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.voice.CallingService;

import app.calls.CallManager;
import app.contacts.InviteManagerImpl;
import app.contacts.api.BlockingContactCallbacks;
import dialogs.NextPlusCustomDialogFragmentInterface;
import callbacks.NextPlusDialogListener;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as its own EasyPermissions callback and as the listener for a child custom dialog, so
 * permission results and child-dialog button clicks both come back into this class.
 */
public class EarnCreditsDialogFragment extends GartaBexCustomDialogFragment implements BlockingContactCallbacks, NextPlusCustomDialogFragmentInterface, EasyPermissions.PermissionCallbacks {

    /**
     * The STATE_ keys are Bundle keys shared by onSaveInstanceState and onCreate.
     * STATE_SCREEN_NAME is also used as the key in every analytics event map.
     */
    public static final String STATE_DIALOG_TITLE = "dialogtitle";
    public static final String STATE_DIALOG_BODY = "dialogbody";
    public static final String STATE_SHOW_BUY = "buybutton";
    public static final String STATE_SHOW_INVITE = "invitebutton";
    public static final String STATE_SHOW_WATCH = "watchvideosbutton";
    public static final String STATE_SHOW_EARN = "earnbutton";
    public static final String STATE_SHOW_COMPLETE = "completeofferbutton";
    public static final String STATE_SHOW_CALL = "callbutton";
    public static final String STATE_CALL_ADDRESS = "calladdress";
    public static final String STATE_CALL_DISPLAY = "calldisplay";
    public static final String STATE_SCREEN_NAME = "screenname";

    private static final String TAG = "EarnCreditsDialogFragment";
    /**
     * Tag of the message-input dialog. The child-dialog click handlers act only when the reporting
     * dialog's tag matches it, ignoring case.
     */
    private static final String INPUT_MESSAGE_DIALOG = "invite_message_dialog";
    private static final String FRAGMENT_TAG_PROGRESS_ONLY = "com.gartabex.android.fragment.FRAGMENT_TAG_PROGRESS";
    private static final int ID_DIALOG_PROGRESS = 1;
    /**
     * Request code handed to EasyPermissions; the answer returns through
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 1337;

    private String dialogTitleString = null;
    private String dialogBodyString = null;
    private String callAddress = null;
    private String callDisplayString = null;
    private String screenName = null;

    /**
     * These flags can only make a button visible. A false flag leaves the button at whatever
     * visibility the layout gives it, because onCreateDialog never hides a button based on them.
     */
    private boolean showInviteButton = true;
    private boolean showEarnCredits = true;
    private boolean showBuyCredits = true;
    private boolean showCompleteOffers = false;
    private boolean showWatchVideos = false;
    private boolean showCallButton = true;

    private NextPlusDialogListener dialogCoordinator;
    private Dialog dialog;
    private AppServices gartaBexAPI;
    /**
     * Set only when the call button finds permissions missing. It is not saved in the Bundle, so
     * it is null again after the fragment is recreated.
     */
    private PermissionsUtil.CallingPermissionCallback callingPermissionCallback = null;

    /**
     * PublishRelay never errors or completes and delivers only to current subscribers. A tag
     * emitted while nobody is subscribed is lost.
     */
    private final PublishRelay<String> showDialogObservable = PublishRelay.create();

    public static EarnCreditsDialogFragment newInstance() {
        return new EarnCreditsDialogFragment();
    }

    /**
     * Typed as Observable so callers get the subscribe side rather than the relay's accept method.
     */
    public Observable<String> getShowDialogObservable() {
        return showDialogObservable;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment takes precedence over the activity; the host must be a
        // NextPlusDialogListener. A host with neither throws at attach time.
        if (getParentFragment() instanceof NextPlusDialogListener) {
            dialogCoordinator = (NextPlusDialogListener) getParentFragment();
        } else if (activity instanceof NextPlusDialogListener) {
            dialogCoordinator = (NextPlusDialogListener) activity;
        } else {
            throw new ClassCastException("Parent container must implement EarningCreditsDialogInterface");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogHelper.logDebug();
        HashMap<String, String> event = new HashMap<String, String>();
        event.put(EarnCreditsDialogFragment.STATE_SCREEN_NAME, screenName);
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("closeViewTapped", event);
        dialogCoordinator.onDialogCancelled();
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app-wide services come from the application object. This overwrites any value passed
        // earlier to setGartaBexAPI.
        gartaBexAPI = ((GartaBexApplication) getActivity().getApplicationContext()).appComponents;
        // With no app components the saved flags and strings are not restored, so the fields keep
        // their defaults. This value also replaces anything passed to setGartaBexAPI before
        // onCreate.
        if (gartaBexAPI == null) {
            return;
        }

        // Every key read here is written in onSaveInstanceState. After recreation the flags and
        // strings therefore come back exactly as they were saved.
        if (savedInstanceState != null) {
            dialogTitleString = savedInstanceState.getString(STATE_DIALOG_TITLE);
            dialogBodyString = savedInstanceState.getString(STATE_DIALOG_BODY);
            showInviteButton = savedInstanceState.getBoolean(STATE_SHOW_INVITE);
            showEarnCredits = savedInstanceState.getBoolean(STATE_SHOW_EARN);
            showBuyCredits = savedInstanceState.getBoolean(STATE_SHOW_BUY);
            showCompleteOffers = savedInstanceState.getBoolean(STATE_SHOW_COMPLETE);
            showWatchVideos = savedInstanceState.getBoolean(STATE_SHOW_WATCH);
            showCallButton = savedInstanceState.getBoolean(STATE_SHOW_CALL);
            callAddress = savedInstanceState.getString(STATE_CALL_ADDRESS);
            callDisplayString = savedInstanceState.getString(STATE_CALL_DISPLAY);
            screenName = savedInstanceState.getString(STATE_SCREEN_NAME);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog is built by hand with no title bar; all content comes from the earn-credits
        // layout.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog_earn_credits);

        final TextView titleView = (TextView) dialog.findViewById(R.id.earn_credit_title);
        final TextView bodyView = (TextView) dialog.findViewById(R.id.earn_credit_body);
        final View inviteButton = dialog.findViewById(R.id.dialog_button_invite_user);
        final View earnButton = dialog.findViewById(R.id.dialog_button_earn_credit);
        final View buyButton = dialog.findViewById(R.id.dialog_button_buy_credit);
        final View completeButton = dialog.findViewById(R.id.dialog_button_complete_offer);
        final View watchButton = dialog.findViewById(R.id.dialog_button_watch_video);
        final Button callButton = (Button) dialog.findViewById(R.id.dialog_button_make_the_damn_call);

        // A null title or body keeps the text from the layout.
        if (dialogTitleString != null) {
            titleView.setText(dialogTitleString);
        }

        if (dialogBodyString != null) {
            bodyView.setText(dialogBodyString);
        }

        if (showInviteButton) {
            inviteButton.setVisibility(View.VISIBLE);
        }

        if (showEarnCredits) {
            earnButton.setVisibility(View.VISIBLE);
        }

        // Buy needs both the caller's flag and the remote config consumables switch. The
        // watch-video button below is gated the same way by the rewarded-video switch.
        if (showBuyCredits && gartaBexAPI.getRemoteConfigService().isConsumablesEnabled()) {
            buyButton.setVisibility(View.VISIBLE);
        }

        if (showCompleteOffers) {
            completeButton.setVisibility(View.VISIBLE);
        }

        if (showWatchVideos && gartaBexAPI.getRemoteConfigService().isRewardedVideoEnabled()) {
            watchButton.setVisibility(View.VISIBLE);
        }

        if (showCallButton) {
            callButton.setVisibility(View.VISIBLE);
        }

        // Switches the dialog in place to a second page. It replaces the title and body, hides
        // invite, watch, call, buy and earn, then shows watch and complete. So watch-video ends up
        // visible whatever showWatchVideos or the remote config say. This change is not saved, so
        // a recreated dialog starts again from the first page.
        earnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HashMap<String, String> event = new HashMap<String, String>();
                event.put(EarnCreditsDialogFragment.STATE_SCREEN_NAME, screenName);
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("earnCreditTapped", event);
                titleView.setText(getString(R.string.more_menu_earn_credit).toUpperCase());
                bodyView.setText(getString(R.string.tips_earn_credit_body));
                if (inviteButton.getVisibility() == View.VISIBLE) {
                    inviteButton.setVisibility(View.GONE);
                }
                if (watchButton.getVisibility() == View.VISIBLE) {
                    watchButton.setVisibility(View.GONE);
                }
                if (callButton.getVisibility() == View.VISIBLE) {
                    callButton.setVisibility(View.GONE);
                }
                if (buyButton.getVisibility() == View.VISIBLE) {
                    buyButton.setVisibility(View.GONE);
                }
                if (earnButton.getVisibility() == View.VISIBLE) {
                    earnButton.setVisibility(View.GONE);
                }
                watchButton.setVisibility(View.VISIBLE);
                completeButton.setVisibility(View.VISIBLE);
            }
        });

        // Logs the tap and forwards it. The dialog stays open; closing it is left to the host.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                HashMap<String, String> event = new HashMap<String, String>();
                event.put(EarnCreditsDialogFragment.STATE_SCREEN_NAME, screenName);
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("inviteTapped", event);
                dialogCoordinator.onInviteUser();
            }
        });

        // Same pattern as invite: log, forward, leave the dialog open.
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                HashMap<String, String> event = new HashMap<String, String>();
                event.put(EarnCreditsDialogFragment.STATE_SCREEN_NAME, screenName);
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("buyPackViewTapped", event);
                dialogCoordinator.onBuyCredits();
            }
        });

        // Dismisses first. A failing dismiss is only logged, so the analytics event and
        // onCompleteOffers still run.
        completeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                try {
                    dismiss();
                } catch (Exception e) {
                    LogHelper.logError();
                }
                HashMap<String, String> event = new HashMap<String, String>();
                event.put(EarnCreditsDialogFragment.STATE_SCREEN_NAME, screenName);
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("completeOffersTapped", event);
                dialogCoordinator.onCompleteOffers();
            }
        });

        // Dismisses without a guard, unlike complete offers. The event uses the fixed screen name
        // "EarnCreditsDialog" rather than the screenName field.
        watchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                EarnCreditsDialogFragment.this.dismiss();
                HashMap<String, String> event = new HashMap<String, String>();
                event.put(EarnCreditsDialogFragment.STATE_SCREEN_NAME, "EarnCreditsDialog");
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("watchVideosTapped", event);
                dialogCoordinator.onWatchVideo();
            }
        });

        // Three outcomes. With permissions and a Tptn, the call is placed and the host is told.
        // With permissions but no Tptn, the needs-Tptn tag is published and no call is made.
        // Without permissions, they are requested and the result is handled in the permission
        // callbacks.
        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                LogHelper.logDebug();
                HashMap<String, String> event = new HashMap<String, String>();
                event.put(EarnCreditsDialogFragment.STATE_SCREEN_NAME, screenName);
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("placeCallTapped", event);

                String[] perms = PermissionsUtil.CALLING_PERMISSIONS;
                if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                    // Reads the current persona of the logged-in user at click time, so a state
                    // change since the dialog opened is respected.
                    if (gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().hasTptn()) {
                        ((CallManager) gartaBexAPI.getCallingService()).makeCall(callAddress, callDisplayString);
                        dialogCoordinator.onMakeCall();
                    } else {
                        showDialogObservable.accept("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                    }
                } else {
                    // Captures the call address, display string and PSTN address type now. The
                    // granted or denied handler can then act on this call without reading the
                    // fields again.
                    callingPermissionCallback = new PermissionsUtil.CallingPermissionCallback(getContext(), gartaBexAPI,
                            callAddress, CallingService.CallAddressType.PSTN, callDisplayString);
                    // Passes this fragment, so the request result is delivered to its
                    // onRequestPermissionsResult. The string resource is the rationale message.
                    EasyPermissions.requestPermissions(
                            EarnCreditsDialogFragment.this,
                            getString(R.string.calling_audio_permission_dialog_message),
                            PERMISSION_REQUEST,
                            perms);
                }
            }
        });

        return dialog;
    }

    @Override
    public void setUpGartaBexDialog(GartaBexCustomDialogFragment type) {

    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment type, int id) {

    }

    /**
     * Acts only for the invite message dialog. callAddress is converted to E.164 and checked; an
     * invalid number does nothing, with no feedback. A valid number still needs a Tptn persona. If
     * it has one, the entered text is sent as the invite message, with "EarnCreditsDialog" as both
     * source labels. Otherwise the needs-Tptn tag is published.
     */
    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment type, int id, String text) {
        if ((type.getTag()).equalsIgnoreCase(INPUT_MESSAGE_DIALOG)) {
            if (PhoneNumberHelper.isValidPhoneString(PhoneNumberHelper.toE164(callAddress))) {
                if (gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().hasTptn()) {
                    ((InviteManagerImpl) gartaBexAPI.getInviteManager()).sendInvite(
                            callAddress,
                            text,
                            gartaBexAPI.getUserService().getLoggedInUser(),
                            "EarnCreditsDialog",
                            "EarnCreditsDialog"
                    );
                } else {
                    showDialogObservable.accept("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                }
            }
        }
    }

    /**
     * Closes only the invite message dialog; negative clicks from any other custom dialog are
     * ignored.
     */
    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment type, int id) {
        if ((type.getTag()).equalsIgnoreCase(INPUT_MESSAGE_DIALOG)) {
            type.dismiss();
        }
    }

    @Override
    public void onCancel(GartaBexCustomDialogFragment dialog, int id) {

    }

    /**
     * Forwards to EasyPermissions, which dispatches to onPermissionsGranted or onPermissionsDenied
     * on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogHelper.logDebug();
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Ignored when no call request is pending, such as after recreation. Otherwise the stored
     * callback handles the grant and the host is then told through onMakeCall.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogHelper.logDebug();
        if (callingPermissionCallback != null) {
            callingPermissionCallback.onPermissionsGranted(requestCode, perms);
            dialogCoordinator.onMakeCall();
        }
    }

    /**
     * The denied path also calls onMakeCall, so the host gets the same notification whether
     * permission was granted or not.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (callingPermissionCallback != null) {
            callingPermissionCallback.onPermissionsDenied(requestCode, perms);
            dialogCoordinator.onMakeCall();
        }
    }

    /**
     * Writes every field that onCreate restores, under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DIALOG_TITLE, dialogTitleString);
        outState.putString(STATE_DIALOG_BODY, dialogBodyString);
        outState.putBoolean(STATE_SHOW_BUY, showBuyCredits);
        outState.putBoolean(STATE_SHOW_CALL, showCallButton);
        outState.putBoolean(STATE_SHOW_COMPLETE, showCompleteOffers);
        outState.putBoolean(STATE_SHOW_EARN, showEarnCredits);
        outState.putBoolean(STATE_SHOW_INVITE, showInviteButton);
        outState.putBoolean(STATE_SHOW_WATCH, showWatchVideos);
        outState.putString(STATE_CALL_ADDRESS, callAddress);
        outState.putString(STATE_CALL_DISPLAY, callDisplayString);
        outState.putString(STATE_SCREEN_NAME, screenName);
    }

    public void setCallAddress(String callAddress) {
        this.callAddress = callAddress;
    }

    public void setCallDisplayString(String callDisplayString) {
        this.callDisplayString = callDisplayString;
    }

    public void setDialogBody(String dialogBody) {
        this.dialogBodyString = dialogBody;
    }

    /**
     * The argument order matches the button order: invite, earn, buy, complete offers, watch
     * videos, call. Values set after the dialog is created have no effect until it is rebuilt.
     */
    public void setDialogOptions(boolean showInviteButton, boolean showEarnCreditsButton, boolean showBuyCreditsButton, boolean showCompleteOffersButton, boolean showWatchVideos, boolean showCallButton) {
        this.showInviteButton = showInviteButton;
        this.showEarnCredits = showEarnCreditsButton;
        this.showBuyCredits = showBuyCreditsButton;
        this.showCompleteOffers = showCompleteOffersButton;
        this.showWatchVideos = showWatchVideos;
        this.showCallButton = showCallButton;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitleString = dialogTitle;
    }

    /**
     * onCreate replaces this value with the application's components, so it only matters before
     * onCreate runs.
     */
    public void setGartaBexAPI(AppServices gartaBexAPI) {
        this.gartaBexAPI = gartaBexAPI;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

}
