/*
 * Shows the device's contacts as a searchable list for choosing whom to call, and falls back to an
 * empty screen with an add-contact button when no contact qualifies. onCreate builds the
 * ContactListAdapter and either syncs contacts through ContactManager or asks for the contacts
 * permission. The load callbacks pass each list through filterNonFavoriteContacts into that
 * adapter and switch between the list and the empty view. onCreateView binds the layout to the
 * same adapter, and onCreateOptionsMenu wires a SearchView whose text drives the adapter's filter.
 * The search text, the expanded-search state and filterGartaBex survive recreation through the
 * saved instance Bundle.
 */
package com.gartabex.android.fragment;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.adapter.ContactListAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.CustomLinearLayoutManager;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import app.session.SessionHolder;
import app.contacts.ContactManager;
import app.ads4.KeyboardUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ContactsMakeCallFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    public static String TAG = ContactsMakeCallFragment.class.getName();
    /**
     * Bundle keys under which onSaveInstanceState stores, and onCreate restores, the search text,
     * the expanded-search flag and filterGartaBex.
     */
    private static final String ARG_SEARCH_QUERY = "com.gartabex.android.activity.ARG_SEARCH_QUERY";
    private static final String ARG_IS_SEARCHING = "com.gartabex.android.activity.ARG_IS_SEARCHING";
    private static final String ARG_FILTER_GARTABEX = "com.gartabex.android.activity.ARG_FILTER_GARTABEX";
    /**
     * Request code for this fragment's own contacts permission request; results with any other
     * code are forwarded to the adapter in onRequestPermissionsResult and onPermissionsGranted.
     */
    private static final int PERMISSION_REQUEST = 1337;

    /**
     * Created in onCreate, or in onContactsLoaded if still null; stays null when onCreate returned
     * early for a missing user.
     */
    private ContactListAdapter callContactsAdapter;
    private ImageView emptyNativeContactsImageView;
    /**
     * List container; when filterGartaBex is false, exactly one of this and emptyContactsView is
     * visible, and when it is true both can be hidden.
     */
    private View contactsView;
    private View viewRoot;
    private View regularContactsGradient;
    private View emptyContactsView;
    /**
     * Only set once the options menu is created, which is why onSaveInstanceState checks it for
     * null.
     */
    private SearchView searchView;
    /**
     * Latest text handed to the adapter filter; restored from saved state and nulled when the
     * search view collapses.
     */
    private String searchQuery;
    /**
     * True while the search action view is expanded, so a recreated menu re-expands it even when
     * the text is empty.
     */
    private boolean isSearching;
    private Contact profileContact;
    /**
     * Defaults to false; within this class it changes only through the saved state restored in
     * onCreate.
     */
    private boolean filterGartaBex = false;
    private RecyclerView stickyContactList;

    /**
     * Records the text before filtering so searchQuery always mirrors the last text passed to the
     * adapter, including empty text.
     */
    private void filterAdapter(final String newText) {
        LogHelper.logDebug();

        searchQuery = newText;
        callContactsAdapter.getFilter().filter(newText);
    }

    /**
     * Builds a new list, in input order, of the contacts that have at least one contact method
     * whose canAddToFavorites is true. A null list or null entries contribute nothing, so the
     * result is never null. Example: methods [false, true] keep the contact, while [false, false]
     * or no methods drop it.
     */
    private List<Contact> filterNonFavoriteContacts(List<Contact> contactList) {
        ArrayList<Contact> filteredContacts = new ArrayList<>();

        if (contactList != null) {
            for (Contact contact : contactList) {

                if (contact != null) {
                    boolean canAddToFavorites = false;

                    // Stops at the first qualifying method, since one is enough to keep the
                    // contact.
                    for (ContactMethod contactMethod : contact.getContactMethods()) {
                        if (contactMethod.canAddToFavorites()) {
                            canAddToFavorites = true;
                            break;
                        }
                    }

                    if (canAddToFavorites) {
                        filteredContacts.add(contact);
                    }
                }
            }
        }

        return filteredContacts;
    }

    /**
     * Requires the host to be both an AppCompatActivity and a BaseActivity with a support action
     * bar; otherwise the casts or the actionBar calls throw.
     */
    private void setActionBar() {
        // Enables onCreateOptionsMenu, so the search item gets added.
        setHasOptionsMenu(true);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        ((BaseActivity) activity).setHomeButtonVisibility(true, true);

        //build custom actionbar

        ActionBar actionBar = activity.getSupportActionBar();

        //set custom title
        View view = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_single_line, null);

        TextView title = (TextView) view.findViewById(R.id.actionbar_title);

        // Places the custom title view at the start of the bar, vertically centred and sized to
        // its content.
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        title.setText(R.string.contacts_text);

        actionBar.setElevation(0);

        actionBar.setDisplayShowCustomEnabled(true);
        // Hides the default title so only the custom view's text shows.
        actionBar.setDisplayShowTitleEnabled(false);

        // Tapping the title closes the hosting activity and plays the close slide animations
        // instead of the default transition.
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
            }
        });
    }

    /**
     * Called from onCreateView once viewRoot is inflated. Looks up the empty-state views and gives
     * the gradient view its background.
     */
    private void setUpEmptyScreens() {

        emptyContactsView = viewRoot.findViewById(R.id.empty_contacts);

        regularContactsGradient = viewRoot.findViewById(R.id.gradient_regular_contacts_layout);

        ShapeDrawable.ShaderFactory shaderFactory;
        // The factory picks the gradient stops for the orientation. ShapeDrawable calls its resize
        // with the drawable's size, so the gradient always spans the view's full height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            shaderFactory = new LandscapeGradientShaderFactory();
        } else {
            shaderFactory = new PortraitGradientShaderFactory();
        }

        // PaintDrawable is a ShapeDrawable; with a plain RectShape the shader fills the whole
        // bounds.
        ShapeDrawable shapeDrawable = new PaintDrawable();
        shapeDrawable.setShape(new RectShape());
        shapeDrawable.setShaderFactory(shaderFactory);

        regularContactsGradient.setBackground(shapeDrawable);


        LinearLayout addContactButton = (LinearLayout) viewRoot.findViewById(R.id.empty_screen_add_contact);
        // A view keeps only one click listener, and this runs after onCreateView sets one on the
        // same button, so taps reach this analytics-tracking handler.
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tap is logged with the screen name before the editor launches, so the event
                // is recorded even if no contacts app exists.
                HashMap<String, String> params = new HashMap<>();
                params.put("screenname", "emptyContactsScreen");
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .trackEvent("addAContactTap", params);

                // Asks an installed contacts app to open its new-contact editor; the extra asks
                // that editor to finish after saving and return here.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.putExtra("finishActivityOnSaveCompleted", true);
                intent.setType("vnd.android.cursor.dir/raw_contact");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    // No app handles the insert intent, so log it and tell the user with a short
                    // toast instead of crashing.
                    LogHelper.logError();
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_addressbook_app), Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


    /**
     * While filterGartaBex is set, loaded lists are ignored, and onCreateView shows the stored
     * contacts instead.
     */
    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // Dereferences the list first, so a null argument throws before any of the checks below.
        contacts.size();
        LogHelper.logDebug();

        //if filter next plus, then we shouldn't do anything
        if (filterGartaBex) {
            return;
        }

        //nothing to update without an adapter or an activity to create one
        if (callContactsAdapter != null || getActivity() != null) {
            //keep only contacts with a method that can be added to favorites
            List<Contact> filteredContacts = filterNonFavoriteContacts(contacts);

            //update data directly in adapter if created, so no need to remember if reference or not.
            if (callContactsAdapter == null) {
                // Only reached when onCreate skipped creating the adapter; this one is built with
                // the filtered list directly.
                callContactsAdapter = new ContactListAdapter(filteredContacts, getActivity(), gartaBexAPI, R.layout.contact_for_method_selection_list_item);
                callContactsAdapter.setShowContactCount(false);

                // Dialog requests from this new adapter are delivered on the main thread to
                // showDialog and are disposed with the fragment's other subscriptions.
                addToDisposables(callContactsAdapter.getShowDialogObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showDialog));
            } else {
                // The existing adapter keeps its identity, so the RecyclerView bound in
                // onCreateView shows the new data without being rebound.
                callContactsAdapter.updateContacts(filteredContacts);
            }

            // Before onCreateView the views do not exist yet; onCreateView later picks the list or
            // the empty screen from the adapter's item count.
            if (contactsView == null) {
                return;
            }

            if (!filterGartaBex) {
                // An empty filtered list shows the add-contact screen; otherwise the list shows.
                if (filteredContacts.isEmpty()) {
                    contactsView.setVisibility(View.GONE);
                    emptyContactsView.setVisibility(View.VISIBLE);
                } else {
                    contactsView.setVisibility(View.VISIBLE);
                    emptyContactsView.setVisibility(View.GONE);
                }
            } else {
                if (filteredContacts.isEmpty()) {
                    contactsView.setVisibility(View.GONE);
                    emptyContactsView.setVisibility(View.GONE);
                } else {
                    contactsView.setVisibility(View.VISIBLE);
                    emptyContactsView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onContactsUpdated(List<Contact> contacts) {
        contacts.size();
        LogHelper.logDebug();
        // Updates take the same path as a first load, including the filterGartaBex check and the
        // favorites filter.
        onContactsLoaded(contacts);
    }

    public static ContactsMakeCallFragment newInstance() {
        // Takes no arguments; all state comes from the saved instance Bundle.
        return new ContactsMakeCallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user nothing is set up and the adapter stays null; onCreateView makes the same
        // check and returns the bare layout.
        if (isUserMissing()) {
            return;
        }

        // This adapter is given the fragment itself and is flagged as the call-contacts screen
        // until onDestroy clears the flag.
        callContactsAdapter = new ContactListAdapter(getActivity(), gartaBexAPI, R.layout.contact_for_method_selection_list_item, this);

        callContactsAdapter.setAdapterAsCallContactsScreen(true);
        callContactsAdapter.setShowContactCount(false);

        // With the contacts permission, sync now; otherwise request it, and onPermissionsGranted
        // runs the sync once it is granted.
        if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CONTACTS_PERMISSIONS)) {
            ContactManager contactManager = (ContactManager) gartaBexAPI.getContactService();
            contactManager.syncContacts(false, false);
        } else {
            // No rationale text is passed; the result comes back through
            // onRequestPermissionsResult with code PERMISSION_REQUEST.
            EasyPermissions.requestPermissions(this, null, PERMISSION_REQUEST, PermissionsUtil.CONTACTS_PERMISSIONS);
        }

        // Observed on the main thread and added to the fragment's disposables, like the
        // subscription in onContactsLoaded.
        addToDisposables(callContactsAdapter.getShowDialogObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new com.zalnomex.core.downloading.SwitchConsumer(this, 5)));

        // Restores what onSaveInstanceState wrote; onCreateOptionsMenu and onCreateView read these
        // later to re-expand search and to choose the list source.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString(ARG_SEARCH_QUERY);
            isSearching = savedInstanceState.getBoolean(ARG_IS_SEARCHING);
            filterGartaBex = savedInstanceState.getBoolean(ARG_FILTER_GARTABEX);
        }

    }

    @Override
    public DialogFragment onCreateDialog(String tag) {

        // The number-needed tag gets a dialog with id 111001, the same id
        // onPositiveOrNeutralClicked checks before opening number setup; other tags go to the base
        // class.
        if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(
                    111001,
                    getString(R.string.complete_action_number_needed),
                    getString(R.string.phone_number_required),
                    getString(R.string.btn_not_now),
                    getString(R.string.get_a_number));
        } else {
            return super.onCreateDialog(tag);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Without an attached activity there is no SearchManager or component name, so the menu is
        // left unpopulated.
        if ((getActivity()) == null) {
            return;
        }

        inflater.inflate(R.menu.contacts_add_favorites_fragment_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);

        // Assumes the search item's action view is the appcompat SearchView; any other type fails
        // this cast.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchView.setSubmitButtonEnabled(false);
        // The keyboard shows a search action and does not switch to full-screen extract mode.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);

        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
        searchView.setSearchableInfo(searchableInfo);

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            // Holds the last text re-set as styled text; this stops the re-entrant change
            // described below from looping.
            public String lastQuery;

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every change, including empty text.
                filterAdapter(newText);

                // setQuery below changes the text, which calls onQueryTextChange again; that
                // nested call sees newText equal to lastQuery and stops. Example: typing "an"
                // filters by "an", stores it and re-sets it as white text, then the nested call
                // filters by "an" once more and ends.
                if (!newText.equals(lastQuery) && !TextUtils.isEmpty(newText)) {
                    lastQuery = newText;
                    // The text is HTML-escaped before wrapping, so characters such as < or & in
                    // the query stay literal instead of becoming markup.
                    searchView.setQuery(Html.fromHtml("<font color = #ffffff>" + TextUtils.htmlEncode(newText) + "</font>"), false);
                }

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting hides the keyboard; the filter reruns only when the text differs from
                // the last styled text.
                KeyboardUtils.setKeyboardVisible(getActivity(), searchView, false);

                if (!query.equals(lastQuery)) {
                    filterAdapter(query);
                    lastQuery = query;
                    searchView.setQuery(Html.fromHtml("<font color = #ffffff>" + TextUtils.htmlEncode(query) + "</font>"), false);
                }

                return true;
            }
        };

        // Restores the search from before recreation. The listener is not attached yet, so setting
        // the query here does not filter.
        if (!TextUtils.isEmpty(searchQuery) || isSearching) {
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setQuery(searchQuery, false);
        }

        // Keeps the restored search view from holding focus when the menu is built.
        searchView.clearFocus();

        searchView.setOnQueryTextListener(queryTextListener);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                isSearching = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clearing the text calls the listener with empty text, which resets the filter;
                // searchQuery is nulled afterwards so it does not stay as the empty string
                // filterAdapter stored.
                searchView.setQuery("", false);

                isSearching = false;
                searchQuery = null;
                return true;
            }
        });

        // Applies the restored text to the filter and the styling now, because the listener was
        // not attached when the query was set above.
        if (!TextUtils.isEmpty(searchQuery)) {
            queryTextListener.onQueryTextChange(searchQuery);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_contacts_add_favorites, container, false);


        if (isUserMissing()) {
            // Returns the bare layout without the action bar, list or listeners, matching the
            // early return in onCreate.
            return viewRoot;
        }

        setActionBar();

        contactsView = viewRoot.findViewById(R.id.contacts_list);
        emptyContactsView = viewRoot.findViewById(R.id.empty_contacts);

        emptyNativeContactsImageView = (ImageView) viewRoot.findViewById(R.id.empty_native_contacts_imageView);
        emptyNativeContactsImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_contacts));

        stickyContactList = (RecyclerView) viewRoot.findViewById(R.id.list);

        stickyContactList.setLayoutManager(new CustomLinearLayoutManager(getActivity()));
        // The same adapter instance the load callbacks update, so later loads refresh this list
        // directly.
        stickyContactList.setAdapter(callContactsAdapter);

        LinearLayout addContactButton = (LinearLayout) viewRoot.findViewById(R.id.empty_screen_add_contact);

        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.putExtra("finishActivityOnSaveCompleted", true);
                intent.setType("vnd.android.cursor.dir/raw_contact");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    LogHelper.logError();
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_addressbook_app), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Must run after viewRoot is inflated, since it looks its views up from it.
        setUpEmptyScreens();

        //if filter next plus, reload the contacts from the contact manager
        if (filterGartaBex) {
            // Reads ContactManager's list field as it stands, without the favorites filter that
            // loads go through.
            List<Contact> contacts = ((ContactManager) (gartaBexAPI.getContactService())).contacts;
            callContactsAdapter.updateContacts(contacts);

            // In this mode an empty list hides both views instead of showing the add-contact
            // screen.
            if (callContactsAdapter.getItemCount() == 0) {
                contactsView.setVisibility(View.GONE);
                emptyContactsView.setVisibility(View.GONE);
            } else {
                contactsView.setVisibility(View.VISIBLE);
                emptyContactsView.setVisibility(View.GONE);
            }

        } else {

            // The item count reflects any load that arrived before the view existed, because
            // onContactsLoaded skipped the visibility step then.
            if (callContactsAdapter.getItemCount() == 0) {
                contactsView.setVisibility(View.GONE);
                emptyContactsView.setVisibility(View.VISIBLE);
            } else {
                contactsView.setVisibility(View.VISIBLE);
                emptyContactsView.setVisibility(View.GONE);
            }
        }

        return viewRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the call-contacts flag set in onCreate; the null check covers an onCreate that
        // returned early for a missing user.
        if (callContactsAdapter != null) {
            callContactsAdapter.setAdapterAsCallContactsScreen(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    public void findFriends() {
        // Delegates to ContactsFragment's static helper with this fragment's activity and API.
        ContactsFragment.findFriends(getActivity(), gartaBexAPI);
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int dialogId) {
        // Dismisses by the dialog's own tag, so this works for any dialog this fragment shows.
        dismissDialog(dialog.getTag());
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int dialogId) {

        // Only the number-needed dialog from onCreateDialog has a positive action here: close it,
        // then open number customization.
        if (dialogId == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            CustomizeNumberActivity.startActivity(getContext());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // This fragment's own request goes to EasyPermissions, which then calls
        // onPermissionsGranted or onPermissionsDenied; other codes belong to the adapter's
        // requests.
        if (requestCode == PERMISSION_REQUEST) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } else {
            callContactsAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live SearchView text rather than the field, or an empty string when the menu
        // was never created; the local name shadows the field.
        String searchQuery = searchView != null && searchView.getQuery() != null ? String.valueOf(searchView.getQuery()) : "";

        outState.putString(ARG_SEARCH_QUERY, searchQuery);
        outState.putBoolean(ARG_FILTER_GARTABEX, filterGartaBex);
        outState.putBoolean(ARG_IS_SEARCHING, isSearching);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        if (requestCode == PERMISSION_REQUEST) {
            ContactManager contactManager = (ContactManager) (gartaBexAPI.getContactService());
            // Syncs with both flags true once the permission is granted, unlike the false, false
            // sync in onCreate when the permission was already held.
            contactManager.syncContacts(true, true);
        } else {
            // Other request codes come from the adapter, so it handles their grants.
            callContactsAdapter.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

}
