/*
 * Shows one conversation: its message list, input bar, invite banner, options menu and dialogs, on
 * top of the state and helpers inherited from BaseConversationFragment. newInstance packs the
 * conversation id and flags into arguments. onCreate finds the conversation in the controller's
 * list or sends the user to HomeActivity, and onCreateView binds every view, wires the send, GIF,
 * attachment and message-click paths, restores saved state and starts loadMessages. onStart marks
 * the conversation active and onStop closes it. onDestroy removes the listeners added in onCreate,
 * saves any draft on a background task and restores the keyguard. The shared conversation field is
 * read by nearly every handler, and the typing indicator is driven by onTypingChanged plus a 30
 * second timeout on typingTimeOutHandler.
 */
package com.gartabex.android.fragment;

import app.contacts.InviteManagerImpl;
import app.ads4.MediaUtils;
import ads.EarningService;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.contacts.ContactManager;
import android.app.KeyguardManager;
import app.session.SessionHolder;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.lorlavel.textplus.R;
import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.FindGifsActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.adapter.ConversationAdapter;
import com.gartabex.android.customize.CustomizeConversationActivity;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.CustomLinearLayoutManager;
import com.gartabex.android.view.FontableEditText;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Persona;
import com.gartabex.data.impl.PendingMultiMediaMessage;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;
import com.gartabex.voice.CallingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;


import app.conversations.ConversationController;
import app.conversations.DeleteConversationsTask;
import app.ads4.CallAddressHelper;
import app.ads4.ContactMethodUtil;
import app.ads4.KeyboardUtils;
import app.ads4.MessageDisplayUtils;

/**
 * Shows communication history details with someone
 */
public class ConversationFragment extends BaseConversationFragment {
    /**
     * Listeners added in onCreate (conversation controller, contact service, user service) are
     * removed in onDestroy.
     */
    public static final String TAG = "ConversationFragment";

    /**
     * Threshold used by checkDisplayInviteBanner for a conversation the user has dismissed before.
     * A stored dismissal count of 6 or more shows the banner again. A count of 5 or less calls
     * declineInvitedConvo again and keeps the banner hidden.
     */
    private static final int INVITE_BANNER_DISMISS_COUNT = 6;
    /**
     * Threshold used by checkDisplayInviteBanner for a conversation that has recorded invite sends
     * but no dismissals. A stored count of 50 or less calls acceptInvitedConvo and hides the
     * banner. A count of 51 or more shows it again.
     */
    private static final int INVITE_BANNER_SENT_COUNT = 51;

    /**
     * Bound in onCreateView to the overlay_action_bubble view, so it stays null until the view
     * exists; handed out through getRewardedPromptLayout.
     */
    private LinearLayout rewardedPromptLayout;

    /**
     * Bound to the main looper, so the timeout's animateTypingNotification(false) runs on the UI
     * thread. onTypingChanged queues or cancels the what=0 message, and onDestroy clears every
     * pending message so no timeout fires after teardown.
     */
    private final Handler typingTimeOutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what=0, the typing timeout queued by onTypingChanged, is acted on; any other
            // message is ignored.
            switch (msg.what) {
                case 0:
                    LogHelper.logDebug();
                    animateTypingNotification(false);
                    break;
            }
        }
    };

    /**
     * Shows or hides the adapter's typing row. It returns at once when the fragment has no
     * activity. Otherwise it pushes the flag through an Observable observed on the main thread,
     * registered with addToDisposables, so the adapter and recycler are only touched on the UI
     * thread even when the caller is a listener callback.
     */
    private void animateTypingNotification(boolean shouldAnimate) {
        if (getActivity() == null) {
            return;
        }
        addToDisposables(Observable.just(shouldAnimate).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                        messageAdapter.animateTyping(shouldAnimate);
                        // With the reversed layout set in onCreateView, position 0 is the newest
                        // row at the bottom. The list only scrolls to the typing row when the user
                        // is already looking at the newest message, so reading older history is
                        // not interrupted.
                        if (shouldAnimate
                                && messageLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            conversationRecycler.smoothScrollToPosition(0);
                        }
                    }));
    }

    /**
     * Starts a call to the conversation's recipient after logging an analytics event. The
     * recipient is resolved only for a logged-in user. With no calling service or no recipient, it
     * only logs. A JID address whose SMS-domain flag is 0 is dialled directly; any other address
     * needs the current persona to own a TPTN, and the needs-TPTN dialog is shown instead when it
     * does not. Both dialling paths pass the address and display string to makeCall. It is reached
     * from the call menu item or from onPermissionsGranted.
     */
    private void callOtherUser() {
        HashMap eventMap = androidx.appcompat.graphics.drawable.Shorthands.singleEntryMap("screenname", "Conversation");
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("callFromConversation", eventMap);

        ContactMethod selectedContactMethod;
        // getCurrentUser is only dereferenced after isLoggedIn, so a logged-out session leaves the
        // recipient null and falls to the logging branch.
        if (gartaBexAPI.getUserService() != null && gartaBexAPI.getUserService().isLoggedIn()) {
            selectedContactMethod = ContactMethodUtil.getRecipient(conversation,
                    gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona());
        } else {
            selectedContactMethod = null;
        }
        if (gartaBexAPI.getCallingService() != null && selectedContactMethod != null) {
            // An SMS-domain flag of 0 is the same test getBlockingAnalyticsHashMap uses to add the
            // otherjid field; these addresses skip the TPTN requirement.
            if (JidUtil.isJid(selectedContactMethod.getAddress())
                    && JidUtil.getSmsDomainFlag(selectedContactMethod.getAddress()) == 0) {
                CallingService.CallAddressType callAddressType;
                switch (selectedContactMethod.getContactMethodType()) {
                    case JID:
                        callAddressType = CallingService.CallAddressType.JID;
                        break;
                    case TPTN:
                    case PSTN_MOBILE:
                    case PSTN_HOME:
                    case PSTN_WORK:
                    case PSTN_OTHER:
                        callAddressType = CallingService.CallAddressType.PSTN;
                        break;
                    default:
                        callAddressType = CallingService.CallAddressType.UNKNOWN;
                        break;
                }
                gartaBexAPI.getCallingService().makeCall(selectedContactMethod.getAddress(),
                        selectedContactMethod.getDisplayString());
            } else {
                // Reached for non-JID addresses and for JIDs with a non-zero SMS-domain flag.
                // These calls need a TPTN on the current persona, so the user is sent to the
                // dialog that leads to CustomizeNumberActivity.
                if (!gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona().hasTptn()) {
                    showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                    return;
                }

                LogHelper.logDebug();
                CallingService.CallAddressType callAddressType = CallingService.CallAddressType.PSTN;
                gartaBexAPI.getCallingService().makeCall(selectedContactMethod.getAddress(),
                        selectedContactMethod.getDisplayString());
            }
        } else {
            LogHelper.logDebug();
        }
    }

    /**
     * Decides whether the SMS invite banner is visible, and updates the stored per-conversation
     * counters. It is called from onCreateView and again after a block or unblock succeeds. The
     * banner is hidden when there is no conversation, the remote flag is off, the recipient is
     * missing, the screen is not an SMS compose, the recipient is an app user, or the recipient is
     * blocked. Otherwise two settings-store maps keyed by conversation id choose the branch.
     */
    private void checkDisplayInviteBanner(View sView) {
        if (conversation == null || !gartaBexAPI.getRemoteConfigService().isInviteBannerEnabled()) {
            inviteBanner.setVisibility(View.GONE);
            return;
        }

        ContactMethod recipient = ContactMethodUtil.getRecipient(conversation,
                gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona());

        // The banner only targets SMS composes to recipients who are not app users, since inviting
        // someone who already uses the app has no purpose.
        if (recipient == null || !gartaBexAPI.getRemoteConfigService().isInviteBannerEnabled()
                || !isSmsCompose() || ContactMethodUtil.isAppUser(recipient)) {
            inviteBanner.setVisibility(View.GONE);
            return;
        }

        gartaBexAPI.getContactBlockManager().isBlocked(recipient);
        LogHelper.logDebug();
        // A blocked recipient never sees the banner, which is why the block and unblock success
        // callbacks re-run this method.
        if (!gartaBexAPI.getContactBlockManager().isBlocked(recipient)) {
            // Both maps are keyed by conversation id and hold integer counts: sends come from
            // accepting the invite, dismissals from the Not now button.
            HashMap<String, Integer> inviteBannerSends = gartaBexAPI.getSettingsStore().getAcceptedInvitedConvos();
            HashMap<String, Integer> inviteBannerDismissal = gartaBexAPI.getSettingsStore().getDeclinedInvitedConvos();

            // An id missing from both maps is a first view, so the banner is shown. The dismissal
            // map is checked before the sends map, so an id present in both follows the dismissal
            // rule.
            if (!inviteBannerSends.containsKey(conversation.getId()) && !inviteBannerDismissal.containsKey(conversation.getId())) {
                /*
                 * This is the first time the user is seeing an invite message banner
                 */
                setInviteBannerValues(sView);
            } else if (inviteBannerDismissal.containsKey(conversation.getId())) {
                /*
                 * The user has dismissed an Invite SMS Banner before
                 * for this conversation id
                 */
                if (inviteBannerDismissal.get(conversation.getId()) >= INVITE_BANNER_DISMISS_COUNT) {
                    /*
                     * The user has dismissed the banner 6 times
                     * or more
                     * set the message again and display the banner
                     */
                    setInviteBannerValues(sView);
                } else {
                    /*
                     * The user has dismissed the invite banner
                     * fewer than 6 times
                     */
                    gartaBexAPI.getSettingsStore().declineInvitedConvo(conversation.getId());
                    inviteBanner.setVisibility(View.GONE);
                }
            } else if (inviteBannerSends.containsKey(conversation.getId())) {
                /*
                 * The user has not dismissed the banner but
                 * he has sent a message before from this conversation
                 */
                if (inviteBannerSends.get(conversation.getId()) < INVITE_BANNER_SENT_COUNT) {
                    /*
                     * The user has sent messages within this conversation
                     * but less than 51
                     */
                    gartaBexAPI.getSettingsStore().acceptInvitedConvo(conversation.getId());
                    inviteBanner.setVisibility(View.GONE);
                } else {
                    /*
                     * The user has sent more than 50 messages in this conversation
                     * displaying the banner
                     */
                    setInviteBannerValues(sView);
                }
            }
        } else {
            inviteBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the analytics payload for the block and unblock events in onOptionsItemSelected. It
     * puts the screen name, adds otherjid only when the recipient's JID has SMS-domain flag 0, and
     * stores the loaded message count as a string. For example, 12 loaded messages give
     * messagelength "12".
     */
    private HashMap<String, String> getBlockingAnalyticsHashMap() {
        ContactMethod contactMethod = ContactMethodUtil.getRecipient(conversation,
                gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona());

        HashMap<String, String> myHashMap = new HashMap<>();
        myHashMap.put("screenname", getScreenName());

        String jid = JidUtil.toJid(contactMethod);
        boolean isVSMS = JidUtil.getSmsDomainFlag(jid) == 0;
        if (isVSMS) {
            myHashMap.put("otherjid", jid);
        }

        int numberOfMessages = conversation.getMessages().size();
        myHashMap.put("messagelength", String.valueOf(numberOfMessages));

        return myHashMap;
    }

    /**
     * Packs the four values into the fragment arguments under fixed keys. onCreate reads the
     * conversation id. onCreateView reads the typing flag, which it removes once used, and the
     * failed display string, which drives the unreachable-recipients dialog.
     */
    public static ConversationFragment newInstance(String sConversationId, boolean isTyping, String sFailedNptnTGIsplayString, String messageNavigateToId) {
        ConversationFragment conversationFragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString("com.gartabex.android.fragment.KEY_CONVERSATION_ID", sConversationId);
        args.putBoolean("com.gartabex.android.fragment.KEY_IS_TYPING", isTyping);
        args.putString("com.gartabex.android.fragment.KEY_FAILED_NPTN_DISPLAY_STRING", sFailedNptnTGIsplayString);
        args.putString("com.gartabex.android.fragment.KEY_MESSAGE_NAVIGATE_TO_MESSAGE_ID", messageNavigateToId);
        conversationFragment.setArguments(args);
        return conversationFragment;
    }

    /**
     * Shows the invite banner, fills its title and body from remote config and wires both buttons.
     * Because setOnClickListener replaces any earlier listener, calling this again on each
     * re-check does not stack handlers. Not now records a decline and animates the banner away.
     * Send invite slides the banner up before opening the invite dialog.
     */
    private void setInviteBannerValues(View sView) {
        inviteBanner.setVisibility(View.VISIBLE);
        TextView tv = inviteBanner.findViewById(R.id.invite_title_textView);
        tv.setText(gartaBexAPI.getRemoteConfigService().getInviteBannerTitle());
        tv = inviteBanner.findViewById(R.id.invite_body_textView);
        tv.setText(gartaBexAPI.getRemoteConfigService().getInviteBannerBody());

        Button notNow = inviteBanner.findViewById(R.id.invite_not_now_button);
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recording the decline before hiding means the next checkDisplayInviteBanner call
                // takes the dismissal branch for this conversation.
                gartaBexAPI.getSettingsStore().declineInvitedConvo(conversation.getId());
                hideBannerAnimated(inviteBanner);
            }
        });

        // This button is looked up from the root view passed in, not from inviteBanner; the
        // animation below also targets the banner by id through the same root view.
        Button sendInvite = sView.findViewById(R.id.invite_button);
        sendInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // X stays at 0, and Y moves from 0 to -1.0 of the parent's height, so over the 600
                // ms duration the banner slides up by the full parent height and out of view.
                Animation animTransition = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);

                animTransition.setDuration(600);
                animTransition.setAnimationListener(new Animation.AnimationListener() {

                    // All work waits for the end of the slide: the banner is marked GONE first, so
                    // it cannot reappear under the dialog, then the tap is tracked, the invite
                    // dialog opens and the conversation is recorded with acceptInvitedConvoOnly.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sView.findViewById(R.id.invite_banner_linearLayout).setVisibility(View.GONE);
                        HashMap<String, String> myHashMap = new HashMap<String, String>();
                        myHashMap.put("screenname", getScreenName());
                        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                                .trackEvent("smsConvoInviteBannerTapped", myHashMap);
                        showDialog("invite_message_dialog");
                        gartaBexAPI.getSettingsStore().acceptInvitedConvoOnly(conversation.getId());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                sView.findViewById(R.id.invite_banner_linearLayout)
                        .startAnimation(animTransition);

            }
        });
    }

    /**
     * Request 7331 returns a Zalnomex from FindGifsActivity, and 7332 returns a new background from
     * CustomizeConversationActivity. Every other request code goes to the MultiMediaMenuFragment
     * child.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == 7331) {
            if (data != null) {
                // The zalnomex extra may be missing or null; only a present object is turned into
                // a URI string by MediaUtils and handed to onGifSelected.
                Zalnomex zalnomex = (Zalnomex) data.getSerializableExtra("zalnomex");
                if (zalnomex != null) {
                    onGifSelected(MediaUtils.getZalnomexUri(zalnomex).toString());
                }
            }
            return;
        }

        if (requestCode == 7332) {
            if (data == null) {
                return;
            }

            // The same background URI extra is passed to both loadBackgroundImage and
            // setBackgroundImage; a null Intent returns early so neither runs.
            loadBackgroundImage(data.getStringExtra("new_background_image_uri"));
            setBackgroundImage(data.getStringExtra("new_background_image_uri"));
            return;
        }

        // Forwarding to the child is deferred through the handler. By the time it runs the
        // fragment may have been detached, so it checks getActivity and isAdded before using the
        // child fragment manager, and it does nothing when no MultiMediaMenuFragment child exists.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                Fragment multiMediaMenuFragment = getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG);
                if (multiMediaMenuFragment != null) {
                    multiMediaMenuFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        });

    }

    @Override
    public void onBlockingContactMethodFailed(int errorCode, int responseCode) {
        super.onBlockingContactMethodFailed(errorCode, responseCode);
        LogHelper.logDebug();
    }

    /**
     * After a block succeeds, the menu is rebuilt so onCreateOptionsMenu swaps block for unblock.
     * The send button state is refreshed and the attachment tray is closed. The invite banner is
     * re-evaluated, which hides it for a blocked recipient. rootView is null before onCreateView,
     * so the banner check is skipped then.
     */
    @Override
    public void onBlockingContactMethodSuccess() {
        super.onBlockingContactMethodSuccess();
        LogHelper.logDebug();
        getActivity().invalidateOptionsMenu();
        refreshSendButtonState();
        setAttachmentTrayVisible(false);

        if (rootView != null) {
            LogHelper.logDebug();
            checkDisplayInviteBanner(rootView);
        }
    }

    /**
     * When the controller reports no active conversation, the local conversation is replaced by
     * the controller's copy with the same id, if one exists, so later handlers work on the current
     * object. It then hides the loading animation, posts an adapter refresh, schedules a scroll to
     * the newest row 300 ms later and asks the controller to reload the conversation.
     */
    @Override
    public void onConversationOpened(Conversation openedConversation) {
        if (((ConversationController) gartaBexAPI.getConversationController()).activeConversation == null && conversation != null) {
            Conversation updatedConversation = ((ConversationController) gartaBexAPI.getConversationController()).findConversationById(conversation.getId());
            if (updatedConversation != null) {
                conversation = updatedConversation;
            }
        }

        showLoadingAnimation(false);
        updateMessagesAdapter(true);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view can be destroyed during the 300 ms delay, so the recycler is
                // null-checked before scrolling to position 0, the newest message.
                if (conversationRecycler != null) {
                    conversationRecycler.smoothScrollToPosition(0);
                }
            }
        }, 300);

        ((ConversationController) gartaBexAPI.getConversationController()).reloadConversation(conversation);
    }

    /**
     * Returns before registering anything when there is no user. Otherwise it registers this
     * fragment with the conversation controller, contact service and user service, and onDestroy
     * removes them. The conversation id from the arguments is matched against the controller's
     * list by a linear scan, and the first equal id wins.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logDebug();

        if (isUserMissing()) {
            return;
        }

        ((ConversationController) gartaBexAPI.getConversationController()).addListener(this);
        ((ContactManager) gartaBexAPI.getContactService()).addListener(this);
        gartaBexAPI.getUserService().addUserListener(this);

        String conversationId = getArguments().getString("com.gartabex.android.fragment.KEY_CONVERSATION_ID");

        gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona();
        List<Conversation> conversations = ((ConversationController) gartaBexAPI.getConversationController()).getConversations();

        // An empty id or an empty conversation list goes straight to the else branch, which opens
        // HomeActivity and also finishes the hosting activity.
        if (!StringUtils.isEmpty(conversationId) && conversations.size() >= 1) {
            for (Conversation convo : conversations) {
                if (conversationId.equals(convo.getId())) {
                    conversation = convo;
                    break;
                }
            }

            // if conversation cannot be found, this activity should not be shown.  Go back to HomeActivity.
            if (conversation == null) {
                conversations.toString();
                LogHelper.logDebug();
                // The id was not found in a non-empty list: HomeActivity is started with CLEAR_TOP
                // and onCreate returns with conversation still null. The null checks in onStart,
                // onDestroy and the menu code cover this state.
                Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                return;
            }

            conversation.getMessages().size();
            LogHelper.logDebug();

            ((ConversationController) gartaBexAPI.getConversationController()).reloadConversation(conversation);

            // For these conversations onCreateOptionsMenu inflates no conversation menu, so the
            // menu is invalidated to rebuild it once the conversation is known.
            if (isNpConvo()) {
                getActivity().invalidateOptionsMenu();
            }
        } else {
            conversations.toString();
            LogHelper.logDebug();
            Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);

            getActivity().finish();
        }
    }

    /**
     * Maps each dialog tag to a GartaBexCustomDialogFragment with an action id. Ids 8331, 403, 404
     * and 111001 get their own handling in onPositiveOrNeutralClicked; 1338 and 405 only dismiss
     * there. Tags not listed fall through to the base class.
     */
    @Override
    public DialogFragment onCreateDialog(String sTag) {
        if ("invite_message_dialog".equals(sTag)) {
            return InviteInputMessageDialogFragment
                    .newInstance(gartaBexAPI.getRemoteConfigService()
                    .getInviteUrl());
        }

        // Looks up the TPTN contact method of the current persona only when the user is logged in.
        // A non-null address is parsed and formatted by PhoneNumberHelper into the
        // new_assigned_tptn message. Any failure along the way produces the same error dialog as
        // tptn_allocation_failed_dialog.
        if ("tptn_allocation_dialog".equals(sTag)) {
            String address = "";
            boolean didWeGetTPTN = false;
            if (gartaBexAPI != null && gartaBexAPI.getUserService().isLoggedIn()) {
                Persona me = androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexAPI);
                if (me != null) {
                    ContactMethod tptn = ((ContactManager) gartaBexAPI.getContactService()).findTptnMethod(me);
                    if (tptn != null) {
                        address = tptn.getAddress();
                        didWeGetTPTN = address != null;
                    }
                }
            }

            if (didWeGetTPTN) {
                return GartaBexCustomDialogFragment.newInstance(1338,
                    String.format(getResources().getString(R.string.new_assigned_tptn),
                        PhoneNumberHelper.formatNumberDefault(PhoneNumberHelper.parseNumberDefault(address))),
                    getResources().getString(R.string.new_tptn_phone),
                    getResources().getString(R.string.btn_ok), true);
            } else {
                return GartaBexCustomDialogFragment.newInstance(1338,
                    getResources().getString(R.string.error_new_assigned_tptn),
                    getResources().getString(R.string.new_tptn_phone),
                    getResources().getString(R.string.btn_ok), true);
            }
        }

        if ("tptn_allocation_failed_dialog".equals(sTag)) {
            return GartaBexCustomDialogFragment.newInstance(1338,
                getResources().getString(R.string.error_new_assigned_tptn),
                getResources().getString(R.string.new_tptn_phone),
                getResources().getString(R.string.btn_ok), true);
        }

        if ("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT".equals(sTag)) {
            return GartaBexCustomDialogFragment.newInstance(8331,
                getResources().getString(R.string.error_message_purchase_no_account),
                getResources().getString(R.string.title_purchase_error),
                getResources().getString(R.string.btn_ok),
                getResources().getString(R.string.btn_device_settings));
        }

        if (TAG_DIALOG_ERROR_403.equals(sTag)) {
            return GartaBexCustomDialogFragment.newInstance(403,
                getString(R.string.error_tptn_403),
                getString(R.string.dialog_close_video_title),
                getString(R.string.btn_ok),
                getString(R.string.calling_error_support_button));
        }

        // failedNptnDisplayString is read from the arguments in onCreateView and substituted into
        // the message; action id 404 clears it so the dialog is not shown again.
        if (TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS.equals(sTag)) {
            return GartaBexCustomDialogFragment.newInstance(404,
                getResources().getString(R.string.unreachable_app_recipients_dialog_message,
                failedNptnDisplayString),
                getResources().getString(R.string.unreachable_app_recipients_dialog_title),
                getResources().getString(R.string.btn_ok), false);
        }

        if (TAG_DIALOG_SEND_ERROR_MESSAGE_INTERNATIONAL.equals(sTag)) {
            return GartaBexCustomDialogFragment.newInstance(405,
                getResources().getString(R.string.error_international_message),
                getResources().getString(R.string.promo_dialog_generic_title),
                getResources().getString(R.string.btn_ok), true);
        }

        if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(sTag)) {
            return GartaBexCustomDialogFragment.newInstance(111001,
                getString(R.string.complete_action_number_needed),
                getString(R.string.phone_number_required),
                getString(R.string.btn_not_now),
                getString(R.string.get_a_number));
        }

        return super.onCreateDialog(sTag);
    }

    /**
     * The conversation menu is inflated only for a logged-in user outside an NP conversation. With
     * a known contact, Add contact is hidden and Favorite shows only if the recipient is not yet a
     * favorite. With only a persona, or with neither, Add contact shows and Favorite is hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        LogHelper.logDebug();
        if (gartaBexAPI != null && gartaBexAPI.getUserService().isLoggedIn() && !isNpConvo()) {
            menuInflater.inflate(R.menu.conversation, menu);

            ContactMethod contactMethod = null;
            if (conversation != null) {
                contactMethod = ContactMethodUtil.getRecipient(conversation,
                        gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona());
            }

            Persona curParticipant = null;
            Contact curContact = null;

            if (contactMethod != null) {
                curContact = contactMethod.getContact();
                curParticipant = contactMethod.getPersona();
            }
            MenuItem addContactsOption = menu.findItem(R.id.menu_add_contacts);
            MenuItem profileFavModeOption = menu.findItem(R.id.menu_profile_favorite);
            if (curContact != null && curParticipant != null) {
                addContactsOption.setVisible(false);
                profileFavModeOption.setVisible(!((ContactManager) gartaBexAPI.getContactService()).isFavorite(contactMethod));
            } else if (curParticipant != null) {
                addContactsOption.setVisible(true);
                profileFavModeOption.setVisible(false);
            } else if (curContact != null) {
                addContactsOption.setVisible(false);
                profileFavModeOption.setVisible(!((ContactManager) gartaBexAPI.getContactService()).isFavorite(contactMethod));
            } else {
                addContactsOption.setVisible(true);
                profileFavModeOption.setVisible(false);
            }

            /* Blocked marking */
            MenuItem blockOption = menu.findItem(R.id.menu_block);
            MenuItem unblockOption = menu.findItem(R.id.menu_unblock);

            // Block and unblock are both hidden when the recipient has no valid JID, or when its
            // SMS-domain flag is 0. Otherwise exactly one of them is shown, chosen from the
            // current block state.
            String jid = JidUtil.toJid(contactMethod);

            if (TextUtils.isEmpty(jid) || !JidUtil.isJid(jid)) {
                blockOption.setVisible(false);
                unblockOption.setVisible(false);
            } else if (JidUtil.getSmsDomainFlag(jid) == 0) {
                blockOption.setVisible(false);
                unblockOption.setVisible(false);
            } else {
                boolean isBlocked = gartaBexAPI.getContactBlockManager().isBlocked(contactMethod);
                LogHelper.logDebug();
                if (isBlocked) {
                    blockOption.setVisible(false);
                    unblockOption.setVisible(true);
                } else {
                    blockOption.setVisible(true);
                    unblockOption.setVisible(false);
                }
            }
        }

        /* Customize theme */
        MenuItem item = menu.findItem(R.id.menu_customize);

        // This part runs even when no conversation menu was inflated, which is why both items are
        // null-checked. The badge icons follow settings-store flags that onOptionsItemSelected
        // clears when the items are tapped. With customization disabled remotely, the customize
        // item is hidden.
        if (gartaBexAPI.getRemoteConfigService().isCustomizationEnabled()) {
            if (menu.findItem(R.id.menu_overflow) != null && gartaBexAPI.getSettingsStore().isOverflowBadgeShown()) {
                menu.findItem(R.id.menu_overflow)
                    .setIcon(R.drawable.ic_menu_overflow_badged);
            }

            if (item != null && gartaBexAPI.getSettingsStore().isOverflowCustomizeBadgeShown()) {
                item.setIcon(R.drawable.ic_lapsed_user);
            }
        } else {
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    /**
     * Inflates the layout and returns it unbound when no user exists. Otherwise it binds the
     * banner ad, subscribes to the earning service's ready state, finds every view, sets up smart
     * reply, background, send button, adapter and listeners, then restores saved state, the draft
     * and pending dialogs, disables the keyguard and finally calls loadMessages. The adapter and
     * layout manager are created before any restored typing animation, because
     * animateTypingNotification uses both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_conversation_v2, container, false);
        if (isUserMissing()) {
            return rootView;
        }

        bannerAdAdapter.bindViews(rootView);

        Observable<Boolean> readyState = ((EarningService) gartaBexAPI.getEarningService()).getReadyState();
        if (readyState != null) {
            subscribeToEvents(readyState);
        }

        inputMessage = rootView.findViewById(R.id.messageInput);
        unblockContactButton = rootView.findViewById(R.id.unblock_button);
        inputLinearLayout = rootView.findViewById(R.id.input_linearLayout);

        sendButton = rootView.findViewById(R.id.sendButton);
        viewProgressLine = rootView.findViewById(R.id.progress_line);
        wordsCounterTextView = rootView.findViewById(R.id.word_counter_textView);
        horizontalScrollView = rootView.findViewById(R.id.horizontal_scrollView);
        horizontalScrollContainer = rootView.findViewById(R.id.horizontal_scroll_container);

        inviteBanner = rootView.findViewById(R.id.invite_banner_linearLayout);

        rootView.findViewById(R.id.group_unsupported_pstn_banner_linearLayout)
                .setVisibility(View.GONE);

        stickerPreviewView = rootView.findViewById(R.id.sticker_preview_holder);
        stickerPreviewClose = rootView.findViewById(R.id.sticker_preview_close);
        stickerPreviewImage = rootView.findViewById(R.id.sticker_preview_image);

        bottomOptionMenuLinearLayout = rootView.findViewById(R.id.bottom_actions_placeHolder);

        inputSearchBar = rootView.findViewById(R.id.input_bar_button);
        rewardedPromptLayout = rootView.findViewById(R.id.overlay_action_bubble);

        conversationRecycler = rootView.findViewById(R.id.conversation_messages_list);
        conversationBackgroundImage = rootView.findViewById(R.id.conversation_background_image);
        conversationBackgroundOverlay = rootView.findViewById(R.id.conversation_background_overlay);

        setupSmartReply();

        // Load the custom background only when customization is enabled and the conversation has one
        RemoteConfigService remoteConfigService = gartaBexAPI != null ? gartaBexAPI.getRemoteConfigService() : null;
        // The custom background is loaded only when remote customization is on and the
        // conversation has a non-empty background URI. The load waits for the first pre-draw so
        // the image view has been laid out.
        Conversation currentConversation = remoteConfigService != null && remoteConfigService.isCustomizationEnabled()
                ? getCurrentConversation(remoteConfigService) : null;
        String backgroundImageUri = currentConversation != null ? currentConversation.getBackgroundImageUri() : null;
        if (backgroundImageUri != null && !backgroundImageUri.isEmpty()) {
            loadBackgroundImageWhenDrawn(backgroundImageUri);
        }

        // A send button tagged voice opens the attachment tray and voice notes instead of sending.
        // Otherwise, a recipient that needs a TPTN gets the needs-TPTN dialog. If not, the trimmed
        // text goes out either with the pending media through sendMultiMediaMessages or alone
        // through sendTextMessage. In both send paths the input is then cleared and chatSendTap is
        // tracked.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == "voice") {
                    setAttachmentTrayVisible(true);
                    onVoiceNotesMenuSelected();
                    return;
                }

                boolean cantReachPstn = CallAddressHelper.needsTptn(ContactMethodUtil.getRecipient(conversation,
                        gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona()), gartaBexAPI);

                if (cantReachPstn) {
                    showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                } else {
                    String messageBody = inputMessage.getText().toString().trim();
                    if (multiMediaMessages != null && !multiMediaMessages.isEmpty()) {
                        startSendingAnimation();
                        ((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation, multiMediaMessages, messageBody, null);
                        clearScrollView();
                        // A new list is assigned rather than clearing the old one, so the list
                        // object passed to sendMultiMediaMessages is not changed afterwards by
                        // this fragment; the attachment previews were already cleared above.
                        multiMediaMessages = new ArrayList<>();
                        refreshSendButtonState();

                    } else {
                        startSendingAnimation();
                        ((ConversationController) gartaBexAPI.getConversationController()).sendTextMessage(conversation, messageBody);
                    }

                    inputMessage.setText("");
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("screenname", getScreenName());
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatSendTap", eventMap);
                }
            }
        });

        // The adapter receives the current user and the shared click listener; this fragment is
        // passed as a callback target.
        messageAdapter = new ConversationAdapter(getActivity(), gartaBexAPI.getUserService().getCurrentUser(),
            gartaBexAPI, conversationClickListener,
            this, false);

        // Reverse layout puts item 0 at the bottom, so position 0 is the newest message everywhere
        // in this class, from the typing scroll to onConversationOpened.
        messageLayoutManager = new CustomLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        conversationRecycler.setAdapter(messageAdapter);
        conversationRecycler.setLayoutManager(messageLayoutManager);
        messageLayoutManager.setReverseLayout(true);
        // Message taps are throttled to the first one per 500 ms so a double tap cannot resend
        // twice. Only messages that pass the filter and isMessageFailed (status 3) reach
        // subscribeToMessageDispatch, which resends them on the main thread.
        addToDisposables(messageAdapter.getMessageClickedObservable()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(androidx.constraintlayout.core.state.e_2.A)
                .filter(message -> isMessageFailed(message))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> subscribeToMessageDispatch(message)));

        if (savedInstanceState != null
                && savedInstanceState.getBoolean("com.gartabex.android.fragment.STATE_IS_TYPING_ANIMATION_ACTIVE")) {
            animateTypingNotification(true);
        }

        // Pending attachments saved under MULTIMEDIA_URIS are restored one by one into the
        // horizontal preview strip. The send button is refreshed afterwards so it reflects the
        // restored attachments.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.gartabex.android.fragment.MULTIMEDIA_URIS")) {
            multiMediaMessages = (ArrayList<PendingMultiMediaMessage>)
                    savedInstanceState.getSerializable("com.gartabex.android.fragment.MULTIMEDIA_URIS");
            if (multiMediaMessages != null) {
                for (PendingMultiMediaMessage pendingMessage : multiMediaMessages) {
                    notifyScrollView(pendingMessage);
                }

                refreshSendButtonState();
            }
        }

        // The GIF picker is started from the hosting activity with request 7331, the code that
        // onActivityResult turns into onGifSelected.
        inputSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.input_bar_button) {
                    Intent intent;
                    intent = new Intent(getActivity(), FindGifsActivity.class);
                    getActivity().startActivityForResult(intent, 7331);

                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("screenname", "gif");
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("sendGifTapped", eventMap);
                }
            }
        });

        inputSearchBar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_zalnomex_logo ));

        attachmentButton = rootView.findViewById(R.id.attachmentsButton);
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAttachmentTrayVisible(!isAttachmentTrayVisible());
            }
        });

        stickerPreviewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerPreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stickers_placeholder));
                stickerPreviewView.setVisibility(View.GONE);
            }
        });

        initializeTypingViewAvatar();

        refreshSendButtonState();


        // Keyboard visibility events are throttled to one per 500 ms, filtered and delivered on
        // the main thread to onKeyboardVisibilityChanged.
        addToDisposables(KeyboardUtils.keyboardVisibility
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(androidx.constraintlayout.core.state.IndexedFunction.KIND_28)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isKeyboardShown -> onKeyboardVisibilityChanged(isKeyboardShown)));

        setActionBar((AppCompatActivity) getActivity());

        getDraftMessage(inputMessage);
        checkDisplayInviteBanner(rootView);
        ((FontableEditText) inputMessage).setOnGifImageSelected(onGifImageSelected);

        // The typing flag is removed from the arguments after use, so recreating the view later
        // does not replay a typing animation from the original launch.
        if (getArguments().getBoolean("com.gartabex.android.fragment.KEY_IS_TYPING")) {
            getArguments().remove("com.gartabex.android.fragment.KEY_IS_TYPING");
            animateTypingNotification(true);
        }


        // Any existing unreachable-recipients dialog is dismissed first, so at most one is shown.
        // A missing argument defaults to "", and an empty string shows no dialog.
        dismissDialog(TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS);
        failedNptnDisplayString = getArguments()
                .getString("com.gartabex.android.fragment.KEY_FAILED_NPTN_DISPLAY_STRING", "");
        if (!TextUtils.isEmpty(failedNptnDisplayString)) {
            showDialog(TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS);
        }

        getDraftMessage(inputMessage);

        // A send button saved in its normal state is restored enabled with the send icon; any
        // other saved tag leaves the state set by refreshSendButtonState.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.gartabex.android.fragment.KEY_SEND_BUTTON_TAG")) {
            if (savedInstanceState.getString("com.gartabex.android.fragment.KEY_SEND_BUTTON_TAG").equalsIgnoreCase("normal")) {
                sendButton.setTag("normal");
                sendButton.setImageResource(R.drawable.send_button);
                sendButton.setEnabled(true);
            }
        }

        // The saved input text is set after the draft was loaded, so text typed before a
        // configuration change wins over the stored draft.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.gartabex.android.fragment.STATE_MESSAGE")) {
            inputMessage.setText(savedInstanceState.getString("com.gartabex.android.fragment.STATE_MESSAGE"));
        }

        setErrorClickListener(rootView);
        setTransientView(rootView);

        // When the device is locked as the view is created, the keyguard is disabled and
        // wasKeyGuardLocked remembers it, so onDestroy can re-enable it. If disabling throws
        // SecurityException, the error is logged and the flag stays false, so nothing is
        // re-enabled later.
        keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        keyguard = keyguardManager.newKeyguardLock(getActivity().getPackageName());
        if (keyguardManager.isKeyguardLocked()) {
            try {
                keyguard.disableKeyguard();
                wasKeyGuardLocked = true;
            } catch (SecurityException e) {
                LogHelper.logError();
            }
        }

        // Messages are loaded only after the adapter, layout manager and views exist, because the
        // load feeds them.
        loadMessages();

        return rootView;
    }

    /**
     * The contact refresh interval goes back to 300000 ms, five minutes, undoing the 0 set when
     * the add-contact screen is launched. It then removes the listeners from onCreate, clears the
     * active conversation and pending typing timeouts, saves a non-empty draft, reloads the
     * conversation, re-enables the keyguard if this fragment disabled it and destroys the banner
     * ad.
     */
    @Override
    public void onDestroy() {

        ((ContactManager) gartaBexAPI.getContactService()).setRefreshIntervalMs(300000.0f);

        super.onDestroy();
        LogHelper.logDebug();

        ((ConversationController) gartaBexAPI.getConversationController()).removeListener(this);
        ((ContactManager) gartaBexAPI.getContactService()).removeListener(this);

        if (conversation != null) {
            ((ConversationController) gartaBexAPI.getConversationController()).clearActiveConversation(conversation);
        }

        if (typingTimeOutHandler != null) {
            typingTimeOutHandler.removeCallbacksAndMessages(null);
        }

        gartaBexAPI.getUserService().removeUserListener(this);

        // write draft to database
        if (inputMessage != null && !TextUtils.isEmpty(inputMessage.getText())) {
            // The draft text is read on the main thread and passed to execute, so the background
            // thread saves a snapshot and never reads the view.
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... strings) {
                    ((ConversationController) gartaBexAPI.getConversationController()).saveDraft(conversation, strings[0]);
                    return null;
                }
            }.execute(inputMessage.getText().toString());
        }

        ((ConversationController) gartaBexAPI.getConversationController()).reloadConversation(conversation);

        if (wasKeyGuardLocked) {
            keyguard.reenableKeyguard();
            wasKeyGuardLocked = false;
        }

        if (bannerAdAdapter != null) {
            bannerAdAdapter.destroy();

        }
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment sFragment, int sActionId) {
        // Any dialog's negative button simply dismisses that dialog by its tag.
        dismissDialog(sFragment.getTag());
    }

    /**
     * Handles every menu item and tracks analytics with one shared map that each branch fills with
     * its own type. It ends by calling the base class for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        LogHelper.logDebug();

        HashMap<String, String> eventMap = new HashMap<>();

        if (itemId == R.id.menu_overflow) {
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatOptionsOpened", eventMap);
            item.setIcon(R.drawable.ic_menu_overflow);
            gartaBexAPI.getSettingsStore().hideOverflowBadge();
        } else if (itemId == R.id.menu_conversation_call) {
            // Without the calling permissions, EasyPermissions asks for them with request 9668. A
            // later grant arrives at onPermissionsGranted, which calls callOtherUser.
            String[] perms = PermissionsUtil.CALLING_PERMISSIONS;
            if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                callOtherUser();
            } else {
                EasyPermissions.requestPermissions(this,
                    getString(R.string.calling_audio_permission_dialog_message), 9668, perms);
            }
        } else if (itemId == R.id.menu_customize) {
            eventMap.put("type", "customize");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatOptionsTapped", eventMap);

            // Request 7332 makes onActivityResult load and store the background picked in
            // CustomizeConversationActivity; the current background URI is passed in as the
            // starting value.
            CustomizeConversationActivity.startActivityForResult(getActivity(),
                    7332,
                    conversation.getBackgroundImageUri());
            item.setIcon(android.R.color.transparent);
            gartaBexAPI.getSettingsStore().hideOverflowCustomizeBadge();
        } else if (itemId == R.id.menu_view_profile) {
            eventMap.put("type", "profile");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatOptionsTapped", eventMap);

            navigatesToContactProfile(ContactMethodUtil.getRecipient(conversation,
                    gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona()));
        } else if (itemId == R.id.menu_delete_conversation) {
            eventMap.put("type", "delete");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatOptionsTapped", eventMap);

            ArrayList<Conversation> toBeDeleteConversations = new ArrayList<Conversation>();
            toBeDeleteConversations.add(conversation);
            ConversationController conversationController = (ConversationController) gartaBexAPI.getConversationController();
            // The delete runs on the controller's network executor while the screen is left right
            // away, so the conversation may still exist briefly after the user is back on the
            // previous screen.
            conversationController.networkExecutor.execute(
                    new DeleteConversationsTask(conversationController, toBeDeleteConversations));

            getActivity().onBackPressed();
        } else if (itemId == R.id.menu_add_contacts) {
            // Builds a contacts Insert intent with the participant's name, the JID address as
            // notes, and phone numbers from any method that is neither email nor JID. Each
            // putExtra of PHONE replaces the previous value, so only the last number stays. For
            // example, with participant numbers A then B and a phone recipient C, the intent
            // carries C.
            Intent addContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
            addContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            ContactMethod conversationContactMethod = ContactMethodUtil.getRecipient(conversation,
                    gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona());
            Persona conversationParticipant = conversationContactMethod != null ? conversationContactMethod.getPersona() : null;
            if (conversationParticipant != null && conversationParticipant.getDisplayString() != null) {
                addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, conversationParticipant.getDisplayString());
            }

            if (conversationParticipant != null && conversationParticipant.getJidContactMethod() != null) {
                addContactIntent.putExtra(ContactsContract.Intents.Insert.NOTES, conversationParticipant.getJidContactMethod().getAddress());
            }

            if (conversationParticipant != null && conversationParticipant.getContactMethods() != null) {
                for (final ContactMethod cm : conversationParticipant.getContactMethods()) {
                    if (!cm.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL) && !cm.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, cm.getAddress());
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    }
                }
            }

            if (conversationContactMethod != null && !conversationContactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL) && !conversationContactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
                addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, conversationContactMethod.getAddress());
                addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            }

            try {
                ((ContactManager) gartaBexAPI.getContactService()).setRefreshIntervalMs(0.0f);
                getActivity().startActivityForResult(addContactIntent, 2);
                closeConversation();

                eventMap.put("screenname", "ContactProfile");
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("addContactTap", eventMap);
            } catch (ActivityNotFoundException e) {
                LogHelper.logError();
                Toast.makeText(getActivity(), getResources().getString(R.string.no_addressbook_app),
                    Toast.LENGTH_SHORT).show();
            }

            getActivity().invalidateOptionsMenu();
        } else if (itemId == R.id.menu_profile_favorite) {
            ContactMethod cm = ContactMethodUtil.getRecipient(conversation,
                    gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona());
            ((ContactManager) gartaBexAPI.getContactService()).toggleFavorite(cm);
            getActivity().invalidateOptionsMenu();
        } else if (itemId == R.id.menu_block) {
            eventMap.put("type", "block");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatOptionsTapped", eventMap);
            blockUser();

            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                    .trackEvent(BaseBlockingFragment.BLOCK_TAPPED_EVENT_NAME, getBlockingAnalyticsHashMap());
        } else if (itemId == R.id.menu_unblock) {
            eventMap.put("type", "unblock");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatOptionsTapped", eventMap);
            // Unblocking only opens the confirmation dialog here; the actual unblock happens in
            // onPositiveClicked when the dialog's tag matches.
            showBlockingDialog(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION);

            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                    .trackEvent(BaseBlockingFragment.UNBLOCK_TAPPED_EVENT_NAME, getBlockingAnalyticsHashMap());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The text watcher is removed here and added again in onResume, so exactly one instance is
        // attached while the fragment is visible.
        inputMessage.removeTextChangedListener(inputMessageTextWatcher);

        if (conversation != null) {
            ((ConversationController) gartaBexAPI.getConversationController()).fetchConversationHistory(conversation, false);
        }

        RecyclerView recyclerView = conversationRecycler;
        if (recyclerView != null) {
            // Removes the scroll listener and clears the touch listener on the recycler; the
            // recycler is null when no view was created.
            detachScrollListener(recyclerView);
        }
    }

    /**
     * Applies the confirmed block or unblock to the single current recipient for the current
     * persona. The dialog tag selects true or false, and any other tag changes nothing beyond the
     * base handling.
     */
    @Override
    public void onPositiveClicked(BlockingCustomDialogFragment sFragment, int sActionId) {
        super.onPositiveClicked(sFragment, sActionId);

        ContactMethod contactMethod = ContactMethodUtil.getRecipient(conversation,
                gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona());
        Persona me = androidx.appcompat.graphics.drawable.Shorthands
                .currentPersona(gartaBexAPI);

        ArrayList<ContactMethod> contactMethodsToBlock = new ArrayList<ContactMethod>();

        contactMethodsToBlock.add(contactMethod);

        if (sFragment.getTag().equals(BaseBlockingFragment.TAG_DIALOG_BLOCKING_CONFIRMATION)) {
            gartaBexAPI.getContactBlockManager().setContactMethodsBlocked(contactMethodsToBlock, me, true);
        } else if (sFragment.getTag().equals(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION)) {
            gartaBexAPI.getContactBlockManager().setContactMethodsBlocked(contactMethodsToBlock, me, false);
        }
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment sFragment, int sActionId) {
        // 8331 opens the system add-account screen and closes the conversation. 403 opens an email
        // app chooser for support and finishes the activity. 404 clears the failed display string
        // in the field and the arguments so a recreated view will not show it again. 111001 opens
        // CustomizeNumberActivity. Other ids only dismiss.
        if (sActionId == 8331) {
            dismissDialog("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT");
            startActivityForResult(new Intent(Settings.ACTION_ADD_ACCOUNT), 0);

            closeConversation();
        } else if (sActionId == 403) {
            dismissDialog(sFragment.getTag());

            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@help.example", null)),
                    getString(R.string.calling_error_support_button)));

            getActivity().finish();
        } else if (sActionId == 404) {
            LogHelper.logDebug();
            dismissDialog(TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS);
            failedNptnDisplayString = "";
            getArguments().putString("com.gartabex.android.fragment.KEY_FAILED_NPTN_DISPLAY_STRING", "");
        } else if (sActionId == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            CustomizeNumberActivity.startActivity(getContext());
        } else {
            dismissDialog(sFragment.getTag());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs only once the conversation menu is inflated, since the call item exists only then.
        // The call item is hidden for a blocked recipient, but only on devices with a microphone;
        // elsewhere it keeps its inflated visibility. The invite button shows only for an
        // unblocked recipient with no persona who is not an app user, and only while the invite
        // feature is enabled.
        MenuItem callItem = menu.findItem(R.id.menu_conversation_call);
        if (callItem != null) {
            ContactMethod recipient = ContactMethodUtil.getRecipient(conversation,
                    gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona());
            if (recipient != null) {
                if (BaseGartabexApplication.hasMicrophone) {
                    callItem.setVisible(!gartaBexAPI.getContactBlockManager()
                        .isBlocked(recipient));
                }

                if (inviteButton != null && gartaBexAPI.getRemoteConfigService()
                    .isInviteBannerEnabled()) {
                    if (recipient.getPersona() == null && !ContactMethodUtil.isAppUser(recipient)) {
                        if (gartaBexAPI.getContactBlockManager().isBlocked(recipient)) {
                            inviteButton.setVisibility(View.GONE);
                        } else {
                            inviteButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        inviteButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied
        // calls on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        inputMessage.addTextChangedListener(inputMessageTextWatcher );

        // Returning to the screen always resets the sticker preview to its placeholder and hides
        // it.
        stickerPreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stickers_placeholder));
        stickerPreviewView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pairs with onStop: the conversation is marked active while the fragment is started, and
        // closeConversation runs when it stops.
        if (conversation != null) {
            ((ConversationController) gartaBexAPI.getConversationController()).setActiveConversation(conversation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.logDebug();
        closeConversation();
    }

    @Override
    public void onTypingChanged(Conversation convo, ContactMethod pContactMethod, boolean isTyping) {
        if (convo == null || conversation == null) {
            return;
        }

        // Events for other conversations are ignored. Each typing event restarts the 30 second
        // timeout. For example, events at 0 s and 20 s hide the indicator at 50 s unless a stop
        // event arrives first, and a stop event cancels the timeout at once.
        if (convo.getId().equals(conversation.getId())) {
            // Toggle typing flag
            animateTypingNotification(isTyping);

            if (isTyping) {
                // Restart timeout if it's typing
                typingTimeOutHandler.removeCallbacksAndMessages(null);

                // Create and queue new timeout message
                Message timeOutMessage = Message.obtain(typingTimeOutHandler, 0);

                // 30s timeOut for typing notification
                typingTimeOutHandler.sendMessageDelayed(timeOutMessage, 30000);
            } else {
                // Remove timeout if it's has finished typing to disable the message
                typingTimeOutHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onUnblockingContactMethodSuccess() {
        super.onUnblockingContactMethodSuccess();
        getActivity().invalidateOptionsMenu();
        refreshSendButtonState();

        if (rootView != null) {
            LogHelper.logDebug();
            checkDisplayInviteBanner(rootView);
        }
    }

    /**
     * Fills the action bar title once the fragment is attached and the user is logged in. A null,
     * empty or unknown_contact topic (case-insensitive) is replaced by a computed title, which is
     * written back through updateTopic so the stored topic is used next time.
     */
    @Override
    public void setActionBarTexts(@Nullable View actionBar) {
        if (conversation == null || actionBar == null) {
            return;
        }

        if (!isAdded() || getActivity() == null) {
            return;
        }

        if (!gartaBexAPI.getUserService().isLoggedIn()) {
            return;
        }

        TextView tv =  actionBar.findViewById(R.id.actionbar_title);

        if (conversation.getTopic() == null
                || conversation.getTopic().length() == 0
                || conversation.getTopic().equalsIgnoreCase(actionBar.getResources().getString(R.string.unknown_contact))) {
            String sName = MessageDisplayUtils.getConversationTitle(conversation,
                        actionBar.getResources().getString(R.string.unknown_contact));
            ((ConversationController) gartaBexAPI.getConversationController()).updateTopic(conversation, sName);
            tv.setText(sName);
        /*
         * Topic is not blank and does not equal the text from resource R.string.unknown_contact
         */
        } else {
            if (conversation.getTopic() != null)
                tv.setText(conversation.getTopic());
        }
    }

    @Override
    public void updateMessagesAdapter(boolean scrollDown) {
        // Does nothing while isForceMessagePosition is set. With scrollDown, any queued updater is
        // removed before posting, so at most one conversationMessageUpdater is pending however
        // often this is called.
        if (!isForceMessagePosition) {
            if (scrollDown) {
                handler.removeCallbacks(conversationMessageUpdater);
                handler.post(conversationMessageUpdater);
            }

            LogHelper.logDebug();
        }
    }

    @Override
    public void onNegativeClicked(BlockingCustomDialogFragment sFragment, int sActionId) {
        super.onNegativeClicked(sFragment, sActionId);
        // dismissAllowingStateLoss lets the dialog close even after the fragment's state has been
        // saved.
        sFragment.dismissAllowingStateLoss();
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment sFragment, int sActionId, String sDialogText) {
        if (sFragment != null) {
            // For the invite dialog, the tap is tracked and the rest runs through
            // gartaBexAPI.execute. There, a recipient that needs a TPTN gets the needs-TPTN
            // dialog; otherwise the invite is sent with the text typed in the dialog. The dialog
            // is dismissed by tag whatever its tag is.
            if (sFragment.getTag().equalsIgnoreCase("invite_message_dialog")) {
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("screenname", getScreenName());
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("inviteContactSendTap", eventMap);
                gartaBexAPI.execute(new Runnable() {

                    @Override
                    public void run() {
                        ContactMethod recipient = ContactMethodUtil.getRecipient(conversation,
                                gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona());

                        boolean cantReachPstn = CallAddressHelper.needsTptn(recipient, gartaBexAPI);

                        if (cantReachPstn) {
                            showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                            return;
                        }

                        ((InviteManagerImpl) gartaBexAPI.getInviteManager()).sendInvite(recipient, sDialogText, gartaBexAPI.getUserService().getCurrentUser(), "Chat", "Chat");
                    }
                });
            }
            dismissDialog(sFragment.getTag());
        } else if (sFragment != null) {
            sFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Resends a failed message that came from the click stream set up in onCreateView.
     */
    private void subscribeToMessageDispatch(com.gartabex.data.Message message) throws Exception {
        ((ConversationController) gartaBexAPI.getConversationController()).resendMessage(conversation, message);
    }

    /**
     * The Boolean argument is not read; every call refreshes the banner ad.
     */
    void refreshBannerAd(Boolean success) throws Exception {
        this.bannerAdAdapter.refresh();
    }

    Conversation getCurrentConversation(RemoteConfigService remoteConfigService) {
        // Returns the current conversation field as it stands, which can be null before onCreate
        // finds it.
        return conversation;
    }

    /**
     * Static entry that forwards to the instance method of the given fragment.
     */
    public static void loadBackgroundImageWhenDrawn(ConversationFragment fragment, String url) {
        fragment.loadBackgroundImageWhenDrawn(url);
    }

    private void loadBackgroundImageWhenDrawn(final String url) {
        // The listener removes itself on the first pre-draw, so the image loads once, when the
        // view is laid out and about to draw. Returning true lets that frame draw.
        conversationBackgroundImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                conversationBackgroundImage.getViewTreeObserver().removeOnPreDrawListener(this);
                loadBackgroundImage(url);

                return true;
            }
        });
    }

    public static boolean isMessageFailed(com.gartabex.data.Message message) throws Exception {
        // True when the message status code equals 3; the message-click stream resends only
        // messages that pass this test.
        return message.getMessageStatus() == 3;
    }

    private void subscribeToEvents(Observable<Boolean> readyStates) {
        // Ready-state values that pass the filter are handled on the main thread by
        // FragmentActionConsumer, built with this fragment and 2.
        addToDisposables(readyStates.filter(com.applovin.exoplayer2.callbacks.l0_2.t)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new FragmentActionConsumer(this, 2)));
    }

    private void onKeyboardVisibilityChanged(Boolean isKeyboardShown) throws Exception {
        // When the keyboard opens, scrollToBottom is cleared and the bottom options menu is hidden
        // through a post. When it closes, scrollToBottom is set for the next check.
        if (isKeyboardShown) {
            isKeyboardVisible = true;

            if (scrollToBottom) {
                scrollToBottom = false;
            }

            bottomOptionMenuLinearLayout.post(new Runnable() {
                @Override
                public void run() {
                    bottomOptionMenuLinearLayout.setVisibility(View.GONE);
                }
            });
        } else {
            isKeyboardVisible = false;
            scrollToBottom = true;
        }
    }

    private void detachScrollListener(RecyclerView sRecycler) {
        sRecycler.removeOnScrollListener(this.conversationOnScrollListener);
        sRecycler.setOnTouchListener(null);
    }

    public LinearLayout getRewardedPromptLayout() {
        // Null until onCreateView has bound the overlay view.
        return rewardedPromptLayout;
    }

    @Override
    public void onConversationsListUpdated() {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // 9668 is the request code used when asking for calling permissions in
        // onOptionsItemSelected, so a grant continues straight into the call.
        if (requestCode == 9668) {
            callOtherUser();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

    @Override
    public String getScreenName() {
        // The screen name used in every screenname field this fragment sends to analytics.
        return "Chat";
    }

}
