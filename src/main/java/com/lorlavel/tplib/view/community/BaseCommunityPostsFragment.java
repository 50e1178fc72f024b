/*
 * Shows a community's posts on top of the shared posts fragment, with the community id stored as
 * convoId by init. Community details come from loadDetails, which uses a cached copy at once and
 * also fetches from the server when none is cached or it is over a minute old. It then sets the
 * title and runs a follow-up action. Menu actions, the member list and the about screen all work
 * from those details. After a join or create, a one-time dialog offers sharing by Facebook,
 * Twitter or email and, for a new community, inviting friends.
 */
package com.lorlavel.tplib.view.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.android.Facebook;
import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.analytics.Analytics;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.provider.ChatLog;
import com.lorlavel.tplib.social.EmailUtils;
import com.lorlavel.tplib.social.FacebookUtils;
import com.lorlavel.tplib.social.Twitter;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.tplib.util.UIUtils;
import com.lorlavel.tplib.view.BasePostsFragment;
import com.lorlavel.tplib.view.compose.BaseComposeFragment;

public abstract class BaseCommunityPostsFragment extends BasePostsFragment {
	
	private static final String INTENT_COMMUNITYID = "communityId";
	private static final String INTENT_JUST_JOINED = "justJoined";
	private static final String INTENT_JUST_CREATED = "justCreated";
	private static final int PAGE_SIZE = 25;
	/**
	 * Passed to FacebookUtils.post; onActivityResult forwards results carrying this code to the
	 * Facebook session.
	 */
	private static final int FACEBOOK_REQUEST_CODE = 100;
	
	/**
	 * Latest community details; null until loadDetails finds a cached or fetched copy.
	 */
	private TextPlusAPI.CommunityDetails details;
	/**
	 * True while a server fetch is pending, so further loadDetails calls do not start another.
	 */
	private boolean loadingDetails;
	/**
	 * Read from the arguments and cleared once the share dialog is shown, so the dialog appears at
	 * most once per fragment instance.
	 */
	private boolean justJoined, justCreated;
	
	/**
	 * Created in onCreate; used for posting and to complete authorization in onActivityResult.
	 */
	private Facebook facebook;
	
	@Override
	protected boolean init(Bundle args) {
		boolean success = false;
		String convoId = args.getString(INTENT_COMMUNITYID);
		if (convoId == null) {
			Log.e(this.getClass().getSimpleName(), "CommunityPostsActivity started without convoId");
		} else {
			this.convoId = convoId;
			this.justJoined = args.getBoolean(INTENT_JUST_JOINED, false);
			this.justCreated = args.getBoolean(INTENT_JUST_CREATED, false);
			success = true;
		}
		return success;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.community_posts_menu_items, menu);
		
		// On Honeycomb tablets the add-member item is hidden; elsewhere it is set up for the
		// action bar.
		if (UIUtils.isHoneycombTablet(getActivity())) {
			menu.findItem(R.id.menu_add_member).setVisible(false);
		} else {
			setupMenuItemForActionBar(menu.findItem(R.id.menu_add_member));
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (details != null) {
			// Owner match ignores case. The owner, or anyone when inviteType is 0, gets the
			// add-members title and icon; the menu keeps its inflated state until details exist.
			boolean isOwner = details.owner != null && Objects.equalsIgnoreCase(details.owner, app.getUserPrefs().getUsername());
			boolean canInvite = isOwner || details.inviteType == 0;
			
			if (canInvite) {
				menu.findItem(R.id.menu_view_members).setTitle(R.string.detail_view_add_members).setIcon(
						android.R.drawable.ic_menu_add);
			} else {
				menu.findItem(R.id.menu_view_members).setTitle(R.string.detail_view_members).setIcon(
						R.drawable.ic_menu_view_members);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		if (item.getItemId() == R.id.menu_add_member) {
			viewMembers();
		} else if (item.getItemId() == R.id.menu_view_members) {
			// Both actions need details, so they run as the follow-up of loadDetails rather than
			// directly.
			loadDetails(new Runnable() {
				@Override
				public void run() {
					viewMembers();
				}
			});
		} else if (item.getItemId() == R.id.menu_community_options) {
			loadDetails(new Runnable() {
				@Override
				public void run() {
					gotoAboutActivity();
				}
			});
		} else if (item.getItemId() == R.id.menu_refresh) {
			refreshManager.forceRefresh();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		facebook = FacebookUtils.getFacebookSession(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Details load as the view is built; the share dialog waits for them because it reads the
		// community name and description.
		loadDetails(new Runnable() {
			@Override
			public void run() {
				if (justCreated) {
					showSocialDialog(true);
				} else if (justJoined) {
					showSocialDialog(false);
				}
			}
		});
			
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		
		if (reqCode == FACEBOOK_REQUEST_CODE) {
			facebook.authorizeCallback(reqCode, resultCode, data);
		}
	}
	
	@Override
	protected boolean isCommunity() {
		return true;
	}

	@Override
	protected ChatLog.ConvoType getConvoType() {
		return ChatLog.ConvoType.COMMUNITY;
	}
	
	@Override
	protected int getPageSize() {
		return PAGE_SIZE;
	}

	@Override
	protected void updateTitle() {
		// The title is set from the community details once they are loaded
	}

    @Override
    protected Analytics.AnalyticsEvent getTextfieldSelectedAnalyticsEvent() {
        return Analytics.AnalyticsEvent.COMMUNITIES_MESSAGE_TEXTFIELD_SELECTED;
    }

    @Override
    protected Analytics.AnalyticsEvent getUserCreatesVoiceNote1() {
        return Analytics.AnalyticsEvent.COMMUNITIES_USER_CREATES_VOICE_NOTE_1;
    }

    @Override
    protected Analytics.AnalyticsEvent getUserCreatesVoiceNote2() {
        return Analytics.AnalyticsEvent.COMMUNITIES_USER_CREATES_VOICE_NOTE_2;
    }

    @Override
    protected Analytics.AnalyticsEvent getSendMessageButtonPressedAnalyticsEvent() {
        return Analytics.AnalyticsEvent.COMMUNITIES_SEND_MESSAGE_BUTTON_PRESSED;
    }

    @Override
    protected Analytics.AnalyticsEvent getSendMessageButtonPressedWithAudioAnalyticsEvent() {
        return Analytics.AnalyticsEvent.COMMUNITIES_SEND_MESSAGE_BUTTON_PRESSED_WITH_AUDIO;
    }

	private void viewMembers() {
		// Offline with no cached members, an alert is shown instead of an empty member list.
		if (!app.getTextPlusAPI().isNetworkConnected() && app.getTextPlusAPI().getCachedCommunityMembers(convoId).size() == 0) {
			showAlert(R.string.network_write_operation_error_title, R.string.network_write_operation_error_text);
		} else if (details != null) {
			boolean isOwner = details.owner != null && Objects.equalsIgnoreCase(details.owner, app.getUserPrefs().getUsername());
			boolean canInvite = isOwner || details.inviteType == 0;
			// The member screen gets the invite and owner flags, worked out the same way as in
			// onPrepareOptionsMenu.
			pushActivity(BaseComposeFragment.getViewMembersIntent(getActivity(), convoId, true, canInvite, isOwner));
		} else {
			// Without details, load them and call this again from the follow-up; if the fetch
			// returns null, no retry happens.
			loadDetails(new Runnable() {
				@Override
				public void run() {
					viewMembers();
				}
			});
		}
	}
	
	private void loadDetails(Runnable onDetailsLoaded) {
		// The cache lookup replaces details, so a cache miss sets the field to null even if a copy
		// was fetched before.
		this.details = app.getTextPlusAPI().getCachedCommunityDetails(convoId);
		
		if (details != null) {
			detailsLoaded(onDetailsLoaded);
			// Cleared so the same action does not run a second time when the fresh fetch returns.
			onDetailsLoaded = null;
		}

		// Always load details if we don't have them or they're more than 1 minute old
		if (!loadingDetails && (details == null || details.retrieveTimestamp < System.currentTimeMillis() - 60000L)) {
			// Example: cached at 0 ms and called at 90000 ms, 0 is under 30000, so the cached copy
			// is used and a fetch also starts. A call made while a fetch is pending and nothing is
			// cached does not queue its action.
			loadingDetails = true;
			// A final copy lets the anonymous callback capture the possibly nulled action.
			final Runnable onDetailsLoaded2 = onDetailsLoaded;
			app.getTextPlusAPI().getCommunityDetails(convoId, new TextPlusAPI.DataCallback<TextPlusAPI.CommunityDetails>() {
				@Override
				public void callback(TextPlusAPI.CommunityDetails result) {
                    // Cleared before the null check, so a failed fetch still lets a later call
                    // retry.
                    loadingDetails = false;

					// A null result keeps the current details and skips the action.
					if (result != null) {
						details = result;
						detailsLoaded(onDetailsLoaded2);
					}
				}
			});
		}
	}
	
	private void detailsLoaded(Runnable onDetailsLoaded) {
        // The fragment may be detached when a fetch returns; then neither the title nor the action
        // is applied.
        if (getActivity() != null) {
            setTitle(details.name);

            if (onDetailsLoaded != null) {
                onDetailsLoaded.run();
            }
        }
	}
	
	private void gotoAboutActivity() {
		// Reached only as a loadDetails follow-up, which runs only once details is non-null.
		pushActivity(BaseCommunityAboutFragment.getIntent(getActivity(), details.id, details.name, details.owner, details.ownerRealName,
				details.numMembers, details.isMember, details.description, details.joinType, details.inviteType, details.rcvNotify, true));
	}
	
	private void showSocialDialog(final boolean created) {
		if (details != null) {
			// Four items after creating and three after joining; their order must match the
			// indexes in the switch below.
			int[] items = created ? new int[] {
				R.string.social_facebook, R.string.social_twitter, R.string.social_email, R.string.community_invite_some_friends
			} : new int[] {
				R.string.social_facebook, R.string.social_twitter, R.string.social_email
			};
			
			String[] stringItems = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				stringItems[i] = getResources().getString(items[i]);
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(created ? R.string.community_created_title : R.string.community_joined_title);
			alert.setItems(stringItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Index 0, Facebook, falls to the default case; index 3 exists only in the
					// creation list.
					switch (which) {
					case 1:
						shareViaTwitter(created);
						break;
					
					case 2:
						shareViaEmail(created);
						break;
					
					case 3:
						viewMembers();
						break;
					
					default:
						shareViaFacebook(created);
						break;
					}
				}
			});
			alert.setNegativeButton(R.string.alert_skip, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (created) {
						app.getAnalytics().record(Analytics.AnalyticsEvent.CREATE_COMMUNITY_SKIP, null);
					} else {
						app.getAnalytics().record(Analytics.AnalyticsEvent.JOIN_COMMUNITY_SKIP, null);
					}
				}
			});
			alert.show();
			
			// Cleared here so a later onCreateView does not open the dialog again.
			justCreated = false;
			justJoined = false;
		}
	}
	
	private void shareViaFacebook(boolean created) {
		// Used as the first format argument, before the community name.
		final String username = app.getUserPrefs().getUsername().toString();
		if (created) {
			app.getAnalytics().record(Analytics.AnalyticsEvent.CREATE_COMMUNITY_POST_TO_FACEBOOK, null);
			FacebookUtils.post(facebook, this, FACEBOOK_REQUEST_CODE, getString(R.string.social_created_community_title),
					String.format(getString(R.string.social_facebook_created_community_message), username, details.name), 
					details.name + " : " + details.description, "Posted after creating community");
		} else {
			app.getAnalytics().record(Analytics.AnalyticsEvent.JOIN_COMMUNITY_POST_TO_FACEBOOK, null);
			FacebookUtils.post(facebook, this, FACEBOOK_REQUEST_CODE, getString(R.string.social_joined_community_title),
					String.format(getString(R.string.social_facebook_joined_community_message), username, details.name), 
					details.name + " : " + details.description, "Posted after joining community");
		}
	}
	
	private void shareViaTwitter(boolean created) {
		Resources res = getResources();
		String username = app.getUserPrefs().getUsername().toString();
		if (created) {
			app.getAnalytics().record(Analytics.AnalyticsEvent.CREATE_COMMUNITY_POST_TO_TWITTER, null);
			Twitter.post(getActivity(), String.format(res.getString(R.string.social_twitter_created_community_message), username, details.name), true);
		} else {
			app.getAnalytics().record(Analytics.AnalyticsEvent.JOIN_COMMUNITY_POST_TO_TWITTER, null);
			Twitter.post(getActivity(), String.format(res.getString(R.string.social_twitter_joined_community_message), username, details.name), true);
		}
	}
	
	private void shareViaEmail(boolean created) {
		Resources res = getResources();
		if (created) {
			app.getAnalytics().record(Analytics.AnalyticsEvent.CREATE_COMMUNITY_EMAIL_INVITE_SENT, null);
			EmailUtils.openEmailClient(getActivity(), res.getString(R.string.social_email_created_community_title), 
					String.format(res.getString(R.string.social_email_created_community_message), details.name));
		} else {
			app.getAnalytics().record(Analytics.AnalyticsEvent.JOIN_COMMUNITY_EMAIL_INVITE_SENT, null);
			EmailUtils.openEmailClient(getActivity(), res.getString(R.string.social_email_joined_community_title), 
					String.format(res.getString(R.string.social_email_joined_community_message), details.name));
		}
	}

    /**
     * Opens the posts screen with neither share prompt.
     */
    public static Intent getIntent(Context context, String communityId) {
        return getIntent(context, communityId, false, false);
    }
	
	public static Intent getIntent(Context context, String communityId, boolean justJoined, boolean justCreated) {
		// The activity class comes from the application, so each app supplies its own posts
		// activity.
		Intent intent = new Intent(context, BaseApp.getBaseApplication().getCommunityPostsActivityClass());
		intent.putExtra(INTENT_COMMUNITYID, communityId);
		intent.putExtra(INTENT_JUST_JOINED, justJoined);
		intent.putExtra(INTENT_JUST_CREATED, justCreated);
		return intent;
	}
}
