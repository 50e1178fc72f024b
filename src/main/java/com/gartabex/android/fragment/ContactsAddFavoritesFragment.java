/*
 * Shows a searchable list of contacts the user can mark as favorites, keeping only contacts with
 * at least one method that can be favorited. onCreate builds the list adapter, restores search
 * state, and either starts a contact sync or asks for the contacts permission. Loaded and updated
 * contacts flow through onContactsLoaded, which filters them into the same adapter and switches
 * between the list and an empty screen once the view exists. The options-menu search box narrows
 * the adapter through filterAdapter, and searchQuery and isSearching carry the search across
 * recreation via the saved-state bundle. The empty screen opens the system add-contact screen, and
 * a dialog built for one tag leads to CustomizeNumberActivity when confirmed.
 */
package com.gartabex.android.fragment;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import androidx.core.app.NavUtils;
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

import app.session.SessionHolder;
import app.contacts.ContactManager;
import app.ads4.KeyboardUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ContactsAddFavoritesFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    public static String TAG = ContactsAddFavoritesFragment.class.getName();

    /**
     * Bundle keys under which onSaveInstanceState stores the search text, search mode and
     * GartaBex-only flag, and which onCreate reads back.
     */
    private static final String ARG_IS_SEARCHING = "com.gartabex.android.activity.ARG_IS_SEARCHING";
    private static final String ARG_SEARCH_QUERY = "com.gartabex.android.activity.ARG_SEARCH_QUERY";
    private static final String ARG_FILTER_GARTABEX = "com.gartabex.android.activity.ARG_FILTER_GARTABEX";
    /**
     * Request code passed to EasyPermissions.requestPermissions in onCreate; the answer returns
     * through onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 1338;

    private View viewRoot;
    private View contactsView;
    private View emptyContactsView;
    private RecyclerView stickyContactList;

    /**
     * True while the search action view is expanded; together with a non-empty searchQuery it
     * decides whether onCreateOptionsMenu re-expands search after recreation.
     */
    private boolean isSearching;
    private String searchQuery;
    private SearchView searchView;
    private ContactListAdapter nonFavoriteContactsAdapter;
    /**
     * Latest list built by filterNonFavoriteContacts in onContactsLoaded; whether it is empty
     * decides which of the list and the empty screen is shown.
     */
    private List<Contact> filteredNonFavoriteContacts;
    private Contact profileContact;
    private boolean filterGartaBex = false;

    private View regularContactsGradient;

    private ImageView emptyNativeContactsImageView;


    /**
     * Records the query so a later onCreateOptionsMenu can restore it, then hands it to the
     * adapter's filter. The adapter must already exist; the only callers are the search listeners
     * built in onCreateOptionsMenu.
     */
    private void filterAdapter(final String query) {
        LogHelper.logDebug();
        searchQuery = query;
        nonFavoriteContactsAdapter.getFilter().filter(query);
    }

    /**
     * Keeps each non-null contact that has at least one ContactMethod with canAddToFavorites true,
     * in input order. A null list gives an empty list, and a contact with no methods is dropped.
     * For example, a contact whose second of two methods can be favorited is kept, and the inner
     * loop stops at that second method.
     */
    private List<Contact> filterNonFavoriteContacts(final List<Contact> contacts) {
        List<Contact> filteredList = new ArrayList<>();
        if (null != contacts) {
            for (Contact contact : contacts) {
                if (null != contact) {
                    boolean canAdd = false;
                    for (ContactMethod contactMethod : contact.getContactMethods()) {
                        if (contactMethod.canAddToFavorites()) {
                            canAdd = true;
                            break;
                        }
                    }
                    if (canAdd) {
                        filteredList.add(contact);
                    }
                }
            }
        }
        return filteredList;
    }

    /**
     * Turns on this fragment's options menu and replaces the action bar title with a custom
     * single-line layout. The hosting activity must be both an AppCompatActivity and a
     * BaseActivity, or the casts throw.
     */
    private void setActionBar() {
        setHasOptionsMenu(true);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);
        ActionBar mActionBar = activity.getSupportActionBar();
        final View actionbarLayout = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_single_line, null);
        mActionBar.setCustomView(actionbarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        TextView actionbarTitle = (TextView) actionbarLayout.findViewById(R.id.actionbar_title);
        actionbarTitle.setText(R.string.hint_add_favorite);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        // Tapping the title goes up to the parent activity declared for the host, with a slide-out
        // animation; when no parent is declared the tap does nothing.
        actionbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                if (null != upIntent) {
                    NavUtils.navigateUpTo(getActivity(), upIntent);
                    getActivity().overridePendingTransition(androidx.appcompat.R.anim.abc_slide_in_bottom, androidx.appcompat.R.anim.abc_slide_out_bottom);
                }
            }
        });
    }

    /**
     * Paints the empty-screen gradient and wires the add-contact button that tracks an analytics
     * event before opening the system editor.
     */
    private void setUpEmptyScreens(){
        emptyContactsView = viewRoot.findViewById(R.id.empty_contacts);
        regularContactsGradient = viewRoot.findViewById(R.id.gradient_regular_contacts_layout);
        PaintDrawable regularContactsPaint = new PaintDrawable();

        ShapeDrawable.ShaderFactory sf;

        // Landscape gets the three-stop gradient and every other orientation the four-stop one;
        // the choice is made each time the view is built, so recreating the view after a rotation
        // chooses again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            sf = new ThreeStopGradientShaderFactory() ;
        } else{
            sf = new FourStopGradientShaderFactory();
        }

        regularContactsPaint.setShape(new RectShape());
        regularContactsPaint.setShaderFactory(sf);

        regularContactsGradient.setBackground(regularContactsPaint);

        LinearLayout millionContacts = (LinearLayout) viewRoot.findViewById(R.id.empty_screen_add_contact);
        millionContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HashMap map = new HashMap(java.util.Collections.singletonMap("screenname", "emptyContactsScreen"));
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .trackEvent("addAContactTap", map);
                // Asks the system to open its insert-contact screen; the extra asks that editor to
                // close once the contact is saved, so the user returns here. When no app can
                // handle the intent, a toast replaces the crash.
                final Intent addNewContactIntent = new Intent(Intent.ACTION_INSERT);
                addNewContactIntent.putExtra("finishActivityOnSaveCompleted", true);
                addNewContactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                try {
                    startActivity(addNewContactIntent);
                } catch (ActivityNotFoundException e){
                    LogHelper.logError();
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_addressbook_app), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onContactsLoaded(final List<Contact> contacts) {
        contacts.size();
        LogHelper.logDebug();

        // In GartaBex-only mode the list comes from getGartaBexContacts in onCreateView, so loaded
        // native contacts are ignored.
        if (filterGartaBex) {
            return;
        }

        // Returns only when there is neither an adapter nor an attached activity, because building
        // a new adapter below needs the activity.
        if ((null == nonFavoriteContactsAdapter) && (null == getActivity())) {
            return;
        }

        // get the new list of non-favorite contacts, and store it in
        // the filteredNonFavoriteContacts member variable
        filteredNonFavoriteContacts = filterNonFavoriteContacts(contacts);

        // if we don't have an adapter for non-favorite contacts, then
        // create one
        if (null == nonFavoriteContactsAdapter) {
            // Reached when onCreate returned before building the adapter. This one receives the
            // filtered list directly and subscribes to its dialog observable on the main thread,
            // but is not flagged as the add-favorites screen.
            nonFavoriteContactsAdapter = new ContactListAdapter(filteredNonFavoriteContacts, getActivity(), gartaBexAPI, R.layout.contact_for_method_selection_list_item);
            nonFavoriteContactsAdapter.setShowContactCount(false);
            addToDisposables(nonFavoriteContactsAdapter.getShowDialogObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new com.zalnomex.core.authentication.DispatchingConsumerFunction(this, 9)));
        }

        // if we have an adapter for non-favorite contacts, then
        // update it
        // this logic needs to be before the - (null == contactsView) check below
        // since that will return if called before onCreateView
        else {
            nonFavoriteContactsAdapter.updateContacts(filteredNonFavoriteContacts);
        }

        // sanity check to make sure we have a root view
        if (null == contactsView) {
            return;
        }

        // if we aren't showing only GartaBex contacts and have no non-favorite
        // contacts that we can favorite, then show the no-contacts layout, and hide
        // the list of contacts
        if (false == filterGartaBex) {
            if (filteredNonFavoriteContacts.isEmpty()) {
                contactsView.setVisibility(View.GONE);
                emptyContactsView.setVisibility(View.VISIBLE);
            }

            // otherwise, hide the no-contacts layout, and show the list
            // of contacts
            else {
                contactsView.setVisibility(View.VISIBLE);
                emptyContactsView.setVisibility(View.GONE);
            }
        }

        // if we are showing only GartaBex contacts
        else {
            // if we have no non-favorite contacts to favorite, we hide
            // both the list and the no-contacts layout
            if (filteredNonFavoriteContacts.isEmpty()) {
                contactsView.setVisibility(View.GONE);
                emptyContactsView.setVisibility(View.GONE);
            }

            // otherwise, we have at least one non-favorite contact to
            // favorite, so we want to show the list of contacts
            else {
                contactsView.setVisibility(View.VISIBLE);
                emptyContactsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onContactsUpdated(final List<Contact> contacts) {
        contacts.size();
        LogHelper.logDebug();
        onContactsLoaded(contacts);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user the method stops before building the adapter, leaving it null;
        // onContactsLoaded can still create one later if an activity is attached.
        if (isUserMissing()) {
            return;
        }
        nonFavoriteContactsAdapter = new ContactListAdapter(getActivity(), gartaBexAPI, R.layout.contact_for_method_selection_list_item);
        nonFavoriteContactsAdapter.setShowContactCount(false);
        // onDestroy clears this flag again.
        nonFavoriteContactsAdapter.setAdapterAsAddFavoritesScreen(true);
        //Request the system contacts when this screen is created.
        if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CONTACTS_PERMISSIONS)) {
            ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
        } else {
            // No rationale text is given. The result reaches onPermissionsGranted through
            // onRequestPermissionsResult, and that callback syncs again with both flags true
            // instead of false.
            EasyPermissions.requestPermissions(this, null, PERMISSION_REQUEST, PermissionsUtil.CONTACTS_PERMISSIONS);
        }

        // The adapter's dialog requests are observed on the main thread, and the subscription is
        // registered through addToDisposables.
        addToDisposables(nonFavoriteContactsAdapter.getShowDialogObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new com.zalnomex.core.TaggedDispatcher(this, 7)));

        // if we are restoring from a saved state
        if (null != savedInstanceState) {
            searchQuery = savedInstanceState.getString(ContactsAddFavoritesFragment.ARG_SEARCH_QUERY);
            isSearching = savedInstanceState.getBoolean(ContactsAddFavoritesFragment.ARG_IS_SEARCHING);
            // filterGartaBex is only ever set here. Without saved state it stays false.
            filterGartaBex = savedInstanceState.getBoolean(ARG_FILTER_GARTABEX);
        }
    }

    @Override
    public DialogFragment onCreateDialog(final String tag) {
        // Builds the dialog for the number-needed tag with request code 111001, the same code
        // onPositiveOrNeutralClicked checks before opening CustomizeNumberActivity; any other tag
        // is left to the base class.
        if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(
                    111001,
                    getString(R.string.complete_action_number_needed),
                    getString(R.string.phone_number_required),
                    getString(R.string.btn_not_now),
                    getString(R.string.get_a_number)
            );
        }

        return super.onCreateDialog(tag);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Without an activity no menu is inflated, and searchView stays null, which
        // onSaveInstanceState handles by saving an empty query.
        if (null == getActivity()) {
            return;
        }
        inflater.inflate(R.menu.contacts_add_favorites_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Capitalises each word, hides the submit button, and shows a search key on the keyboard
        // without the full-screen extract editor.
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // set up text change listener for the search bar
        SearchView.OnQueryTextListener queryListener = new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            // The last coloured query, so the same text is not coloured again. For example,
            // typing "an" filters and recolours once per keystroke.
            String lastQuery;

            @Override
            public boolean onQueryTextChange(final String newText) {
                filterAdapter(newText);
                if (!newText.equals(lastQuery) && !TextUtils.isEmpty(newText)) {
                    lastQuery = newText;
                    ((TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setTextColor(Color.WHITE);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submitting hides the keyboard and refilters only when the text differs from the
                // last coloured query, since onQueryTextChange has usually applied it already.
                KeyboardUtils.setKeyboardVisible(getActivity(), searchView, false);
                if (!query.equals(lastQuery)) {
                    filterAdapter(query);
                    lastQuery = query;
                    ((TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setTextColor(Color.WHITE);
                }
                return true;
            }
        };

        // if we have a saved search query around, then re-expand the
        // search widget in case we were in the middle of searching
        if (!TextUtils.isEmpty(searchQuery) || isSearching) {
            MenuItemCompat.expandActionView(searchItem);
            // The query is set before the listener is attached below, so this call does not
            // filter; the explicit listener call at the end of the method applies the restored
            // filter.
            searchView.setQuery(searchQuery, false);
        }

        // clear focus on the search view, so that we don't come back
        // focused on the action bar and ready for search when our
        // state is restored
        searchView.clearFocus();

        // now assign the query text listener
        searchView.setOnQueryTextListener(queryListener);


        // this function determines what happens on expanding and collapsing search in action bar
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(final MenuItem menuItem) {
                // Reset search on collapse
                searchView.setQuery("", false);
                isSearching = false;
                searchQuery = null;

                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(final MenuItem menuItem) {
                isSearching = true;
                return true; // Return true to expand action view
            }
        });

        // now filter the non-favorite contact adapter based on
        // the restored search query
        if (!TextUtils.isEmpty(searchQuery)) {
            // Runs the listener by hand for the restored query because the setQuery call above
            // happened before any listener was attached.
            queryListener.onQueryTextChange(searchQuery);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_contacts_add_favorites, container, false);

        // Without a user the bare inflated layout is returned and nothing is wired, matching the
        // early return in onCreate.
        if (isUserMissing()) {
            return viewRoot;
        }

        setActionBar();
        contactsView = viewRoot.findViewById(R.id.contacts_list);
        emptyContactsView = viewRoot.findViewById(R.id.empty_contacts);

        emptyNativeContactsImageView = (ImageView) viewRoot.findViewById(R.id.empty_native_contacts_imageView);

        emptyNativeContactsImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_contacts));

        CustomLinearLayoutManager layoutManager;
        stickyContactList = (RecyclerView) viewRoot.findViewById(R.id.list);
        // Attaches the adapter built in onCreate; later loads in onContactsLoaded update this same
        // instance through updateContacts.
        stickyContactList.setAdapter(nonFavoriteContactsAdapter);
        layoutManager = new CustomLinearLayoutManager(getActivity());
        stickyContactList.setLayoutManager(layoutManager);


        LinearLayout addContactBtn = (LinearLayout) viewRoot.findViewById(R.id.empty_screen_add_contact);

        addContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent addNewContactIntent = new Intent(Intent.ACTION_INSERT);
                addNewContactIntent.putExtra("finishActivityOnSaveCompleted", true);
                addNewContactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                try {
                    startActivity(addNewContactIntent);
                } catch (ActivityNotFoundException e){
                    LogHelper.logError();
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_addressbook_app), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Looks up emptyContactsView again from the same root, then sets the gradient and the
        // button's analytics-tracking click handler.
        setUpEmptyScreens();


        // if we're showing only GartaBex contacts, then update the data
        // and set only the list of contacts in the adapter
        if (filterGartaBex) {
            // GartaBex-only mode shows GartaBex contacts and hides the empty screen when there are
            // none.
            nonFavoriteContactsAdapter.updateContacts(((ContactManager) gartaBexAPI.getContactService()).getGartaBexContacts());

            // if the list of contacts is empty, show nothing
            if (nonFavoriteContactsAdapter.getItemCount() == 0) {
                contactsView.setVisibility(View.GONE);
                emptyContactsView.setVisibility(View.GONE);
            }

            // if the list of contact isn't empty
            else {
                contactsView.setVisibility(View.VISIBLE);
                emptyContactsView.setVisibility(View.GONE);
            }
        } else{

            // Initial visibility comes from the adapter's count at view creation. On a first visit
            // before any sync the count is 0, so the empty screen shows until onContactsLoaded
            // receives a non-empty list.
            if (nonFavoriteContactsAdapter.getItemCount() == 0){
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
        // The null check covers the case where onCreate returned before building the adapter; this
        // undoes the add-favorites flag set there.
        if (null != nonFavoriteContactsAdapter) {
            nonFavoriteContactsAdapter.setAdapterAsAddFavoritesScreen(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        ((ContactManager) gartaBexAPI.getContactService()).syncContacts(true, true);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

    @Override
    public void onPositiveOrNeutralClicked(final GartaBexCustomDialogFragment fragment, final int requestCode) {
        // Only request code 111001, the number-needed dialog, is handled: it dismisses that dialog
        // by tag and opens CustomizeNumberActivity. Any other code is ignored.
        switch (requestCode) {
            case 111001:
                dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                CustomizeNumberActivity.startActivity(getContext());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied; without this forwarding neither callback runs.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the text currently in the search box rather than searchQuery, and an empty string
        // when the menu was never built.
        outState.putString(ContactsAddFavoritesFragment.ARG_SEARCH_QUERY, ((null == searchView) || (null == searchView.getQuery())) ? "" : String.valueOf(searchView.getQuery()));
        outState.putBoolean(ContactsAddFavoritesFragment.ARG_FILTER_GARTABEX, filterGartaBex);
        outState.putBoolean(ContactsAddFavoritesFragment.ARG_IS_SEARCHING, isSearching);
    }

    /**
     * Takes no arguments, so each new instance starts outside search and with the GartaBex-only
     * flag false.
     */
    public static ContactsAddFavoritesFragment newInstance() {
        return new ContactsAddFavoritesFragment();
    }

    @Override
    public void onNegativeClicked(final GartaBexCustomDialogFragment fragment, final int requestCode) {
        // Dismisses whichever dialog sent the negative click, using that dialog's own tag.
        dismissDialog(fragment.getTag());
    }

}
