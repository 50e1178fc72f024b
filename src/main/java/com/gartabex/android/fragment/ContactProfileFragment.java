/*
 * Shows one address-book contact, found by a lookup key passed in the fragment arguments, and lets
 * the user message, call, favorite, invite or edit it. onCreate reads the arguments and sets the
 * contact service refresh interval to zero. onCreateView then loads the contact, binds the
 * collapsing app-bar headers and builds the method rows through filterAndDisplayContactMethods.
 * The contact-service callbacks rebuild those same rows and the avatar whenever the data changes.
 * The fields phones, emails, gartaBexContactMethod and userNameContactMethod are filled by
 * filterContactMethods and read by the row builders and click listeners. Dialogs are created by
 * tag in onCreateDialog, their buttons are routed by numeric dialog id, and onDestroy sets the
 * refresh interval back to 300000 and detaches the image listener.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.session.SessionHolder;

import com.lorlavel.textplus.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.ComposeActivity;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.SingleImageGalleryActivity;
import com.gartabex.android.adapter.ContactMethodChoiceAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.AppBarLayoutHeaderView;
import com.gartabex.android.view.FontableButton;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.data.impl.ContactImpl;
import com.gartabex.data.impl.ImageUpload;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.voice.CallingService;

import app.account.ContactBlockManager;
import app.ads4.CallAddressHelper;
import app.ads4.KeyboardUtils;
import app.ads4.MessageDisplayUtils;
import app.calls.CallManager;
import app.conversations.ConversationController;
import app.contacts.ContactManager;
import app.contacts.InviteManagerImpl;
import app.contacts.RemoveContactTask;
import app.contacts.SendContactInviteTask;
import app.elretec.ImageLoaderWrapperImpl;
import app.services.AppServices;
import app.contacts.api.BlockingContactCallbacks;
import pl.droidsonroids.gif.GifDrawable;
import com.gartabex.multimedia.ImageLoaderListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragment that shows a contact and lets you make calls, send messages, etc.
 */
public class ContactProfileFragment extends BaseFragment implements BlockingContactCallbacks,AppBarLayout.OnOffsetChangedListener ,EasyPermissions.PermissionCallbacks {

    /**
     * Also serves as FRAGMENT_TAG and as the prefix of this fragment's dialog tags.
     */
    private static final String TAG = "ContactProfileFragment";

    public static final String FRAGMENT_TAG = TAG;

    private static final String DIALOG_FRIEND_FOUND = "com.gartabex.android.fragment.DIALOG_FRIEND_FOUND";
    /**
     * onCreateDialog matches on these prefixed tags to build a dialog, and the click handlers
     * dismiss the dialogs by the same tags.
     */
    private static final String TAG_DIALOG_TPTN_NOT_AVAILABLE = FRAGMENT_TAG + "TAG_DIALOG_TPTN_NOT_AVAILABLE";
    private static final String TAG_DIALOG_ERROR_403 = FRAGMENT_TAG + "TAG_DIALOG_ERROR_403";

    /**
     * These ids are passed into GartaBexCustomDialogFragment.newInstance, and the button callbacks
     * route by id while creation and dismissal go by tag. The needs-number dialog uses the literal
     * id 111001 instead, so these values must stay distinct from it.
     */
    public static final int ID_DIALOG_TPTN_NOT_AVAILABLE = 1;
    public static final int ID_DIALOG_ERROR_403 = 2;
    /**
     * onPermissionsGranted treats this request code as a call to replay; any other granted code is
     * handled as an edit-contact request.
     */
    private static final int PERMISSIONS_REQUEST_CALL = 2675;
    /**
     * Tag of the invite message dialog. onNegativeClicked dismisses it on every negative click,
     * whatever the dialog id.
     */
    public static final String INPUT_MESSAGE_DIALOG = "invite_message_dialog";
    /**
     * Root view inflated in onCreateView. addPhoneContactMethod, setAvatar and onDestroy look up
     * their child views through it, so they depend on onCreateView having run first.
     */
    public View profileView;
    /**
     * Resolved from contactLookupKey in onCreateView and again in onContactMatchCompleted. When it
     * is null, onCreateView returns before any rows, headers or listeners are set up.
     */
    private Contact profileContact;
    /**
     * Read from the arguments in onCreate. It identifies the contact for every later lookup and is
     * used to build the URI for the system contact editor.
     */
    private String contactLookupKey;
    private static final String ARG_IS_NP_CONVO = "com.gartabex.android.fragment.ARG_IS_NP_CONVO";
    /**
     * When true, every phone and JID row hides its compose button, call button and separator.
     */
    public boolean isNpConvo;
    public static final String ARG_CONTACT_LOOKUP_KEY = "com.gartabex.android.fragment.ARG_CONTACT_LOOKUP_KEY";
    /**
     * Rebuilt by filterContactMethods on each display pass. Entries already present (by equals)
     * are skipped, so the same address listed twice gives only one row.
     */
    public List<ContactMethod> phones;
    public List<ContactMethod> emails;
    /**
     * Holds the last JID method seen by filterContactMethods. That method never resets it, so a
     * value set on one pass stays set on later passes even if a later persona has no JID.
     */
    public ContactMethod gartaBexContactMethod;
    private ImageView avatarImageView;
    /**
     * Holds the last HANDLER method seen. The enhanced-messaging row is drawn only when this field
     * and the JID method are both non-null.
     */
    private ContactMethod userNameContactMethod;
    /**
     * The URL list last handed to the image loader. setAvatar compares against it to skip
     * reloading, and onPause replaces it with an empty list so the next setAvatar call reloads.
     */
    private List<String> avatarUrls = new ArrayList<String>();
    /**
     * Assigned when the options menu is inflated; it is null before that.
     */
    private MenuItem favoriteItem;
    /**
     * Overwritten by every row that is built, so it holds the favorite flag of the last JID or
     * phone row processed.
     */
    private boolean isFavorite = false;
    /**
     * Holds "screenname" -> "Contacts", put in onCreateView. It is passed as the parameter map to
     * most trackEvent calls in this class.
     */
    private final HashMap<String, String> analyticsEventsHashMap = new HashMap<String, String>();
    /**
     * True while toolbarHeaderView is hidden. It lets onOffsetChanged change visibility only when
     * the scroll crosses the fully-collapsed point, not on every offset event.
     */
    private boolean isHideToolbarView = false;
    public AppBarLayout appBarLayout;
    public AppBarLayoutHeaderView toolbarHeaderView, floatHeaderView;
    public CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Text the user typed in the invite dialog. It is saved in onSaveInstanceState and restored in
     * onCreate, so a result for request 123459 can still send it after the fragment is recreated.
     */
    private String messageInvite = null;
    public static final String BUNDLE_INVITE_MESSAGE = "com.gartabex.android.fragment.BUNDLE_INVITE_MESSAGE";
    private FontableButton inviteButton;
    /**
     * Request code for the contacts permission needed by editContact.
     */
    private static final int PERMISSIONS_REQUEST = 1377;
    /**
     * Stored when a call is blocked on missing permissions. onPermissionsGranted replays it for
     * PERMISSIONS_REQUEST_CALL.
     */
    private PermissionsUtil.CallingPermissionCallback callingPermissionCallback;

    /**
     * Puts the key and the flag into the arguments bundle rather than into fields, because
     * onCreate reads them from there and arguments survive recreation.
     */
    public static Fragment getInstance(String contactLookupKey, boolean isNpConvo) {
        Fragment fragment = new ContactProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTACT_LOOKUP_KEY, contactLookupKey);
        args.putBoolean(ARG_IS_NP_CONVO, isNpConvo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean needsPresencePolling() {
        // Always true, so the base class polls presence while this profile is shown.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // With no user, the method returns before the lists are created or the arguments are read.
        // onCreateView makes the same check and returns an unbound view.
        if (isUserMissing()) {
            return;
        }
        // Set up lists
        phones = new ArrayList<>();
        emails = new ArrayList<>();
        // Set fragment if from NP conversation view
        isNpConvo = false;

        // Grab bundle data
        if (getArguments() != null && getArguments().containsKey(ARG_IS_NP_CONVO)) {
            // If the argument is missing, the flag stays false and the call and compose buttons
            // remain available.
            isNpConvo = getArguments().getBoolean(ARG_IS_NP_CONVO);
        }

        // Instances from getInstance always carry this key. It drives the contact lookups in
        // onCreateView, onResume and onContactMatchCompleted and the URI built in editContact.
        contactLookupKey = getArguments().getString(ARG_CONTACT_LOOKUP_KEY);
        if(savedInstanceState != null) {
            // The default is null, so a fresh start and a restore with no typed message both leave
            // messageInvite null.
            messageInvite = savedInstanceState.getString(BUNDLE_INVITE_MESSAGE, null);
        }

        // Forces a refresh the Contacts Manager
        ((ContactManager) gartaBexAPI.getContactService()).setRefreshIntervalMs(0.0F);
    }

    /**
     * Sets out the phone view for the contact.
     * @param view
     * @param persona
     */
    public void filterAndDisplayContactMethods(View view, Persona persona) {
        // Filter out the ones we can use
        filterContactMethods(persona);
        // Both placeholders are emptied first, so repeated calls from the contact callbacks
        // replace the rows instead of stacking duplicates.
        LinearLayout phoneList = view.findViewById(R.id.phone_list_placeHolder);
        phoneList.removeAllViews();
        LinearLayout emailList = view.findViewById(R.id.email_list_placeHolder);
        emailList.removeAllViews();
        // This check runs after filterContactMethods, so a detached fragment still has its lists
        // refreshed but gets no rows drawn.
        if (getActivity() == null) {
            return;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // There are some contact methods we can use!
        if (!phones.isEmpty() || !emails.isEmpty()) {
            // Compile the phone number lists
            if (!phones.isEmpty()) {
                // addPhoneContactMethod finds its placeholder through profileView rather than
                // through the view argument, and appends each row after any rows already there.
                for (ContactMethod phone : phones) {
                    addPhoneContactMethod(phone);
                }
            } else {
                // The phone header is hidden here only for contacts that are not app contacts. The
                // final pass below may still hide it for app contacts when there are no phones and
                // no JID.
                if (persona instanceof Contact) {
                    // Hide phone header because there are no phones numbers
                    if(!((Contact) persona).isGartaBexContact()) {
                        view.findViewById(R.id.phone_list).setVisibility(View.GONE);
                    }
                }
            }

            // Compile the email lists
            if (!emails.isEmpty()) {
                for (ContactMethod email : emails) {
                    // Stamp out a ContactMethod item
                    View item = inflater.inflate(R.layout.contact_method_email_item_layout, null);
                    emailList.addView(item);
                    // Set its data
                    TextView title = (TextView) item.findViewById(R.id.contact_method_textView);
                    TextView subtitle = (TextView) item.findViewById(R.id.contact_method_subtitle_textView);
                    title.setText(email.getAddress());
                    subtitle.setVisibility(View.GONE);
                    // Add a divider
                    emailList.addView(inflater.inflate(R.layout.layout_horizontal_divider, null));
                }
            } else {
                // Hide the email header because there are no email addresses
                view.findViewById(R.id.email_list).setVisibility(View.GONE);
            }
        }

        // Add Next+ Contact Method
        // Populate conversation_list_item with data
        if (userNameContactMethod != null && gartaBexContactMethod != null) {

            // Inserting at index 0 and the divider at index 1 puts this row above any phone rows
            // that were appended earlier.
            View item = inflater.inflate(R.layout.contact_method_phone_item_layout, null);

            phoneList.addView(item, 0);
            // Set view items
            TextView numberText = (TextView) item.findViewById(R.id.contact_method_textView);
            TextView subtitle = (TextView) item.findViewById(R.id.contact_method_subtitle_textView);
            TextView pricingText = (TextView) item.findViewById(R.id.pricing_textView);
            ImageButton composeButton = item.findViewById(R.id.compose_imageButton);
            ImageView callButton = item.findViewById(R.id.call_imageButton);
            View separator = item.findViewById(R.id.separator);
            // Device has microphone, display call features
            if (BaseGartabexApplication.hasMicrophone) {
                callButton.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            }
            // Conversation item was clicked, disable call and msg buttons
            if (isNpConvo) {
                composeButton.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
            // Set view items data
            numberText.setText(getResources().getString(R.string.filter_gartabex));
            subtitle.setText(getResources().getString(R.string.on_app));
            pricingText.setText(getResources().getString(R.string.enhanced_messaging));
            // Without a JID method on the persona the flag is reset to false. When the method is a
            // favorite, invalidating the menu re-runs onCreateOptionsMenu so the favorite item can
            // update.
            if (persona.getJidContactMethod() != null) {
                isFavorite = persona.getJidContactMethod().isFavorite();
                if (persona.getJidContactMethod().isFavorite()) {
                    subtitle.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.favorite_method,0);
                    if (getActivity() != null) {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            } else {
                isFavorite = false;
            }
            // The compose and call listeners capture the JID method itself, so a call from this
            // row goes out with the JID address type.
            composeButton.setOnClickListener( new MessageClickListener(gartaBexContactMethod));
            callButton.setOnClickListener( new CallClickListener(gartaBexContactMethod));
            // Add a divider
            phoneList.addView(inflater.inflate(R.layout.layout_horizontal_divider, null), 1);
        }

        // The invite row appears only when there is no JID method, no method of the persona is
        // blocked and remote config enables invites. Because it needs a null JID method, it never
        // appears together with the JID row above.
        if (null == gartaBexContactMethod && !isContactBlocked(persona) && gartaBexAPI.getRemoteConfigService().isInviteFeatureEnabled()) {
            View item = inflater.inflate(R.layout.contact_method_phone_invent_item_layout, null);
            phoneList.addView(item, 0);
            // Set view items
            TextView numberText = (TextView) item.findViewById(R.id.contact_method_textView);
            TextView subtitle = (TextView) item.findViewById(R.id.contact_method_subtitle_textView);
            TextView pricingText = (TextView) item.findViewById(R.id.pricing_textView);
            Button inviteButton = item.findViewById(R.id.invite_button);
            View separator = item.findViewById(R.id.separator);
            // Set view items data
            numberText.setText(getResources().getString(R.string.filter_gartabex));
            subtitle.setText(getResources().getString(R.string.on_app));
            pricingText.setText(getResources().getString(R.string.enhanced_messaging));
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sending an invite requires the current user's persona to have a TPTN;
                    // otherwise the needs-number dialog opens instead of the message dialog.
                    if(gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona().hasTptn()) {
                        showDialog(INPUT_MESSAGE_DIALOG);
                    } else {
                        showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                    }
                }
            });
            // Add a divider
            phoneList.addView(inflater.inflate(R.layout.layout_horizontal_divider, null), 1);
        }

        // Get rid of the header if there are no addresses
        if (phones.isEmpty() && gartaBexContactMethod == null) {
            // This final pass only ever hides headers; nothing here sets them visible again. A
            // header hidden on one call therefore stays hidden on later rebuilds.
            view.findViewById(R.id.phone_list).setVisibility(View.GONE);
        }
        if (emails.isEmpty()) {
            view.findViewById(R.id.email_list).setVisibility(View.GONE);
        }
    }

    /**
     * Gets the filtered list of contact methods for this profile
     */
    private void filterContactMethods(Persona persona) {
        // Only the two lists are cleared; gartaBexContactMethod and userNameContactMethod keep any
        // earlier value unless this persona supplies a new one.
        phones.clear();
        emails.clear();
        // For example, a persona with PSTN_MOBILE, EMAIL and JID methods gives phones=[mobile],
        // emails=[email] and sets the JID field. TPTN counts as a phone here, and any type not
        // listed below is ignored.
        for (ContactMethod cm : persona.getContactMethods()) {
            ContactMethod.ContactMethodType type = cm.getContactMethodType();
            // Phone
            if (type == ContactMethod.ContactMethodType.TPTN
                    || type == ContactMethod.ContactMethodType.PSTN_HOME
                    || type == ContactMethod.ContactMethodType.PSTN_OTHER
                    || type == ContactMethod.ContactMethodType.PSTN_WORK
                    || type == ContactMethod.ContactMethodType.PSTN_MOBILE) {
                if (!phones.contains(cm)) {
                    phones.add(cm);
                }
            } else if (type == ContactMethod.ContactMethodType.EMAIL) {
                if (!emails.contains(cm)) {
                    emails.add(cm);
                }
            } else if (type == ContactMethod.ContactMethodType.JID) {
                gartaBexContactMethod = cm;
            } else if (type == ContactMethod.ContactMethodType.HANDLER) {
                userNameContactMethod = cm;
            }
        }
    }

    @Override
    public DialogFragment onCreateDialog(String tag) {
        // Two analytics events fire before the dialog is built: the screen map, then a one-off map
        // with the same entry. The dialog is given the invite URL from remote config.
        if (INPUT_MESSAGE_DIALOG.equals(tag)) {
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("contactViewInviteTap", analyticsEventsHashMap);
            HashMap<String, String> map = new HashMap<>();
            map.put("screenname","Contacts");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("inviteContactTap", map);
            return InviteInputMessageDialogFragment.newInstance(gartaBexAPI.getRemoteConfigService().getInviteUrl());
        }  else if (TAG_DIALOG_TPTN_NOT_AVAILABLE.equals(tag)) {
            // Has a message and an OK button but no title (null). Its positive click only
            // dismisses it.
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_TPTN_NOT_AVAILABLE, getString(R.string.more_tptn_allocation_failed), null, getString(R.string.btn_ok));
        } else if (TAG_DIALOG_ERROR_403.equals(tag)) {
            // Any positive or neutral click on this dialog opens a mail chooser and finishes the
            // activity, as handled in onPositiveOrNeutralClicked.
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_403, getString(R.string.error_tptn_403), getString(R.string.dialog_close_video_title), getString(R.string.btn_ok), getString(R.string.calling_error_support_button));
        } else if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(tag)) {
            // Created under the literal id 111001. Its positive or neutral click opens
            // CustomizeNumberActivity, and its negative click only dismisses it.
            return GartaBexCustomDialogFragment.newInstance(111001, getString(R.string.complete_action_number_needed),
                    getString(R.string.phone_number_required), getString(R.string.btn_not_now),
                    getString(R.string.get_a_number));
        }
        // Tags not matched above are passed to the base class.
        return super.onCreateDialog(tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LogHelper.logDebug();
        // Get the views
        profileView = inflater.inflate(R.layout.fragment_profile_layout, parent, false);
        ImageView avatar = (ImageView) profileView.findViewById(R.id.avatar_imageView);
        // The default avatar is set before any early return, so even an unbound view shows a
        // placeholder. An OutOfMemoryError falls back to a plain gray color.
        try {
            avatar.setImageResource(R.drawable.ic_default_profile);
        } catch (OutOfMemoryError e) {
            avatar.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.user_profile_btn_gray_stroke)));
        }

        // Returns an inflated but unbound view. The contact, headers and listeners are never set
        // up on this path.
        if (isUserMissing()) {
            return profileView;
        }

        // Every later trackEvent call that uses the shared map relies on this entry being present.
        analyticsEventsHashMap.put("screenname","Contacts");
        //
        // Load data
        //

        profileContact = ((ContactManager) gartaBexAPI.getContactService()).getContactByLookupKey(contactLookupKey);
        // An unknown key leaves the view empty. appBarLayout and the headers stay null and no
        // offset listener is registered.
        if (profileContact == null) {
            return profileView;
        }

        collapsingToolbarLayout = (CollapsingToolbarLayout)profileView.findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout)profileView.findViewById(R.id.app_bar_layout);
        toolbarHeaderView = (AppBarLayoutHeaderView)profileView.findViewById(R.id.toolbar_header_view);
        floatHeaderView = (AppBarLayoutHeaderView)profileView.findViewById(R.id.float_header_view);

        Toolbar toolbar = (Toolbar)profileView.findViewById(R.id.profile_toolbar);

        // The profile toolbar becomes the support action bar with Up enabled, but only when the
        // host is an AppCompatActivity.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // This must run after the header fields are assigned just above, because setAppBar skips
        // any header that is still null.
        setAppBar(profileContact, null);

        //display the Contact details
        filterAndDisplayContactMethods(profileView, profileContact);

        ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).addListener(imageLoaderListener);

        // Load the full contact if only part of it is known
        ContactManager contactManager = (ContactManager) gartaBexAPI.getContactService();
        // The contact is fetched again by its own lookup key and checked through the ContactImpl
        // cast. If it is incomplete, a RemoveContactTask is queued on the contact manager's
        // executor, and the contact callbacks below redraw the profile when data changes.
        if (!((ContactImpl) contactManager.getContactByLookupKey(profileContact.getContactLookupKey())).isComplete()) {
            contactManager.executor.execute(new RemoveContactTask(contactManager, profileContact));
        }

        // This is registered last, after the headers are bound, since onOffsetChanged reads
        // toolbarHeaderView.
        appBarLayout.addOnOffsetChangedListener(this);

        return profileView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar is refreshed on every resume. This pairs with onPause, which resets the image
        // and the URL cache so the load runs again.
        Contact contact = ((ContactManager) gartaBexAPI.getContactService()).getContactByLookupKey(contactLookupKey);
        if (contact != null) {
            setAvatar(profileView, contact);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 123459 with RESULT_OK sends the invite, using the message kept in
        // messageInvite. Every other result goes to the base class.
        if (requestCode == 123459 && resultCode == Activity.RESULT_OK) {
                inviteContacts(messageInvite);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void inviteContacts(String sendMessage) {
        // The needs-number dialog wins when the user has no TPTN and the contact has any PSTN
        // method. For example, a user without a TPTN gets the dialog for a contact with
        // PSTN_MOBILE, but the invite is sent for a contact with only an email.
        boolean createTptnDialog = false;
        if (!gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona().hasTptn()) {
            for (ContactMethod contactMethod : profileContact.getContactMethods()) {
                switch (contactMethod.getContactMethodType()) {
                    case PSTN_HOME:
                    case PSTN_WORK:
                    case PSTN_MOBILE:
                    case PSTN_OTHER:
                        createTptnDialog = true;
                        break;
                }
            }
        }
        if (createTptnDialog){
            showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
        } else {
            // The invite runs as a task on the invite manager's executor. The activity then
            // reports RESULT_OK and finishes, and the second analytics event fires after that.
            User user = gartaBexAPI.getUserService().getCurrentUser();
            InviteManagerImpl inviteManager = (InviteManagerImpl) gartaBexAPI.getInviteManager();
            inviteManager.executor.execute(new SendContactInviteTask(inviteManager, profileContact, sendMessage, user));
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("contactViewInviteSendTap", analyticsEventsHashMap);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            HashMap<String, String> map = new HashMap<>();
            map.put("screenname","Contacts");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("inviteContactSendTap", map);
        }
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment currentDialog, int dialogId, String inputMessage) {
        // This calls the base class's two-argument handler, not the override in this class. The
        // invite-specific steps then apply only to the message dialog.
        super.onPositiveOrNeutralClicked(currentDialog, dialogId);
        if (currentDialog instanceof InviteInputMessageDialogFragment) {
            dismissDialog(INPUT_MESSAGE_DIALOG);
            // The message is stored before sending so onSaveInstanceState can keep it if the
            // fragment is recreated.
            messageInvite = inputMessage;
            inviteContacts(messageInvite);
        }
    }

    public void addPhoneContactMethod(ContactMethod phone) {
        LinearLayout phoneList;
        // The row goes into the placeholder under profileView, so onCreateView must already have
        // run. Each call appends a row and a divider at the end of the list.
        phoneList = (LinearLayout) profileView.findViewById(R.id.phone_list_placeHolder);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Stamp out a ContactMethod item
        View item = inflater.inflate(R.layout.contact_method_phone_item_layout, null);
        phoneList.addView(item);
        // Set view items
        TextView numberText = (TextView) item.findViewById(R.id.contact_method_textView);
        TextView subtitle = (TextView) item.findViewById(R.id.contact_method_subtitle_textView);
        ImageButton composeButton = item.findViewById(R.id.compose_imageButton);
        ImageView callButton = item.findViewById(R.id.call_imageButton);
        View separator = item.findViewById(R.id.separator);

        // Device has microphone, display call features
        if (BaseGartabexApplication.hasMicrophone) {
            callButton.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }

        // Conversation item was clicked, disable call and msg buttons
        if (isNpConvo) {
            composeButton.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        // Set view items data
        numberText.setText(PhoneNumberHelper.formatAddress(phone.getAddress()));
        subtitle.setText(MessageDisplayUtils.getContactMethodLabel(phone, getActivity()));
        // Set click listeners
        composeButton.setOnClickListener( new MessageClickListener(phone));
        callButton.setOnClickListener( new CallClickListener(phone));
        // The shared flag is overwritten per phone, so after a full pass it reflects whichever row
        // was built last.
        isFavorite = phone.isFavorite();
        if (phone.isFavorite()) {
            subtitle.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.favorite_method,0);
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        // The pricing text colour comes from the theme's inboxSubtitleRead attribute, with a fixed
        // colour resource as the fallback. The TypedArray is recycled at the end of the method.
        final int attrs[] = new int[] { R.attr.inboxSubtitleRead };
        TypedArray ta = getActivity().obtainStyledAttributes(attrs);
        int textColor = ta.getColor(0, getResources().getColor(R.color.next_plus_text_color));

        TextView pricingText = (TextView) item.findViewById(R.id.pricing_textView);
        // Every phone row shows the same free-SMS pricing label, whatever the number type.
        pricingText.setText(getResources().getString(R.string.free_sms));
        pricingText.setTextColor(textColor);

        phoneList.addView(inflater.inflate(R.layout.layout_horizontal_divider, null));
        ta.recycle();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        LogHelper.logDebug();
        // Edit is always shown and add-contacts always hidden. The favorite item is hidden when
        // there is nothing left to favorite.
        inflater.inflate(R.menu.profile_menu, menu);
        favoriteItem = menu.findItem(R.id.menu_profile_favorite);
        menu.findItem(R.id.menu_edit).setVisible(true);
        menu.findItem(R.id.menu_add_contacts).setVisible(false);
        if (isAllContactMethodFavorites()){
            favoriteItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean isAllContactMethodFavorites() {
        // Only JID and PSTN methods count, matching what showContactMethodSelector offers. So the
        // menu item is hidden exactly when that selector would be empty. For example, a favorited
        // mobile plus an unfavorited email gives true, while any unfavorited JID gives false. An
        // empty list gives true.
        List<ContactMethod> contactMethods = profileContact.getContactMethods();
        for (ContactMethod cm : contactMethods) {
            if (!cm.isFavorite()) {
                if ((cm.getContactMethodType() == ContactMethod.ContactMethodType.JID)
                        || (isPhoneMethod(cm.getContactMethodType()))) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isPhoneMethod(ContactMethod.ContactMethodType contactMethodType) {
        // Covers the four PSTN types only; unlike filterContactMethods, TPTN is not counted here.
        if (contactMethodType == ContactMethod.ContactMethodType.PSTN_HOME ||
                contactMethodType == ContactMethod.ContactMethodType.PSTN_MOBILE ||
                contactMethodType == ContactMethod.ContactMethodType.PSTN_OTHER ||
                contactMethodType == ContactMethod.ContactMethodType.PSTN_WORK) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The favorite item opens the method selector. Edit runs at once if contacts permissions
        // are held; otherwise it requests them, and onPermissionsGranted resumes the edit.
        if(item.getItemId() == R.id.menu_profile_favorite) {
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("contactAddFavTap", analyticsEventsHashMap);
            showContactMethodSelector(profileContact);
        } else if (item.getItemId() == R.id.menu_edit) {
            if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CONTACTS_PERMISSIONS)) {
                editContact();
            } else {
                EasyPermissions.requestPermissions(this, null, PERMISSIONS_REQUEST,
                        PermissionsUtil.CONTACTS_PERMISSIONS);
            }
        }
        // Every item, handled or not, is passed on to the base class, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    public void showContactMethodSelector(final Persona persona) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.txt_selext_method));

        final ContactMethodChoiceAdapter adapter = new ContactMethodChoiceAdapter(getActivity(), gartaBexAPI);

        // Only PSTN and JID methods that are not yet favorites are offered, the same set that
        // isAllContactMethodFavorites checks.
        for (ContactMethod contactMethod : persona.getContactMethods()) {
            switch (contactMethod.getContactMethodType()) {
                case PSTN_HOME:
                case PSTN_MOBILE:
                case PSTN_WORK:
                case PSTN_OTHER:
                case JID:
                    if (!contactMethod.isFavorite()) {
                        adapter.add(contactMethod);
                    }
                    break;
            }
        }
        if (!adapter.isEmpty()) {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After adding the favorite, the rows are rebuilt from getView() with the same
                    // persona. The row builders invalidate the menu when they meet a favorite.
                    ContactMethod contactMethod = adapter.getItem(which);
                    ((ContactManager) gartaBexAPI.getContactService()).addFavorite(contactMethod);
                    filterAndDisplayContactMethods(getView(), persona);
                }
            });
            builder.show();
        } else {
            // Reached when every PSTN and JID method is already a favorite, or when the persona
            // has none.
            Toast.makeText(getActivity(), "There are no methods to add to favorites", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Drawable result;
        // Runs only after setAvatar has found the image view. Resetting avatarUrls to an empty
        // list makes the next setAvatar see a change and reload the image.
        if (avatarImageView != null) {
            try {
                result = getResources().getDrawable(R.drawable.ic_default_profile);
            } catch (OutOfMemoryError e) {
                result = new ColorDrawable(getResources().getColor(R.color.user_profile_btn_gray_stroke));
            }
            avatarImageView.setImageDrawable(result);
            avatarUrls = new ArrayList<String>();
        }
    }

    /**
     * Displays the friend found popup
     */
    public static class SearchResultDialogFragment extends DialogFragment {
        /**
         * Bundle keys for saving persona and contactMethod across recreation.
         */
        private static final String ARG_PERSONA = "com.gartabex.android.ARG_PERSONA";
        private static final String ARG_CONTACTMETHOD = "com.gartabex.android.ARG_CONTACTMETHOD";

        private Persona persona;
        private ContactMethod contactMethod;
        /**
         * Set only when this dialog is a child of a ContactProfileFragment; the call buttons
         * invoke makeCallWithPermissions on it.
         */
        private ContactProfileFragment parent;
        private AppServices gartaBexAPI;
        private Dialog dialog;

        /**
         * Creates an instance of the search results dialog
         * @return The instance
         */
        public static SearchResultDialogFragment newInstance() {
            return new SearchResultDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Persona and contactMethod are restored from the saved state, but gartaBexAPI is not
            // saved, so it has to be set again after recreation.
            if (savedInstanceState != null) {
                persona = (Persona) savedInstanceState.getSerializable(ARG_PERSONA);
                contactMethod = (ContactMethod) savedInstanceState.getSerializable(ARG_CONTACTMETHOD);
            }
            if (getParentFragment() instanceof ContactProfileFragment) {
                parent = (ContactProfileFragment)getParentFragment();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A plain Dialog with no title bar, using the friend-found layout. The buttons stay
            // inert unless the condition below holds.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fragment_dialog_friend_found_to_call);

            View gartabexCallButton = dialog.findViewById(R.id.dialog_button_positive);
            Button pstnCallButton = (Button) dialog.findViewById(R.id.dialog_button_negative);

            // gartaBexAPI is not part of the saved state. After recreation the buttons get no
            // listeners unless setGartaBexAPI was called before the dialog was built.
            if (persona != null && gartaBexAPI != null) {
                // contactMethod must also be set on this path, because its address is formatted
                // for the PSTN button label.
                pstnCallButton.setText(getString(R.string.btn_pstn_call_no_credit, PhoneNumberHelper.formatAddress(contactMethod.getAddress())));
                gartabexCallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogHelper.logDebug();

                        // The JID call goes through the parent with the persona's JID address.
                        // makeCallWithPermissions checks only whether a number is needed, then
                        // places the call.
                        if (gartaBexAPI.getCallingService() != null) {
                            parent.makeCallWithPermissions(persona.getJidContactMethod().getAddress(),
                                    CallingService.CallAddressType.JID, persona.getJidContactMethod().getDisplayString());
                        } else {
                            LogHelper.logDebug();
                        }

                        // Dismisses even if the state has already been saved, so a tap after
                        // onSaveInstanceState does not throw.
                        dismissAllowingStateLoss();
                    }
                });
                pstnCallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogHelper.logDebug();
                        parent.makeCallWithPermissions(contactMethod.getAddress(),
                                CallingService.CallAddressType.PSTN, contactMethod.getDisplayString());
                        // We're done, close the dialog
                        dismissAllowingStateLoss();
                    }
                });
            }
            return dialog;
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            // The persona is cast to Serializable, so any persona stored here must be
            // serializable.
            savedInstanceState.putSerializable(ARG_PERSONA, (java.io.Serializable) persona);
            savedInstanceState.putSerializable(ARG_CONTACTMETHOD, contactMethod);

            super.onSaveInstanceState(savedInstanceState);
        }

        /**
         *
         * Sets the GartaBex API from outside the class.
         *
         * @param gartaBexAPI
         * 		an application's instance using the {@link AppServices} interface.
         */
        public void setGartaBexAPI(AppServices gartaBexAPI) {
            // A null argument is ignored and only logged, so any previously set instance is kept.
            if (gartaBexAPI != null) {
                this.gartaBexAPI = gartaBexAPI;
            } else {
                LogHelper.logDebug();
            }
        }

        public ContactMethod getContactMethod() {
            return contactMethod;
        }

        public Persona getPersona() {
            return persona;
        }

        public void setContactMethod(ContactMethod contactMethod) {
            this.contactMethod = contactMethod;
        }

        public void setPersona(Persona persona) {
            this.persona = persona;
        }
    }

    /**
     * Sets up the listener for the Message CM items
     */
    public final class MessageClickListener implements android.view.View.OnClickListener {
        /**
         * The method row this listener was built for. The compose flow receives it as an intent
         * extra.
         */
        public final ContactMethod contactMethod;

        public MessageClickListener(ContactMethod contactMethod) {
            this.contactMethod = contactMethod;
        }

        @Override
        public void onClick(View v) {
            // Launch Compose Activity
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("contactViewMessTap", analyticsEventsHashMap);
            ConversationController conversationController = (ConversationController) gartaBexAPI.getConversationController();
            // If there is message history with this method and a conversation comes back, that
            // conversation opens by id. Otherwise ComposeActivity starts with the method as an
            // extra. Every branch finishes the host activity.
            if (conversationController.hasMessagesWith(contactMethod)) {
                Conversation convo = conversationController.getOrCreateConversation(contactMethod);
                if (convo != null) {
                    Intent intent = new Intent(getActivity(), ConversationActivity.class);
                    intent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", convo.getId());
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), ComposeActivity.class);
                    intent.putExtra("com.android.gartabex.REAL_CONTACT_METHOD", contactMethod);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            } else {
                Intent intent = new Intent(getActivity(), ComposeActivity.class);
                intent.putExtra("com.android.gartabex.REAL_CONTACT_METHOD", contactMethod);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Sets up the listener for the Call CM items
     */
    public final class CallClickListener implements android.view.View.OnClickListener {
        public final ContactMethod contactMethod;

        public CallClickListener(ContactMethod contactMethod) {
            this.contactMethod = contactMethod;
        }

        @Override
        public void onClick(View v) {
            // A missing method or address makes the tap do nothing, not even the analytics event.
            if (contactMethod != null && contactMethod.getAddress() != null) {
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("callFromProfile", analyticsEventsHashMap);
                // Launch call intent, adapting to address type
                CallingService.CallAddressType addressType = (contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID)
                        ? CallingService.CallAddressType.JID : CallingService.CallAddressType.PSTN;

                // The address type is JID only for JID methods; TPTN and PSTN methods both count
                // as PSTN. A PSTN call that needs the user to have a number opens the needs-number
                // dialog instead of calling.
                if (addressType == CallingService.CallAddressType.PSTN && CallAddressHelper.needsTptn(contactMethod, gartaBexAPI)){
                    showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                }
                else {
                    // With permissions, the call is placed at once. Otherwise a callback holding
                    // the address, type and display string is stored and replayed from
                    // onPermissionsGranted after the user grants them.
                    if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CALLING_PERMISSIONS)) {
                        ((CallManager) gartaBexAPI.getCallingService()).makeCall(contactMethod.getAddress(),
                                contactMethod.getDisplayString());
                    } else {
                        // Set callback to reattempt call after user grants authorization
                        callingPermissionCallback = new PermissionsUtil.CallingPermissionCallback(getActivity(),
                                gartaBexAPI, contactMethod.getAddress(), addressType, contactMethod.getDisplayString());
                        EasyPermissions.requestPermissions(ContactProfileFragment.this,
                                getString(R.string.calling_audio_permission_dialog_message),
                                PERMISSIONS_REQUEST_CALL, PermissionsUtil.CALLING_PERMISSIONS);
                    }
                }
            }
        }
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment currentDialog, int dialogId) {

        // Routing is by dialog id. The base class handler is called afterwards for every id.
        if (dialogId == ID_DIALOG_TPTN_NOT_AVAILABLE) {
            dismissDialog(TAG_DIALOG_TPTN_NOT_AVAILABLE);
        } else if(dialogId == ID_DIALOG_ERROR_403) {
            // Opens a chooser for composing a mail to the support address, then finishes the host
            // activity.
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@helpdesk.example", null));
            startActivity(Intent.createChooser(i, getString(R.string.calling_error_support_button)));
            getActivity().finish();
        }
        else if (dialogId == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            // After dismissing the needs-number dialog, the number selection screen is opened.
            CustomizeNumberActivity.startActivity(getContext());
        }
        super.onPositiveOrNeutralClicked(currentDialog, dialogId);
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment currentDialog, int dialogId) {
        // The invite dialog is dismissed on every negative click, whatever the id, so a cancel on
        // that dialog closes it even though its id is not matched below.
        dismissDialog(INPUT_MESSAGE_DIALOG);
        if (dialogId == ID_DIALOG_TPTN_NOT_AVAILABLE) {
            dismissDialog(TAG_DIALOG_TPTN_NOT_AVAILABLE);
        } else if(dialogId == ID_DIALOG_ERROR_403) {
            dismissDialog(TAG_DIALOG_ERROR_403);
        }
        else if (dialogId == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
        }
    }

    /**
     * Edits this contact, launch an Android contact edit activity
     */
    private void editContact() {

        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("contactViewEditTap", analyticsEventsHashMap);
        // Builds a lookup URI from the stored key, and lookupContact resolves it to the contact's
        // current URI for the edit intent.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                contactLookupKey);
        // Resolve the intent
        Uri contactUri = ContactsContract.Contacts.lookupContact(getActivity().getContentResolver(), uri);

        // Launch the edit activity
        final Intent i = new Intent(Intent.ACTION_EDIT);
        // This extra asks the system contacts editor to close after saving, so the user comes back
        // to this profile.
        i.putExtra("finishActivityOnSaveCompleted", true);
        i.setData(contactUri);
        // No editor found and a security error each show a toast instead of crashing.
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // No contact activity available
            LogHelper.logError();
            Toast.makeText(getActivity(), R.string.profile_number_added, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            // Security exception
            LogHelper.logError();
            Toast.makeText(getActivity(), R.string.error_issue_editing_contact, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the avatar of the persona via URL.
     * @param profileView The profile view
     * @param persona The persona whose avatar is shown
     */
    public void setAvatar(final View profileView, Persona persona) {
        // A detached fragment skips the whole update, including the click listener.
        if (getActivity() == null){
            return;
        }
        // A null URL list leaves the current image and any old click listener untouched.
        final List<String>avatarAndThumbUrls = KeyboardUtils.getAvatarUrls(persona);
        if (null != avatarAndThumbUrls) {
            avatarImageView = (ImageView) profileView.findViewById(R.id.avatar_imageView);
            Drawable avatar = avatarImageView.getDrawable();
            // The image reloads only when there is no drawable or the URL list changed, compared
            // element by element. For example, after onPause sets avatarUrls to an empty list, any
            // non-empty list counts as changed.
            if (null == avatar || !avatarUrls.equals(avatarAndThumbUrls)) {
                avatarUrls = avatarAndThumbUrls;
                // The current drawable is reused as the placeholder during loading. Only when
                // there is none is the default profile image used, or a gray color on
                // OutOfMemoryError.
                if(avatar == null) {
                    try {
                        avatar = getResources().getDrawable(R.drawable.ic_default_profile);
                    } catch (OutOfMemoryError e) {
                        avatar = new ColorDrawable(getResources().getColor(R.color.user_profile_btn_gray_stroke));
                    }
                }
                avatarImageView.setImageDrawable(avatar);
                // For blocked contacts nothing is loaded, so the placeholder stays. The size
                // passed is the profile avatar dimension in pixels, truncated to an int.
                if(!isContactBlocked(persona)) {
                    ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadUncroppedAvatar(avatarUrls, avatar, avatarImageView, true, (int) getResources().getDimension(R.dimen.profile_avatar_size), (int) getResources().getDimension(R.dimen.profile_avatar_size));
                }
            }
            // The listener is replaced on every call. For a blocked contact, the gallery opens
            // without the URL extra.
            avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("contactViewAvatarTap", analyticsEventsHashMap);
                    Intent intent = new Intent(getActivity(), SingleImageGalleryActivity.class);
                    if(!isContactBlocked(persona)) {
                        intent.putExtra(SingleImageGalleryActivity.BUNDLE_URLS_IMAGE, (ArrayList<String>) avatarAndThumbUrls);
                    }
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Sets the action bar for the fragment on call. Note, the parent Activity will also have a reference
     * to this action bar.
     * @param activity The parent activity, needed for the action bar
     * @param persona The persona (contact or user) linked to the fragment
     * @param actionTitle Custom title if needed, otherwise default values apply
     */
    public void setActionBar(final AppCompatActivity activity, final Persona persona, final String actionTitle) {
        // Puts a custom title view on the action bar, right-aligned and vertically centred.
        // actionTitle overrides the persona's display string when it is non-null.
        setHasOptionsMenu(true);
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);
        ActionBar actionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams;
        layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        final View customNav = getActivity().getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        TextView title = (TextView)customNav.findViewById(R.id.actionbar_title);
        // Set custom title or default
        if (null != actionTitle) {
            title.setText(actionTitle);
        }
        else {
            title.setText(persona.getDisplayString());
        }

        actionBar.setCustomView(customNav, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);

        //
        // Button navigation
        //
        customNav.findViewById(R.id.action_bar_extended_back).setOnClickListener(
                new View.OnClickListener() {
                    // The back control finishes the activity and then runs the back transition.
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                        doBackTransition(getActivity());
                    }
                });
    }

    private boolean isContactBlocked(Persona persona){
        // True as soon as any method of the persona is blocked. A null persona, or a null or empty
        // method list, gives false.
        if(null != persona) {
            if(null != persona.getContactMethods()) {
                if(persona.getContactMethods().size() > 0){
                    for (ContactMethod contactMethod : persona.getContactMethods()) {
                        if (((ContactBlockManager) gartaBexAPI.getContactBlockManager()).isBlocked(contactMethod)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void setAppBar(Persona persona, String actionTitle){
        LogHelper.logDebug();
        // Enables the options menu, then binds each header that has been found. Before
        // onCreateView assigns them, both are null and only the menu flag changes.
        setHasOptionsMenu(true);

        if(null != toolbarHeaderView){
            toolbarHeaderView.bindTo(gartaBexAPI, actionTitle, persona);
        }
        if(null != floatHeaderView){
            floatHeaderView.bindTo(gartaBexAPI, actionTitle, persona);
        }
    }

    private void makeCallWithPermissions(final String address, final CallingService.CallAddressType addressType,
                                         final String displayString) {

        // The check depends only on the address type. No permission check happens here, and
        // CallManager places the call directly.
        if (CallAddressHelper.needsTptn(addressType, gartaBexAPI)) {
            showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
        } else {
            ((CallManager) gartaBexAPI.getCallingService()).makeCall(address,
                    displayString);
        }
    }

    @Override
    public void onContactMatchCompleted(Contact contact) {
        // The contact is re-fetched by the stored key rather than taken from the argument, then
        // the rows and avatar are redrawn. The app bar is not rebound on this path.
        profileContact = ((ContactManager) gartaBexAPI.getContactService()).getContactByLookupKey(contactLookupKey);
        filterAndDisplayContactMethods(profileView, profileContact);
        setAvatar(profileView, profileContact);
    }

    @Override
    public void onContactUpdated(Contact contact) {
        super.onContactUpdated(contact);
        // An update counts when it is the same object, or when both contacts have a JID method
        // with equal addresses. For example, a new Contact object with the same JID address
        // redraws the view from the passed contact, while profileContact itself is left unchanged.
        boolean equalContactMethods = false;
        if (contact == profileContact) {
            equalContactMethods = true;
        } else if (null != contact.getJidContactMethod() && null != profileContact.getJidContactMethod()){
            String a = contact.getJidContactMethod().getAddress();
            String b = profileContact.getJidContactMethod().getAddress();
            if (a.equals(b)) {
                equalContactMethods = true;
            }
        }

        if (equalContactMethods) {
            filterAndDisplayContactMethods(profileView, contact);
            setAvatar(profileView, contact);
            setAppBar(contact, null);
        }
    }

    @Override
    public void onContactsMatchCompleted() {
        super.onContactsMatchCompleted();
        // Redraws rows, avatar and headers from the stored contact. It is skipped when
        // onCreateView never found one.
        if (profileContact != null) {
            filterAndDisplayContactMethods(profileView, profileContact);
            setAvatar(profileView, profileContact);
            setAppBar(profileContact, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A granted call request replays the stored call. Any other request code, in practice the
        // contacts request from the edit menu item, opens the editor.
        if (requestCode == PERMISSIONS_REQUEST_CALL) {
            if (callingPermissionCallback != null) {
                callingPermissionCallback.onPermissionsGranted(requestCode, perms);
            }
        } else {
            editContact();
        }
    }

    /**
     * Denials get no feedback, and a stored callingPermissionCallback stays in place until the
     * next blocked call replaces it.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Registered in onCreateView and removed in onDestroy. Only a failed avatar load changes the
     * view.
     */
    public ImageLoaderListener imageLoaderListener = new ImageLoaderListener() {
        @Override
        public void onGetImageSuccess(Object urlObject) {
            // do nothing
        }

        @Override
        public void onGetImageFailed(int statusCode, Object urlObject) {
            // do nothing
        }

        @Override
        public void onGetAvatarBitmapSuccess(Object urlObject, Object bitmapObject) {
            // do nothing
        }

        @Override
        public void onGetAvatarBitmapFailed(int statusCode, Object urlObject) {
            // do nothing
        }

        @Override
        public void onGetAvatarSuccess(Object bitmapObject) {
            // do nothing
        }

        @Override
        public void onGetAvatarFailed(int statusCode, Object urlObject) {
            try {
                // A failed load puts the default image back. Under OutOfMemoryError, the gray
                // fallback is applied only while attached, because it needs resources.
                avatarImageView.setImageResource(R.drawable.ic_default_profile);
            } catch (OutOfMemoryError e) {
                if(null != getActivity()){
                avatarImageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.user_profile_btn_gray_stroke)));
                }
            }
        }

        @Override
        public void onUploadImageSuccess(ImageUpload imageUpload, Object urlObject) {
            // do nothing
        }

        @Override
        public void onUploadImageFailed(int statusCode, Object urlObject) {
            // do nothing
        }
    };

    @Override
    public void onDestroy() {
        ((ContactManager) gartaBexAPI.getContactService()).setRefreshIntervalMs(300000.0F);
        super.onDestroy();
        // An animated GIF avatar is recycled to release its native buffers, which are not freed by
        // normal view teardown.
        ImageView avatar = (ImageView) profileView.findViewById(R.id.avatar_imageView);
        Drawable result = avatar.getDrawable();
        if (result instanceof GifDrawable) {
            ((GifDrawable) result).recycle();
        }
        ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).removeListener(imageLoaderListener);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The collapse fraction is the absolute offset divided by the total scroll range. For
        // example, with a range of 300, an offset of -300 gives 1.0 and shows the toolbar header,
        // while -150 gives 0.5 and hides it.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        LogHelper.logDebug();
        // Each branch also flips isHideToolbarView, so visibility changes only once per crossing
        // of the fully-collapsed point.
        if(percentage == 1f && isHideToolbarView){
            toolbarHeaderView.setVisibility(View.VISIBLE);
            isHideToolbarView = !isHideToolbarView;
        } else if(percentage < 1f && !isHideToolbarView){
            toolbarHeaderView.setVisibility(View.GONE);
            isHideToolbarView = !isHideToolbarView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // May store null; onCreate restores it with null as the default.
        outState.putString(ContactProfileFragment.BUNDLE_INVITE_MESSAGE,messageInvite);
        super.onSaveInstanceState(outState);
    }
}
