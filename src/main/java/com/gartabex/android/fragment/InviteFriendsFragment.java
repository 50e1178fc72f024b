/*
 * Lists the user's contacts who are not yet on the service so they can be picked and sent an
 * invite message. Contacts arrive through the ContactManager sync, which starts once contacts
 * permission is held, and the filtered list goes to InviteContactsAdapter; the adapter positions
 * of chosen rows are kept in `selected` and survive recreation through the saved state. Tapping
 * send opens a message dialog. Its result goes through a recaptcha check and then
 * sendMessageInvites, which first offers to unblock blocked contact methods, then requires a tptn
 * when any PSTN method is picked, and only then queues a SendInvitesTask. The payload and finish
 * flag are stashed in fields while the unblock confirmation is open, so the blocking callbacks can
 * resume the same send.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.adapter.InviteContactsAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.account.ContactBlockManager;

import app.contacts.api.BlockingContactCallbacks;

import app.contacts.ContactManager;
import app.contacts.InviteManagerImpl;
import app.contacts.SendInvitesTask;

import pub.devrel.easypermissions.EasyPermissions;

import app.session.SessionHolder;

import app.ads4.KeyboardUtils;

/**
 * Receives contact list callbacks, blocking and unblocking results, dialog clicks and
 * EasyPermissions results; each one either refreshes the list or moves the send flow forward.
 */
public class InviteFriendsFragment extends BaseBlockingFragment implements BlockingContactCallbacks,
        EasyPermissions.PermissionCallbacks {

    /**
     * Saved-state keys for the typed invite message, the search-expanded flag and the query text,
     * written in onSaveInstanceState and read back in onCreate.
     */
    private static final String ARG_INVITE_MESSAGE = "com.gartabex.android.activity.ARG_INVITE_MESSAGE";
    private static final String ARG_IS_SEARCHING = "com.gartabex.android.activity.ARG_IS_SEARCHING";
    private static final String ARG_SEARCH_QUERY = "com.gartabex.android.activity.ARG_SEARCH_QUERY";

    /**
     * Dialog tags resolved by onCreateDialog; the numeric IDs below are the request codes those
     * dialogs report back to the click callbacks.
     */
    private static final String TAG_DIALOG_ERROR_403 = InviteFriendsFragment.class.getSimpleName() + "TAG_DIALOG_ERROR_403";
    public static final String TAG_DIALOG_RECAPTCHA = InviteFriendsFragment.class.getSimpleName() + "TAG_DIALOG_RECAPTCHA";
    private static final String INPUT_MESSAGE_DIALOG = "invite_message_dialog";

    /**
     * Saved-state key under which the `selected` position list is stored.
     */
    private static final String BUNDLE_SELECTED = "invite_message_dialog";
    /**
     * Argument keys written by getInstance; the first two are read in onCreateView, the screen
     * name in sendMessageInvites.
     */
    private static final String BUNDLE_INCENTIVIZE = "com.gartabex.android.INCENTIVIZE";
    private static final String BUNDLE_INVITATION_TYPE = "com.gartabex.android.INVITATION_TYPE";
    private static final String BUNDLE_ANALYTICS_SCREEN_NAME = "com.gartabex.android.ANALYTICS_SCREEN_NAME";

    public static final int ID_DIALOG_ERROR_403 = 8;
    public static final int ID_DIALOG_RECAPTCHA = 7;

    /**
     * Tag and request code of the dialog that shows the assigned tptn; either of its buttons
     * finishes the activity with RESULT_OK.
     */
    private static final String TPTN_ALLOCATION_DIALOG = "tptn_allocation_dialog";
    private static final int TPTN_ALLOCATION_DIALOG_ID = 10;

    /**
     * Tag and request code of the tptn allocation failure dialog, which is only dismissed on
     * click.
     */
    private static final String TPTN_ALLOCATION_FAILED_DIALOG = "tptn_allocation_failed_dialog";
    private static final int TPTN_ALLOCATION_FAILED_DIALOG_ID = 9;

    public static final String TAG = InviteFriendsFragment.class.getSimpleName();

    /**
     * Adapter positions of chosen contacts. They are re-marked as invited after a reload or an
     * activity result and un-marked in onPause, so selection survives while the list is rebuilt.
     */
    public ArrayList<Integer> selected = new ArrayList<>();
    /**
     * Parameters for the select-all tap event; the screen name is added in onCreateView.
     */
    public final HashMap<String, String> analyticsEventHashMap = new HashMap();
    private static final int PERMISSION_REQUEST = 1337;
    private boolean shouldIncentivize;
    private String invitationType;
    /**
     * Created in onCreateView, so every method that touches it requires the view to have been
     * built first.
     */
    public InviteContactsAdapter inviteContactsAdapter;

    /**
     * The invite list's row taps; the adapter acts on this fragment through it.
     */
    public final class InviteContactClickHandler implements InviteContactsAdapter.OnContactClickListener {
        /**
         * Gives the adapter's click callbacks direct access to the enclosing fragment.
         */
        public final InviteFriendsFragment fragment = InviteFriendsFragment.this;
    }
    private CheckBox selectAllCheckbox;
    private TextView inviteAllTextView;
    private TextView inviteTextView;
    private ImageButton sendInvitesImageButton;
    private SearchView searchView;
    /**
     * Last filter text, used by onCreateOptionsMenu to re-expand and re-filter the search after
     * the menu is rebuilt.
     */
    private String searchQuery;
    private boolean isSearching;
    private String inviteMessage;
    /**
     * Payload and finish flag held while the unblock confirmation is open; read back when
     * unblocking succeeds or fails.
     */
    private String blockingMessageInvite = null;
    private boolean blockedShouldFinish = false;

    @Override
    public String getScreenName() {
        return "InviteContacts";
    }

    /**
     * Only the incentive flag, invitation type and analytics screen name pass through arguments;
     * everything else is built in onCreateView.
     */
    public static Fragment getInstance(boolean shouldIncentivize, String invitationType, String analyticsScreenName) {
        InviteFriendsFragment inviteFriendsFragment = new InviteFriendsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_INCENTIVIZE, shouldIncentivize);
        bundle.putString(BUNDLE_INVITATION_TYPE, invitationType);
        bundle.putString(BUNDLE_ANALYTICS_SCREEN_NAME, analyticsScreenName);
        inviteFriendsFragment.setArguments(bundle);
        return inviteFriendsFragment;
    }

    /**
     * Shows the send button only when something is picked. In incentive mode the label shows the
     * earnings at 0.02 per invite, e.g. 3 invites → 3 × 0.02 = 0.06 → "0.06"; otherwise it always
     * reads share_number.
     */
    public final void checkSendInvite(int invites) {
        if (invites == 0) {
            sendInvitesImageButton.setVisibility(View.INVISIBLE);
            if (shouldIncentivize) {
                inviteTextView.setText(getResources().getString(R.string.message_invite_friends));
            } else {
                inviteTextView.setText(getString(R.string.share_number));
            }
        } else {
            sendInvitesImageButton.setVisibility(View.VISIBLE);
            if (shouldIncentivize) {
                inviteTextView.setText(String.format(getString(R.string.invite_earn_credit), new DecimalFormat("0.00").format(invites * 0.02)));
            } else {
                inviteTextView.setText(getString(R.string.share_number));
            }
        }
        // The select-all box is ticked only when the invite count equals the item count; an empty
        // list gives 0 == 0, so the box is ticked.
        selectAllCheckbox.setChecked(inviteContactsAdapter.getNumberOfInvites() == inviteContactsAdapter.getItemCount());
    }

    @Override
    public void setUpGartaBexDialog(GartaBexCustomDialogFragment dialog) {

    }

    /**
     * Stores the query before filtering so that a later menu rebuild can restore it.
     */
    private void filterAdapter(String query) {
        LogHelper.logDebug();
        searchQuery = query;
        inviteContactsAdapter.getFilter().filter(query);
    }

    /**
     * Returns only contacts that are not GartaBex contacts. Null entries are dropped, and a null
     * or empty input gives an empty list, never null.
     */
    private List<Contact> filterNonNextPluscontacts(List<Contact> contactList) {
        // A new list is always returned, so the adapter never receives the caller's list.
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        if (contactList != null && contactList.size() > 0) {
            for (Contact contact : contactList) {
                if (contact != null && !contact.isGartaBexContact()) {
                    contacts.add(contact);
                }
            }
        }
        return contacts;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for this request marks the remembered positions as invited again and then
        // resends the saved message. The activity is kept open, and the unblock prompt is still
        // allowed.
        if (requestCode == 123459 && resultCode == Activity.RESULT_OK) {
            for (Integer value : selected) {
                Contact contact = (Contact) inviteContactsAdapter.getItem(value);
                if (contact != null) {
                    contact.setInvited(true);
                }
            }
            sendMessageInvites(inviteMessage, false, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBlockingContactMethodFailed(int errorCode, int responseCode) {
        // allowUnblock is false here, so the resend skips the blocked-method check and goes
        // straight to the tptn check and sending.
        super.onBlockingContactMethodFailed(errorCode, responseCode);
        sendMessageInvites(blockingMessageInvite, blockedShouldFinish, false);
    }

    @Override
    public void onContactsLoaded(List<Contact> contactList) {
        // Callbacks can arrive after the fragment has left its activity; in that case nothing is
        // touched.
        if (getActivity() != null) {
            // Only contacts outside GartaBex are listed. The earnings label below is sized from
            // the unfiltered list.
            inviteContactsAdapter.updateContacts(filterNonNextPluscontacts(contactList));
            if (shouldIncentivize) {
                // The earnings figure uses the unfiltered size, e.g. 10 contacts → 10 × 0.02 =
                // "0.20".
                inviteAllTextView.setText(String.format(getString(R.string.select_all_earn), new DecimalFormat("0.00").format(contactList.size() * 0.02)));
            } else {
                if (inviteAllTextView != null) {
                    inviteAllTextView.setText(getString(R.string.select_all));
                }
            }
            // Clears every mark, then re-applies the saved positions, so only `selected` decides
            // what is picked after a load.
            inviteContactsAdapter.selectAll(false);
            if (!selected.isEmpty()) {
                for (Integer value : selected) {
                    Contact contact = (Contact) inviteContactsAdapter.getItem(value);
                    if (contact != null) {
                        contact.setInvited(true);
                    }
                }
            }
            // The adapter is redrawn before the button and label are recalculated from its new
            // invite count.
            inviteContactsAdapter.notifyDataSetChanged();

            checkSendInvite(inviteContactsAdapter.getNumberOfInvites());
        }
    }

    @Override
    public void onContactsUpdated(List<Contact> contactList) {
        // Unlike onContactsLoaded, an update does not re-apply `selected` and does not refresh the
        // send button.
        super.onContactsUpdated(contactList);
        if (getActivity() != null) {
            inviteContactsAdapter.updateContacts(filterNonNextPluscontacts(contactList));
            if (shouldIncentivize) {
                inviteAllTextView.setText(String.format(getString(R.string.select_all_earn),
                        new DecimalFormat("0.00").format(contactList.size() * 0.02)));
            } else {
                if (inviteAllTextView != null) {
                    inviteAllTextView.setText(getString(R.string.select_all));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user, neither the selection nor the search state is restored and no contact
        // sync starts.
        if (isUserMissing()) {
            return;
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_SELECTED)) {
            selected = (ArrayList<Integer>) savedInstanceState.get(BUNDLE_SELECTED);
        }
        // With permission already held, the sync starts at once with both flags false. Otherwise
        // the permission request is made, and onPermissionsGranted starts a sync with both flags
        // true.
        if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CONTACTS_PERMISSIONS)) {
            ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
        } else {
            EasyPermissions.requestPermissions(this, null, PERMISSION_REQUEST, PermissionsUtil.CONTACTS_PERMISSIONS);
        }
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString(ARG_SEARCH_QUERY);
            isSearching = savedInstanceState.getBoolean(ARG_IS_SEARCHING);
            inviteMessage = savedInstanceState.getString(ARG_INVITE_MESSAGE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.invite_menu, menu);

        // Skip appears only in incentive mode.
        MenuItem skip = menu.findItem(R.id.action_skip);
        if (!shouldIncentivize) {
            skip.setVisible(false);
        }

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);

        // Search configuration is taken from the hosting activity's searchable info.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            // Last text that was coloured, shared by the change and submit handlers.
            public String lastQuery;

            @Override
            public final boolean onQueryTextChange(String newText) {
                filterAdapter(newText);
                // lastQuery keeps the same text from being coloured again.
                if (!newText.equals(this.lastQuery) && !TextUtils.isEmpty(newText)) {
                    // Resolves the inboxTitleRead theme attribute to a colour resource, using
                    // next_plus_text_color when the theme does not define it. The TypedArray must
                    // be recycled afterwards.
                    int[] textColorAttr = new int[]{R.attr.inboxTitleRead};
                    TypedArray typedArray = getActivity().obtainStyledAttributes(textColorAttr);
                    int inboxTitleRead = typedArray.getResourceId(0, R.color.next_plus_text_color);
                    int color = getResources().getColor(inboxTitleRead);
                    lastQuery = newText;
                    ((TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setTextColor(color);
                    typedArray.recycle();
                }
                return true;
            }

            @Override
            public final boolean onQueryTextSubmit(String query) {
                KeyboardUtils.setKeyboardVisible(getActivity(), searchView, false);
                // Submit re-colors the text only when it differs from the last handled query.
                if (!query.equals(this.lastQuery)) {
                    int[] textColorAttr = new int[]{R.attr.inboxTitleRead};
                    TypedArray typedArray = getActivity().obtainStyledAttributes(textColorAttr);
                    int inboxTitleRead = typedArray.getResourceId(0, R.color.next_plus_text_color);
                    int color = getResources().getColor(inboxTitleRead);

                    filterAdapter(query);
                    this.lastQuery = query;
                    ((TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setTextColor(color);
                    typedArray.recycle();
                }

                return true;
            }
        };

        // Re-expands the search when a query was saved or the field was open. setQuery runs with
        // submit false and before the listener is attached, so it does not filter.
        if (!TextUtils.isEmpty(searchQuery) || isSearching) {
            MenuItemCompat.expandActionView(searchItem);
            searchView.setQuery(searchQuery, false);
        }
        searchView.clearFocus();
        // Attached after the restore above; this is why a saved query is replayed by hand further
        // down.
        searchView.setOnQueryTextListener(queryTextListener);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public final boolean onMenuItemActionCollapse(MenuItem item) {
                // Clearing the text resets the filter. searchQuery is nulled afterwards, so a
                // later menu rebuild will not re-expand the field.
                searchView.setQuery("", false);
                isSearching = false;
                searchQuery = null;
                return true; // Return true to collapse action view
            }

            @Override
            public final boolean onMenuItemActionExpand(MenuItem item) {
                isSearching = true;
                return true; // Return true to expand action view
            }
        });
        if (!TextUtils.isEmpty(searchQuery)) {
            // Applies the restored query to the adapter and colours the text, which setQuery did
            // not trigger.
            queryTextListener.onQueryTextChange(searchQuery);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public DialogFragment onCreateDialog(String tag) {
        // Builds a dialog from its tag. The request code given to each custom dialog is what
        // routes its buttons to onNegativeClicked and onPositiveOrNeutralClicked.
        if (INPUT_MESSAGE_DIALOG.equals(tag)) {
            // The message dialog is seeded with the remote-config invite URL; its text returns
            // through the three-argument onPositiveOrNeutralClicked.
            return InviteInputMessageDialogFragment.newInstance(gartaBexAPI.getRemoteConfigService().getInviteUrl());
        } else if (TAG_DIALOG_RECAPTCHA.equals(tag)) {
            return RecaptchaFragmentDialog.newInstance();
        } else if (TAG_DIALOG_ERROR_403.equals(tag)) {
            DialogFragment dialogFragment = GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_ERROR_403,
                    getString(R.string.error_tptn_403),
                    getString(R.string.dialog_close_video_title),
                    getString(R.string.btn_ok),
                    getString(R.string.calling_error_support_button));
            return dialogFragment;
        } else if (TPTN_ALLOCATION_FAILED_DIALOG.equals(tag)) {
            DialogFragment dialogFragment = GartaBexCustomDialogFragment.newInstance(TPTN_ALLOCATION_FAILED_DIALOG_ID, getString(R.string.more_tptn_allocation_failed), null,
                    getString(R.string.btn_ok));
            return dialogFragment;
        } else if (TPTN_ALLOCATION_DIALOG.equals(tag)) {
            // A number counts as found only when the user is logged in, has a current persona, a
            // tptn method exists and its address is not null; any other case shows the error text
            // in the same dialog.
            boolean numberFound = false;
            String assignedNumber = "";
            if (gartaBexAPI != null && gartaBexAPI.getUserService().isLoggedIn()) {

                Persona persona = gartaBexAPI.getUserService().getUser().getCurrentPersona();
                if (persona != null) {
                    ContactMethod contactMethod = ((ContactManager) gartaBexAPI.getContactService()).findTptnMethod(persona);
                    if (contactMethod != null) {
                        assignedNumber = contactMethod.getAddress();
                        if (assignedNumber != null) {
                            numberFound = true;
                        }
                    }
                }
            }
            if (numberFound) {
                // Parses and then reformats the address for display inside the new_assigned_tptn
                // template.
                assignedNumber = String.format(getResources().getString(R.string.new_assigned_tptn), PhoneNumberHelper.formatDefault(PhoneNumberHelper.parseNumberDefault(assignedNumber)));
                DialogFragment dialogFragment = GartaBexCustomDialogFragment.newInstance(
                        TPTN_ALLOCATION_DIALOG_ID,
                        assignedNumber,
                        getResources().getString(R.string.new_tptn_phone),
                        getResources().getString(R.string.btn_ok),
                        true
                );
                return dialogFragment;
            } else {
                assignedNumber = getResources().getString(R.string.error_new_assigned_tptn);
                DialogFragment dialogFragment = GartaBexCustomDialogFragment.newInstance(
                        TPTN_ALLOCATION_DIALOG_ID,
                        assignedNumber,
                        getResources().getString(R.string.new_tptn_phone),
                        getResources().getString(R.string.btn_ok),
                        true
                );
                return dialogFragment;
            }
        } else if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(tag)) {
            // 111001 is the request code that the click handlers match to this tag.
            return GartaBexCustomDialogFragment.newInstance(111001,
                    getString(R.string.complete_action_number_needed),
                    getString(R.string.phone_number_required),
                    getString(R.string.btn_not_now),
                    getString(R.string.get_a_number));
        } else {
            return super.onCreateDialog(tag);
        }

    }

    @Override
    public void onCancel(GartaBexCustomDialogFragment customDialogFragment, int requestCode) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated before the user check, so a view is always returned; without a
        // user, no adapter or listener is set up.
        View view = inflater.inflate(R.layout.fragment_invite, container, false);

        if (isUserMissing()) {
            return view;
        }

        shouldIncentivize = getArguments().getBoolean(BUNDLE_INCENTIVIZE);
        invitationType = getArguments().getString(BUNDLE_INVITATION_TYPE);

        analyticsEventHashMap.put("screenname", getScreenName());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.invite_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        inviteContactsAdapter = new InviteContactsAdapter(getActivity(), gartaBexAPI);
        recyclerView.setAdapter(inviteContactsAdapter);
        // Row taps come back to this fragment through InviteContactClickHandler.
        inviteContactsAdapter.setOnClickListener(new InviteContactClickHandler());

        sendInvitesImageButton = (ImageButton) view.findViewById(R.id.send_invites_imageButton);
        sendInvitesImageButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Sending begins with the message dialog; nothing is sent from here directly.
                showDialog(INPUT_MESSAGE_DIALOG);
            }
        });
        selectAllCheckbox = (CheckBox) view.findViewById(R.id.select_all_checkBox);
        ((LinearLayout) view.findViewById(R.id.select_all)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Three cases: none picked → pick all; all picked → unpick all and reset
                // `selected`; some picked → pick all. An empty list does nothing and logs no
                // event.
                if (inviteContactsAdapter.getItemCount() > 0) {
                    if (inviteContactsAdapter.getNumberOfInvites() == 0) {
                        inviteContactsAdapter.selectAll(true);
                        // Appends each contact's index within getSelected(), e.g. 4 picked
                        // contacts → 0, 1, 2, 3.
                        for (Contact contact : inviteContactsAdapter.getSelected()) {
                            selected.add(inviteContactsAdapter.getSelected().indexOf(contact));
                        }
                        inviteContactsAdapter.notifyDataSetChanged();
                        checkSendInvite(inviteContactsAdapter.getNumberOfInvites());
                    } else if (inviteContactsAdapter.getItemCount() == inviteContactsAdapter.getNumberOfInvites()) {
                        inviteContactsAdapter.selectAll(false);
                        selected = new ArrayList<>();
                        inviteContactsAdapter.notifyDataSetChanged();
                        checkSendInvite(inviteContactsAdapter.getNumberOfInvites());
                    } else {
                        inviteContactsAdapter.selectAll(true);
                        for (Contact contact : inviteContactsAdapter.getSelected()) {
                            selected.add(inviteContactsAdapter.getSelected().indexOf(contact));
                        }
                        inviteContactsAdapter.notifyDataSetChanged();
                        checkSendInvite(inviteContactsAdapter.getNumberOfInvites());
                    }
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("inviteContactAllTap", analyticsEventHashMap);
                }
            }
        });
        inviteAllTextView = (TextView) view.findViewById(R.id.invite_all_textView);
        // Starts with a zero amount, which formats as "0.00", until contacts load.
        inviteAllTextView.setText(String.format(getString(R.string.invite_earn_credit), new DecimalFormat("0.00").format(0)));
        inviteTextView = (TextView) view.findViewById(R.id.earn_textView);
        setHasOptionsMenu(true);

        // In share mode the action bar title and the label switch to the tell-a-friend wording.
        if (!shouldIncentivize) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.tell_friend);
            inviteTextView.setText(getString(R.string.share_number));
        }

        return view;
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment customDialogFragment, int requestCode) {
        // The message dialog is dismissed on any negative click, then the dialog matching the
        // request code is handled.
        dismissDialog(INPUT_MESSAGE_DIALOG);
        if (requestCode == ID_DIALOG_ERROR_403) {
            dismissDialog(TAG_DIALOG_ERROR_403);
        }
        if (requestCode == TPTN_ALLOCATION_FAILED_DIALOG_ID) {
            dismissDialog(TPTN_ALLOCATION_FAILED_DIALOG);
        }
        // Either button on the tptn allocation dialog ends the screen with RESULT_OK.
        if (requestCode == TPTN_ALLOCATION_DIALOG_ID) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        if (requestCode == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_skip) {
            getActivity().finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Un-marks the remembered contacts but keeps their positions, so onContactsLoaded or
        // onActivityResult can mark them again.
        if (inviteContactsAdapter.getItemCount() > 0 && !selected.isEmpty()) {
            for (Integer value : selected) {
                Contact contact = (Contact) inviteContactsAdapter.getItem(value);
                if (contact != null) {
                    contact.setInvited(false);
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        ((ContactManager) gartaBexAPI.getContactService()).syncContacts(true, true);
    }

    @Override
    public void onPositiveClicked(BlockingCustomDialogFragment hellThreadDialogFragment, int requestCode) {
        super.onPositiveClicked(hellThreadDialogFragment, requestCode);
        // Only the unblock confirmation is acted on. It unblocks every blocked method of the
        // picked contacts for the current persona; the success or failure callback then resumes
        // the stashed send.
        if (hellThreadDialogFragment.getTag().equalsIgnoreCase(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO)) {
            List<ContactMethod> unblockContactMethods = getBlockedContactMethods(inviteContactsAdapter.getSelected());
            ContactBlockManager contactBlockManager = (ContactBlockManager) gartaBexAPI.getContactBlockManager();
            Persona persona = gartaBexAPI.getUserService().getUser().getCurrentPersona();
            contactBlockManager.setContactMethodsBlocked(unblockContactMethods, persona, false);
        }
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment customDialogFragment, int requestCode) {
        if (requestCode == ID_DIALOG_ERROR_403) {
            // The 403 dialog's support button opens a mail chooser addressed to support, then
            // closes the screen.
            Intent supportIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
            startActivity(Intent.createChooser(supportIntent, getString(R.string.calling_error_support_button)));
            getActivity().finish();
        }
        if (requestCode == TPTN_ALLOCATION_FAILED_DIALOG_ID) {
            dismissDialog(TPTN_ALLOCATION_FAILED_DIALOG);
        }
        if (requestCode == TPTN_ALLOCATION_DIALOG_ID) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        if (requestCode == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            // Confirming the number-needed dialog opens the screen for choosing a number.
            CustomizeNumberActivity.startActivity(getContext());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so that EasyPermissions calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_SELECTED, selected);
        // Saves an empty string when no search view exists; onCreateOptionsMenu treats that as no
        // query.
        outState.putString(ARG_SEARCH_QUERY, (searchView != null && searchView.getQuery() != null) ? searchView.getQuery().toString() : "");
        outState.putBoolean(ARG_IS_SEARCHING, isSearching);
        outState.putString(ARG_INVITE_MESSAGE, inviteMessage);
    }

    /**
     * Sends only after two checks pass, in order: blocked methods (skipped when allowUnblock is
     * false), then the tptn requirement. finishFragment closes the activity once the task is
     * queued.
     */
    private void sendMessageInvites(String payload, boolean finishFragment, boolean allowUnblock) {
        List<ContactMethod> blockedMethods = getBlockedContactMethods(inviteContactsAdapter.getSelected());
        // The send is paused here and resumed by onUnblockingContactMethodSuccess or
        // onBlockingContactMethodFailed using the stashed fields.
        if (blockedMethods.size() != 0 && allowUnblock) {
            this.blockingMessageInvite = payload;
            this.blockedShouldFinish = finishFragment;
            showBlockingDialog(TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO);
        } else {
            List<Contact> contacts = inviteContactsAdapter.getSelected();
            boolean needsTptn = false;
            // A persona without a tptn cannot invite any PSTN method. The first PSTN method found
            // ends both loops, since the break inside the switch only leaves the switch.
            if (!gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona().hasTptn()) {
                for (Contact contact : contacts) {
                    for (ContactMethod item : contact.getContactMethods()) {
                        switch (item.getContactMethodType()) {
                            case PSTN_OTHER:
                            case PSTN_HOME:
                            case PSTN_WORK:
                            case PSTN_MOBILE:
                                needsTptn = true;
                                break;
                            default:
                                break;
                        }
                        if (needsTptn) {
                            break;
                        }
                    }
                    if (needsTptn) {
                        break;
                    }
                }
            }
            if (needsTptn) {
                // Nothing is sent; the number-needed dialog can lead to choosing a number instead.
                showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            } else {
                InviteManagerImpl inviteManager = (InviteManagerImpl) gartaBexAPI.getInviteManager();
                List<Contact> selectedContacts = inviteContactsAdapter.getSelected();
                User user = gartaBexAPI.getUserService().getCurrentUser();
                // Sending runs on the invite manager's executor, so this method returns before the
                // invites go out.
                inviteManager.executor.execute(new SendInvitesTask(inviteManager, selectedContacts, payload, user, invitationType));
                HashMap<String, String> values = new HashMap<>();
                // Counts come from the adapter at queue time, so the event reflects the current
                // selection.
                values.put("numberOfInvites", Integer.toString(inviteContactsAdapter.getNumberOfInvites()));
                values.put("numContacts", Integer.toString(inviteContactsAdapter.getItemCount()));
                // Uses the caller's screen name when one was passed in getInstance, otherwise this
                // screen's own name.
                values.put("screenname", getArguments().getString(BUNDLE_ANALYTICS_SCREEN_NAME, getScreenName()));
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("inviteContactSendTap", values);
                if (finishFragment) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onUnblockingContactMethodSuccess() {
        super.onUnblockingContactMethodSuccess();
        // allowUnblock stays true, so the blocked check runs again; any method still reported as
        // blocked brings the confirmation back.
        sendMessageInvites(blockingMessageInvite, blockedShouldFinish, true);
    }

    @Override
    public void onNegativeClicked(BlockingCustomDialogFragment hellThreadDialogFragment, int requestCode) {
        super.onNegativeClicked(hellThreadDialogFragment, requestCode);
    }

    @Override
    public void onNeutralClicked(BlockingCustomDialogFragment hellThreadDialogFragment, int requestCode) {
        super.onNeutralClicked(hellThreadDialogFragment, requestCode);
    }

    /**
     * Collects every blocked method across all given contacts; an empty input gives an empty list.
     */
    private List<ContactMethod> getBlockedContactMethods(List<Contact> contacts) {
        List<ContactMethod> blockedNumbers = new ArrayList<>();
        for (Contact contact : contacts) {
            List<ContactMethod> contactMethods = contact.getContactMethods();
            for (ContactMethod contactMethod : contactMethods) {
                if (((ContactBlockManager) gartaBexAPI.getContactBlockManager()).isBlocked(contactMethod)) {
                    blockedNumbers.add(contactMethod);
                }
            }
        }
        return blockedNumbers;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment customDialogFragment, int requestCode, String value) {
        // Any positive answer closes the message dialog before the source dialog is checked.
        dismissDialog(INPUT_MESSAGE_DIALOG);
        if (customDialogFragment instanceof InviteInputMessageDialogFragment) {
            inviteMessage = value;
            // The message is kept for later resends. A recaptcha is required when no token is
            // stored or remote config asks for one; otherwise the send goes ahead and finishes the
            // activity.
            if (TextUtils.isEmpty(gartaBexAPI.getTptnManager().getRecaptchaToken()) || gartaBexAPI.getRemoteConfigService().isRecaptchaRequired()) {
                showDialog(TAG_DIALOG_RECAPTCHA);
            } else {
                sendMessageInvites(value, true, true);
            }
        } else if (customDialogFragment instanceof RecaptchaFragmentDialog) {
            // After the recaptcha, this branch only shows the number-needed dialog when the
            // persona has no tptn; it does not send invites itself.
            if (!gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona().hasTptn()) {
                showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            }
        }
    }
}
