/*
 * Shows an auto-complete search field over the device contacts and opens a profile screen for the
 * contact the user picks. Contact lists arrive through onContactsLoaded and onContactsUpdated, and
 * both pass them to refreshSearchContactsList, which swaps the field's adapter. The first refresh
 * happens at the end of setup, before any list has arrived. onCreateView wires the views, then
 * either starts a contact sync or asks for contacts permission. Picking a contact checks the
 * calling permissions first. If they are missing, the contact is kept in contactToNavigate until
 * EasyPermissions reports the result through the callbacks keyed by the request codes below.
 */
package com.gartabex.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gartabex.android.activity.ProfileActivity;
import com.gartabex.android.adapter.ContactSearchAdapter;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.data.Contact;
import com.gartabex.util.LogHelper;
import app.contacts.ContactManager;
import app.ads4.AppInfo;
import app.ads4.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SearchContactFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    public static final String TAG = SearchContactFragment.class.getSimpleName();

    /**
     * Distinct codes tell results apart: REQUEST_ADD_CONTACT tags the contact editor launch,
     * PERMISSIONS_REQUEST the contacts permission request, and PERMISSIONS_REQUEST_PROFILE the
     * calling permission request made before opening a profile.
     */
    private static final int REQUEST_ADD_CONTACT = 1337;
    private static final int PERMISSIONS_REQUEST = 1338;
    private static final int PERMISSIONS_REQUEST_PROFILE = 1339;

    private Toolbar toolbar;

    private FloatingActionButton searchFloatingAction;
    private AutoCompleteTextView searchContact;
    private ContactSearchAdapter contactListAdapter;
    /**
     * Holds the last trimmed text from the search field's watcher.
     */
    private String searchQuery = null;
    /**
     * Stays false until onContactsLoaded runs. While it is false, every refresh ignores its list,
     * installs an empty adapter and asks for a sync instead.
     */
    private boolean isContactsLoaded;

    /**
     * Contact chosen while calling permissions were missing, held so a permission callback can
     * still open it after the dialog closes.
     */
    private Contact contactToNavigate;

    /**
     * Passes the contact's lookup key to ProfileActivity, then finishes the host activity so the
     * search screen does not stay behind it. A null contact only shows a toast.
     */
    private void navigateToContact(Contact contact) {
        if (contact != null) {
            Intent intent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
            intent.putExtra("com.gartabex.android.CONTACT_ID", contact.getContactLookupKey());
            startActivity(intent);
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.invalid_contact_selected), Toast.LENGTH_SHORT).show();
        }
    }

    private void bindUIElements(View rootView) {
        toolbar = rootView.findViewById(R.id.search_toolbar);
        searchFloatingAction = rootView.findViewById(R.id.search_floating_action_button);
        searchContact = rootView.findViewById(R.id.search_contact);
    }

    /**
     * Returns at once when detached, because the adapter needs the activity as context.
     */
    private void refreshSearchContactsList(List<Contact> contacts) {
        if (getActivity() == null) {
            return;
        }
        // First-load branch: the given list is not used, and the field gets an empty adapter until
        // a sync delivers data.
        if (!isContactsLoaded) {
            LogHelper.logDebug();
            this.contactListAdapter = new ContactSearchAdapter(getActivity(), new ArrayList<Contact>(), gartaBexAPI);
            searchContact.setAdapter(contactListAdapter);
            ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);

            // The re-show is posted to the view's queue, so it runs after the adapter change has
            // been handled instead of during it.
            if (searchContact.isPopupShowing()) {
                searchContact.post(new Runnable() {
                    @Override
                    public void run() {
                        searchContact.showDropDown();
                    }
                });
            }
        } else {
            LogHelper.logDebug();
            // The adapter is replaced only while the field is empty. Updates that arrive while a
            // query is typed leave the filtered results alone.
            if (TextUtils.isEmpty(searchContact.getText())) {
                LogHelper.logDebug();
                this.contactListAdapter = new ContactSearchAdapter(getActivity(), contacts, gartaBexAPI);
                ((ContactManager) gartaBexAPI.getContactService()).sortContacts(contacts);
                searchContact.setAdapter(contactListAdapter);

                // Re-opening an open dropdown makes it show the new adapter's rows.
                if (searchContact.isPopupShowing()) {
                    searchContact.showDropDown();
                }
            }
        }
    }

    /**
     * Tints the button with the color string from settings (Color.parseColor throws
     * IllegalArgumentException if the string cannot be parsed). A click opens the system
     * insert-or-edit contact screen with an empty name.
     */
    private void setFloatingAction() {
        searchFloatingAction.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(gartaBexAPI.getSettingsStore().getFabColor())));
        searchFloatingAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_fab_add_contact));
        searchFloatingAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                addContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, "");
                try {
                    ((ContactManager) gartaBexAPI.getContactService()).setRefreshIntervalMs(0.0f);
                    // Started through the activity, so the result goes to the activity's
                    // onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(addContactIntent, REQUEST_ADD_CONTACT);
                } catch (ActivityNotFoundException e) {
                    LogHelper.logError();
                }
            }
        });
    }

    /**
     * Hides the host's support action bar, because this layout brings its own search_toolbar.
     */
    private void setUpActionBar() {
        if (getActivity() != null) {
            if (getActivity() instanceof AppCompatActivity) {
                ActionBar appCompatActionBar = (((AppCompatActivity) getActivity()).getSupportActionBar());
                if (appCompatActionBar != null) {
                    appCompatActionBar.hide();
                }
            }
        }
    }

    /**
     * Sets up the text, click, editor-action and item listeners first. The closing refresh then
     * gives contactListAdapter a value before the user can type, which the text watcher depends
     * on.
     */
    private void setUpSearchContacts() {
        this.searchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogHelper.logDebug();
                // Example: typing "  ann " filters the current adapter with "ann". Clearing the
                // field filters with "" instead.
                searchQuery = s.toString().trim();
                contactListAdapter.new ContactFilter().filter(searchQuery);
            }
        });

        this.searchContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                contactListAdapter.getItem(position);
                searchContact.setText(null);
            }
        });

        // A tap on the field opens the dropdown even when it is empty. Any exception from showing
        // it is swallowed.
        this.searchContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    searchContact.showDropDown();
                } catch (Exception ignored) {
                    String flavor = AppInfo.buildFlavor;
                }
            }
        });

        // The popup lines up with the drop_down_anchor view rather than with the field itself.
        this.searchContact.setDropDownAnchor(R.id.drop_down_anchor);
        this.searchContact.requestFocus();
        this.searchContact.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Returning true consumes every editor action. Only the search action also hides the
        // keyboard.
        this.searchContact.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.setKeyboardVisible(getActivity(), v, false);
                }
                return true;
            }
        });

        // Setting this listener replaces any earlier item-click listener, so this one handles
        // picks.
        this.searchContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = contactListAdapter.getItem(position);
                if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CALLING_PERMISSIONS)) {
                    navigateToContact(contact);
                } else {
                    contactToNavigate = contact;
                    EasyPermissions.requestPermissions(SearchContactFragment.this,
                            getString(R.string.calling_audio_permission_dialog_message),
                            PERMISSIONS_REQUEST_PROFILE,
                            PermissionsUtil.CALLING_PERMISSIONS);
                }
                // Clearing the field after any pick resets the filter to "", which lets later
                // refreshes take the empty-text branch again.
                searchContact.setText(null);
            }
        });

        // Runs with isContactsLoaded still false, so this installs the empty adapter and starts a
        // sync.
        refreshSearchContactsList(new ArrayList<>());
    }

    private void setUpToolBar() {
        this.toolbar.setNavigationIcon(R.drawable.ic_back_green_arrow);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        LogHelper.logDebug();
        // The flag is set before the refresh, so this list is the first one actually shown.
        isContactsLoaded = true;
        refreshSearchContactsList(contacts);
    }

    @Override
    public void onContactsUpdated(List<Contact> contacts) {
        super.onContactsUpdated(contacts);
        LogHelper.logDebug();
        // Leaves the flag alone: before the first load, an update still goes through the
        // empty-adapter branch.
        refreshSearchContactsList(contacts);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_contact, container, false);
        bindUIElements(view);
        setUpActionBar();
        setUpToolBar();
        setFloatingAction();

        setUpSearchContacts();
        if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CONTACTS_PERMISSIONS)) {
            ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
        } else {
            EasyPermissions.requestPermissions(this, null, PERMISSIONS_REQUEST, PermissionsUtil.CONTACTS_PERMISSIONS);
        }
        return view;
    }

    /**
     * If calling permissions are denied, the held contact is still opened. If contacts access is
     * denied, the activity closes. Other codes are ignored.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == PERMISSIONS_REQUEST_PROFILE) {
            if (contactToNavigate != null) {
                navigateToContact(contactToNavigate);
            }
        } else {
            if (requestCode == PERMISSIONS_REQUEST) {
                getActivity().finish();
            }
        }
    }

    /**
     * Any code other than PERMISSIONS_REQUEST counts as the profile request here. Contacts access
     * starts a sync with both flags true.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PERMISSIONS_REQUEST) {
            ((ContactManager) gartaBexAPI.getContactService()).syncContacts(true, true);
        } else {
            if (contactToNavigate != null) {
                navigateToContact(contactToNavigate);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public static Fragment getInstance() {
        return new SearchContactFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
