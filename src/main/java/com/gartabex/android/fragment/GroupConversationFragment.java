/*
 * Drives the screen for one group conversation: it finds the conversation by id in the
 * conversation controller, builds the message list, input bar, attachment tray and banners, and
 * hands sends, resends and invites to the controller and the invite manager. Lifecycle callbacks
 * come in pairs: onCreate registers this fragment with the conversation controller, billing
 * manager and user service, and onDestroy unregisters it from all three; onResume and onPause add
 * and remove the text watcher and the keyguard override; onCreateView and onDestroyView add and
 * remove the keyboard layout listener. Dialogs are built by tag in onCreateDialog, and their
 * button clicks come back through onPositiveOrNeutralClicked keyed by the integer id given at
 * creation. Server policy callbacks clear the input, refresh the unsupported-number banner, or
 * move the user to another conversation screen.
 */
package com.gartabex.android.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionHolder;
import app.contacts.ContactManager;
import app.contacts.InviteManagerImpl;
import app.conversations.ConversationController;
import app.ads4.CallAddressHelper;
import app.ads4.ContactMethodUtil;
import app.ads4.MediaUtils;
import app.ads4.MessageDisplayUtils;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.lorlavel.textplus.R;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.FindGifsActivity;
import com.gartabex.android.activity.GroupConversationActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.adapter.ConversationAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.customize.CustomizeConversationActivity;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.CustomLinearLayoutManager;
import com.gartabex.android.view.FontableEditText;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;
import com.gartabex.data.impl.PendingMultiMediaMessage;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import optional.Maybe;

import pub.devrel.easypermissions.EasyPermissions;


public class GroupConversationFragment extends BaseConversationFragment {

	/**
	 * Tag used to identify this fragment; unlike the child fragments it is not looked up by this
	 * tag anywhere in this class.
	 */
	public static final String TAG = "GroupConversationFragment";
	/**
	 * Receives permission results relayed from onPermissionsGranted and onPermissionsDenied; both
	 * relays do nothing while it is null.
	 */
	private PermissionsUtil.ProfileContactMethodPermissionCallback profileNavigateProfileCallback;
	/**
	 * Held so that onDestroyView can remove the same listener that setKeyBoardListener installed;
	 * it is nulled after removal.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

	/**
	 * Returns the display string of the contact method whose address equals the given one,
	 * ignoring case, or "" when none matches.
	 */
	private String getDisplayStringForPSTN(String address) {
		String displayString = "";
		// The lookup runs only for conversations with more than two contact methods, so a
		// one-to-one conversation always yields "".
		if (conversation != null && conversation.getContactMethods() != null && conversation.getContactMethods().size() > 2) {
			// The loop does not stop at a match, so when two methods share an address the later
			// one's display string wins.
			for (ContactMethod cm : conversation.getContactMethods()) {
				if (cm.getAddress() != null && cm.getAddress().length() > 0 && cm.getAddress().equalsIgnoreCase(address)) {
					displayString = cm.getDisplayString();
				}
			}
		}
		return displayString;
	}

	/**
	 * Maps each unsupported number to its display string and drops numbers that have no non-empty
	 * match, so the result can be shorter than the input or empty.
	 */
	private List<String> getUnsupportedPSTNDisplayList(List<String> unsupportedNumbers) {
		List<String> result = new ArrayList<>();
		for (String num : unsupportedNumbers) {
			String disp = getDisplayStringForPSTN(num);
			if (disp != null && disp.length() > 0) {
				result.add(disp);
			}
		}
		result.toString();
		LogHelper.logDebug();
		return result;
	}

	/**
	 * Reads the per-conversation "accepted" flag from the settings store; a conversation missing
	 * from the map, or a conversation without an id, counts as not accepted.
	 */
	private boolean hasAcceptedUnsupportedPSTNBanner() {
		if (conversation != null && !TextUtils.isEmpty(conversation.getId())) {
			HashMap<String, Boolean> acceptedUnsupportedPSTNConversationsMap = gartaBexAPI.getSettingsStore().getUnsupportedPstnBannerList();
			if (acceptedUnsupportedPSTNConversationsMap.containsKey(conversation.getId())) {
				// The stored value is written false when the banner is first shown and true when
				// its OK button is pressed.
				return acceptedUnsupportedPSTNConversationsMap.get(conversation.getId());
			}
		}
		return false;
	}

	/**
	 * Undoes the scroll and touch listeners on the message list; onPause calls it only when the
	 * recycler exists.
	 */
	private void detachScrollListeners(RecyclerView view) {
		view.removeOnScrollListener(conversationOnScrollListener);
		view.setOnTouchListener(null);
	}

	/**
	 * Creates a new instance of the <code>GroupConversationFragment</code>.
	 * 
	 * @param conversationId
	 *            the conversation Id
	 * @param isTyping
	 *            indicates whether the user was typing
	 * @param failedNptnORPstnDisplayString
	 *            the display string of the numbers that failed during a group message send
	 *
	 * @return GroupConversationFragment
	 */
	public static GroupConversationFragment newInstance(String conversationId, boolean isTyping, String failedNptnORPstnDisplayString) {
		// The conversation id is read back in onCreate, while the typing flag and the
		// failed-number string are read in onCreateView.
		GroupConversationFragment fragment = new GroupConversationFragment();
		Bundle args = new Bundle();
		args.putString("com.gartabex.android.fragment.KEY_CONVERSATION_ID", conversationId);
		args.putBoolean("com.gartabex.android.fragment.KEY_IS_TYPING", isTyping);
		args.putString("com.gartabex.android.fragment.KEY_FAILED_NPTN_DISPLAY_STRING", failedNptnORPstnDisplayString);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fills the banner text and wires its OK button. The text joins the display strings through
	 * List.toString with the brackets removed, so ["Ann", "Bob"] becomes "Ann, Bob".
	 */
	private void setUnsupportedPSTNBannerValues(List<String> unsupportedPSTNResults) {
		TextView groupBanner = groupsUnsupportedPSTNBanner.findViewById(R.id.group_unsupported_pstn_message_textView);
		groupBanner.setText(getString(R.string.group_conversation_error_sms_number, getUnsupportedPSTNDisplayList(unsupportedPSTNResults).toString().replace("[", "").replace("]", "")));
		Button dismissGroupBanner = groupsUnsupportedPSTNBanner.findViewById(R.id.group_unsupported_pstn_ok_button);
		dismissGroupBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Marking the banner accepted before hiding it keeps
				// checkDisplayUnsupportedPSTNBanner from showing it again for this conversation.
				gartaBexAPI.getSettingsStore().setUnsupportedPstnBanner(conversation.getId(), true);
				hideBannerAnimated(groupsUnsupportedPSTNBanner);
			}
		});
	}

	/**
	 * The banner is visible only when the settings store lists unsupported numbers for this
	 * conversation and the user has not yet pressed OK; in every other case, including a missing
	 * conversation or id, it is hidden.
	 */
	@Override
	public void checkDisplayUnsupportedPSTNBanner() {
		if (conversation != null && !TextUtils.isEmpty(conversation.getId())) {
			HashMap<String, List<String>> unsupportedPSTNResults = gartaBexAPI.getSettingsStore().getGroupUnsupportedPstnList();
			if (unsupportedPSTNResults.containsKey(conversation.getId())) {
				if (hasAcceptedUnsupportedPSTNBanner()) {
					groupsUnsupportedPSTNBanner.setVisibility(View.GONE);
				} else {
					groupsUnsupportedPSTNBanner.setVisibility(View.VISIBLE);
					setUnsupportedPSTNBannerValues(unsupportedPSTNResults.get(conversation.getId()));
					// This writes false, not true, so the banner appears again on every check
					// until OK stores true.
					gartaBexAPI.getSettingsStore().setUnsupportedPstnBanner(conversation.getId(), false);
				}
			} else {
				groupsUnsupportedPSTNBanner.setVisibility(View.GONE);
			}
		} else {
			groupsUnsupportedPSTNBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * 7331 is the request code the gif button uses to start FindGifsActivity, and 7332 is the one
	 * the customize menu item uses; any other code is handed to the child fragments.
	 */
	@Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		LogHelper.logDebug();
		if (requestCode == 7331) {
			//handling gif activity result and passing it to Edit Text
			if (data != null) {
				// A missing extra or a null object leaves the input untouched; otherwise the
				// selected gif's URI string goes to onGifSelected.
				final Zalnomex zalnomex = (Zalnomex) data.getSerializableExtra("zalnomex");
				if (zalnomex != null) {
					onGifSelected(MediaUtils.getZalnomexUri(zalnomex).toString());
				}
			}
		} else if (requestCode == 7332) {
			if (data == null) {
				return;
			}
			// The new background URI is both loaded into the image view and handed to
			// setBackgroundImage.
			loadBackgroundImage(data.getStringExtra("new_background_image_uri"));
			setBackgroundImage(data.getStringExtra("new_background_image_uri"));
		} else {
			// Each child fragment is looked up by tag when the posted runnable runs, so the result
			// reaches only the child that is present then; an absent child is skipped.
			handler.post(new Runnable() {
				@Override public void run() {
					GroupEditFragment fragment = (GroupEditFragment) getChildFragmentManager().findFragmentByTag(GroupEditFragment.TAG);
					if (fragment != null) {
						fragment.onActivityResult(requestCode, resultCode, data);
					}
				}
			});
			handler.post(new Runnable() {
				@Override public void run() {
					MultiMediaMenuFragment fragment = (MultiMediaMenuFragment) getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG);
					if (fragment != null) {
						fragment.onActivityResult(requestCode, resultCode, data);
					}
				}
			});
		}
	}

	/**
	 * When the controller has no active conversation, the local reference is swapped for the
	 * controller's copy with the same id, so later reloads work on the controller's object.
	 */
	@Override public void onConversationOpened(Conversation conversation) {

		if (((ConversationController) gartaBexAPI.getConversationController()).activeConversation == null && this.conversation != null) {
			Conversation activeConversation = ((ConversationController) gartaBexAPI.getConversationController()).findConversationById(this.conversation.getId());

			if (activeConversation != null) {
				this.conversation = activeConversation;
			}
		}

		// hiding loading animation and showing an adapter
		showLoadingAnimation(false);
		updateMessagesAdapter(true);

		// The scroll waits 300 ms to give the posted adapter update time to run; with the reversed
		// layout set in onCreateView, position 0 sits at the bottom edge.
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				Maybe.of(conversationRecycler).ifPresent(recycler -> recycler.scrollToPosition(0));
			}
		}, 300);

		((ConversationController) gartaBexAPI.getConversationController()).reloadConversation(this.conversation);
	}

	/**
	 * Only the title text is refreshed, and only once the custom action bar view exists.
	 */
	@Override public void onConversationsListUpdated() {
		if (actionBarCustomView != null) {
			setActionBarTexts(actionBarCustomView);
		}
	}

	/**
	 * Registration happens only when a user is present; the early return skips every listener, and
	 * onDestroy still runs its unregister calls.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isUserMissing()) {
			return;
		}

		((ConversationController) gartaBexAPI.getConversationController()).addListener(this);
		((BillingProductManager) gartaBexAPI.getBillingService()).addListener(this);

		gartaBexAPI.getUserService().registerListener(this);

		String conversationId = getArguments().getString("com.gartabex.android.fragment.KEY_CONVERSATION_ID");

		gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona();
		List<Conversation> conversations = ((ConversationController) gartaBexAPI.getConversationController()).getConversations();
		// The first conversation whose id equals the argument is taken. An empty id or an empty
		// list goes straight to the else branch.
		if (!StringUtils.isEmpty(conversationId) && conversations.size() >= 1) {
			for (Conversation con : conversations) {
				if (conversationId.equals(con.getId())) {
					this.conversation = con;
					break;
				}
			}
			// An id that is not in the list sends the user to HomeActivity with CLEAR_TOP and
			// returns without finishing this activity, unlike the else branch below.
			if (this.conversation == null) {
				conversations.toString();
				LogHelper.logDebug();
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return;
			}
			this.conversation.getMessages().size();
			LogHelper.logDebug();
			((ConversationController) gartaBexAPI.getConversationController()).reloadConversation(this.conversation);
			if(this.conversation != null){
				((ConversationController) gartaBexAPI.getConversationController()).setActiveConversation(conversation);
			}
		} else {
			// With no id or no conversations there is nothing to show, so HomeActivity is started
			// and this activity is finished.
			conversations.toString();
			LogHelper.logDebug();
			Intent intent = new Intent(getActivity(), HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}
	}

	/**
	 * Builds the dialog for each known tag. The integer passed to newInstance comes back as the id
	 * in onPositiveOrNeutralClicked: 8331, 403, 404 and 111001 have their own branches there, and
	 * 1338 falls to the plain dismiss. Unknown tags go to the base class.
	 */
	@Override public DialogFragment onCreateDialog(String tag) {

		if ("invite_message_dialog".equals(tag)) {
			HashMap attributes = androidx.appcompat.graphics.drawable.Shorthands.singleEntryMap("screenname", "Chat");
			((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("inviteContactTap", attributes);

			return InviteInputMessageDialogFragment.newInstance(gartaBexAPI.getRemoteConfigService().getInviteUrl());
		} else if ("tptn_allocation_dialog".equals(tag)) {
			// isSuccess turns true only when a user is logged in, a current persona exists, a
			// number contact method is found for it and that method has a non-null address; any
			// failure shows the error text instead.
			String tptnString = "";
			boolean isSuccess = false;

			if (gartaBexAPI != null && gartaBexAPI.getUserService().isLoggedIn()) {
				Persona currentPersona = androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexAPI);

				if (currentPersona != null) {
					ContactMethod tptnContactMethod = ((ContactManager) gartaBexAPI.getContactService()).findTptnMethod(currentPersona);

					if (tptnContactMethod != null) {
						tptnString = tptnContactMethod.getAddress();

						if (tptnString != null) {
							isSuccess = true;
						}
					}
				}
			}

			GartaBexCustomDialogFragment gartaBexCustomDialog;

			if (isSuccess) {
				// The address is parsed and then reformatted with the default phone-number rules
				// before it is put into the message.
				gartaBexCustomDialog = GartaBexCustomDialogFragment.newInstance(1338,
						String.format(getResources().getString(R.string.new_assigned_tptn), PhoneNumberHelper.formatNumberDefault(PhoneNumberHelper.parseNumberDefault(tptnString))),
						getResources().getString(R.string.new_tptn_phone),
						getResources().getString(R.string.btn_ok), true);
			} else {
				gartaBexCustomDialog = GartaBexCustomDialogFragment.newInstance(1338,
						getResources().getString(R.string.error_new_assigned_tptn),
						getResources().getString(R.string.new_tptn_phone),
						getResources().getString(R.string.btn_ok), true);
			}

			return gartaBexCustomDialog;
		} else if ("tptn_allocation_failed_dialog".equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(1338,
					getResources().getString(R.string.error_new_assigned_tptn),
					getResources().getString(R.string.new_tptn_phone),
					getResources().getString(R.string.btn_ok), true);
		} else if ("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT".equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(8331,
					getResources().getString(R.string.error_message_purchase_no_account),
					getResources().getString(R.string.title_purchase_error),
					getResources().getString(R.string.btn_ok),
					getResources().getString(R.string.btn_device_settings));
		}  else if (BaseConversationFragment.TAG_DIALOG_ERROR_403.equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(403,
					getString(R.string.error_tptn_403),
					getString(R.string.dialog_close_video_title),
					getString(R.string.btn_ok),
					getString(R.string.calling_error_support_button));
		} else if (BaseConversationFragment.TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS.equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(404,
					getResources().getString(R.string.unreachable_app_recipients_dialog_message, failedNptnDisplayString),
					getResources().getString(R.string.unreachable_app_recipients_dialog_title),
					getResources().getString(R.string.btn_ok), false);
		} else if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(111001,
					getString(R.string.complete_action_number_needed),
					getString(R.string.phone_number_required),
					getString(R.string.btn_not_now),
					getString(R.string.get_a_number));
		}

		return super.onCreateDialog(tag);
	}

	/**
	 * Customization is controlled by remote config: when enabled, the overflow and customize items
	 * get badged icons until the settings store says the badges are hidden; when disabled, the
	 * customize item is hidden.
	 */
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.group_conversation, menu);

		menu.findItem(R.id.menu_group_members);
		menu.findItem(R.id.menu_change_group_name);
		MenuItem menuCustomize = menu.findItem(R.id.menu_customize);

		if (gartaBexAPI.getRemoteConfigService().isConversationCustomizationEnabled()) {
			if (menu.findItem(R.id.menu_overflow) != null && gartaBexAPI.getSettingsStore().isOverflowBadgeShown()) {
				menu.findItem(R.id.menu_overflow).setIcon(R.drawable.ic_menu_overflow_badged);
			}

			if (menuCustomize != null && gartaBexAPI.getSettingsStore().isOverflowCustomizeBadgeShown()) {
				menuCustomize.setIcon(R.drawable.ic_lapsed_user);
			}
		} else {
			if (menuCustomize != null) {
				menuCustomize.setVisible(false);
			}
		}
	}

	/**
	 * Builds the whole view. A missing user returns the bare inflated layout with no fields bound,
	 * so the other callbacks depend on isUserMissing being false here.
	 */
	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_conversation_v2, container, false);

		if (isUserMissing()) {
			return rootView;
		}

		inputMessage = (EditText) rootView.findViewById(R.id.messageInput);
		sendButton = (ImageButton) rootView.findViewById(R.id.sendButton);
		inputSearchBar = (ImageButton) rootView.findViewById(R.id.input_bar_button);
		unblockContactButton = (Button) rootView.findViewById(R.id.unblock_button);
		inputLinearLayout = (LinearLayout) rootView.findViewById(R.id.input_linearLayout);
		viewProgressLine = rootView.findViewById(R.id.progress_line);
		loadingAdContainer = rootView.findViewById(R.id.ad_loading_container);
		wordsCounterTextView = (TextView) rootView.findViewById(R.id.word_counter_textView);
		horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_scrollView);
		horizontalScrollContainer = (LinearLayout) rootView.findViewById(R.id.horizontal_scroll_container);
		inviteBanner = (LinearLayout) rootView.findViewById(R.id.invite_banner_linearLayout);
		bottomOptionMenuLinearLayout = (LinearLayout) rootView.findViewById(R.id.bottom_actions_placeHolder);
		groupsUnsupportedPSTNBanner = (LinearLayout) rootView.findViewById(R.id.group_unsupported_pstn_banner_linearLayout);
		stickerPreviewView = rootView.findViewById(R.id.sticker_preview_holder);
		stickerPreviewClose = rootView.findViewById(R.id.sticker_preview_close);
		stickerPreviewImage =  rootView.findViewById(R.id.sticker_preview_image);
		// create and get all the resources instances that is used in the fragment
		conversationRecycler = rootView.findViewById(R.id.conversation_messages_list);
		conversationBackgroundImage = rootView.findViewById(R.id.conversation_background_image);
		conversationBackgroundOverlay = rootView.findViewById(R.id.conversation_background_overlay);

		// load the conversation's custom background once the image view is drawn
		Maybe.of(gartaBexAPI)
				.map(api -> api.getRemoteConfigService())
				.filter(service -> service.isConversationCustomizationEnabled())
				.map(this::getConversation)
				.map(Conversation::getBackgroundImageUri)
				.filter(backgroundUri -> backgroundUri != null && !backgroundUri.isEmpty())
				.ifPresent(this::loadBackgroundWhenDrawn);
		// Smart reply setup runs after all the views it may need have been bound above.
		setupSmartReply();

		attachmentButton = rootView.findViewById(R.id.attachmentsButton);
		// The attachment button flips the tray between shown and hidden.
		attachmentButton.setOnClickListener(it -> toggleAttachmentTray());

		((FontableEditText) inputMessage).setOnGifImageSelected(onGifImageSelected);

		// set click listener for the send button to send message
		sendButton.setOnClickListener(new View.OnClickListener() {
			// A send button tagged "voice" opens the tray and the voice notes menu instead of
			// sending.
			@Override public void onClick(View v) {
				if(v.getTag() == "voice"){
					setAttachmentTrayVisible(true);
					onVoiceNotesMenuSelected();
				} else {
					// When the recipient resolved from the conversation and the current persona
					// needs a number, the number-required dialog is shown and nothing is sent.
					if(CallAddressHelper.needsTptn(ContactMethodUtil.getRecipient(conversation, gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona()),gartaBexAPI)){
						showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
					} else {
						String msg = inputMessage.getText().toString().trim();
						// With no pending attachments only the text is sent; otherwise the
						// attachments go out together with the text as their body.
						if (multiMediaMessages == null || multiMediaMessages.isEmpty()) {
							startSendingAnimation();
							((ConversationController) gartaBexAPI.getConversationController()).sendTextMessage(conversation, msg);
						} else {
							startSendingAnimation();
							((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation, multiMediaMessages, msg, null);
							clearScrollView();
							// The pending list is replaced with a new empty list and the previews
							// are cleared, so the same attachments are not sent a second time.
							multiMediaMessages = new ArrayList<>();
							refreshSendButtonState();
						}
						// set input text box of the message become blank
						inputMessage.setText("");
						HashMap<String, String> map = new HashMap<>();
						map.put("screenname", "Chat");
						((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatSendTap", map);
					}
				}
			}
		});

		// set the message adapter on the list
		messageAdapter = new ConversationAdapter(getActivity(), gartaBexAPI.getUserService().getLoggedInUser(), gartaBexAPI, conversationClickListener, this, true);
		// The layout manager is reversed after it is attached, so adapter position 0 is drawn at
		// the bottom of the list.
		messageLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

		conversationRecycler.setAdapter(messageAdapter);
		conversationRecycler.setLayoutManager(messageLayoutManager);
		messageLayoutManager.setReverseLayout(true);

		// Taps on a message go to resendMessage. throttleFirst lets through the first tap in each
		// 500 ms window, so a double tap 200 ms apart resends once; null and filtered-out messages
		// are dropped first.
		addToDisposables(messageAdapter.getMessageClickedObservable()
				.throttleFirst(500, TimeUnit.MILLISECONDS)
				.filter(Objects::nonNull)
				.filter(MessageFilterListener.MESSAGE_FILTER)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::resendMessage));

		// restore the pending multi media attachments after the fragment is recreated
		if (savedInstanceState != null && savedInstanceState.containsKey("com.gartabex.android.fragment.MULTIMEDIA_URIS")) {
			// Pending attachments saved under this key are restored, and each one is re-added to
			// the preview strip before the send button state is recalculated.
			multiMediaMessages = (ArrayList<PendingMultiMediaMessage>) savedInstanceState.getSerializable("com.gartabex.android.fragment.MULTIMEDIA_URIS");

			if (multiMediaMessages != null) {
				for (PendingMultiMediaMessage multiMedia : multiMediaMessages) {
					notifyScrollView(multiMedia);
				}

				refreshSendButtonState();
			}
		}

		// The gif picker is started from the activity with request code 7331; onActivityResult
		// here handles that code.
		inputSearchBar.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (view.getId() == R.id.input_bar_button) {
					Intent intent = new Intent(getActivity(), FindGifsActivity.class);
					getActivity().startActivityForResult(intent, 7331);
					HashMap<String, String> map = new HashMap<>();
					map.put("screenname", "gif");
					((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("sendGifTapped", map);
				}
			}
		});

		Drawable recycleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_zalnomex_logo);
		inputSearchBar.setImageDrawable(recycleDrawable);

		// hide invite banner for group message
		inviteBanner.setVisibility(View.GONE);

		// flagged conversation to show alert once
		checkDisplayUnsupportedPSTNBanner();

		// Closing the sticker preview puts back the placeholder image and hides the preview;
		// onResume does the same reset.
		stickerPreviewClose.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				stickerPreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stickers_placeholder));
				stickerPreviewView.setVisibility(View.GONE);
			}
		});

		// initialize typing animation needed components
		initializeTypingViewAvatar();

		// update single send button state
		refreshSendButtonState();

		// set the keyboard listener to enable or disable menu bar
		setKeyBoardListener(rootView);

		// set the action bar
		setActionBar((AppCompatActivity) getActivity());

		//Set the draft value based on the saved one
		getDraftMessage(inputMessage);
		// The typing flag is consumed: once it is read as true it is removed from the arguments,
		// so a recreated view reads false.
		if (getArguments().getBoolean("com.gartabex.android.fragment.KEY_IS_TYPING")) {
			getArguments().remove("com.gartabex.android.fragment.KEY_IS_TYPING");
		}
		// Any dialog left from an earlier view is dismissed first, so at most one copy is shown
		// when the failed-number string is non-empty.
		dismissDialog(BaseConversationFragment.TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS);
		failedNptnDisplayString = getArguments().getString("com.gartabex.android.fragment.KEY_FAILED_NPTN_DISPLAY_STRING", "");
		if (!TextUtils.isEmpty(failedNptnDisplayString)) {
			showDialog(BaseConversationFragment.TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS);
		}
		getDraftMessage(inputMessage);

		// Only the "normal" tag is restored, which re-enables the button with the send icon; other
		// saved tags leave the state set by refreshSendButtonState.
		if (savedInstanceState != null && savedInstanceState.containsKey("com.gartabex.android.fragment.KEY_SEND_BUTTON_TAG")) {
			if (savedInstanceState.getString("com.gartabex.android.fragment.KEY_SEND_BUTTON_TAG").equalsIgnoreCase("normal")) {
				sendButton.setTag("normal");
				sendButton.setImageResource(R.drawable.send_button);
				sendButton.setEnabled(true);
			}
		}

		// Text saved in the instance state is applied after the draft was loaded, so it replaces
		// the draft on recreation.
		if (savedInstanceState != null && savedInstanceState.containsKey("com.gartabex.android.fragment.STATE_MESSAGE")) {
			inputMessage.setText(savedInstanceState.getString("com.gartabex.android.fragment.STATE_MESSAGE"));
		}

		setErrorClickListener(rootView);

		setTransientView(rootView);

		keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
		keyguard = keyguardManager.newKeyguardLock(getActivity().getPackageName());
		// The lock is disabled only when the keyguard is up, and wasKeyGuardLocked records it so
		// onPause and onDestroy re-enable only what this fragment disabled.
		if (keyguardManager.isKeyguardLocked()) {
			keyguard.disableKeyguard();
			wasKeyGuardLocked = true;
		}
		((ConversationController) gartaBexAPI.getConversationController()).fetchConversationHistory(conversation, true);
		loadMessages();

		return rootView;
	}

	/**
	 * Undoes what onCreate and onCreateView set up: the listeners, the active conversation, the
	 * draft and the keyguard override.
	 */
	@Override public void onDestroy() {
		LogHelper.logDebug();
		((ContactManager) gartaBexAPI.getContactService()).setRefreshIntervalMs(300000.0f);
		super.onDestroy();

		((ConversationController) gartaBexAPI.getConversationController()).removeListener(this);
		dismissDialog(BaseConversationFragment.TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS);
		((BillingProductManager) gartaBexAPI.getBillingService()).removeListener(this);

		if (this.conversation != null) {
			((ConversationController) gartaBexAPI.getConversationController()).clearActiveConversation(this.conversation);
		}

		gartaBexAPI.getUserService().unregisterListener(this);

		// save the draft message in database
		if (inputMessage != null && !TextUtils.isEmpty(inputMessage.getText())) {

			// The draft is saved on an AsyncTask background thread; the text is captured now on
			// the main thread and passed in as params[0].
			AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
				@Override protected Void doInBackground(String... params) {
					((ConversationController) gartaBexAPI.getConversationController()).saveDraft(conversation, params[0]);
					return null;
				}
			};

			task.execute(inputMessage.getText().toString());
		}

		((ConversationController) gartaBexAPI.getConversationController()).reloadConversation(this.conversation);

		// The keyguard is re-enabled only if this fragment disabled it, and the flag is cleared so
		// the call is not repeated.
		if (wasKeyGuardLocked) {
			keyguard.reenableKeyguard();
			wasKeyGuardLocked = false;
		}
	}

	/**
	 * Every branch logs an analytics event with a "type" attribute, except the overflow branch,
	 * which logs its own event without one, and all branches fall through to the base class
	 * handler.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		HashMap<String, String> attributes = new HashMap<>();

		switch (id) {
			case R.id.menu_overflow:
				((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatOptionsOpened", attributes);
				// Opening the overflow swaps in the plain icon and stores that the badge is
				// hidden, so onCreateOptionsMenu no longer badges it.
				item.setIcon(R.drawable.ic_menu_overflow);
				gartaBexAPI.getSettingsStore().hideOverflowBadge();
				break;
			case R.id.menu_group_members:
				attributes.put("type", "groupMembers");
				((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatOptionsTapped", attributes);
				// The member list is shown only when the conversation has at least one contact
				// method.
				if (conversation != null && conversation.getContactMethods() != null && conversation.getContactMethods().size() > 0) {
					conversation.getContactMethods().size();
					LogHelper.logDebug();
					GroupMembersListFragment fragment = GroupMembersListFragment.newInstance();
					fragment.setConversation(conversation);
					fragment.show(getChildFragmentManager(), GroupMembersListFragment.TAG);
				} else {
					LogHelper.logDebug();
				}
				break;
			case R.id.menu_change_group_name:
				attributes.put("type", "changeGroupName");
				((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatOptionsTapped", attributes);
				if (conversation != null) {
					GroupEditFragment fragment = GroupEditFragment.newInstance();
					fragment.setConversation(conversation);
					fragment.show(getChildFragmentManager(), GroupEditFragment.TAG);
				} else {
					LogHelper.logDebug();
				}
				break;
			case R.id.menu_customize:
				attributes.put("type", "customize");
				((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatOptionsTapped", attributes);
				if (conversation != null) {
					// 7332 brings the result back to onActivityResult, which applies the new
					// background URI.
					CustomizeConversationActivity.startActivityForResult(getActivity(), 7332, conversation.getBackgroundImageUri());
				}
				// The customize item's badge is removed with a transparent icon, and the store
				// remembers this for later menus.
				item.setIcon(android.R.color.transparent);
				gartaBexAPI.getSettingsStore().hideOverflowCustomizeBadge();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Mirrors onResume: the text watcher and the scroll and touch listeners are removed, and a
	 * keyguard this fragment disabled is re-enabled.
	 */
	@Override public void onPause() {
		super.onPause();
		inputMessage.removeTextChangedListener(inputMessageTextWatcher);
		Maybe.of(conversationRecycler).ifPresent(this::detachScrollListeners);
		if (wasKeyGuardLocked) {
			keyguard.reenableKeyguard();
			wasKeyGuardLocked = false;
		}
	}

	/**
	 * The layout listener reads getView(), which returns null once the view is destroyed, so it is
	 * removed before the base class tears the view down.
	 */
	@Override public void onDestroyView() {
		if (keyboardLayoutListener != null && getActivity() != null) {
			getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
			keyboardLayoutListener = null;
		}
		super.onDestroyView();
	}

	/**
	 * Denials are passed on only when a profile permission callback has been set.
	 */
	@Override public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (profileNavigateProfileCallback != null) {
			profileNavigateProfileCallback.onPermissionsDenied(requestCode, perms);
		}
	}

	/**
	 * Grants are passed on only when a profile permission callback has been set.
	 */
	@Override public void onPermissionsGranted(int requestCode, List<String> perms) {
		if (profileNavigateProfileCallback != null) {
			profileNavigateProfileCallback.onPermissionsGranted(requestCode, perms);
		}
	}

	/**
	 * Routes button clicks by the id given in onCreateDialog: 8331 opens the add-account screen
	 * and closes the conversation, 403 opens a mail chooser and finishes the activity, 404 clears
	 * the failed-number string, 111001 opens CustomizeNumberActivity, and any other id only
	 * dismisses the dialog.
	 */
	@Override public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialogFragment, final int id) {

		if (id == 8331) {
			this.dismissDialog("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT");
			this.startActivityForResult(new Intent(Settings.ACTION_ADD_ACCOUNT), 0);
			closeConversation();
		} else if(id == 403){
			dismissDialog(dialogFragment.getTag());
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@help.example", null));
			startActivity(Intent.createChooser(intent, getString(R.string.calling_error_support_button)));
			getActivity().finish();
		} else if(id == 404){

			this.dismissDialog(BaseConversationFragment.TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS);
			// Clearing the argument as well as the field keeps a recreated view from showing the
			// unreachable-recipients dialog again.
			failedNptnDisplayString = "";
			getArguments().putString("com.gartabex.android.fragment.KEY_FAILED_NPTN_DISPLAY_STRING", failedNptnDisplayString);

		} else if (id == 111001){
			this.dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
			CustomizeNumberActivity.startActivity(getContext());
		} else {
			dismissDialog(dialogFragment.getTag());
		}
	}

	@Override public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
			@NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions checks the grant results and calls back onPermissionsGranted or
		// onPermissionsDenied on this fragment.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override public void onResume() {
		super.onResume();
		// The conversation is marked active again only when the controller has none, for example
		// after another screen cleared it.
		if (conversation != null && ((ConversationController) gartaBexAPI.getConversationController()).activeConversation == null) {
			((ConversationController) gartaBexAPI.getConversationController()).setActiveConversation(conversation);
		}
		inputMessage.addTextChangedListener(inputMessageTextWatcher);
		stickerPreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stickers_placeholder));
		stickerPreviewView.setVisibility(View.GONE);
		// The keyguard is disabled again only if it is up and this fragment has not already
		// disabled it, matching the re-enable in onPause.
		if (!wasKeyGuardLocked && keyguardManager.isKeyguardLocked()) {
			keyguard.disableKeyguard();
			wasKeyGuardLocked = true;
		}
	}

	/**
	 * Method executes when there is an NPTN allocation policy violation for a group message.
	 *
	 * @param response response code for server call.
	 */
	@Override
	public void onSendGroupMessageNptnAllocationPolicyViolation(final Conversation originalTargetConversation,
	                                                        final String originalMessageBody,
	                                                        final Conversation appSenderConversation, final String updatedMessageId,
	                                                        final String updatedMessageBody, final List<String> appSenderFailedNptns,
	                                                        final int response, final String conversationId) {
		// Any response other than 10 only clears the input. For 10, the failed addresses become
		// display strings and the user is moved to the conversation given as
		// appSenderConversation.
		Intent i = null;
		if (response != 10) {
			LogHelper.logDebug();
			inputMessage.setText(null);
		} else {
			String formattedNptns = "";
			if (appSenderFailedNptns != null && appSenderFailedNptns.size() > 0) {
				ArrayList<String> failedNptnDisplayStrings = new ArrayList<>();
				// Addresses with no contact method or an empty display string are skipped, so the
				// joined string, for example "Ann, Bob", can be shorter than the input list.
				for (String nptn : appSenderFailedNptns) {
					ContactMethod contactMethod = ((ContactManager) gartaBexAPI.getContactService()).findContactMethod(nptn);
					if (contactMethod != null && !TextUtils.isEmpty(contactMethod.getDisplayString())) {
						failedNptnDisplayStrings.add(contactMethod.getDisplayString());
					}
				}
				formattedNptns = failedNptnDisplayStrings.toString().replace("[","").replace("]","");
			}

			LogHelper.logDebug();
			if (appSenderConversation != null && appSenderConversation.getContactMethods() != null) {
				// The target screen depends on the member count: one or none shows a centered
				// toast and opens nothing, exactly two opens a one-to-one screen, and more than
				// two opens a group screen; both screens receive the id and the failed names.
				if (appSenderConversation.getContactMethods().size() <= 1) {
					LogHelper.logDebug();
					Toast toast = Toast.makeText(getContext(), getString(R.string.unreachable_app_recipients_dialog_message,formattedNptns), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (appSenderConversation.getContactMethods().size() == 2) {
					i = new Intent(getActivity(), ConversationActivity.class);
					i.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", appSenderConversation.getId());
					i.putExtra("com.gartabex.android.activity.BUNDLE_FAILED_NPTN_DISPLAY_STRING", formattedNptns);
				} else if (appSenderConversation.getContactMethods().size() > 2) {
					i = new Intent(getActivity(), GroupConversationActivity.class);
					i.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", appSenderConversation.getId());
					i.putExtra("com.gartabex.android.activity.BUNDLE_FAILED_NPTN_DISPLAY_STRING", formattedNptns);
				}

				Objects.toString(getActivity());
				LogHelper.logDebug();
				// This activity is finished whenever it is still attached, including in the toast
				// case where no new screen is started.
				if (getActivity() != null) {
					if (i != null) {
						getActivity().startActivity(i);
					}
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * Method executes when there is a group chat message policy violation.
	 *
	 * @param conversation           conversation which exceed allocation policy.
	 * @param message                message that receive an allocation policy response.
	 * @param response               response code for server call.
	 * @param unsupportedPstnResults the unsupported PSTN numbers.
	 */
	@Override
	public void onSendGroupMessagePolicyViolation(Conversation conversation, final Message message, int response,
	                                              List<String> unsupportedPstnResults, String message2) {
		// Any response other than 10 only clears the input; for 10 the banner check is repeated.
		if (response != 10) {
			LogHelper.logDebug();
			inputMessage.setText(null);
		} else {
			Objects.toString(unsupportedPstnResults);
			LogHelper.logDebug();
			// notify the banner
			if (groupsUnsupportedPSTNBanner != null && (groupsUnsupportedPSTNBanner.getVisibility() == View.GONE || groupsUnsupportedPSTNBanner.getVisibility() == View.INVISIBLE) && isAdded()) {
				checkDisplayUnsupportedPSTNBanner();
			}
		}
	}

	/**
	 * The stored topic is shown unless it is empty, equals the unknown-contact string or contains
	 * "null"; in those cases a name is built from the conversation and saved back to the
	 * controller. For example, "Ann,null" is replaced by the built name.
	 */
	@Override public void setActionBarTexts(@Nullable View customActionBar) {

		if (conversation != null && customActionBar != null && isAdded() && getActivity() != null && gartaBexAPI.getUserService().isLoggedIn()) {

			TextView titleText = (TextView) customActionBar.findViewById(R.id.actionbar_title);
			String topic;
			if (!TextUtils.isEmpty(conversation.getTopic()) && !conversation.getTopic().equalsIgnoreCase(customActionBar.getResources().getString(R.string.unknown_contact)) && !conversation.getTopic().contains("null") && !conversation.getTopic().contains(",null") && !conversation.getTopic().contains("null,")) {
				if (conversation.getTopic() != null) {
					topic = conversation.getTopic();
				} else {
					topic = "";
				}
			} else {
				topic = MessageDisplayUtils.getConversationTopicName(conversation, customActionBar.getResources().getString(R.string.unknown_contact), gartaBexAPI);
				((ConversationController) gartaBexAPI.getConversationController()).updateTopic(conversation, topic);
				titleText.setText(topic);
			}

			titleText.setText(topic);
		}
	}

	/**
	 * Updates the message adapter.
	 * 
	 * @param needSelectAll
	 *            whether to post the message updater again
	 */
	@Override
	public void updateMessagesAdapter(boolean needSelectAll) {
		// Removing any pending updater before posting leaves a single queued run however often
		// this is called; false does nothing beyond logging.
		if (needSelectAll) {
			handler.removeCallbacks(conversationMessageUpdater);
			handler.post(conversationMessageUpdater);
		}
		LogHelper.logDebug();
	}

	/**
	 * Ignores its argument and returns the current conversation, so it can serve as a step in the
	 * Maybe chain in onCreateView.
	 */
	private Conversation getConversation(RemoteConfigService remoteConfigService){
		return conversation;
	}

	/**
	 * Only the invite dialog sends anything, and the invite uses the text the user typed; every
	 * dialog, invite or not, is dismissed at the end.
	 */
	@Override public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialogFragment, final int id, final String message) {
		if (dialogFragment.getTag().equalsIgnoreCase("invite_message_dialog")) {
			HashMap attributes = androidx.appcompat.graphics.drawable.Shorthands.singleEntryMap("screenname", "Chat");
			((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("inviteContactSendTap", attributes);

			gartaBexAPI.execute(new Runnable() {
				@Override public void run() {
					// This runs through gartaBexAPI.execute, and the number check happens there
					// before any invite is sent.
					ContactMethod contactMethod = ContactMethodUtil.getRecipient(conversation, gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona());
					if(CallAddressHelper.needsTptn(contactMethod,gartaBexAPI)){
						showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
					} else {
						((InviteManagerImpl) gartaBexAPI.getInviteManager()).sendInvite(contactMethod, message, gartaBexAPI.getUserService().getLoggedInUser(), "Chat", "Chat");
					}
				}
			});
		}

		dismissDialog(dialogFragment.getTag());
	}

	@Override public void onTypingChanged(final Conversation conversation, final ContactMethod typingContactMethod, final boolean isTyping) {

	}

	/**
	 * Shows the same number-required dialog that the send button and the invite path use.
	 */
	@Override public void onNeedsTptn() {
		showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
	}

	/**
	 * The negative button only dismisses the dialog, whatever its id.
	 */
	@Override public void onNegativeClicked(GartaBexCustomDialogFragment dialogFragment, int id) {
		dismissDialog(dialogFragment.getTag());
	}

	/**
	 * Defers the load until just before the image view's next draw, when it has been laid out.
	 */
	private void loadBackgroundWhenDrawn(String backgroundUri) {

		conversationBackgroundImage.getViewTreeObserver()
				.addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								// The listener removes itself first, so the image is loaded once.
								// Returning true lets the draw go ahead.
								conversationBackgroundImage.getViewTreeObserver().removeOnPreDrawListener(this);
								loadBackgroundImage(backgroundUri);
								return true;
							}
						});
	}

	/**
	 * Shows the tray when it is hidden and hides it when it is shown.
	 */
	private void toggleAttachmentTray(){
		setAttachmentTrayVisible(!isAttachmentTrayVisible());
	}

	/**
	 * True only when the message status equals 3.
	 */
	static boolean isMessageStatusSent(Message message) {
		return message.getMessageStatus() == 3;
	}

	/**
	 * Static entry point that passes the message to the instance's private resendMessage.
	 */
	public static void resendMessage(GroupConversationFragment fragment, Message message) {
		fragment.resendMessage(message);
	}

	/**
	 * Resends through the controller within the current conversation; message clicks reach this
	 * after the throttle and filter set up in onCreateView.
	 */
	private void resendMessage(Message message) {
		((ConversationController) gartaBexAPI.getConversationController()).resendMessage(conversation, message);
	}

	private void setKeyBoardListener(View layout)
	{
		// The listener is stored in the field while it is registered, so onDestroyView can remove
		// the same instance.
		layout.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// the fragment is treated as covered by the keyboard when it uses less than 60% of the root height
				if ((double) getView().getHeight() / getView().getRootView().getHeight() < 0.6)
				{
					isKeyboardVisible = true;
					if (scrollToBottom)
					{
						scrollToBottom = false;
					}
					// Hiding the bottom menu is posted rather than done inside the layout
					// callback, and nothing here shows it again when the keyboard closes.
					bottomOptionMenuLinearLayout.post(new Runnable() {
						@Override public void run() {
							bottomOptionMenuLinearLayout.setVisibility(View.GONE);
						}
					});

				}
				else
				{
					// A closed keyboard sets scrollToBottom, which is cleared again the next time
					// the keyboard shows.
					isKeyboardVisible = false;
					scrollToBottom = true;
				}
			}
		});
	}
}
