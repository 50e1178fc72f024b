/*
 * Shows the user's contacts that have at least one method allowed as a favourite, lets the user
 * narrow them by a search query or switch to gartabex contacts only, and starts a RiskyPix game
 * with the chosen contact. Contact lists arrive through onContactsLoaded and onContactsUpdated
 * after a sync that onCreate starts when contacts permission is held, or that onPermissionsGranted
 * starts once it is granted; the filterGartaBex flag decides whether those lists are applied.
 * Picking a game partner goes through openRiskyPicActivity, which creates a conversation, keeps it
 * in the conversation field and starts RiskyPicActivity with request code 0. onActivityResult and
 * the send-failure callbacks check against that stored conversation before moving to
 * ConversationActivity. Billing callbacks close the progress dialog opened for missing
 * entitlements and show the purchase error dialogs that onCreateDialog builds.
 */
package com.gartabex.android.fragment;

import app.ads4.KeyboardUtils;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.InviteFriendsActivity;
import com.gartabex.android.activity.RiskyPicActivity;
import com.gartabex.android.adapter.ContactListAdapter;
import com.gartabex.android.commons.FunEventStarter;
import com.gartabex.android.interfaces.OpenRiskyPixInterface;
import com.gartabex.android.util.GeneralUtil;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.util.UIUtils;
import com.gartabex.billing.Order;
import com.gartabex.billing.Product;
import com.gartabex.billing.StoreListener;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;
import com.gartabex.messaging.MessageListener;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.util.JidUtil;
import com.gartabex.util.Logger;
import com.gartabex.util.Util;
import com.tonicartos.superslim.LayoutManager;

import app.contacts.ContactManager;
import app.conversations.ConversationController;
import com.gartabex.billing.impl.BillingProductManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment that also serves as the contact adapter's callback, a message listener, a store
 * listener and an EasyPermissions callback. Many MessageListener methods and some StoreListener
 * methods are left empty, so only the send-failure, policy-violation and purchase or product
 * events change anything here.
 */
public class RiskyPixAddPlayersFragment extends BaseFragment implements OpenRiskyPixInterface, MessageListener,
        StoreListener,EasyPermissions.PermissionCallbacks {

    /**
     * Used as the log tag and as a prefix in error logs; it is public, static and not final.
     */
    public static String TAG = RiskyPixAddPlayersFragment.class.getName();
    /**
     * Bundle key for the search text written in onSaveInstanceState and read back in onCreate,
     * together with the two keys below.
     */
    private static final String ARG_SEARCH_QUERY = "com.gartabex.android.activity.ARG_SEARCH_QUERY";
    private static final String ARG_FILTER_GARTABEX = "com.gartabex.android.activity.ARG_FILTER_GARTABEX";
    private static final String ARG_IS_SEARCHING = "com.gartabex.android.activity.ARG_IS_SEARCHING";

    /**
     * Request id given to the emergency-number dialog and checked in onPositiveOrNeutralClicked
     * and onCancel, so the right dialog tag is dismissed.
     */
    private static final int EMERGENCY_NUMBER_DIALOG_ID = 1339;
    /**
     * Dialog tags matched in onCreateDialog to pick which GartaBexCustomDialogFragment to build.
     */
    private static final String EMERGENCY_NUMBER_DIALOG = "com.gartabex.anpdroid.EMERGENCY_NUMBER_DIALOG";
    private static final String TPTN_ALLOCATION_DIALOG = "tptn_allocation_dialog";
    private static final String TPTN_ALLOCATION_FAILED_DIALOG = "tptn_allocation_failed_dialog";

    /**
     * Child-fragment tag searched for in dismissPurchaseError; nothing happens when no fragment
     * carries it.
     */
    private static final String FRAGMENT_TAG_PURCHASE_ERROR = "com.gartabex.android.fragment.FRAGMENT_TAG_PURCHASE_ERROR";
    /**
     * Child-fragment tag that onPurchaseSuccess searches for, so it can close the entitlements
     * dialog after a purchase goes through.
     */
    private static final String FRAGMENT_TAG_ENTITLEMENTS = "com.gartabex.android.fragment.FRAGMENT_TAG_SEND_MESSAGE_ERROR";
    private static final String TAG_DIALOG_NO_GOOGLE_ACCOUNT = "com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT";
    /**
     * Serves both as the no-account dialog's request id and as the request code for the
     * add-account settings screen started from that dialog.
     */
    private static final int NO_GOOGLE_ACCOUNT_DIALOG_ID = 8331;
    /**
     * Both TPTN dialogs share this request id, so a click handler cannot tell them apart by id
     * alone.
     */
    private static final int TPTN_ALLOCATION_DIALOG_ID = 1338;
    /**
     * Request code passed to EasyPermissions when asking for the contacts permissions in onCreate.
     */
    private static final int PERMISSION_REQUEST = 2675;


    /**
     * While true the list shows only gartabex contacts, and onContactsLoaded ignores incoming
     * lists so they cannot overwrite that view.
     */
    private boolean filterGartaBex = false;

    /**
     * Last constraint given to filterAdapter or restored from the bundle. A non-empty value
     * reopens the search view in onCreateOptionsMenu, and collapsing the search sets it to null.
     */
    private String searchQuery;
    /**
     * Created in onCreate only when a user is present; onContactsLoaded creates one if it is still
     * null.
     */
    private ContactListAdapter addRiskyPixContactsAdapter;
    private RecyclerView stickyContactList;
    /**
     * True while the search action view is expanded. It is saved with the state so the search
     * reopens after re-creation even when the query is empty.
     */
    private boolean isSearching;
    private View viewRoot;
    private Contact profileContact;
    private View contactsView;
    private View emptyContactsView;
    private ImageView emptyNativeContactsImageView;
    private ImageView emptyGartabexContactsImageView;
    private View emptyGartabexContactsView;
    private View regularContactsGradient;
    private View gartabexContactsGradient;
    /**
     * Most recent list that onContactsLoaded passed to the adapter, after
     * filterNonFavoriteContacts.
     */
    private List<Contact> filteredNonFavoriteContacts;
    /**
     * Set only in onCreateOptionsMenu, so it stays null until the menu is built;
     * onSaveInstanceState checks for that.
     */
    private SearchView searchView;
    /**
     * Conversation created by the last openRiskyPicActivity call. Result and failure callbacks act
     * only when their conversation has the same id as this one.
     */
    Conversation conversation = null;
    /**
     * Monitor held only around moveToConversationScreen in onActivityResult.
     */
    private final Object lock = new Object();

    /**
     * Logs a riskyPixStartTap event tagged with the empty-contacts screen name, then starts
     * RiskyPix through FunEventStarter with the host activity.
     */
    private View.OnClickListener riskyPicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("screenname", "emptyContactsScreen");
            gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("riskyPixStartTap", params);
            new FunEventStarter().startRiskyPix(getActivity());
        }
    };

    /**
     * Takes no arguments; any state comes from the saved-instance bundle in onCreate.
     */
    public static RiskyPixAddPlayersFragment newInstance() {
        return new RiskyPixAddPlayersFragment();
    }

    /**
     * When a user is present, the adapter is built before the contacts sync or permission request,
     * because the sync's results go into that adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user, the adapter stays null and saved state is not read; onCreateView returns
        // right after inflating in that case.
        if (!isUserMissing()) {
            // Built with no contacts. Passing the fragment as the last argument hands the adapter
            // this OpenRiskyPixInterface implementation. updateContacts fills it later.
            addRiskyPixContactsAdapter = new ContactListAdapter(getActivity(), gartaBexAPI,
                    R.layout.contact_for_method_selection_list_item, this);
            addRiskyPixContactsAdapter.setShowContactCount(false);
            addRiskyPixContactsAdapter.setAdapterAsInviteToRiskyPixScreen(true);
            // If permission is already held, the sync starts now with both flags false. Otherwise
            // the request goes out, and onPermissionsGranted starts a sync with both flags true.
            if(EasyPermissions.hasPermissions(getContext(), PermissionsUtil.CONTACTS_PERMISSIONS)){
                ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
            } else {
                EasyPermissions.requestPermissions(this, null, PERMISSION_REQUEST, PermissionsUtil.CONTACTS_PERMISSIONS);
            }


            // The three saved values are read only on re-creation; on a first start the fields
            // keep their defaults: null, false and false.
            if (savedInstanceState != null) {
                searchQuery = savedInstanceState.getString(ARG_SEARCH_QUERY);
                isSearching = savedInstanceState.getBoolean(ARG_IS_SEARCHING);
                filterGartaBex = savedInstanceState.getBoolean(ARG_FILTER_GARTABEX);
            }
        }
    }

    /**
     * Builds the list, the two empty screens and the filter buttons, then shows one of the three
     * views based on the adapter's current contents.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflated before the user check, so a view comes back even when no user is present.
        viewRoot = inflater.inflate(R.layout.fragment_contacts_add_favorites, container, false);

        if (isUserMissing()) {
            return viewRoot;
        }

        // Besides the custom title, setActionBar turns on the options menu, which leads to
        // onCreateOptionsMenu.
        setActionBar();

        contactsView = viewRoot.findViewById(R.id.contacts_list);
        emptyContactsView = viewRoot.findViewById(R.id.empty_contacts);
        emptyNativeContactsImageView = (ImageView) viewRoot.findViewById(R.id.empty_native_contacts_imageView);
        emptyGartabexContactsImageView = (ImageView) viewRoot.findViewById(R.id.empty_gartabex_contacts_imageView);
        // Both empty screens get the same drawable.
        emptyNativeContactsImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_contacts));
        emptyGartabexContactsImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_contacts));

        stickyContactList = (RecyclerView) viewRoot.findViewById(R.id.list);

        // The RecyclerView uses the imported com.tonicartos.superslim LayoutManager instead of a
        // standard androidx one.
        stickyContactList.setLayoutManager(new LayoutManager(getActivity()));

        // Reached only when a user is present, so onCreate has already built this adapter.
        stickyContactList.setAdapter(addRiskyPixContactsAdapter);

        LinearLayout addContactButton = (LinearLayout) viewRoot.findViewById(R.id.empty_screen_add_contact);
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // we'll use the default AddressBook application to complete this task.
                Intent intentInsertEdit = new Intent(Intent.ACTION_INSERT);
                intentInsertEdit.putExtra("finishActivityOnSaveCompleted", true);
                intentInsertEdit.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                try {
                    startActivity(intentInsertEdit);
                } catch (ActivityNotFoundException e) {
                    Logger.error(TAG + " Cannot save contact to the addressbook", e);
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.no_addressbook_app),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Must run before the visibility code below, because it is what assigns
        // emptyGartabexContactsView.
        setUpEmptyScreens();

        // performClick runs before any listener is set on this button, so it only checks the radio
        // button and does not run the handler below.
        RadioButton buttonFilterAll = (RadioButton) viewRoot.findViewById(R.id.button_filter_all);
        buttonFilterAll.performClick();
        buttonFilterAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching away from the gartabex filter. The flag must be cleared
                // before getContacts, or onContactsLoaded would drop the result; that callback
                // also sets the empty or list visibility.
                if (filterGartaBex) {
                    filterGartaBex = false;
                    ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
                    // The scroll is posted to the list's message queue instead of running at once,
                    // so it happens after the current click handling is done.
                    stickyContactList.post(new Runnable() {
                        @Override
                        public void run() {
                            stickyContactList.smoothScrollToPosition(0);
                        }
                    });
                }
            }
        });

        RadioButton buttonFilterTextPlusContacts = (RadioButton) viewRoot.findViewById(R.id.button_filter_gartabex);
        buttonFilterTextPlusContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!filterGartaBex) {
                    filterGartaBex = true;
                    // Unlike onContactsLoaded, this list is not passed through
                    // filterNonFavoriteContacts, so every contact the manager returns is shown.
                    // The size call below requires a non-null list.
                    List<Contact> contacts = ((ContactManager) gartaBexAPI.getContactService()).getGartaBexContacts();
                    Logger.debug(TAG, "filterGartaBex: " + contacts.size());
                    addRiskyPixContactsAdapter.updateContacts(contacts);
                    stickyContactList.post(new Runnable() {
                        @Override
                        public void run() {
                            stickyContactList.smoothScrollToPosition(0);
                        }
                    });
                    // Exactly one of the list, the generic empty screen and the gartabex empty
                    // screen is visible at a time.
                    if(addRiskyPixContactsAdapter.getItemCount() == 0) {
                        contactsView.setVisibility(View.GONE);
                        emptyContactsView.setVisibility(View.GONE);
                        emptyGartabexContactsView.setVisibility(View.VISIBLE);
                    } else {
                        contactsView.setVisibility(View.VISIBLE);
                        emptyContactsView.setVisibility(View.GONE);
                        emptyGartabexContactsView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // For a restored gartabex filter, the list is refilled at once. Otherwise the adapter
        // keeps what it has, and a count of 0 shows the generic empty screen until
        // onContactsLoaded runs.
        if(filterGartaBex) {
            // Uses the same unfiltered gartabex list as the filter button does.
            addRiskyPixContactsAdapter.updateContacts(((ContactManager) gartaBexAPI.getContactService()).getGartaBexContacts());
            if(addRiskyPixContactsAdapter.getItemCount() == 0) {
                contactsView.setVisibility(View.GONE);
                emptyContactsView.setVisibility(View.GONE);
                emptyGartabexContactsView.setVisibility(View.VISIBLE);
            } else {
                contactsView.setVisibility(View.VISIBLE);
                emptyContactsView.setVisibility(View.GONE);
                emptyGartabexContactsView.setVisibility(View.GONE);
            }
        } else {
            // With the filter off, the generic empty screen covers a count of 0. Example: on first
            // creation before any sync result, the count is 0, so the empty screen shows until
            // onContactsLoaded replaces it.
            if(addRiskyPixContactsAdapter.getItemCount() == 0) {
                contactsView.setVisibility(View.GONE);
                emptyContactsView.setVisibility(View.VISIBLE);
                emptyGartabexContactsView.setVisibility(View.GONE);
            } else {
                contactsView.setVisibility(View.VISIBLE);
                emptyContactsView.setVisibility(View.GONE);
                emptyGartabexContactsView.setVisibility(View.GONE);
            }
        }

        // Logged each time the view is created, so it is logged again on re-creation after
        // rotation.
        HashMap<String, String> screenViewHashmap = new HashMap<String, String>();
        screenViewHashmap.put("screenname", "riskyPixInviteView");
        gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("screenView", screenViewHashmap);

        return viewRoot;
    }

    /**
     * Assigns the empty-screen views, paints the same gradient behind both empty screens, and
     * wires the add-contact and invite buttons. onCreateView's visibility code reads
     * emptyGartabexContactsView, so this must run first.
     */
    private void setUpEmptyScreens() {
        emptyContactsView = viewRoot.findViewById(R.id.empty_contacts);
        emptyGartabexContactsView = viewRoot.findViewById(R.id.empty_gartabex_contacts);
        regularContactsGradient = viewRoot.findViewById(R.id.gradient_regular_contacts_layout);
        gartabexContactsGradient = viewRoot.findViewById(R.id.gradient_gartabex_contacts_layout);

        ShapeDrawable.ShaderFactory sf;
        // The gradient stops depend on orientation, which is read when the view is built; a
        // rotation rebuilds the view and picks again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            sf = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // Vertical gradient over the view's height. The first colour has alpha 00, so
                    // it is fully transparent, and it reaches full colour halfway down. Example:
                    // height 400 is clear at y 0, solid by y 200 and solid to 400.
                    LinearGradient lg = new LinearGradient(0, 0, 0, height,
                            new int[] {
                                    Color.parseColor("#00008A77"),
                                    Color.parseColor("#008A77"),
                                    Color.parseColor("#008A77")},
                            new float[] { 0, 0.5f, 1},
                            Shader.TileMode.REPEAT);
                    return lg;
                }
            };

        } else {

            sf = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // Portrait keeps the top third transparent, blends between 0.33 and 0.66 of
                    // the height, and is solid below that. Example: height 900 is clear to about y
                    // 297, fades until about 594, and is solid after that.
                    LinearGradient lg = new LinearGradient(0, 0, 0, height,
                            new int[] {
                                    Color.parseColor("#00008A77"),
                                    Color.parseColor("#00008A77"),
                                    Color.parseColor("#008A77"),
                                    Color.parseColor("#008A77")},
                            new float[] { 0, 0.33f, 0.66f, 1},
                            Shader.TileMode.REPEAT);
                    return lg;
                }
            };
        }

        // One PaintDrawable instance is set as the background of both gradient views; its
        // ShaderFactory builds the shader from the size the drawable is given.
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);

        regularContactsGradient.setBackground(p);
        gartabexContactsGradient.setBackground(p);

        // setOnClickListener keeps a single listener, so this one, set after onCreateView's, is
        // the one that runs for the add-contact button. It also logs an addAContactTap event.
        LinearLayout addContactButton = (LinearLayout) viewRoot.findViewById(R.id.empty_screen_add_contact);
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("screenname", "emptyContactsScreen");
                gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("addAContactTap", params);

                // we'll use the default AddressBook application to complete this task.
                Intent intentInsertEdit = new Intent(Intent.ACTION_INSERT);
                intentInsertEdit.putExtra("finishActivityOnSaveCompleted", true);
                intentInsertEdit.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                try {
                    // Same insert-contact intent and missing-app handling as in onCreateView.
                    startActivity(intentInsertEdit);
                } catch (ActivityNotFoundException e) {
                    Logger.error(TAG + " Cannot save contact to the addressbook", e);
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.no_addressbook_app),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Logs inviteToGartabexTap, then opens InviteFriendsActivity with fixed extras: not
        // incentivized, invitation type makeitfree, and InCallScreen as the analytics screen name.
        LinearLayout findFriends = (LinearLayout) viewRoot.findViewById(R.id.empty_screen_invite_contact);
        findFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("screenname", "emptyContactsScreen");
                gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("inviteToGartabexTap", params);

                Intent intent = new Intent(getActivity(), InviteFriendsActivity.class);
                intent.putExtra("com.gartabex.android.INCENTIVIZE", false);
                intent.putExtra("com.gartabex.android.INVITATION_TYPE", "makeitfree");
                intent.putExtra("com.gartabex.android.ANALYTICS_SCREEN_NAME", "InCallScreen");
                // Relies on the fragment being attached when the click comes, since getActivity()
                // is dereferenced directly.
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Hands the work to ContactsFragment's static findFriends with the host activity and the API
     * object.
     */
    void findFriends() {
        ContactsFragment.findFriends(getActivity(), gartaBexAPI);
    }

    /**
     * Clears the RiskyPix mode that onCreate set on the adapter. The null check covers the case
     * where no user was present and no adapter was built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(addRiskyPixContactsAdapter != null){
            addRiskyPixContactsAdapter.setAdapterAsInviteToRiskyPixScreen(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The query is read from the live search view, not from searchQuery; with no view, an
        // empty string is saved, which onCreateOptionsMenu treats the same as no query.
        outState.putString(ARG_SEARCH_QUERY, searchView != null && searchView.getQuery() != null ? String.valueOf(searchView.getQuery()) : "");
        outState.putBoolean(ARG_FILTER_GARTABEX, filterGartaBex);
        outState.putBoolean(ARG_IS_SEARCHING, isSearching);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Nothing is inflated while the fragment is detached, so searchView stays null in that
        // case.
        if (getActivity() != null) {

            inflater.inflate(R.menu.contacts_add_favorites_fragment_menu, menu);
            super.onCreateOptionsMenu(menu, inflater);

            final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            final MenuItem menuItem = menu.findItem(R.id.menu_search);
            // Assumes the menu_search item has a SearchView as its action view; the calls below
            // dereference it without a check.
            searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
            searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            searchView.setSubmitButtonEnabled(false);
            searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
            // Search configuration is taken from the host activity's component, so it depends on
            // the host declaring searchable metadata.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

            final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

                // Last text coloured in the view, so the same text is not coloured again.
                private String previousQuery;

                // Submitting hides the keyboard every time, but it filters and recolours only when
                // the text differs from the last coloured text. Example: submitting "ann" twice
                // filters once.
                @Override
                public boolean onQueryTextSubmit(String query) {
                    KeyboardUtils.setKeyboardVisible(getActivity(), searchView, false);
                    if (!query.equals(previousQuery)) {
                        filterAdapter(query);
                        previousQuery = query;
                        ((TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setTextColor(Color.WHITE);
                    }
                    return true;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Empty text still filters, clearing the constraint, but it is not coloured.
                    filterAdapter(newText);
                    // Example: typing "a" then "ab" filters and colours both times. Clearing to ""
                    // filters with an empty constraint but leaves previousQuery at "ab".
                    if(!newText.equals(previousQuery) && !TextUtils.isEmpty(newText)) {
                        previousQuery = newText;
                        ((TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setTextColor(Color.WHITE);
                    }
                    return true;
                }
            };

            // Reopens the search after re-creation. The listener is attached only afterwards, so
            // setQuery here does not filter; the manual onQueryTextChange call below applies the
            // restored query.
            if (!TextUtils.isEmpty(searchQuery) || isSearching) {
                MenuItemCompat.expandActionView(menuItem);
                searchView.setQuery(searchQuery, false);
            }
            // Removes focus from the search view once any restore is done.
            searchView.clearFocus();
            searchView.setOnQueryTextListener(queryTextListener);
            // Keeps isSearching in step with the expanded state, so it is saved correctly and the
            // search reopens after rotation.
            MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    isSearching = true;
                    return true;
                }
                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    // Setting "" runs onQueryTextChange, which calls filterAdapter and sets
                    // searchQuery to "". The null assignment must come after this, or it would be
                    // undone.
                    searchView.setQuery("", false);
                    isSearching = false;
                    searchQuery = null; //set to null to avoid re-filtering on rotation of the screen
                    return true;
                }
            });
            // The expand listener is already attached here, but expandActionView ran before it
            // was, so isSearching is not changed by the restore itself.
            if (!TextUtils.isEmpty(searchQuery)) {
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(searchQuery);
                }
            }
        }
    }

    /**
     * Filters the adapter
     *
     * @param constraint query string
     */
    private void filterAdapter(String constraint) {
        // Stores the constraint before filtering so searchQuery always holds the latest text,
        // including an empty one, then passes it to the adapter's Filter.
        Logger.debug(TAG, "filterAdapter() constraint " + constraint);
        searchQuery = constraint;
        addRiskyPixContactsAdapter.getFilter().filter(constraint);
    }


    /**
     * Every item, the search item included, goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies a loaded list unless the gartabex filter is on, filters it down to contacts that can
     * be favourites, updates or creates the adapter, and then picks which view is visible.
     */
    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // The size call requires a non-null list, even though filterNonFavoriteContacts would
        // accept null.
        Logger.debug(TAG, "onContactsLoaded() " + contacts.size());
        if(filterGartaBex){
            return;
        }

        // Returns only when both the adapter and the activity are missing; a detached fragment
        // that still has an adapter goes on to update it.
        if (addRiskyPixContactsAdapter == null && getActivity() == null) {
            return;
        }

        filteredNonFavoriteContacts = filterNonFavoriteContacts(contacts);

        // This constructor is given the list directly and, unlike onCreate's, no fragment callback
        // and no RiskyPix flag; it runs only when onCreate skipped building the adapter.
        if (addRiskyPixContactsAdapter == null) {
            addRiskyPixContactsAdapter = new ContactListAdapter(filteredNonFavoriteContacts, getActivity(),
                    gartaBexAPI, R.layout.contact_for_method_selection_list_item);
            addRiskyPixContactsAdapter.setShowContactCount(false);

        } else {
            addRiskyPixContactsAdapter.updateContacts(filteredNonFavoriteContacts);
        }

        // contactsView is null before onCreateView runs, or when no user was present, so in those
        // cases only the adapter is updated.
        if (contactsView != null) {
            if(!filterGartaBex) {
                // Visibility follows the filtered list's size, not the adapter's count. An active
                // search that hides every row still shows the list view.
                if (filteredNonFavoriteContacts.isEmpty()) {
                    contactsView.setVisibility(View.GONE);
                    emptyContactsView.setVisibility(View.VISIBLE);
                    emptyGartabexContactsView.setVisibility(View.GONE);
                } else {
                    contactsView.setVisibility(View.VISIBLE);
                    emptyContactsView.setVisibility(View.GONE);
                    emptyGartabexContactsView.setVisibility(View.GONE);
                }
            } else {
                if (filteredNonFavoriteContacts.isEmpty()) {
                    contactsView.setVisibility(View.GONE);
                    emptyContactsView.setVisibility(View.GONE);
                    emptyGartabexContactsView.setVisibility(View.VISIBLE);
                } else {
                    contactsView.setVisibility(View.VISIBLE);
                    emptyContactsView.setVisibility(View.GONE);
                    emptyGartabexContactsView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Updates take the same path as a full load, so the flag and the filter apply to them too.
     */
    @Override
    public void onContactsUpdated(List<Contact> contacts) {
        Logger.debug(TAG, "onContactsUpdated() " + contacts.size());
        onContactsLoaded(contacts);

    }

    /**
     * Requires the host to be a BaseActivity that is also an AppCompatActivity; both casts are
     * unchecked. It also turns on this fragment's options menu.
     */
    private void setActionBar() {
        setHasOptionsMenu(true);

        AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
        ((BaseActivity) actionBarActivity).setHomeButtonVisibility(true, true);
        // Initialize the ActionBar
        ActionBar actionBar = actionBarActivity.getSupportActionBar();

        // Inflated with no parent, because the ActionBar sets its size and position from the
        // layout params below.
        View customView = LayoutInflater.from(actionBarActivity).inflate(R.layout.actionbar_custom_single_line, null);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.LEFT);
        actionBar.setCustomView(customView, lp);

        TextView textView = (TextView) customView.findViewById(R.id.actionbar_title);
        textView.setText(R.string.risky_pic_invite);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Tapping the title acts as up navigation: it logs the cancel event and returns to the
        // declared parent activity with a bottom slide. It does nothing when no parent is
        // declared.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = NavUtils.getParentActivityIntent(getActivity());
                if (intent != null) {

                    HashMap<String, String> backPressedHashmap = new HashMap<String, String>();
                    gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("riskyPixInviteCancelTap", backPressedHashmap);
                    NavUtils.navigateUpTo(getActivity(), intent);
                    getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
                }
            }
        });
    }

    /**
     * Keeps each non-null contact that has at least one method allowing favourites, in input
     * order. Example: contacts A, with methods [no, yes], and B, with [no], give [A], and A is
     * added once because the loop breaks on the first yes. Null input gives an empty list.
     */
    private List<Contact> filterNonFavoriteContacts(List<Contact> contacts) {
        List<Contact> filteredNonFavoriteContacts = new ArrayList<Contact>();
        if (contacts != null) {
            for (Contact contact : contacts) {

                if (contact == null) {
                    continue;
                }

                boolean canAddToFavorites = false;
                // Assumes getContactMethods never returns null; a contact with an empty list is
                // left out.
                for (ContactMethod contactMethod : contact.getContactMethods()) {
                    if(contactMethod.canAddToFavorites()) {
                        canAddToFavorites = true;
                        break;
                    }
                }

                if (canAddToFavorites) {
                    filteredNonFavoriteContacts.add(contact);
                }
            }
        }
        return filteredNonFavoriteContacts;
    }

    /**
     * Starts a game with a single chosen method. It refuses, with an error dialog, when the method
     * belongs to the logged-in persona or when no context is given.
     */
    @Override
    public void openRiskyPicActivity(Context context, String gameMessageId, String enterPointString, ContactMethod contactMethod) {

        boolean duplicateContactMethodFound = false;

        // The conversation is built from this one-element list, and the resolving step below adds
        // the user's own method.
        ArrayList<ContactMethod> conversationContactMethods = new ArrayList<ContactMethod>();

        conversationContactMethods.add(contactMethod);

        // Matches by equals against each of the current persona's methods. A match means the user
        // picked their own method, which leads to the contact-your-self error.
        for (ContactMethod myContactMethod : gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getContactMethods()) {
            if (myContactMethod.equals(contactMethod)) {
                duplicateContactMethodFound = true;
                break;
            }
        }


        if (!duplicateContactMethodFound && (context != null)) {

            Intent intent = new Intent(context, RiskyPicActivity.class);

            // Resolves the chosen method to a stored method and appends the user's jid method
            // before the conversation is created.
            List<ContactMethod> contactMethodsFromSDK = fetchContactMethodsFromSDK(conversationContactMethods);

            // Replaces any earlier stored conversation, so only the latest game is matched by
            // onActivityResult and the send-failure callbacks.
            conversation = ((ConversationController) gartaBexAPI.getConversationController()).createConversation(contactMethodsFromSDK);

            intent.putExtra("com.gartabex.android.CONVERSATION_ID", conversation.getId());
            intent.putExtra("com.gartabex.android.GAME_MESSAGE_ID", gameMessageId);


            // Request code 0 is what onActivityResult looks for.
            startActivityForResult(intent, 0);

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("screenname", "riskyPixInviteView");
            // The caller's entry-point string is logged as the event's note.
            parameters.put("note", enterPointString);
            gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("riskyPixInvitePlayTap", parameters);

        } else {

            showErrorDialog(getString(R.string.lucky_call_request_error_title_text),getString(R.string.contact_your_self_error));
        }
    }

    /**
     * Rebuilds each method through the contact manager. TPTN and EMAIL methods whose persona is
     * found become that persona's jid method; the rest keep their own address and type. Example:
     * one EMAIL method with a known persona gives [persona jid method, own jid method].
     */
    private List<ContactMethod> fetchContactMethodsFromSDK(List<ContactMethod> contactMethods) {

        ArrayList<ContactMethod> cleanedConversationContactMethods = new ArrayList<ContactMethod>();

        for (ContactMethod contactMethod : contactMethods) {

            Contact contact = ((ContactManager) gartaBexAPI.getContactService())
                    .getContactByLookupKey((contactMethod.getContact() != null) ? contactMethod.getContact().getContactLookupKey() : null);

            Persona persona = ((ContactManager) gartaBexAPI.getContactService())
                    .getPersonaByJid((contactMethod.getPersona() != null) ? JidUtil.getJid(contactMethod.getPersona().getJidContactMethod()) : null);

            // The TPTN and EMAIL branches build the same result and differ only in the type they
            // test.
            if((contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN)) && persona != null ){
                cleanedConversationContactMethods.add(((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(
                        persona,
                        persona.getJidContactMethod().getAddress(),
                        persona.getJidContactMethod().getContactMethodType(),
                        persona,
                        contact));
            }else if((contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL)) && persona != null){
                cleanedConversationContactMethods.add(((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(
                        persona,
                        persona.getJidContactMethod().getAddress(),
                        persona.getJidContactMethod().getContactMethodType(),
                        persona,
                        contact));

            }else {
                // The owner is the contact found by lookup key, or the persona if there is none;
                // either lookup may give null.
                cleanedConversationContactMethods.add(((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(
                        (contact != null) ? contact : persona,
                        contactMethod.getAddress(),
                        contactMethod.getContactMethodType(),
                        persona,
                        contact));
            }
        }

        // The logged-in user's own jid method always goes last, so the result has one more entry
        // than the input.
        cleanedConversationContactMethods.add(gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getJidContactMethod());

        return cleanedConversationContactMethods;
    }


    /**
     * Acts only on request code 0, whatever resultCode is. Passing the field to isThisConversation
     * compares it with itself, so the check passes whenever a conversation with an id is stored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is used only by openRiskyPicActivity.
        if (requestCode == 0) {
            if(isThisConversation(conversation)) {

                // Counts the game as a successful message in the settings store before leaving the
                // screen.
                gartaBexAPI.getSettingsStore().incrementSuccessfulMessages();
                synchronized (lock) {
                    moveToConversationScreen(conversation);
                }
            }
        }
    }

    /**
     * Null-safe match on conversation ids. Example: stored id "c1" and incoming "c1" match; a null
     * stored conversation or a null id on either side gives false.
     */
    private boolean isThisConversation(Conversation conversation) {
        return this.conversation != null && conversation != null && this.conversation.getId() != null &&
                this.conversation.getId().equals(conversation.getId());
    }

    /**
     * Opens the conversation unless the host was started by a SEND or SEND_MULTIPLE share intent.
     * Does nothing when the fragment is detached.
     */
    private void moveToConversationScreen(Conversation conversation) {
        Logger.debug(TAG, "moveToConversationScreen");
        if (getActivity() != null) {

            Intent shareIntent = getActivity().getIntent();
            String action = shareIntent.getAction();

            if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)) {

                FragmentActivity fragmentActivity = getActivity();

                Logger.debug(TAG, new StringBuilder().append("fragmentActivity ")
                        .append(fragmentActivity.getCallingActivity() != null).toString());

                // Reports RESULT_OK only when the host was started for a result.
                if (fragmentActivity.getCallingActivity() != null) {
                    fragmentActivity.setResult(Activity.RESULT_OK);
                }

                if (conversation != null && fragmentActivity != null) {
                    ((ConversationController) gartaBexAPI.getConversationController()).setAvoidMarkingSendingMessage(true);

                    Intent intent = new Intent(fragmentActivity, ConversationActivity.class);
                    intent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", conversation.getId());
                    startActivity(intent);
                }
            }

        }
    }

    // ******* MessageListener Stubbed Methods *********

    @Override
    public void onConversationsListUpdated() {

    }

    @Override
    public void onMessageUpdated(Conversation conversation, Message message) {

    }

    @Override
    public void onConversationUpdated(Conversation conversation) {

    }

    @Override
    public void onConversationAdded(Conversation conversation) {

    }

    @Override
    public void onConversationTypeChanged(Conversation conversation, int newConversationType) {

    }

    @Override
    public void onConversationTopicChanged(Conversation conversation, String newTopic) {

    }

    @Override
    public void onConversationsDeletedResult(List<String> deletedConversations, List<String> notDeletedConversations) {

    }

    @Override
    public void onPersonaHasLeftConversation(Conversation conversation, Persona persona) {

    }

    @Override
    public void onMembersAdded(Conversation conversation) {

    }

    @Override
    public void onMembersRemoved(Conversation conversation) {

    }

    @Override
    public void onTypingChanged(Conversation conversation, ContactMethod contactMethod, boolean isTypingStarted) {

    }

    @Override
    public void onSendMessageSuccess(Conversation conversation, Message message, HashMap<String, String> cookieHashMap) {

    }

    /**
     * Reacts only to failures in this screen's conversation. Code 1000 starts a product refresh
     * behind a progress dialog; 1001 and any other code go to the conversation screen. All three
     * are logged with their label.
     */
    @Override
    public void onSendMessageFailed(Conversation conversation, Message message, int errorCode) {

        if (isThisConversation(conversation)) {

            String error;
            switch (errorCode) {
                case 1000:
                    error = "Missing Entitlements";
                    // The dialog stays up until onProductsLoaded or onProductsLoadingFailed
                    // dismisses it.
                    showProgressDialog(getString(R.string.message_loading_products));
                    // Retrieve and update list of products
                    ((BillingProductManager) gartaBexAPI.getBillingService())
                            .refreshProducts(
                                    "ANDROID", Util.getCountryCode(gartaBexAPI),
                                    Util.getLanguage(gartaBexAPI.getUserService()),
                                    101,
                                    getResources().getString(R.string.app_name).toLowerCase()
                            );

                    break;
                case 1001:
                    error = "TPTN Allocation Failed";
                    moveToConversationScreen(conversation);
                    break;
                default:
                    error = "XMPP Disconnected";
                    Logger.debug(TAG, "onSendMessageFailed(): default block reached " + errorCode);
                    moveToConversationScreen(conversation);
                    break;
            }

            // Logged for every matching failure, after the switch, with both the label and the
            // numeric code.
            HashMap<String, String> chatErrorHashMap = new HashMap<String, String>();
            chatErrorHashMap.put("error", error);
            chatErrorHashMap.put("errorcode", Integer.toString(errorCode));
            chatErrorHashMap.put("screenname", "riskyPixInviteView");
            gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("chatSendErr", chatErrorHashMap);
        }
    }

    @Override
    public void onSendMessagePolicyViolation(Conversation conversation, Message message, int errorCode, String entitlementMissingText, String entitlementMissingCode) {

        // For this screen's conversation, code 10 is ignored and any other code moves to the
        // conversation screen.
        if (isThisConversation(conversation)) {

            switch (errorCode) {
                case 10:
                    break;

                default:
                    Logger.debug(TAG, "onSendMessageFailed(): default block reached " + errorCode);
                    moveToConversationScreen(conversation);
                    break;
            }
        }
    }

    @Override
    public void onSendGroupMessagePolicyViolation(Conversation conv, Message message, int errorCode, List<String> failTNJidList, String errorText) {

    }

    @Override
    public void onSendGroupMessageNptnAllocationPolicyViolation(Conversation tpnConversation, String xtpnConversationId, Conversation origConversation, String xorigConversationId, String messageId, List<String> failedConversationMessagesErrorCode, int tptnCount, String errorText) {

    }

    @Override
    public void onMessageReceived(Conversation conversation, Message message) {

    }

    @Override
    public void onMessagesFetched(Conversation conversation, List<Message> messages, int totalMessageCount) {

    }

    @Override
    public void onTptnSuccessfullyAllocated() {

    }

    @Override
    public void onTptnFailed(int errorCode) {

    }

    @Override
    public void onConversationOpened(Conversation conversatio) {

    }

    // ******* STOREKIT LISTENER Stubbed Methods *********

    @Override
    public void onProductsLoaded(List<Product> products, int extra) {
        // Closes the progress dialog opened for code 1000 in onSendMessageFailed.
        dismissProgressDialog();
    }

    @Override
    public void onProductsLoadingFailed(int errorCode, int extra) {
        // Failure closes the same progress dialog without showing an error.
        dismissProgressDialog();
    }

    @Override
    public void onPurchaseSuccess(Order purchase, int extra) {
        dismissProgressDialog();
        // Looked up in the child fragment manager; dismissAllowingStateLoss also works after state
        // has been saved.
        Fragment f = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_ENTITLEMENTS);
        if (f instanceof DialogFragment) {
            DialogFragment df = (DialogFragment) f;
            df.dismissAllowingStateLoss();
        }
    }

    /**
     * 1012 is only logged. 1002 and 1005 are silent. 1013 shows the no-account dialog unless one
     * is already showing, and any other code shows the generic purchase error. Example: 1005 shows
     * no dialog.
     */
    @Override
    public void onPurchaseFailed(int error, Order purchase, int origin) {
        dismissProgressDialog();
        Logger.debug(TAG, "Error code: " + error);
        if (error == 1012) {
            Logger.debug(TAG, "Inventory query failed");
        } else if (error != 1002 &&
                error != 1005 &&
                error != 1013) {
            showErrorDialog(getString(R.string.title_purchase_error), getString(R.string.message_purchase_error));
        } else if (error == 1013) {
            if (getFragmentManager().findFragmentByTag(TAG_DIALOG_NO_GOOGLE_ACCOUNT) == null && getFragmentManager().findFragmentByTag(TAG_DIALOG_NO_GOOGLE_ACCOUNT) == null) {
                showDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT);
            }
        }
    }

    @Override
    public void onEntitlementUpdateFailed(int extra) {
        // Every entitlement update failure shows the same error dialog.
        showErrorDialog(getString(R.string.error_entitlements_update_title),
                getString(R.string.error_entitlements_update_message)
        );
    }

    @Override
    public void onTranslationReceived() {

    }

    @Override
    public void onPurchaseFreeStickerFailed(StickersResponse.StickerEntitlement stickerGroup) {

    }

    @Override
    public void onPurchaseFreeStickerSuccess(StickersResponse.StickerEntitlement stickerGroup) {

    }

    /**
     * Maps this fragment's four dialog tags to custom dialogs and passes any other tag to the
     * superclass.
     */
    @Override
    public DialogFragment onCreateDialog(final String tag) {

        if (TPTN_ALLOCATION_DIALOG.equals(tag)) {
            // Puts the current persona's TPTN address into the message, so it requires
            // findTptnMethod to return a method.
            return GartaBexCustomDialogFragment.newInstance(TPTN_ALLOCATION_DIALOG_ID,
                    String.format(getResources().getString(R.string.new_assigned_tptn),
                            ((ContactManager) gartaBexAPI.getContactService()).findTptnMethod(gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona()).getAddress()),
                    getString(R.string.new_tptn_phone),
                    getString(R.string.btn_ok),
                    true);
        }
        else if (TPTN_ALLOCATION_FAILED_DIALOG.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(TPTN_ALLOCATION_DIALOG_ID,
                    getResources().getString(R.string.error_new_assigned_tptn),
                    getString(R.string.new_tptn_phone),
                    getString(R.string.btn_ok),
                    true);
        }
        else if (EMERGENCY_NUMBER_DIALOG.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(EMERGENCY_NUMBER_DIALOG_ID,
                    getResources().getString(R.string.error_emergency_contact),
                    getResources().getString(R.string.error_title_emergency_contact),
                    getResources().getString(R.string.btn_ok)
            );
        }
        else if (TAG_DIALOG_NO_GOOGLE_ACCOUNT.equals(tag)) {
            // This dialog is the only one here given two button labels; its clicks come back
            // through onPositiveOrNeutralClicked and onNegativeClicked.
            return GartaBexCustomDialogFragment.newInstance(NO_GOOGLE_ACCOUNT_DIALOG_ID,
                    getResources().getString(R.string.error_message_purchase_no_account),
                    getResources().getString(R.string.title_purchase_error),
                    getResources().getString(R.string.btn_ok),
                    getResources().getString(R.string.btn_device_settings));
        } else {
            return super.onCreateDialog(tag);
        }
    }

    /**
     * Dismisses the emergency or no-account dialog by request id. For no-account, it also opens
     * the add-account settings. Any open purchase error dialog is then closed in every case.
     */
    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment gartaBexCustomDialogFragment, int requestId) {
        if (requestId == EMERGENCY_NUMBER_DIALOG_ID) {
            dismissDialog(EMERGENCY_NUMBER_DIALOG);
        } else if (requestId == NO_GOOGLE_ACCOUNT_DIALOG_ID) {
            dismissDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT);
            // Opens the add-account settings with its own request code, which onActivityResult
            // does not act on.
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
            startActivityForResult(addAccount, NO_GOOGLE_ACCOUNT_DIALOG_ID);
        }

        dismissPurchaseError();
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment gartaBexCustomDialogFragment, int requestId) {
        // Dismisses the no-account dialog whatever requestId is.
        dismissDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT);
    }

    @Override
    public void setUpGartaBexDialog(GartaBexCustomDialogFragment gartaBexCustomDialogFragment) {

    }

    @Override
    public void onCancel(GartaBexCustomDialogFragment gartaBexCustomDialogFragment, int requestId) {
        // Cancelling clears the emergency dialog by id, and in every case it also closes any open
        // purchase error dialog.
        if (requestId == EMERGENCY_NUMBER_DIALOG_ID) {
            dismissDialog(EMERGENCY_NUMBER_DIALOG);
        }

        dismissPurchaseError();
    }

    /**
     * Nothing happens when no child fragment has the tag or the fragment is not a DialogFragment.
     */
    private void dismissPurchaseError() {
        Fragment f = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_PURCHASE_ERROR);
        if (f instanceof DialogFragment) {
            DialogFragment df = (DialogFragment) f;
            df.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes the result on to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Any granted result, whatever its request code, starts a sync with both flags true, unlike
     * the false, false sync in onCreate.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        ((ContactManager) gartaBexAPI.getContactService()).syncContacts(true, true);
    }

    /**
     * On denial no sync starts, so the adapter keeps whatever it already holds.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

}
