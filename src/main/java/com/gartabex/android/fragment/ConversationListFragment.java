/*
 * Shows the signed-in user's conversations in a recycler list and keeps it in step with the
 * conversation controller, which this fragment registers with in onCreate and leaves in onDestroy.
 * Controller callbacks bring list, typing, contact and deletion events. List changes are posted to
 * the main thread after a delay, swapped into the adapter, and then used to choose between the
 * list, a loading view and an empty view. A long press starts a selection action mode that is
 * shared with the host through FABAndActionInterface. Its delete and mark-read items go through
 * confirmation dialogs before work is handed to the controller, while scrolling near the end
 * fetches more conversations and pull-to-refresh resyncs them.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.AnalyticsTracker;

import app.session.SessionHolder;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.GroupConversationActivity;
import com.gartabex.android.activity.ComposeActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.adapter.ConversationListAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import app.conversations.ConversationController;
import app.conversations.DeleteConversationsTask;
import app.conversations.FetchMessagesTask;
import app.messaging2.ConversationListener;
import app.messaging2.MessagingListener;
import app.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import listeners.FABAndActionInterface;

public class ConversationListFragment extends BaseFragment implements ConversationListener {

	public static final String TAG = ConversationListFragment.class.getSimpleName();

	public static final int ID_DIALOG_PROGRESS = 1;
	/**
	 * Saved-state key recording whether the selection action mode was active; onSaveInstanceState
	 * writes it and onCreate reads it to restart the mode.
	 */
	private static final String ACTION_MODE_BUNDLE = "IS_IN_ACTION_MODE_BUNDLE";
    public static final String TAG_DIALOG_PROGRESS = TAG + "TAG_DIALOG_PROGRESS";

    /**
     * Dialog tags: onCreateDialog matches each one to build its dialog, and
     * onPositiveOrNeutralClicked uses them to decide what a confirmation does.
     */
    public static final String CONFIRM_MARK_AS_READ_CONVERSATION_DIALOG_ID = "confirm_mark_read";
    public static final String CONFIRM_DELETE_CONVERSATION_DIALOG_ID = "confirm_deletion";
    public static final String CONVERSATION_DELETION_ERROR_DIALOG_ID = "deletion_error";
    public static final String NO_CONNECTIVITY_DIALOG_ID = "no_connectivity";


    /**
     * Dialog ids handed to GartaBexCustomDialogFragment.newInstance in onCreateDialog, one for
     * each dialog tag above.
     */
    private static final int ID_DIALOG_CONFIRM_MARK_AS_READ = 1;
    private static final int ID_DIALOG_CONFIRM_DELETE_CONVERSATION_ID = 2;
    private static final int ID_DIALOG_DELETION_ERROR = 3;
	private static final int ID_DIALOG_NO_CONNECTIVITY = 4;

	/**
	 * Conversations list
     */
	public RecyclerView viewConversationsList;

    private View noMessagesView;
    private View loadingView;
    private View gradientLayout;
    private ImageView emptyConversationImageView;

	/**
	 * Label inside the action mode's custom view that shows how many conversations are selected;
	 * it is replaced each time action mode is started here.
	 */
	public TextView countOfSelected;


	/**
	 * Host that owns the action mode and the floating button; onAttach sets it from the activity
	 * or the parent fragment.
	 */
	public FABAndActionInterface parent;

	/**
	 * Analytics event name set by the last delete or mark-read action item; it is tracked only
	 * when that item's confirmation is accepted.
	 */
	private String readOrDeleteEvent = "";

	/**
	 * the adapter for the conversations
     */
	public ConversationListAdapter conversationListAdapter;

	/**
	 * Extras for the compose-tap analytics event; onCreateView fills in the screen name.
	 */
	public final HashMap<String, String> analyticsEventHasMap = new HashMap<String, String>();

	private SwipeRefreshLayout swipeToRefresh;
	/**
	 * True while a fetch or resync is outstanding. It stops the scroll listener from queueing more
	 * fetch tasks, and the next list update clears it.
	 */
	private AtomicBoolean isLoadingConversations = new AtomicBoolean(false);

	/**
	 * Set once a pending load brings no new conversations, which stops scroll-triggered fetches
	 * until pull-to-refresh clears it.
	 */
	private boolean isAllConversationLoaded = false;

	/**
	 * Conversation count at the last list update, compared with the next count to tell that
	 * loading has ended.
	 */
	private int previousCount = 0;
	/**
	 * Item count when pull-to-refresh started, -1 before any refresh; it decides when the refresh
	 * spinner may stop.
	 */
	private int previousCountRefresh = -1;
	/**
	 * Main-looper handler for the delayed list updates, so they touch views on the UI thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public ConversationListFragment() {
	}

	public static ConversationListFragment newInstance() {
		return new ConversationListFragment();
	}

    @Override
    public boolean needsPresencePolling() {
        return true;
    }

    /**
     * Finds the empty-state views and hides the body text outside the native flavor. The native
     * flavor gets a gradient backdrop: the three-stop factory in landscape and the four-stop
     * factory in portrait. Both the empty view and the loading view start hidden until
     * showEmptyViewIfNeeded decides.
     */
    private void setEmptyScreens(View rootView) {
        noMessagesView = rootView.findViewById(R.id.no_conversations);
        gradientLayout = rootView.findViewById(R.id.gradient_layout);
        emptyConversationImageView = (ImageView) rootView.findViewById(R.id.empty_conversation_list_imageView);
        TextView emptySearchView = (TextView) rootView.findViewById(R.id.empty_screen_body);
        if (!getResources().getBoolean(R.bool.isNativeFlavor)){
            emptySearchView.setVisibility(View.INVISIBLE);
        }
        if (getResources().getBoolean(R.bool.isNativeFlavor)) {
            ShapeDrawable.ShaderFactory factory;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                factory = new GreenGradientShaderFactory();
            } else {
                factory = new GreenStopsGradientShaderFactory();
            }
            ShapeDrawable drawable = new PaintDrawable();
            drawable.setShape(new RectShape());
            drawable.setShaderFactory(factory);
            gradientLayout.setBackground(drawable);
        }
        loadingView = rootView.findViewById(R.id.loading);
        noMessagesView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

	/**
	 * Chooses which of the list, the loading view and the empty view to show. A non-empty adapter
	 * hides both extra views. With no items, the loading view wins unless the current persona has
	 * messages but has not yet queried history. With no user service or no user, showLoadingView
	 * stays false and the empty view is shown. It returns early when detached, because
	 * getResources needs an attached fragment.
	 */
	private void showEmptyViewIfNeeded(RecyclerView.Adapter<?> adapter, View empty, View loading) {
        if (getActivity() == null) return;

		boolean showLoadingView = false;
        ConversationController controller = (ConversationController) gartaBexAPI.getConversationController();
        UserService userService = controller.userService;
        if (userService != null) {
            User user = userService.getUser();
            if (user != null) {
                Persona persona = user.getCurrentPersona();
                boolean isNativeMessagingEnabled = controller.settings.hasMessages(persona);
                boolean isNativeMessagingEnabledWithSync = controller.settings.hasQueriedHistory(persona);
                LogHelper.logDebug();
                LogHelper.logDebug();
                // The three cases reduce to hasQueriedHistory || !hasMessages. For example,
                // hasMessages true with hasQueriedHistory false gives false, which is the only
                // combination that shows the empty view.
                showLoadingView = ((isNativeMessagingEnabledWithSync && isNativeMessagingEnabled)
                        || (isNativeMessagingEnabledWithSync && !isNativeMessagingEnabled)
                        || (!isNativeMessagingEnabledWithSync && !isNativeMessagingEnabled));
            }
        }
        if (adapter.getItemCount() != 0) {
            if (empty != null) {
				empty.setVisibility(View.GONE);
				// The blank-messages image is dropped whenever the empty view is hidden and set
				// again only when the empty view is shown.
				emptyConversationImageView.setImageDrawable(null);
			}
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        } else {
            if (showLoadingView) {
				if (empty != null) {
					empty.setVisibility(View.GONE);
					emptyConversationImageView.setImageDrawable(null);
				}
                if (loading != null) {
                    loading.setVisibility(View.VISIBLE);
                }
            } else {
                if (empty != null) {
                    emptyConversationImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_blank_messages));
                    empty.setVisibility(View.VISIBLE);
                }
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
            }
        }
	}

	/**
	 * Clears a conversation's typing indicator when its timeout message fires (what 0, with the
	 * Conversation as obj); onTypingChanged schedules and cancels these messages.
	 */
	private final Handler typingTimeOutHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (msg.obj != null && msg.obj instanceof Conversation) {
                        LogHelper.logDebug();
						Conversation conversation = (Conversation) msg.obj;
						conversationListAdapter.removeTypingConversation(conversation);
					}
					break;
			}
		}
	};
	/**
	 * Ensures the scroll listener is added at most once per created view; it is reset when the
	 * view is destroyed.
	 */
	private final AtomicBoolean scrollListenersSet = new AtomicBoolean(false);
	/**
	 * Whether pull-to-refresh is allowed; each scroll recomputes it as true only while the first
	 * row is at the top.
	 */
	private boolean enableSwipeRefresh = false;

	/**
	 * Builds the view, the adapter and all listeners. When no user is signed in, it returns the
	 * bare layout after recycling the styled attributes, so the list then has no adapter, no click
	 * handling and no scroll listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View rootView = inflater.inflate(
				R.layout.fragment_conversations_list, container, false);
		final int swipeColor1 = getResources().getColor(R.color.next_plus_accent);
		final int swipeColor2 = getResources().getColor(R.color.next_plus_color);
		final int swipeColor3 = getResources().getColor(R.color.credit_page_product_title_divider);
		final int swipeColor4 = getResources().getColor(R.color.entitlement_page_product_content_background);
		final int[] attrsBackgroundSwipe = {R.attr.swipe_background};
		// Reads the swipe background color from the theme and falls back to white; the array is
		// recycled on both return paths.
		TypedArray a = getActivity().obtainStyledAttributes(attrsBackgroundSwipe);
		final int backgroundSwipeColor = a.getColor(0,getResources().getColor(android.R.color.white));
		viewConversationsList = (RecyclerView) rootView.findViewById(R.id.list);
		if (isUserMissing()) {
			a.recycle();
            return rootView;
        }
		// Removes item animations, so swapping in the whole list redraws the rows without
		// animating them.
		viewConversationsList.setItemAnimator(null);
		analyticsEventHasMap.put("screenname", "Messages");
        setEmptyScreens(rootView);

        viewConversationsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        viewConversationsList.setHasFixedSize(false);
		// The adapter is seeded at once with the controller's current conversations, so cached
		// data shows before any update callback arrives.
		conversationListAdapter = new ConversationListAdapter(getActivity(), getActivity(), gartaBexAPI.getUserService().getUser(),gartaBexAPI);

		final MessagingListener listener = gartaBexAPI.getConversationController();
		final Persona selectedPersona = gartaBexAPI.getUserService().getUser().getCurrentPersona();
		final List<Conversation> activeChats = ((ConversationController)listener).getConversations();


		conversationListAdapter.swapConversations(activeChats);
		viewConversationsList.setAdapter(conversationListAdapter);

		conversationListAdapter.setListener(new ConversationListAdapter.ConversationClickListener() {

			// In action mode, a tap toggles the selection of an active conversation and ends the
			// mode when nothing is left selected; onDestroyActionMode then resets the adapter.
			// Outside action mode, a tap opens the conversation: the group screen for type 2, and
			// the single screen for any other type.
			@Override
			public void onClick(Conversation selectedConversation) {
				if (parent.getActionMode()!= null) {
                    LogHelper.logDebug();
					if (!selectedConversation.isInactive()) {
						conversationListAdapter.toggleSelection(selectedConversation);
                        int conversationCount = conversationListAdapter.getSelectedCount();
                        if(conversationCount <= 0){
                            parent.getActionMode().finish();
                        }else {
                            parent.setActionNumber(conversationListAdapter.getSelectedCount());
                            parent.updateSelectedElements();
                        }
                    }
				} else {
                    LogHelper.logDebug();
					Intent intent = new Intent(getActivity(), selectedConversation.getType() == 2 ? GroupConversationActivity.class : ConversationActivity.class);
					intent.putExtra(ConversationActivity.BUNDLE_CONVERSATION_ID, selectedConversation.getId());
					startActivity(intent);
				}
			}
		});

		conversationListAdapter.setOnItemLongClickListener(new ConversationListAdapter.ConversationLongClickListener() {
			// With an action mode already running, a long press adds to or removes from the
			// selection, ignoring inactive conversations. Otherwise it selects the row and starts
			// a new mode whose custom view shows the selected count.
			@Override
			public void onLongClick(Conversation selectedConversation, int position) {
				unCheckElements();
				if (parent.getActionMode() != null) {
					if (selectedConversation.isInactive()) {
						return;
					}
					conversationListAdapter.toggleSelection(selectedConversation);
					parent.getActionMode().invalidate();
					parent.updateSelectedElements();
					conversationListAdapter.notifyDataSetChanged();
				} else {
					conversationListAdapter.toggleSelection(selectedConversation);
					parent.updateSelectedElements();
					conversationListAdapter.setActionMode(true);
					conversationListAdapter.notifyItemChanged(position);
					if (getActivity() != null) {
						// startSupportActionMode runs onCreateActionMode on mActionModeCallback.
						// The returned mode is stored on the host, and every handler here reaches
						// it through parent.
						parent.setActionMode(((AppCompatActivity) getActivity())
								.startSupportActionMode(mActionModeCallback));
						
						LayoutInflater inflater = (LayoutInflater) getActivity()
								.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						final View viewCountSelected = inflater.inflate(
								R.layout.actionbar_actionmode_conversations,
								null);

						countOfSelected = (TextView) viewCountSelected.findViewById(R.id.selected_count);
						
						parent.getActionMode().setCustomView(viewCountSelected);

						conversationListAdapter.setActionMode(true);
						parent.setActionNumber(conversationListAdapter.getSelectedCount());

						countOfSelected.setText(String.valueOf(conversationListAdapter.getSelectedCount()));
						conversationListAdapter.notifyDataSetChanged();
					}
				}
			}
		});

        // Sets the first visibility of the empty and loading views from the seeded adapter.
        showEmptyViewIfNeeded(conversationListAdapter, noMessagesView, loadingView);

		swipeToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_to_refresh);
		swipeToRefresh.setColorSchemeColors(swipeColor1, swipeColor2, swipeColor3, swipeColor4);
		swipeToRefresh.setProgressBackgroundColorSchemeColor(backgroundSwipeColor);

		swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Without a network, the spinner is stopped at once. With one, loading state is
				// set and the current count saved, so onConversationsListUpdated can decide when
				// to stop it.
				if(getNetworkState()) {
					// Marks a load in flight so scrolling cannot start a fetch while the resync
					// runs, and clears the all-loaded flag so paging works again afterwards.
					isLoadingConversations = new AtomicBoolean(true);
					isAllConversationLoaded = false;
					previousCountRefresh = conversationListAdapter.getItemCount();
					swipeToRefresh.isRefreshing();
					((ConversationController)gartaBexAPI.getConversationController()).syncConversations(false);
				}else{
					swipeToRefresh.setRefreshing(false);
				}
			}
		});

		a.recycle();

		// We add a scroll listener for the main list view

        if(scrollListenersSet.compareAndSet(false, true)){
			viewConversationsList.addOnScrollListener(onScrollChangedCallback);
        }

		return rootView;
	}

	private void unCheckElements() {
	}

	/**
	 * Delay in milliseconds, 30 seconds, before a typing indicator is cleared when no stop event
	 * arrives.
	 */
	private final long typingTimeout = 30000;

	@Override
	public void onMessageReceived(Conversation conversation, com.gartabex.data.Message message) {
	}

	@Override
	public void onMessageUpdated(Conversation conversation, com.gartabex.data.Message message) {
	}

	@Override
	public void onSendMessageSuccess(Conversation conversation, com.gartabex.data.Message message, HashMap<String, String> information) {
	}

	@Override
	public void onUserMessageBlocked(Conversation conversation, com.gartabex.data.Message message) {
        LogHelper.logDebug();
    }

	@Override
	public void onSendMessageFailed(Conversation conversation, com.gartabex.data.Message message, int gartaBexErrorCode) {

	}

	public void onMembersRemoved(Conversation conversation) {

	}

    public void onConversationTypeChanged(Conversation conversation, int oldType) {

    }

    public void onConversationTopicChanged(Conversation conversation, String oldTopic) {

	}

	public void onPersonaHasLeftConversation(Conversation conversation, Persona gartaBexErrorCode) {

	}

	@Override
	public void onConversationAdded(Conversation conversation) {

	}

	public void onMembersAdded(Conversation conversation) {

	}

	/**
	 * Shows or clears a conversation's typing indicator. At most one timeout message is pending:
	 * every start or stop event removes all messages in the handler. A new typing start therefore
	 * replaces the earlier timeout, whichever conversation it was for. After 30000 ms with no
	 * further event, the handler removes that indicator.
	 */
	@Override
	public void onTypingChanged(Conversation conversation, ContactMethod contactMethod, boolean isTyping) {
		if (isTyping) {
			conversationListAdapter.addTypingConversation(conversation);
			typingTimeOutHandler.removeCallbacksAndMessages(null);
			Message msg = Message.obtain(typingTimeOutHandler, 0, conversation);
			typingTimeOutHandler.sendMessageDelayed(msg, typingTimeout);
		} else {
			conversationListAdapter.removeTypingConversation(conversation);
			typingTimeOutHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onMessagesFetched(Conversation conversation, List<com.gartabex.data.Message> fetchedMessages, int totalMessageCount) {

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Lets the next onCreateView add the scroll listener to its new RecyclerView.
		scrollListenersSet.set(false);
	}

	/**
	 * Resolves a color theme attribute through the host activity, falling back to
	 * background_primary; it needs an attached activity.
	 */
	public int getColorFromAttributes(int attributeSet){
		int[] attrsBackgroundSwipe = {attributeSet};
		TypedArray a = getActivity().obtainStyledAttributes(attrsBackgroundSwipe);
		final int colorFromAttrs = a.getColor(0, getResources().getColor(R.color.background_primary));
		a.recycle();
		return colorFromAttrs;
	}
	
	/**
	 * Takes the action-mode and floating-button host from the activity, or else from a parent
	 * fragment. With neither, attaching throws ClassCastException, so parent is set once attach
	 * completes.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FABAndActionInterface) {
			parent = (FABAndActionInterface) activity;
            // A nested fragment takes the interface from its parent fragment
        } else if (getParentFragment() instanceof FABAndActionInterface){
            parent = (FABAndActionInterface) getParentFragment();
        } else {
			throw new ClassCastException("The parent of this class has to implement the " +
					"interface FABAndActionInterface");
		}
	}

	@Override
	public void setUpGartaBexDialog(final GartaBexCustomDialogFragment dialog) {
	}

	/**
	 * Carries out the confirmed delete or mark-read action. The selected conversations are
	 * gathered from the adapter's checked positions before action mode is finished, because
	 * finishing it runs onDestroyActionMode, which clears the selection. Only positions of view
	 * type 0 that are still checked and have a non-null item are taken. For example, checked
	 * positions {2: true, 5: false} yield just the conversation at position 2.
	 */
	@Override
	public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int which) {
		final HashMap<String, String> eventExtras = androidx.appcompat.graphics.drawable.Shorthands.singleEntryMap("screenname", "Messages");
		// The note extra carries the selection count as a string, such as "3" for three selected
		// conversations.
		eventExtras.put("note", Integer.toString(conversationListAdapter.getSelectedCount()));
		if (!StringUtils.isNullOrEmpty(readOrDeleteEvent)) {
			((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI
					.getSessionHolder()).callback).trackEvent(readOrDeleteEvent,
					eventExtras);
		}
		SparseBooleanArray checkedItemPositions = conversationListAdapter.getCheckedItemPositions();
		final ArrayList<Conversation> conversationList = new ArrayList<>();
		int checkedLength = checkedItemPositions != null ? checkedItemPositions.size() : 0;

		for (int index = 0; index < checkedLength; ++index) {
			if (conversationListAdapter.getItemViewType(checkedItemPositions.keyAt(index)) == 0
					&& checkedItemPositions.get(checkedItemPositions.keyAt(index))) {
				Conversation activeConversation = conversationListAdapter
						.getItem(checkedItemPositions.keyAt(index));
				if(activeConversation != null){
					conversationList.add(activeConversation);
				}
			}
		}

		// The dialog tag picks the action. Mark-read refreshes the gathered list even when it is
		// empty. Delete needs at least one conversation; it shows the progress dialog and runs
		// DeleteConversationsTask on the controller's network executor, and the result comes back
		// through onConversationsDeletedResult.
		if (dialog != null && dialog.getTag() != null) {
			if (dialog.getTag().equals(CONFIRM_MARK_AS_READ_CONVERSATION_DIALOG_ID)) {
				MessagingListener listener = gartaBexAPI.getConversationController();
				final Persona selectedPersona = androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexAPI);
				((ConversationController)listener).refreshConversations(conversationList,selectedPersona,true);
			} else if (dialog.getTag().equals(CONFIRM_DELETE_CONVERSATION_DIALOG_ID) && !conversationList.isEmpty()) {
				showDialog(TAG_DIALOG_PROGRESS);
				ConversationController controller = (ConversationController) gartaBexAPI.getConversationController();
				controller.networkExecutor.execute(new DeleteConversationsTask(controller, conversationList));
			}
			if (parent.getActionMode() != null) {
				parent.getActionMode().finish();
			}
			// Dismissing with state loss allowed still works after the fragment's state has been
			// saved.
			dialog.dismissAllowingStateLoss();
		} else {
            LogHelper.logDebug();
        }
	}

	/**
	 * Cancelling a confirmation during action mode ends the mode and dismisses the dialog by its
	 * tag. With no action mode, the dialog is dismissed and a general error toast is shown.
	 */
	@Override
	public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int which) {
		if (parent != null && parent.getActionMode() != null) {
			parent.getActionMode().finish();
			dismissDialog(dialog.getTag());
		} else {
			dialog.dismiss();
			Toast.makeText(getActivity(),
					getResources().getString(R.string.error_message_general),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Any cancel ends the action mode, which clears the selection, and then dismisses the dialog.
	 */
	@Override
	public void onCancel(GartaBexCustomDialogFragment dialog, int which) {
		if (parent.getActionMode() != null) {
			parent.getActionMode().finish();
		}
		dialog.dismiss();

	}

	/**
	 * Selection action mode for conversations. The host stores the mode, and ending it resets the
	 * adapter's selection state.
	 */
	public final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.profile_select_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}

		// With an attached activity and no network, any item shows the no-connectivity dialog
		// instead. Delete and mark-read show their confirmation only when something is selected,
		// and record the analytics event to send if it is accepted; both still report the click as
		// handled. Any other item returns false, so it is not consumed.
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			BaseActivity parentActivity = (BaseActivity) getActivity();

			final boolean isNetworkAvailable;
			if(parentActivity != null) {
				isNetworkAvailable = parentActivity.getNetworkState();
				if (!isNetworkAvailable) {
					showDialog(NO_CONNECTIVITY_DIALOG_ID);
					return true;
				}
			}

			int idMenu = item.getItemId();
			if (idMenu == R.id.action_delete) {
				if (conversationListAdapter.getSelectedCount() > 0) {
					readOrDeleteEvent = "messDeleteTap";
					showDialog(CONFIRM_DELETE_CONVERSATION_DIALOG_ID);
				}
				return true;
			} else if (idMenu == R.id.action_mark_read) {
				if (conversationListAdapter.getSelectedCount() > 0) {
					readOrDeleteEvent = "messReadTap";
					showDialog(CONFIRM_MARK_AS_READ_CONVERSATION_DIALOG_ID);
				}
				return true;
			}
			return false;
		}

		// Runs when the mode ends, whether through finish() or by the user. It clears the host's
		// reference and the adapter's selection, then redraws every row.
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			parent.setActionMode(null);
			conversationListAdapter.setActionMode(false);
			conversationListAdapter.unSelectElements();
			conversationListAdapter.notifyDataSetChanged();
			unCheckElements();
		}
	};

	/**
	 * Applies a list change 600 ms later on the main thread. It does nothing when detached, while
	 * an action mode is running, or when signed out. The refresh spinner stops if the refresh
	 * began with an empty list, or began with items and the new list is non-empty; a refresh that
	 * began with 12 items and now sees 0 keeps spinning.
	 */
	@Override
	public void onConversationsListUpdated() {
        LogHelper.logDebug();
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
                LogHelper.logDebug();
				if (parent.getActionMode() != null) {
					return;
				}
				if (conversationListAdapter != null && gartaBexAPI.getUserService().isLoggedIn()) {
					final MessagingListener listener = gartaBexAPI.getConversationController();
					final Persona selectedPersona = gartaBexAPI.getUserService().getUser().getCurrentPersona();
					final List<Conversation> activeChats = ((ConversationController) listener).getConversations();

					if (swipeToRefresh.isRefreshing()) {
						if (previousCountRefresh == 0 || (previousCountRefresh > 0 && !activeChats.isEmpty())) {
							swipeToRefresh.setRefreshing(false);
						}
					}
					conversationListAdapter.swapConversations(activeChats);

					showEmptyViewIfNeeded(conversationListAdapter, noMessagesView, loadingView);

					// compareAndSet clears the pending flag whenever it was set. Only when the
					// count is also unchanged, for example 40 before and 40 now, is the list
					// treated as fully loaded.
					if (isLoadingConversations.compareAndSet(true, false) && activeChats.size() - previousCount == 0) {
						isAllConversationLoaded = true;
					}
					previousCount = activeChats.size();
				}
			}

		}, 600);
	}

	/**
	 * Waits 600 ms and then calls onConversationsListUpdated, which waits another 600 ms, so one
	 * conversation change reaches the screen about 1.2 seconds later.
	 */
	@Override
	public void onConversationUpdated(Conversation conversation) {
        LogHelper.logDebug();
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onConversationsListUpdated();
			}

		}, 600);
	}

	/**
	 * Builds the dialog for a tag. The confirmation bodies are formatted with the current selected
	 * count. The progress and deletion-error tags are matched exactly and the others ignoring
	 * case; unknown tags go to the base class.
	 */
	@Override
	public DialogFragment onCreateDialog(String dialogTag) {
		if (TAG_DIALOG_PROGRESS.equals(dialogTag)) {
			final DialogFragment dialog = GartaBexCustomDialogFragment.newInstance(
					ID_DIALOG_PROGRESS, null, false, true);
			return dialog;
		} else if (CONVERSATION_DELETION_ERROR_DIALOG_ID.equals(dialogTag)) {
			final DialogFragment dialog = GartaBexCustomDialogFragment.newInstance(
					ID_DIALOG_DELETION_ERROR, getString(R.string.error_deleting_conversations),
					getString(R.string.title_error), getString(R.string.btn_ok), true);
			return dialog;
		} else if (CONFIRM_MARK_AS_READ_CONVERSATION_DIALOG_ID.equalsIgnoreCase(dialogTag)) {
			final DialogFragment dialog = GartaBexCustomDialogFragment.newInstance(
					ID_DIALOG_CONFIRM_MARK_AS_READ, String.format(
							getString(R.string.msg_mark_read_body),
							conversationListAdapter.getSelectedCount()),
					getString(R.string.title_mark_read), getString(android.R.string.cancel),
					getString(R.string.btn_lbl_mark_read), true);
			return dialog;
		} else if (CONFIRM_DELETE_CONVERSATION_DIALOG_ID.equalsIgnoreCase(dialogTag)) {
			final DialogFragment dialog = GartaBexCustomDialogFragment.newInstance(
					ID_DIALOG_CONFIRM_DELETE_CONVERSATION_ID, String.format(
							getString(R.string.msg_delete_body),
							conversationListAdapter.getSelectedCount()), getString(R.string.title_delete),
							getString(android.R.string.cancel),
							getString(R.string.btn_lbl_delete), true);
			return dialog;
		} else if (NO_CONNECTIVITY_DIALOG_ID.equalsIgnoreCase(dialogTag)) {
			final DialogFragment dialog = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_NO_CONNECTIVITY, getString(R.string.error_no_connection_body),
					getString(R.string.error_no_connection),
					getString(R.string.btn_ok), true);
			return dialog;
		}
		return super.onCreateDialog(dialogTag);
	}

	/**
	 * Uses scrolling to drive paging, the pull-to-refresh switch and the floating button.
	 */
	private final RecyclerView.OnScrollListener onScrollChangedCallback = new RecyclerView.OnScrollListener() {

		public int previousFirstPosition = 0;

		@Override
		public void onScrolled(final RecyclerView listView, int dx, int dy) {
            int firstVisibleItem = ((LinearLayoutManager)viewConversationsList.getLayoutManager()).findFirstVisibleItemPosition();
            // This holds the last visible position, so totalItemCount minus it counts the rows
            // below the screen.
            int visibleItemCount = ((LinearLayoutManager)viewConversationsList.getLayoutManager()).findLastVisibleItemPosition();
            int totalItemCount =conversationListAdapter.getItemCount();
			// A position of -1 means no item is laid out, so paging is skipped.
			if(firstVisibleItem != -1) {
				if (previousFirstPosition != firstVisibleItem) {
					previousFirstPosition = firstVisibleItem;
				}
				// A fetch starts when first position plus item count exceeds 6 and at most five
				// rows remain below the last visible one, with no load pending and not everything
				// loaded. For example, 30 items with row 25 last visible leaves 5 and starts a
				// FetchMessagesTask. The flag is set before executing, so later scroll events
				// cannot queue a second task.
				if (firstVisibleItem + totalItemCount > 6 && totalItemCount - visibleItemCount <= 5
						&& !isLoadingConversations.get() && !isAllConversationLoaded) {
					isLoadingConversations.set(true);
					ConversationController controller = (ConversationController) gartaBexAPI.getConversationController();
					controller.networkExecutor.execute(new FetchMessagesTask(controller));
				}
			}
			// Recomputed only when rows exist; with no children, the previous value stays.
			if (viewConversationsList != null && viewConversationsList.getChildCount() > 0) {
				enableSwipeRefresh = (firstVisibleItem == 0);
			}

			 //Update the state of whether we want the pull-to-refresh feature to be active or not
			// (it becomes inactive if we scroll down on the list).
			if(swipeToRefresh != null) {
				swipeToRefresh.setEnabled(enableSwipeRefresh);
			}
			// Scrolling down hides the floating button and scrolling up shows it; a dy of 0 leaves
			// it unchanged.
			if (dy > 0) {
                LogHelper.logDebug();
                parent.hideFloatingActionButton();
            } else if (dy < 0) {
                LogHelper.logDebug();
				parent.showFloatingActionButton();
			}
		}
	};

	/**
	 * Registers with the conversation controller unless no user is signed in; onDestroy removes
	 * it. If the saved state shows action mode was active, the mode is restarted in a runnable
	 * posted to the main looper rather than inline, because conversationListAdapter is created
	 * only later, in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (isUserMissing()) {
            return;
        }
		((ConversationController)gartaBexAPI.getConversationController()).addListener(this);
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean(ACTION_MODE_BUNDLE)) {
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						parent.setActionMode(((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback));
						LayoutInflater inflater = (LayoutInflater) getActivity()
								.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						final View viewCountSelected = inflater.inflate(
								R.layout.actionbar_actionmode_conversations, null);
						countOfSelected = (TextView) viewCountSelected
								.findViewById(R.id.selected_count);
						
						parent.getActionMode().setCustomView(viewCountSelected);

						conversationListAdapter.setActionMode(true);

						countOfSelected.setText(String.valueOf(conversationListAdapter.getSelectedCount()));
						conversationListAdapter.notifyDataSetChanged();
						
					}
				});
				
			}
		}
	}
	
	/**
	 * Records the action-mode state only while the fragment is the visible page; the host activity
	 * must be a HomeActivity for the cast.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (getUserVisibleHint()) {
			outState.putBoolean(ACTION_MODE_BUNDLE,
					((HomeActivity) getActivity()).getActionMode() != null);
		} 
	}

	/**
	 * Redraws rows that are still waiting for contact data, then any row whose conversation
	 * includes the updated contact's JID contact method. A contact without one refreshes only the
	 * waiting rows.
	 */
	@Override
	public void onContactUpdated(Contact contact) {
		super.onContactUpdated(contact);
        LogHelper.logDebug();
		if(conversationListAdapter != null) {
			if (!conversationListAdapter.getLoadingContacts().isEmpty()) {
				for (Integer i : conversationListAdapter.getLoadingContacts()) {
					conversationListAdapter.notifyItemChanged(i);
				}
			}
			for(int i = 0; i < conversationListAdapter.getItemCount(); i++) {
				Conversation conversation = conversationListAdapter.getItem(i);
				if(conversation != null && contact.getJidContactMethod() != null && conversation.getContactMethods().contains(contact.getJidContactMethod())){
                    LogHelper.logDebug();
                    conversationListAdapter.notifyItemChanged(i);
				}
			}
		}
	}

	/**
	 * A batch of contact changes only redraws rows that are waiting for contact data.
	 */
	@Override
	public void onContactsUpdated(List<Contact> contacts) {
		super.onContactsUpdated(contacts);
        LogHelper.logDebug();
		if(conversationListAdapter != null && !conversationListAdapter.getLoadingContacts().isEmpty())
		for (Integer conversationIndex : conversationListAdapter.getLoadingContacts()) {
			conversationListAdapter.notifyItemChanged(conversationIndex);
		}
	}

	/**
	 * A finished contact match only redraws rows that are waiting for contact data.
	 */
	@Override
	public void onContactsMatchCompleted() {
		super.onContactsMatchCompleted();
        LogHelper.logDebug();
		if(conversationListAdapter != null && !conversationListAdapter.getLoadingContacts().isEmpty())
        for (Integer conversationIndex : conversationListAdapter.getLoadingContacts()) {
			conversationListAdapter.notifyItemChanged(conversationIndex);
		}
	}

	/**
	 * A changed contact method only redraws rows that are waiting for contact data.
	 */
	@Override
	public void onContactMethodUpdated(ContactMethod contactMethod) {
		super.onContactMethodUpdated(contactMethod);
        LogHelper.logDebug();

		if(conversationListAdapter != null)
		if (!conversationListAdapter.getLoadingContacts().isEmpty()) {
			for (Integer i : conversationListAdapter.getLoadingContacts()) {
				conversationListAdapter.notifyItemChanged(i);
			}
		}
	}

	/**
	 * Resuming while this fragment is the visible page clears conversation notifications, as does
	 * becoming visible in setUserVisibleHint.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint() && gartaBexAPI != null) {
			((NotificationHelper) gartaBexAPI.getNotificationService()).clearConversationNotifications();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
        LogHelper.logDebug();
		if (isVisibleToUser) {
			if (gartaBexAPI != null) {
				((NotificationHelper) gartaBexAPI.getNotificationService()).clearConversationNotifications();
			}
		}

	}

    /**
     * Unregisters the listener that onCreate added to the conversation controller.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
		((ConversationController)gartaBexAPI.getConversationController()).removeListener(this);
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.conversations_list_tab, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	/**
	 * The compose action logs messNewMessTap with the screen-name extras and opens
	 * ComposeActivity; any other item goes to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_compose) {
			final AnalyticsTracker xapLoaderAnalyticWrapper =
					((SessionHolder) gartaBexAPI.getSessionHolder()).callback;
			((NPAnalyticsWrapperImpl) xapLoaderAnalyticWrapper).trackEvent("messNewMessTap",analyticsEventHasMap);
			Intent intentPeople = new Intent(getActivity(), ComposeActivity.class);
			startActivity(intentPeople);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onTabSelected() {}

	public void onTabDeselected() {}

	@Override
	public void onTptnFailed(int gartaBexErrorCode) {

	}

	@Override
	public void onTptnSuccessfullyAllocated() {

	}

	@Override
	public void onNeedsTptn() {

	}

	@Override
	public void onSendGroupMessageNptnAllocationPolicyViolation(Conversation group,
			String oldNptn, Conversation fallbackGroup, String newNptn, String reason,
			List<String> contacts, int requestStatus, String responseBody) {
	}

	@Override
	public void onSendGroupMessagePolicyViolation(Conversation group,
			com.gartabex.data.Message failedMessage, int requestStatus, List<String> contacts, String responseBody) {
	}

	@Override
	public void onConversationOpened(Conversation conversation) {

	}

	/**
	 * Handles the deletion result on the main thread, because it touches dialogs and views. It
	 * hides the progress dialog, clears the notifications of each deleted conversation id, reloads
	 * the list from the controller, and shows the error dialog if any id failed.
	 */
	@Override
	public void onConversationsDeletedResult(final List<String> deletedIds, final List<String> failedIds) {

		new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                LogHelper.logDebug();
                dismissDialog(TAG_DIALOG_PROGRESS);
                for (String id : deletedIds) {
                    ((NotificationHelper) gartaBexAPI.getNotificationService()).clearMessageNotifications(id);
                }
                MessagingListener listener = gartaBexAPI.getConversationController();
                gartaBexAPI.getUserService().getUser().getCurrentPersona();
                conversationListAdapter.swapConversations(((ConversationController) listener).getConversations());
                showEmptyViewIfNeeded(conversationListAdapter, noMessagesView, loadingView);
                if(failedIds.size() > 0){
                    showDialog(CONVERSATION_DELETION_ERROR_DIALOG_ID);
                }
            }
        });
	}

	@Override
	public void onSendMessagePolicyViolation(Conversation affectedConversation,
			com.gartabex.data.Message violatedMessage, int requestStatus, String reason, String responseBody) {

	}

}
