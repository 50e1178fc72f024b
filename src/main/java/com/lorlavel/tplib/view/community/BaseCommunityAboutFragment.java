/*
 * Shows a community's name, owner, member count and description, and offers actions chosen by the
 * user's relation to it: viewing from inside, owner, approved member, or outsider. Arguments built
 * by getIntent are checked in onCreate through init, and the screen closes if any required one is
 * missing. onResume fills the views and wires every button, so values changed in onActivityResult
 * appear on the next resume. Join, leave and delete call TextPlusAPI asynchronously with views
 * disabled, then either navigate away or re-enable and show an alert. Sharing goes to Facebook,
 * Twitter or email, and Facebook's authorization result is routed back here by request code.
 */
package com.lorlavel.tplib.view.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.analytics.Analytics;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.social.EmailUtils;
import com.lorlavel.tplib.social.FacebookUtils;
import com.lorlavel.tplib.social.Twitter;
import com.lorlavel.tplib.util.ActivityHelper;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.tplib.util.UIUtils;
import com.lorlavel.tplib.view.BaseActivity;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.textplus.view.BaseMultiPaneActivity;
import com.lorlavel.tplib.view.compose.BaseComposeFragment;
import com.lorlavel.tplib.view.home.BaseHomeActivity;

public abstract class BaseCommunityAboutFragment extends
        BaseFragment {

    //
    // Constants
    //
    public static final int COMMUNITY_DETAILS_CHANGED = 100;

    /**
     * Extra keys shared by getIntent, init and onActivityResult; renaming one means changing it in
     * all three places.
     */
    private static final String INTENT_COMMUNITYID = "communityId";
    private static final String INTENT_NAME = "name";
    private static final String INTENT_OWNER = "owner";
    private static final String INTENT_MEMBERS = "members";
    private static final String INTENT_IS_MEMBER = "isMember";
    private static final String INTENT_DESCRIPTION = "description";
    private static final String INTENT_JOIN_TYPE = "joinType";
    private static final String INTENT_INVITE_TYPE = "inviteType";
    private static final String INTENT_RCV_NOTIFY = "rcvNotify";
    private static final String INTENT_IS_VIEWING = "isViewing";
    private static final String INTENT_OWNER_REAL_NAME = "ownerRealName";

    /**
     * Request codes that let onActivityResult tell the Facebook authorization result from the
     * options screen result.
     */
    private static final int FACEBOOK_REQUEST_CODE = 998;
    private static final int COMMUNITY_OPTIONS_REQUEST_CODE = 999;

    /**
     * Values of isMember, compared case-insensitively in onResume to pick the approved-member and
     * pending cases.
     */
    private static final String APPROVED_MEMBER_TYPE = "approved";
    private static final String PENDING_MEMBER_TYPE = "pending";

    //
    // Members
    //
    private String communityId;
    private String name;
    private String owner;
    private String ownerRealName;
    private int members;
    /**
     * Membership state kept as a string and matched against APPROVED_MEMBER_TYPE and
     * PENDING_MEMBER_TYPE.
     */
    private String isMember;
    private String description;
    /**
     * A joinType of 0 lets an outsider see the join button; an inviteType of 0 lets non-owners
     * invite as well as view members.
     */
    private int joinType;
    private int inviteType;
    /**
     * Notification flag kept as the string form of a boolean, written by the checkbox listener and
     * passed to the options screen.
     */
    private String rcvNotify;
    /**
     * Set in onCreate from a case-insensitive match of owner against the logged-in username;
     * unlocks delete and options.
     */
    private boolean isOwner;
    private boolean isViewing;

    private Facebook facebook;

    public BaseCommunityAboutFragment() {
        super();
    }

    //
    // Activity
    //
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // The result code is tested first, so a COMMUNITY_DETAILS_CHANGED result updates the
        // fields whatever request started it; the other branches run only for other result codes.
        super.onActivityResult(reqCode, resultCode, data);
        if(resultCode == COMMUNITY_DETAILS_CHANGED) {
            Bundle extras = data.getExtras();
            description = extras.getString(INTENT_DESCRIPTION);
            joinType = extras.getInt(INTENT_JOIN_TYPE);
            inviteType = extras.getInt(INTENT_INVITE_TYPE);
        } else if(reqCode == COMMUNITY_OPTIONS_REQUEST_CODE) {
            TextPlusAPI.CommunityDetails details = app.getTextPlusAPI().getCachedCommunityDetails(communityId);
            if(details != null) {
                description = details.description;
                joinType = details.joinType;
                inviteType = details.inviteType;
            }
        } else if(reqCode == FACEBOOK_REQUEST_CODE) {
            // Hands the result to the Facebook session so it can complete the authorization begun
            // by FacebookUtils.post.
            facebook.authorizeCallback(reqCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final boolean inited;
        
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // init runs only when arguments exist, and sets the fields only if every required value is
        // valid.
        inited = (args != null) && init(args);
        if(!inited) {
            // Missing or incomplete arguments close the screen through the back action instead of
            // showing partial data.
            getActivity().onBackPressed();
        } else {
            isViewing = args.getBoolean(INTENT_IS_VIEWING, false);
            // e.g. owner "Owner1" and logged-in username "owner1" make this user the owner.
            isOwner = owner != null && Objects.equalsIgnoreCase(owner, app.getUserPrefs().getUsername());
            // Session reused by shareCommunityViaFacebook and by the Facebook branch of
            // onActivityResult.
            facebook = FacebookUtils.getFacebookSession(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.community_about, container, false);
        return root;
    }

    @Override
    public void onResume() {
        // Views are filled and listeners attached on every resume, so fields updated while another
        // screen was on top are shown here.
        super.onResume();

        setTextById(getView(), R.id.community_name, name);
        // The owner is shown as the real name followed by the upper-cased username in parentheses,
        // e.g. ownerRealName "Sam Lee" and owner "slee" give "Sam Lee (SLEE)".
        setTextById(getView(), R.id.community_owner, (owner == null) ? "null" : ownerRealName + " (" + owner.toUpperCase() + ")");
        // The member count is shown against a cap of 100: 37 shows "37/100", and exactly 100 shows
        // "FULL".
        if(1 == members) {
            setTextById(getView(), R.id.community_members, members + "/100");
        } else if(100 == members) {
            setTextById(getView(), R.id.community_members, "FULL");
        } else {
            setTextById(getView(), R.id.community_members, members + "/100");
        }
        setTextById(getView(), R.id.community_description, description);

        Button button = (Button) getView().findViewById(R.id.community_join);
        final Button ownerButton = (Button) getView().findViewById(R.id.community_owner_options);
        Button addViewMembersButton = (Button) getView().findViewById(R.id.community_view_add_members);
        Button abuseButton = (Button) getView().findViewById(R.id.community_report_abuse);
        Button shareButton = (Button) getView().findViewById(R.id.community_post_to_facebook);
        TextView notificationsLabel = (TextView) getView().findViewById(R.id.community_notifications_label);
        CheckBox notifications = (CheckBox) getView().findViewById(R.id.community_notifications);
        // Checked only when rcvNotify equals "true"; any other value leaves it unchecked.
        notifications.setChecked(Objects.equals(rcvNotify, "true"));
        notifications.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field changes at once, before the server answers, and stays changed whatever
                // the outcome; it is the value later handed to the options screen.
                rcvNotify = Boolean.toString(isChecked);
                app.getTextPlusAPI().setNotifications(isChecked,
                        communityId,
                        new TextPlusAPI.SimpleCallback() {
                    @Override
                    public void callback(Boolean success) {
                        if(success != null && success) {
                            // After a successful change the details are fetched again; the empty
                            // callback discards the response.
                            app.getTextPlusAPI().getCommunityDetails(communityId, new TextPlusAPI.DataCallback<TextPlusAPI.CommunityDetails>() {
                                @Override
                                public void callback(TextPlusAPI.CommunityDetails data) {
                                }
                            });
                        }
                    }
                });
            }
        });
        // Hidden in the viewing, approved-member and final branches; only the outsider branch with
        // a non-zero joinType leaves it as the layout sets it.
        View privateView = getView().findViewById(R.id.community_private);

        // viewing community
        if(isViewing) {
            privateView.setVisibility(View.GONE);
            // e.g. a non-owner with inviteType 1 gets canInvite false, so the button reads as view
            // members and the members screen opens without invite rights.
            final boolean canInvite = isOwner || (inviteType == 0);
            addViewMembersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushActivity(BaseComposeFragment.getViewMembersIntent(getActivity(), communityId, true, canInvite, isOwner));
                }
            });
            addViewMembersButton.setText(canInvite ? R.string.detail_view_add_members : R.string.detail_view_members);
            abuseButton.setVisibility(View.VISIBLE);
            abuseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The abuse screen class is supplied by the application.
                    pushActivity(app.getCommunityAbuseActivityClass());
                }
            });
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareCommunity();
                }
            });
            // Owners get delete and options; anyone else inside the community gets only leave.
            if(isOwner) {

                // show options and delete buttons
                button.setVisibility(View.VISIBLE);
                button.setText(getResources().getString(R.string.delete_community));
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // prompt for deletion
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(R.string.community_confirm_delete_title);
                        alert.setMessage(R.string.community_confirm_delete);
                        // Deletion runs only from the positive button; cancel just dismisses the
                        // dialog.
                        alert.setPositiveButton(R.string.detail_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // delete community
                                deleteCommunity();
                            }
                        });
                        alert.setNegativeButton(android.R.string.cancel, null);

                        // show dialog
                        alert.show();
                    }
                });

                ownerButton.setVisibility(View.VISIBLE);
                ownerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Started for result with the current values, so edits made there come
                        // back through onActivityResult.
                        pushActivity(BaseCommunityOptionsFragment.getIntent(getActivity(),
                                communityId,
                                name,
                                description,
                                joinType,
                                inviteType,
                                rcvNotify), COMMUNITY_OPTIONS_REQUEST_CODE);
                    }
                });

            } else {

                // show only leave button
                ownerButton.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setText(getResources().getString(R.string.leave_community));
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // prompt for leaving
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(R.string.community_confirm_leave_title);
                        alert.setMessage(R.string.community_confirm_leave);
                        alert.setPositiveButton(R.string.detail_leave, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // leave community
                                leaveCommunity();
                            }
                        });
                        alert.setNegativeButton(android.R.string.cancel, null);

                        // show dialog
                        alert.show();
                    }
                });
            }
        } else if(APPROVED_MEMBER_TYPE.equalsIgnoreCase(isMember)) { // member of community
            abuseButton.setVisibility(View.GONE);
            privateView.setVisibility(View.GONE);
            ownerButton.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button.setText(getResources().getString(R.string.goto_community));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setActivity(BaseCommunityPostsFragment.getIntent(getActivity(), communityId));
                }
            });
            // Same invite rule as in the viewing branch.
            final boolean canInvite = isOwner || (inviteType == 0);
            addViewMembersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushActivity(BaseComposeFragment.getViewMembersIntent(getActivity(), communityId, true, canInvite, isOwner));
                }
            });
            addViewMembersButton.setText(canInvite ? R.string.detail_view_add_members : R.string.detail_view_members);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareCommunity();
                }
            });

        } else if(!PENDING_MEMBER_TYPE.equalsIgnoreCase(isMember) && joinType != 0) {

            // hide unneeded buttons
            abuseButton.setVisibility(View.GONE);
            addViewMembersButton.setVisibility(View.GONE);
            ownerButton.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            notificationsLabel.setVisibility(View.GONE);
            notifications.setVisibility(View.GONE);

        } else {
            abuseButton.setVisibility(View.GONE);
            addViewMembersButton.setVisibility(View.GONE);
            privateView.setVisibility(View.GONE);
            ownerButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            notificationsLabel.setVisibility(View.GONE);
            notifications.setVisibility(View.GONE);

            // community is full, hide join
            if(members >= 100) { // community is full
                button.setVisibility(View.GONE);
            } else { // show join
                button.setVisibility(View.VISIBLE);
                button.setText(getResources().getString(R.string.become_member));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event is recorded on the tap itself, before the request and whatever
                        // its outcome.
                        app.getAnalytics().record(Analytics.AnalyticsEvent.COMMUNITIES_BECOME_MEMBER, null);
                        // Views stay disabled until the callback, blocking repeat taps while the
                        // join request is pending.
                        setViewsEnabled(false);
                        app.getTextPlusAPI().joinCommunity(communityId, name, members,
                                new TextPlusAPI.DataCallback<TextPlusAPI.JoinCommunityResult>() {
                            @Override
                            public void callback(TextPlusAPI.JoinCommunityResult data) {
                                // A null result is treated as a network failure and any
                                // non-SUCCESS value as a refused join; both re-enable the views.
                                if(data == null) { // failed
                                    setViewsEnabled(true);

                                    // show alert
                                    showNetworkErrorAlert();

                                } else if(data != TextPlusAPI.JoinCommunityResult.SUCCESS) {
                                    setViewsEnabled(true);

                                    showAlert(R.string.community_join_failed_error_title, R.string.community_join_failed_error);

                                } else { // joined
                                    // On success the community's posts screen is opened.
                                    setActivity(BaseCommunityPostsFragment.getIntent(getActivity(), communityId, true, false));
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    //
    // Private Methods
    //
    private boolean init(Bundle extras) {

        // gather params
        final String communityId = extras.getString(INTENT_COMMUNITYID);
        final String name = extras.getString(INTENT_NAME);
        final String owner = extras.getString(INTENT_OWNER);
        final String ownerRealname = extras.getString(INTENT_OWNER_REAL_NAME);
        final int members = extras.getInt(INTENT_MEMBERS);
        final String isMember = extras.getString(INTENT_IS_MEMBER);
        final String description = extras.getString(INTENT_DESCRIPTION);
        final int joinType = extras.getInt(INTENT_JOIN_TYPE, -1);
        final int inviteType = extras.getInt(INTENT_INVITE_TYPE, -1);
        final String rcvNotify = extras.getString(INTENT_RCV_NOTIFY);

        // check params
        final boolean inited = (communityId != null) &&
                               (name != null) && (owner != null) &&
                               (members >= 0) && (isMember != null) &&
                               (description != null) && (joinType >= 0) &&
                               (inviteType >= 0);
        // Fields are assigned only when every check passes, so a failed init leaves them
        // untouched.
        if(inited) {
            this.rcvNotify = rcvNotify;
            this.communityId = communityId;
            this.name = name;
            this.owner = owner;
            this.members = members;
            this.isMember = isMember;
            this.description = description;
            this.joinType = joinType;
            this.inviteType = inviteType;
            this.ownerRealName = ownerRealname;
        }

        return inited;
    }

    private void leaveCommunity() {
        // Views stay disabled until the callback; a null or false result counts as failure,
        // re-enables them and shows the network alert.
        setViewsEnabled(false);
        app.getTextPlusAPI().leaveCommunity(communityId, new TextPlusAPI.SimpleCallback() {

            @Override
            public void callback(Boolean success) {
                if(success != null && success) {
                    // On success goes back to the community list screen.
                    popToActivity(BaseCommunityListFragment.getIntent(getActivity(), false));
                } else {
                    setViewsEnabled(true);

                    // show alert
                    showNetworkErrorAlert();
                }
            }
        });
    }

    private void deleteCommunity() {
        // Same disable and failure handling as leaveCommunity, but success goes back to the home
        // screen.
        setViewsEnabled(false);
        app.getTextPlusAPI().deleteCommunity(communityId, new TextPlusAPI.SimpleCallback() {
            @Override
            public void callback(Boolean success) {
                if(success != null && success) {
                    popToActivity(ActivityHelper.getHomeIntent(getActivity(), false));
                } else {
                    setViewsEnabled(true);

                    // show alert
                    showNetworkErrorAlert();
                }
            }
        });
    }

    private void shareCommunity() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // The title depends on whether the user owns the community or joined it.
        if(isOwner)
            alert.setTitle(R.string.social_created_community_title);
        else
            alert.setTitle(R.string.social_joined_community_title);

        alert.setNegativeButton(android.R.string.cancel, null);

        // Item order sets the indexes the click handler switches on: 0 Facebook, 1 Twitter, 2
        // email.
        int[] items = {R.string.social_facebook, R.string.social_twitter, R.string.social_email};
        String[] stringItems = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            stringItems[i] = getResources().getString(items[i]);
        }
        alert.setItems(stringItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch(item) {
                    case 1: // twitter
                        shareCommunityViaTwitter();
                        break;
                    case 2: // email
                        shareCommunityViaEmail();
                        break;
                    // default sits just above case 0, so any unexpected index falls through to
                    // Facebook.
                    default:
                    case 0: // facebook
                        shareCommunityViaFacebook();
                        break;
                }
            }
        });

        // show dialog
        alert.show();
    }

    private void shareCommunityViaFacebook() {
        // The message is the format string filled with the username and then the community name;
        // the attached text is "name : description", e.g. "Hikers : Weekend trips".
        String username = app.getUserPrefs().getUsername().toString();
        if(isOwner) {
            // FACEBOOK_REQUEST_CODE makes any authorization result come back to onActivityResult.
            FacebookUtils.post(facebook,
                    this,
                    FACEBOOK_REQUEST_CODE,
                    getString(R.string.social_created_community_title),
                    String.format(getString(R.string.social_facebook_created_community_message), username, name),
                    (name + " : " + description),
                    getString(R.string.posted_from_community));
        } else {
            FacebookUtils.post(facebook,
                    this,
                    FACEBOOK_REQUEST_CODE,
                    getString(R.string.social_joined_community_title),
                    String.format(getString(R.string.social_facebook_joined_community_message), username, name),
                    (name + " : " + description),
                    getString(R.string.posted_from_community));
        }
    }

    private void shareCommunityViaTwitter() {
        Resources res = getResources();
        // The tweet is filled with the username and then the community name, with separate
        // messages for owner and joiner.
        String username = app.getUserPrefs().getUsername().toString();
        if(isOwner) {
            Twitter.post(getActivity(),
                    String.format(res.getString(R.string.social_twitter_created_community_message), username, name), true);
        } else {
            Twitter.post(getActivity(),
                    String.format(res.getString(R.string.social_twitter_joined_community_message), username, name), true);
        }
    }

    private void shareCommunityViaEmail() {
        Resources res = getResources();
        // Email text is formatted with the community name only, without the username.
        if(isOwner) {
            EmailUtils.openEmailClient(getActivity(),
                    res.getString(R.string.social_email_created_community_title),
                    String.format(res.getString(R.string.social_email_created_community_message), name));
        } else {
            EmailUtils.openEmailClient(getActivity(),
                    res.getString(R.string.social_email_joined_community_title),
                    String.format(res.getString(R.string.social_email_joined_community_message), name));
        }
    }

    @Override
    public void openActivityOrFragment(Intent intent, int requestCode) {
        // Multi-pane hosts let the activity place the target; Honeycomb tablets wrap it in a home
        // intent with request code -1, so no result returns; elsewhere it starts directly with the
        // given code.
        if(getActivity() instanceof BaseMultiPaneActivity) {
            ((BaseActivity)getActivity()).openActivityOrFragment(this, intent, requestCode);
        } else if(UIUtils.isHoneycombTablet(getActivity())) {
            startActivityForResult(BaseHomeActivity.getIntent(getActivity(), intent), -1);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    //
    // Getters
    //
    public static Intent getIntent(Context context, String communityId, String name, String owner, String ownerRealName, int numMembers, String isMember, String description, int joinType, int inviteType, String rcvNotify, boolean isViewing) {
        // Extra keys match those read by init, so a null communityId, name, owner, isMember or
        // description, or a negative count or type, makes the opened screen close itself.
        Intent intent = new Intent(context, BaseApp.getBaseApplication().getCommunityAboutActivityClass());
        intent.putExtra(INTENT_COMMUNITYID, communityId);
        intent.putExtra(INTENT_NAME, name);
        intent.putExtra(INTENT_OWNER, owner);
        intent.putExtra(INTENT_OWNER_REAL_NAME, ownerRealName);
        intent.putExtra(INTENT_MEMBERS, numMembers);
        intent.putExtra(INTENT_IS_MEMBER, isMember);
        intent.putExtra(INTENT_DESCRIPTION, description);
        intent.putExtra(INTENT_JOIN_TYPE, joinType);
        intent.putExtra(INTENT_INVITE_TYPE, inviteType);
        intent.putExtra(INTENT_RCV_NOTIFY, rcvNotify);
        intent.putExtra(INTENT_IS_VIEWING, isViewing);
        return intent;
    }

    /**
     * Carries only the description, join type, invite type and the two flags, the values
     * onActivityResult reads for COMMUNITY_DETAILS_CHANGED; with a null id, name and owner it
     * would fail init if used to open this screen.
     */
    public static Intent getDetailsChangedIntent(Context context, String description, int joinType, int inviteType, String rcvNotify, boolean isViewing) {
        return getIntent(context, null, null, null, null, 0, null, description, joinType, inviteType, rcvNotify, isViewing);
    }
}
