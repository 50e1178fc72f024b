/*
 * Shows the contacts tab: a list of all contacts and a favorites grid with a favorites section and
 * a most-contacted section, switched by two radio buttons and tracked in contactsIndex. Data
 * arrives through onContactsLoaded, onContactsUpdated, onFavoritesContactsLoaded and
 * onFrequentPeopleLoaded, which fill contactsAdapter or favoriteAdapter and then call
 * showNativeContacts or showFavorites to choose between a list and its empty screen. A swiped
 * favorites card goes to favoriteAdapter, which was built with clickListeners, so deletions and
 * their snackbar undo run through FavoritesClickHandler and tasks queued on the ContactManager
 * executor. onCreateView depends on the contactsAdapter built in onCreate and wires its views in a
 * fixed order. Static helpers build the find-friends dialogs, and calls and profile opening go
 * through runtime permission requests that EasyPermissions routes back by request code.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.calls.CallManager;
import app.ads4.CallAddressHelper;
import app.contacts.ContactManager;
import app.contacts.DeleteFrequentContactTask;
import app.contacts.FavoriteToggleTask;
import app.contacts.FrequentContactUpdateTask;
import app.conversations.ConversationController;
import listeners.FABAndActionInterface;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.services.AppServices;
import app.session.SessionHolder;

import com.lorlavel.textplus.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.gartabex.android.activity.ContactsAddFavoritesActivity;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.FindUserActivity;
import com.gartabex.android.activity.ProfileActivity;
import com.gartabex.android.activity.VerificationsActivity;
import com.gartabex.android.adapter.ContactListAdapter;
import com.gartabex.android.adapter.FavoritesCardViewAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.CustomLinearLayoutManager;
import com.gartabex.android.view.SpacesItemDecoration;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Matchable;
import com.gartabex.data.User;
import com.gartabex.data.Verification;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.voice.CallingService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment that displays contact list.
 */
public class ContactsFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    private final String TAG = "ContactsFragment";

    /**
     * Keys under which onSaveInstanceState stores the two favoriteAdapter lists and
     * setUpStickerFavoriteStickerView reads them back when the view is rebuilt.
     */
    private static final String FAVORITES_LIST_BUNDLE = "com.gartabex.android.FAVORITES_LIST_BUNDLE";
    private static final String MOST_CONTACTED_LIST_BUNDLE = "com.gartabex.android.MOST_CONTACTED_LIST_BUNDLE";

    /**
     * Holds 0 when the contacts root is visible and any other value for the favorites root;
     * restoreVisibility reads saved state first and the newInstance arguments second.
     */
    private static final String CURRENT_VISIBLE_LIST = "com.gartabex.android.CURRENT_VISIBLE_LIST";

    private final int previousVisibleElement = 0;

    private SearchView searchView;
    public final HashMap<String, String> analyticsEventHashMap = new HashMap<String, String>();

    /**
     * Indicated the adapter which set of contacts should be displayed
     */
    private static final String ARG_FILTER_GARTABEX = "com.gartabex.android.activity.ARG_FILTER_GARTABEX";
    /**
     * Indicates if user is searching
     */
    private static final String ARG_IS_SEARCHING = "com.gartabex.android.activity.ARG_IS_SEARCHING";

    /**
     * Request codes that onRequestPermissionsResult forwards to EasyPermissions, which then calls
     * onPermissionsGranted or onPermissionsDenied with the same code.
     */
    private static final int PERMISSION_REQUEST = 1337;
    private static final int PERMISSION_CALL_REQUEST = 1338;
    private static final int PERMISSION_REQUEST_PROFILE = 1339;

    private ImageView emptyNativeContactsImageView;
    private View regularContactsGradient;
    private ViewFlipper contactViewFlipper;
    private LinearLayout contactsRootView;
    private LinearLayout favoritesRootView;

    /**
     * Which list is shown: 0 is all contacts, 1 and 2 are handled as favorites views by the
     * callbacks below. It is saved and restored under ARG_FILTER_GARTABEX.
     */
    private int contactsIndex = 0;

    private ImageView emptyFavoritesContactImageView;
    private View favoritesContactsGradient;

    /**
     * Created in setUpStickerFavoriteStickerView, so it stays null until a view exists; both
     * favorites callbacks and showFavorites check for that.
     */
    private FavoritesCardViewAdapter favoriteAdapter;

    private View viewRoot;
    private View contactsView;

    private RecyclerView favoriteRecyclerView;
    private GridLayoutManager favoritesRecyclerViewLayoutManager;

    private View emptyFavoriteView;
    private View emptyContactsView;
    /**
     * A view at the end of the layout whose visibility checkIfScrollbarNeeded tests to decide
     * whether the contact list runs past the screen.
     */
    private View listBottomHook;

    /**
     * Built in onCreate, rebuilt in onContactsLoaded if it is null, and cleared in onDestroy.
     */
    public ContactListAdapter contactsAdapter;
    private RecyclerView stickyContactList;
    /**
     * Set in onAttach; both scroll listeners call it to hide or show the floating action button
     * without a null check.
     */
    private FABAndActionInterface parent;
    private boolean isSearching;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True only while the contact list's first visible row is position 0, so pull-to-refresh
     * starts only from the top of the list.
     */
    private boolean enableSwipeRefresh = false;
    /**
     * Contact to open once the profile permission request ends; onPermissionsGranted and
     * onPermissionsDenied both open it.
     */
    public Contact contactNavigateTo;
    /**
     * Kept from makeCallWithPermissions so the held call arguments can be used once the calling
     * permissions are granted.
     */
    private PermissionsUtil.CallingPermissionCallback permissionCallback;
    private final String tptnPhoneNumber = null;
    /**
     * Holds the screenname entry put in onCreateView and is sent with the all-tab and search tap
     * events.
     */
    private final HashMap<String, String> analyticEventHashMap = new HashMap<String, String>();
    private Snackbar previousSnackBar;


    /**
     * Type of clickListeners, which is handed to FavoritesCardViewAdapter when that adapter is
     * created.
     */
    public interface FavoriteDeleteListener {
        
    }

    /**
     * The contact list's row taps; the adapter acts on this fragment through it.
     */
    public final class ContactsFragmentClickHandler implements ContactListAdapter.OnContactClickListener {
        public final ContactsFragment fragment = ContactsFragment.this;
    }

    /**
     * Created with the fragment, before any view exists, and passed to FavoritesCardViewAdapter in
     * setUpStickerFavoriteStickerView.
     */
    public FavoriteDeleteListener clickListeners = new FavoritesClickHandler();

    /**
     * Handles the swipe deletes of the favorites card list; the adapter reaches this fragment
     * through it.
     */
    public final class FavoritesClickHandler implements FavoriteDeleteListener {

                public final ContactsFragment fragment = ContactsFragment.this;

                /**
                 * isLeftSide picks the section: true queues a FavoriteToggleTask and drops the
                 * card from the favorites, false drops it from the most-contacted rows. Both paths
                 * remove the row from the adapter at once, without waiting for the background
                 * task, then offer an undo snackbar. The contact service must be a ContactManager,
                 * since its executor is used directly.
                 */
                public final void onDelete(final ContactMethod contactMethod, final boolean isLeftSide) {
                    if (isLeftSide) {
                        ContactManager contactManager = (ContactManager) gartaBexAPI.getContactService();
                        contactManager.executor.execute(new FavoriteToggleTask(contactManager, contactMethod));
                        favoriteAdapter.deleteFavorite(contactMethod);
                    } else {
                        // The two-element list of this contact method and the logged-in persona's
                        // JID method is what ConversationImpl.sortAndGenerateConversationId turns
                        // into the id looked up below.
                        List<ContactMethod> pstnContactMethods = new ArrayList<ContactMethod>();
                        pstnContactMethods.add(contactMethod);
                        pstnContactMethods.add(gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getJidContactMethod());

                        // The hiding count is stored only when that conversation exists; the row is
                        // removed from the adapter either way.
                        if (((ConversationController) gartaBexAPI.getConversationController())
                                .findConversationById(ConversationImpl.sortAndGenerateConversationId(pstnContactMethods)) != null) {
                            ContactManager contactManager = (ContactManager) gartaBexAPI.getContactService();
                            contactManager.executor.execute(new FrequentContactUpdateTask(contactManager, contactMethod));
                        }
                        favoriteAdapter.deleteMostContacted(contactMethod);
                    }
                    // The undo listener is given the same isLeftSide value so the undo restores
                    // the row to the section it was deleted from.
                    Snackbar snackBar = Snackbar.make(getView(),
                            getResources().getString(R.string.delete_favorite_contact),
                            Snackbar.LENGTH_LONG);

                    int color =  getResources().getColor(R.color.next_plus_accent);
                    snackBar.setActionTextColor(color);
                    snackBar.setAction(R.string.delete_contact_action, new UndoDeleteClickListener(contactMethod, isLeftSide));
                    // Only the latest snackbar is kept; an earlier one is no longer referenced.
                    previousSnackBar = snackBar;
                    previousSnackBar.show();
                    // Indexes 1 and 2 re-run showFavorites so the empty state appears once the last
                    // row is deleted.
                    if (contactsIndex == 1 || contactsIndex == 2) {
                        showFavorites();
                    }
                }
            }

    /**
     * Undo action for one deletion; isFavorite carries the isLeftSide value of that deletion.
     */
    public final class UndoDeleteClickListener implements View.OnClickListener {

        public final ContactMethod contactMethod;
        public final boolean isFavorite;

        public UndoDeleteClickListener(final ContactMethod contactMethod, final boolean isLeftSide) {
            this.contactMethod = contactMethod;
            isFavorite = isLeftSide;
        }

        @Override
        public final void onClick(final View v) {
            LogHelper.logDebug();
            // A favorite is added back directly and the frequent-people list is then reloaded.
            if (isFavorite) {
                ((ContactManager) gartaBexAPI.getContactService()).addFavorite(contactMethod);
                ((ContactManager) gartaBexAPI.getContactService()).loadFrequentPeople();
            } else {
                // Re-adding a frequent contact drops its hiding count on the executor, the same
                // path as its deletion.
                ContactManager contactManager = (ContactManager) gartaBexAPI.getContactService();
                contactManager.executor.execute(new DeleteFrequentContactTask(contactManager, contactMethod));
            }
        }
    }

    /**
     * A negative dy (scrolling up) shows the floating action button and a positive dy hides it; a
     * dy of 0 leaves it as it is.
     */
    private final RecyclerView.OnScrollListener favoritesOnScrollListener =
            new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    if (dy < 0) {
                        parent.showFloatingActionButton();
                    } else if (dy > 0) {
                        parent.hideFloatingActionButton();
                    }
                }

                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            };

    /**
     * Allows left and right swipes on favoriteRecyclerView but no dragging. It must run after
     * bindFavoritesUi has found the recycler view; its callbacks read favoriteAdapter when a swipe
     * happens.
     */
    private void attachSwipeDelete() {
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

                    // Header rows return 0 so section titles can't be swiped; other rows keep LEFT
                    // and RIGHT.
                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        if (favoriteAdapter.isHeader(viewHolder.getAdapterPosition())) {
                            return 0;
                        }
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }

                    // Every move is refused; dragging is already off because the drag flags passed
                    // above are 0.
                    @Override
                    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                            final RecyclerView.ViewHolder target) {

                        return false;
                    }

                    // The swipe direction i is not used; the item and its position are both passed
                    // to favoriteAdapter.deleteElement.
                    @Override
                    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int i) {
                        final int adapterPosition = viewHolder.getAdapterPosition();
                        final ContactMethod contactMethod = favoriteAdapter.getItem(adapterPosition);
                        favoriteAdapter.deleteElement(contactMethod, adapterPosition);
                    }
                };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(favoriteRecyclerView);
    }

    /**
     * Sets up a two-column grid for the favorites cards with spacing of 4 between items and the
     * FAB scroll listener.
     */
    private void bindFavoritesUi(final View rootView) {
        favoriteRecyclerView = (RecyclerView) rootView.findViewById(R.id.favorites_recycler_view);

        favoritesRecyclerViewLayoutManager = new GridLayoutManager(getActivity(), 2);

        if (favoriteRecyclerView != null) {
            favoriteRecyclerView.setLayoutManager(favoritesRecyclerViewLayoutManager);
            favoriteRecyclerView.addItemDecoration(new SpacesItemDecoration(4));
            favoriteRecyclerView.addOnScrollListener(favoritesOnScrollListener);
        }

        if (favoritesRecyclerViewLayoutManager != null) {
            // Headers take the full span count of 2 and cards take 1, so for header, card, card
            // the title fills one row and the two cards sit side by side below it. The lookup
            // reads favoriteAdapter at layout time, after setUpStickerFavoriteStickerView has
            // created it.
            favoritesRecyclerViewLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(final int position) {
                    return favoriteAdapter.isHeader(position) ? favoritesRecyclerViewLayoutManager.getSpanCount() : 1;
                }
            });
        }

    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so settings are
     * passed as arguments through newInstance.
     */
    public ContactsFragment() {
        super();
    }

    /**
     * Builds, but doesn't show, a dialog from custom_list_dialog with a title, a left-aligned
     * description and a list of items. Tapping item i calls listener with the dialog and i and
     * then dismisses the dialog; no dialog buttons are set.
     */
    public static AlertDialog createDialog(final Context context, final int title, final int description,
            final CharSequence[] items,
            final DialogInterface.OnClickListener listener) {

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = factory.inflate(R.layout.custom_list_dialog, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

        alertBuilder.setInverseBackgroundForced(true);
        alertBuilder.setView(dialogView);
        alertBuilder.setTitle(title);

        TextView textView = (TextView) dialogView.findViewById(R.id.custom_dialog_textView);
        textView.setGravity(Gravity.LEFT);
        textView.setText(description);

        ListView listView = (ListView) dialogView.findViewById(R.id.custom_dialog_listView);
        listView.setAdapter(new ArrayAdapter(context,
                R.layout.simple_list_item_conversation_purchase,
                items));
        // The dialog is created before the item listener is attached so the listener can pass and
        // dismiss this same instance.
        final AlertDialog alertDialog = alertBuilder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                listener.onClick(alertDialog, i);
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Item 0 moves on to findFriendsPart2 and item 1 opens FindUserActivity. An exception thrown
     * by show is logged and the dialog is dropped.
     */
    public static void findFriends(final Context context, final AppServices gartaBexAPI) {
        AlertDialog alertBuilder = createDialog(context, R.string.find_more_friends, R.string.find_more_friends_desc,
                new CharSequence[]{context.getResources().getString(R.string.find_more_friends_add_or_verify),
                    context.getResources().getString(R.string.find_more_friends_search)},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (which == 0) {
                            findFriendsPart2(context, gartaBexAPI);
                        } else if (which == 1) {
                            Intent searchIntent = new Intent(context, FindUserActivity.class);
                            context.startActivity(searchIntent);
                        }
                    }
                });
        try {
            alertBuilder.show();
        } catch (Exception e) {
            LogHelper.logError();
        }
    }

    /**
     * Takes the user's PSTN matchable and PSTN verification value; when several match, the last
     * one in each list wins. A null user leaves both empty. Without a PSTN matchable it opens
     * VerificationsActivity with type 1 at once, adding the verification value as the address only
     * when it parses as a US or Canada number; otherwise it offers a dialog whose item 0 opens
     * type 1 and item 1 opens type 0.
     */
    private static void findFriendsPart2(final Context context, final AppServices gartaBexAPI) {
        String pstn = "";
        String emailAddr = "";

        User user = gartaBexAPI.getUserService().getLoggedInUser();

        if (user != null) {
            for (final Matchable matchable : user.getMatchables()) {
                if (Matchable.MatchableType.PSTN.equals(matchable.getType())) {
                    pstn = matchable.getValue();
                }
            }
            for (Verification verification : user.getVerifications()) {
                if (Verification.VerificationType.PSTN.equals(verification.getVerificationType())) {
                    emailAddr = verification.getValue();
                }
            }
        }

        int verificationType;
        if (pstn.isEmpty()) {

            boolean isValidNumberPresent = false;
            Intent verifyIntent = new Intent(context, VerificationsActivity.class);
            verificationType = 1;
            verifyIntent.putExtra("com.gartabex.android.VERIFICATION_TYPE", (verificationType));
            if (!emailAddr.isEmpty()) {
                if (isValidUSorCanadaPhone(emailAddr, gartaBexAPI)) {
                    isValidNumberPresent = true;
                }
                if (isValidNumberPresent) {
                    verifyIntent.putExtra("com.gartabex.android.VERIFICATION_ADDRESS_KEY", emailAddr);
                }
            }
            context.startActivity(verifyIntent);
        } else {

            final CharSequence[] formattedListToShow = new CharSequence[]{
                context.getResources().getString(R.string.find_more_friends_add_phone),
                context.getResources().getString(R.string.find_more_friends_add_email)
            };
            AlertDialog alertBuilder = createDialog(context,
                    R.string.find_more_friends_add_or_verify_title,
                    R.string.find_more_friends_add_or_verify_desc,
                    formattedListToShow,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (which == 0) {
                                Intent addIntent = new Intent(context, VerificationsActivity.class);
                                addIntent.putExtra("com.gartabex.android.VERIFICATION_TYPE", 1);
                                context.startActivity(addIntent);
                            } else if (which == 1) {
                                Intent addIntent = new Intent(context, VerificationsActivity.class);
                                addIntent.putExtra("com.gartabex.android.VERIFICATION_TYPE", 0);
                                context.startActivity(addIntent);
                            }
                        }
                    });

            alertBuilder.show();
        }
    }

    /**
     * A '+' is added when the input starts with the address-book country's calling code and is
     * longer than it, so the parser reads it as international: with code 1, "15551234567" becomes
     * "+15551234567", while "1" alone or "5551234567" is parsed against the region unchanged. A
     * parse failure is logged and null is returned.
     */
    private static Phonenumber.PhoneNumber getPhoneNumberFromInput(final String inputString, AppServices gartaBexAPI) {
        Phonenumber.PhoneNumber isoPhoneNumber = null;

        int countryCode =
                PhoneNumberHelper.getCountryCode(gartaBexAPI.getSettingsStore().getAddressBookCountryCode());
        String nationalNumber;
        if (inputString.startsWith(String.valueOf(countryCode))) {
            if (inputString.length() > String.valueOf(countryCode).length()) {
                nationalNumber = "+" + inputString;
            } else {
                nationalNumber = inputString;
            }
        } else {
            nationalNumber = inputString;
        }
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            isoPhoneNumber = phoneNumberUtil.parse(nationalNumber, gartaBexAPI.getSettingsStore().getAddressBookCountryCode());
        } catch (NumberParseException numberParseException) {
            numberParseException.toString();
            LogHelper.logInfo();
        }

        return isoPhoneNumber;
    }

    /**
     * True only when the address parses and its region code is "US" or "CA", compared without
     * regard to case. A null parse or an empty result gives false.
     */
    private static boolean isValidUSorCanadaPhone(final String address, AppServices gartaBexAPI) {

        boolean isUSOrCa = false;

        Phonenumber.PhoneNumber phoneNumber = getPhoneNumberFromInput(address, gartaBexAPI);
        if (phoneNumber != null) {
            String region = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
            if (!TextUtils.isEmpty(region)) {
                LogHelper.logDebug();
                if (region.equalsIgnoreCase("US")
                        || region.equalsIgnoreCase("CA")) {
                    isUSOrCa = true;
                }
            }
        }
        LogHelper.logDebug();
        return isUSOrCa;
    }

    /**
     * With calling permissions held, it shows the TAG_DIALOG_NEEDS_TPTN dialog when
     * CallAddressHelper.needsTptn returns true, and otherwise places the call through CallManager.
     * Without them it stores a CallingPermissionCallback built from the same arguments and
     * requests the permissions under PERMISSION_CALL_REQUEST; onPermissionsGranted hands the grant
     * to that callback.
     */
    public final void makeCallWithPermissions(final String address,
            final CallingService.CallAddressType callAddressType, final String outboundCallingNumber) {
        if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CALLING_PERMISSIONS)) {
            if (CallAddressHelper.needsTptn(callAddressType, gartaBexAPI)) {
                showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            } else {
                ((CallManager) gartaBexAPI.getCallingService()).makeCall(address, outboundCallingNumber);
            }
        } else {
            permissionCallback = new PermissionsUtil.CallingPermissionCallback(getContext(), gartaBexAPI, address, callAddressType, outboundCallingNumber);
            EasyPermissions.requestPermissions(this, getString(R.string.calling_audio_permission_dialog_message),
                    PERMISSION_CALL_REQUEST, PermissionsUtil.CALLING_PERMISSIONS);
        }
    }

    /**
     * visibleContactsList is stored under CURRENT_VISIBLE_LIST; restoreVisibility reads it only
     * when there is no saved state, 0 meaning the contacts list and any other value the favorites.
     */
    public static ContactsFragment newInstance(final int visibleContactsList) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putInt(CURRENT_VISIBLE_LIST, visibleContactsList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saved state takes priority over arguments, and the contacts list is the default. Only the
     * arguments path checks the favorites radio button, so buttonFilterFavoritesOnly must already
     * be assigned when this runs.
     */
    private void restoreVisibility(final Bundle savedInstanceState) {

        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_VISIBLE_LIST)) {
            if (savedInstanceState.getInt(CURRENT_VISIBLE_LIST) == 0) {
                contactsRootView.setVisibility(View.VISIBLE);
                favoritesRootView.setVisibility(View.GONE);
            } else {
                contactsRootView.setVisibility(View.GONE);
                favoritesRootView.setVisibility(View.VISIBLE);
            }
        } else if (getArguments() != null && getArguments().containsKey(CURRENT_VISIBLE_LIST)) {
            if (getArguments().getInt(CURRENT_VISIBLE_LIST) == 0) {
                contactsRootView.setVisibility(View.VISIBLE);
                favoritesRootView.setVisibility(View.GONE);
            } else {
                buttonFilterFavoritesOnly.setChecked(true);
                contactsRootView.setVisibility(View.GONE);
                favoritesRootView.setVisibility(View.VISIBLE);
            }
        } else {
            contactsRootView.setVisibility(View.VISIBLE);
            favoritesRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Assigned in onCreateView before restoreVisibility, which may check it.
     */
    private RadioButton buttonFilterFavoritesOnly;

    /**
     * Finds the empty-state views for both lists and wires their add buttons. Outside the native
     * flavor both body texts are hidden; in it, both gradient overlays get the same PaintDrawable
     * whose shader comes from a three-stop factory in landscape and a four-stop factory otherwise.
     */
    private void setUpEmptyScreens() {
        emptyContactsView = viewRoot.findViewById(R.id.empty_contacts);
        emptyNativeContactsImageView = (ImageView) viewRoot.findViewById(R.id.empty_native_contacts_imageView);
        regularContactsGradient = viewRoot.findViewById(R.id.gradient_regular_contacts_layout);
        emptyFavoritesContactImageView = (ImageView) viewRoot.findViewById(R.id.empty_favorites_contacts_imageView);
        emptyFavoriteView = viewRoot.findViewById(R.id.empty_favorites_contacts);
        favoritesContactsGradient = viewRoot.findViewById(R.id.gradient_favorites_contacts_layout);

        TextView bodyMessageTextViewForNativeContacts = (TextView) emptyContactsView.findViewById(R.id.empty_screen_body);
        if (!getResources().getBoolean(R.bool.isNativeFlavor)) {
            bodyMessageTextViewForNativeContacts.setVisibility(View.INVISIBLE);
        }
        TextView bodyMessageTextViewForFavorites = (TextView) emptyFavoriteView.findViewById(R.id.empty_screen_body);
        if (!getResources().getBoolean(R.bool.isNativeFlavor)) {
            bodyMessageTextViewForFavorites.setVisibility(View.INVISIBLE);
        }

        if (getResources().getBoolean(R.bool.isNativeFlavor)) {
            ShapeDrawable.ShaderFactory shaderFactory;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                shaderFactory = new ThreeStopGradientFactory();
            } else {
                shaderFactory = new FourStopGradientFactory();
            }
            // The drawable calls the factory's resize with its bounds, so the gradient spans the
            // full height of the view it is drawn in.
            PaintDrawable paint = new PaintDrawable();
            paint.setShape(new RectShape());
            paint.setShaderFactory(shaderFactory);
            regularContactsGradient.setBackground(paint);
            favoritesContactsGradient.setBackground(paint);
        }

        // Sends addAContactTap, then asks the contacts app to insert a new raw contact;
        // finishActivityOnSaveCompleted asks that editor to close after saving. When no app
        // handles the intent, a toast says so.
        LinearLayout addAContact = (LinearLayout) viewRoot.findViewById(R.id.empty_screen_add_contact);
        addAContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("screenname", "emptyContactsScreen");
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("addAContactTap", map);
                Intent contactIntent = new Intent(Intent.ACTION_INSERT);
                contactIntent.putExtra("finishActivityOnSaveCompleted", true);
                contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                try {
                    startActivity(contactIntent);
                } catch (ActivityNotFoundException e) {
                    LogHelper.logError();
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_addressbook_app), Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Sends addAFavoriteTap and opens ContactsAddFavoritesActivity.
        LinearLayout addAFavorite = (LinearLayout) viewRoot.findViewById(R.id.empty_screen_add_favorite);
        addAFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("screenname", "emptyFavoritesScreen");
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("addAFavoriteTap", map);
                Intent intent = new Intent(getActivity(), ContactsAddFavoritesActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Creates favoriteAdapter with clickListeners and attaches it when the recycler view was
     * found, then refills each section from saved state. The instanceof List checks skip keys that
     * are missing or hold another type, so that section stays unfilled.
     */
    private void setUpStickerFavoriteStickerView(final Bundle savedInstanceState) {
        favoriteAdapter = new FavoritesCardViewAdapter(getActivity(), gartaBexAPI,
                clickListeners);

        if (favoriteRecyclerView != null) {
            favoriteRecyclerView.setAdapter(favoriteAdapter);
        }

        // When/if the fragment is recreated, it should have its data restored
        if (savedInstanceState != null && savedInstanceState.containsKey(FAVORITES_LIST_BUNDLE) &&
                savedInstanceState.getSerializable(FAVORITES_LIST_BUNDLE) instanceof List) {
            List<ContactMethod> favoritesSavedInBundle = (List<ContactMethod>)

                    savedInstanceState.getSerializable(FAVORITES_LIST_BUNDLE);
            favoriteAdapter.setFavoritesContactMethods(favoritesSavedInBundle);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(MOST_CONTACTED_LIST_BUNDLE) &&
                savedInstanceState.getSerializable(MOST_CONTACTED_LIST_BUNDLE) instanceof List) {
            List<ContactMethod> mostContactedSaved = (List<ContactMethod>)
                    savedInstanceState.getSerializable(MOST_CONTACTED_LIST_BUNDLE);
            favoriteAdapter.setMostContactedContactMethods(mostContactedSaved);

        }

    }

    /**
     * Colors the spinner with four app colors on a themed swipe_background colour. A pull while
     * ContactManager is syncing returns without starting another sync; otherwise the spinner is
     * set and syncContacts(true, false) starts, and onContactsLoaded or onContactsUpdated clear
     * it.
     */
    private void setUpSwipeToRefresh() {
        int[] colorArray =
                {getResources().getColor(R.color.next_plus_accent),
                        getResources().getColor(R.color.next_plus_color),
                        getResources().getColor(R.color.credit_page_product_title_divider),
                        getResources().getColor(R.color.entitlement_page_product_content_background)};
        int[] attrs = new int[]{R.attr.swipe_background};
        TypedArray array = getActivity().obtainStyledAttributes(attrs);
        int color = array.getColor(0, getResources().getColor(android.R.color.white)); // white by default
        swipeRefreshLayout.setColorSchemeColors(colorArray);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (((ContactManager) gartaBexAPI.getContactService()).isSyncing()) {
                    return;
                } else {
                    swipeRefreshLayout.setRefreshing(true);
                    ((ContactManager) gartaBexAPI.getContactService()).syncContacts(true, false);
                }
            }
        });
        swipeRefreshLayout.setRefreshing(false);
        // Recycled only after its color has been read, as TypedArray requires.
        array.recycle();
    }

    /**
     * Opens ProfileActivity with the contact's lookup key; getActivity and startActivity both need
     * the fragment to be attached.
     */
    public void navigateToContact(final Contact contact) {
        final Context context = getActivity().getApplicationContext();
        Intent profileIntent = new Intent(context, ProfileActivity.class);

        profileIntent.putExtra("com.gartabex.android.CONTACT_ID", contact.getContactLookupKey());
        startActivity(profileIntent);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The activity is checked first and then the parent fragment; the FAB is hidden and shown
        // through whichever implements FABAndActionInterface.
        if (activity instanceof FABAndActionInterface) {
            parent = (FABAndActionInterface) activity;
        } else if (getParentFragment() instanceof FABAndActionInterface) {
            parent = (FABAndActionInterface) getParentFragment();
        } else {
            // Attaching to a host without FABAndActionInterface fails fast, because both scroll listeners
            // call parent without a null check.
            throw new ClassCastException("The parent of this class has to implement the interface FABInterface");
        }
    }

    /**
     * Returns early when there is neither an adapter nor an activity to build one. A new adapter's
     * dialog requests are observed on the main thread and added to the fragment's disposables.
     * Index 0 shows the loaded list, 1 loads ContactManager's own contacts field, and any other
     * index re-runs showFavorites. While the contacts view isn't inflated, indexes 0 and 1 return
     * before notifyDataSetChanged and the spinner reset.
     */
    @Override
    public void onContactsLoaded(final List<Contact> contactList) {
        contactList.size();
        LogHelper.logDebug();

        if (contactsAdapter == null && getActivity() == null) {
            return;
        }
        if (contactsAdapter == null) {
            contactsAdapter = new ContactListAdapter(contactList, getActivity(),
                    gartaBexAPI, R.layout.contact_list_item);
            addToDisposables(contactsAdapter.getShowDialogObservable().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ShowDialogConsumer(ContactsFragment.this, 1)));
        }

        if (contactsIndex == 0) {
            contactsAdapter.updateContacts(contactList);
            if (contactsView == null) {
                return;
            } else {
                showNativeContacts();
            }
        } else if (contactsIndex == 1) {
            contactsAdapter.updateContacts(((ContactManager) gartaBexAPI
                    .getContactService()).contacts);
            if (contactsView == null) {
                return;
            }
        } else {
            showFavorites();
        }
        contactsAdapter.notifyDataSetChanged();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Reuses onContactsLoaded and, while the page is visible, also reloads frequent people and
     * favorites. swipeRefreshLayout is null until onCreateView binds it, hence the check.
     */
    @Override
    public void onContactsUpdated(final List<Contact> contactList) {
        contactList.size();
        LogHelper.logDebug();
        onContactsLoaded(contactList);
        if (getUserVisibleHint()) {
            ((ContactManager) gartaBexAPI.getContactService()).loadFrequentPeople();
            ((ContactManager) gartaBexAPI.getContactService()).refreshFavorites();
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * When isUserMissing is true it stops after enabling the options menu, leaving contactsAdapter
     * null; onCreateView makes the same check. Otherwise it restores isSearching and
     * contactsIndex, builds the adapter, subscribes to its dialog requests and starts
     * syncContacts(false, false).
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (isUserMissing()) {
            return;
        }

        if (savedInstanceState != null) {
            isSearching = savedInstanceState.getBoolean(ARG_IS_SEARCHING);
            contactsIndex = savedInstanceState.getInt(ARG_FILTER_GARTABEX);
        }

        contactsAdapter = new ContactListAdapter(getActivity(), gartaBexAPI);
        addToDisposables(contactsAdapter.getShowDialogObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ShowDialogConsumer(ContactsFragment.this, 1)));
        ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
    }

    /**
     * Only TAG_DIALOG_NEEDS_TPTN is built here, under request code 111001, which
     * onPositiveOrNeutralClicked matches to dismiss it and open CustomizeNumberActivity.
     */
    @Override
    public DialogFragment onCreateDialog(final String tag) {
        if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(tag)) {

            final GartaBexCustomDialogFragment dialogFragment;
            dialogFragment = GartaBexCustomDialogFragment.newInstance(111001,
                    getString(R.string.complete_action_number_needed),
                    getString(R.string.phone_number_required),
                    getString(R.string.btn_not_now),
                    getString(R.string.get_a_number));
            return dialogFragment;
        } else {
            return super.onCreateDialog(tag);
        }
    }

    /**
     * Order matters: setUpEmptyScreens comes before the first showNativeContacts because that uses
     * the empty views; bindFavoritesUi comes before setUpStickerFavoriteStickerView and
     * attachSwipeDelete; restoreVisibility needs buttonFilterFavoritesOnly; and bindSwipeToRefresh
     * comes before setUpSwipeToRefresh.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_contacts, container, false);

        if (isUserMissing()) {
            return viewRoot;
        }

        analyticEventHashMap.put("screenname", "Contacts");
        contactsRootView = (LinearLayout) viewRoot.findViewById(R.id.contacts_root_view);
        favoritesRootView = (LinearLayout) viewRoot.findViewById(R.id.favorites_root_view);
        contactsView = viewRoot.findViewById(R.id.contacts_list);
        setUpEmptyScreens();
        contactViewFlipper = (ViewFlipper) viewRoot.findViewById(R.id.header_viewFlipper);
        listBottomHook = viewRoot.findViewById(R.id.list_bottom_hook);


        stickyContactList = (RecyclerView) viewRoot.findViewById(R.id.list);
        stickyContactList.setLayoutManager(new CustomLinearLayoutManager(getActivity()));

        contactsAdapter.setOnClickListener(new ContactsFragmentClickHandler());

        stickyContactList.addOnScrollListener(contactsOnScrollListneer);

        stickyContactList.setAdapter(contactsAdapter);
        RadioButton buttonFilterAll = (RadioButton) viewRoot.findViewById(R.id.button_filter_all);
        // performClick runs before the click listener is set, so it only checks the button, with
        // no analytics event and no sync.
        buttonFilterAll.performClick();
        buttonFilterAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("contactAllTap", analyticEventHashMap);
                // Only a switch from another index syncs, flips the header back, recomputes the
                // scrollbar and scrolls to the top; the visibility swap below runs on every tap.
                if (contactsIndex != 0) {
                    ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
                    contactViewFlipper.showPrevious();
                    contactsIndex = 0;
                    checkIfScrollbarNeeded();
                    // Posted so the scroll runs after the list's pending layout.
                    stickyContactList.post(new Runnable() {
                        @Override
                        public void run() {
                            stickyContactList.smoothScrollToPosition(0);
                        }
                    });
                    showNativeContacts();
                }

                contactsRootView.setVisibility(View.VISIBLE);
                favoritesRootView.setVisibility(View.GONE);
            }
        });

        buttonFilterFavoritesOnly = (RadioButton) viewRoot.findViewById(R.id.button_filter_favorites);
        buttonFilterFavoritesOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Tapping the favorites button again on index 2 does nothing; unlike the all
                // button, it sends no analytics event and leaves visibility to showFavorites.
                if (contactsIndex != 2) {
                    contactsIndex = 2;
                    showFavorites();
                }
            }
        });

        // Index 1 is shown as favorites here and index 2 is not handled. When favoriteAdapter
        // hasn't been created yet, showFavorites shows the empty favorites screen until the
        // callbacks fill it.
        if (contactsIndex == 0) {
            showNativeContacts();

        } else if (contactsIndex == 1) {


            showFavorites();
        }
        checkIfScrollbarNeeded();
        bindFavoritesUi(viewRoot);
        setUpStickerFavoriteStickerView(savedInstanceState);
        attachSwipeDelete();
        restoreVisibility(savedInstanceState);
        bindSwipeToRefresh(viewRoot);
        setUpSwipeToRefresh();
        return viewRoot;
    }

    /**
     * Drops the adapter and list references only when both are set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Objects.toString(contactsAdapter);
        Objects.toString(stickyContactList);
        LogHelper.logDebug();

        if (contactsAdapter != null && stickyContactList != null) {
            contactsAdapter = null;
            stickyContactList = null;
        }
    }

    /**
     * Detaches both FAB scroll listeners from the lists of the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (favoriteRecyclerView != null) {
            favoriteRecyclerView.removeOnScrollListener(favoritesOnScrollListener);
        }
        if (stickyContactList != null) {
            stickyContactList.removeOnScrollListener(contactsOnScrollListneer);
        }

    }

    /**
     * The nested check lets the update through only when the adapter exists and either the page is
     * visible or the adapter is empty: a hidden page holding 3 rows ignores it, and a hidden page
     * holding 0 takes it. Only index 2 redraws at once.
     */
    @Override
    public void onFavoritesContactsLoaded(final List<ContactMethod> contactMethods) {
        super.onFavoritesContactsLoaded(contactMethods);
        LogHelper.logDebug();

        if (favoriteAdapter == null || !getUserVisibleHint()) {
            if (favoriteAdapter == null || favoriteAdapter.getItemCount() != 0) {
                return;
            }
        }

        favoriteAdapter.setFavoritesContactMethods(contactMethods);
        if (contactsIndex == 2) {
            showFavorites();
        }
    }

    /**
     * Same guard as onFavoritesContactsLoaded, applied to the most-contacted section.
     */
    @Override
    public void onFrequentPeopleLoaded(final List<ContactMethod> contactMethods) {
        LogHelper.logDebug();

        if (favoriteAdapter == null || !getUserVisibleHint()) {
            if (favoriteAdapter == null || favoriteAdapter.getItemCount() != 0) {
                return;
            }
        }
        favoriteAdapter.setMostContactedContactMethods(contactMethods);
        if (contactsIndex == 2) {
            showFavorites();
        }
    }

    /**
     * Search only sends contactSearchTap; add-contacts sends the same insert intent as the
     * empty-screen button, without an analytics event. The result of super is returned in both
     * cases.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("contactSearchTap", analyticEventHashMap);
        } else if (item.getItemId() == R.id.menu_add_contacts) {
            Intent contactIntent = new Intent(Intent.ACTION_INSERT);
            contactIntent.putExtra("finishActivityOnSaveCompleted", true);
            contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            try {
                startActivity(contactIntent);
            } catch (ActivityNotFoundException e) {
                LogHelper.logError();
                Toast.makeText(getActivity(), getResources().getString(R.string.no_addressbook_app), Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A denied profile request still opens the profile; other denials are ignored.
     */
    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> deniedPermissions) {
        if (requestCode == PERMISSION_REQUEST_PROFILE && contactNavigateTo != null) {
            navigateToContact(contactNavigateTo);
        }
    }

    /**
     * A contacts grant triggers a sync, a calling grant goes to the stored permissionCallback, and
     * a profile grant opens contactNavigateTo.
     */
    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> grantedPermissions) {
        LogHelper.logDebug();

        if (requestCode == PERMISSION_REQUEST) {
            // sync contacts
            ((ContactManager) gartaBexAPI.getContactService()).syncContacts(true, true);
        } else if (requestCode == PERMISSION_CALL_REQUEST) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionsGranted(requestCode, grantedPermissions);
            }
        } else if (requestCode == PERMISSION_REQUEST_PROFILE && contactNavigateTo != null) {
            navigateToContact(contactNavigateTo);
        }
    }

    @Override
    public void onPositiveOrNeutralClicked(final GartaBexCustomDialogFragment dialog, final int requestCode) {

        if (requestCode == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            CustomizeNumberActivity.startActivity(getContext());
        }
    }

    /**
     * Only this fragment's three request codes are forwarded to EasyPermissions; any other code
     * goes to super alone.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } else if (requestCode == PERMISSION_CALL_REQUEST) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } else if (requestCode == PERMISSION_REQUEST_PROFILE) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    /**
     * Reloads frequent people and favorites on each resume, whichever list is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ContactManager) gartaBexAPI.getContactService()).loadFrequentPeople();
        ((ContactManager) gartaBexAPI.getContactService()).refreshFavorites();

    }

    /**
     * The index and search flag are saved on every call; the lists and CURRENT_VISIBLE_LIST only
     * once the view and favoriteAdapter exist. Both lists are cast to Serializable, so the adapter
     * must return a List that implements it, or the cast throws.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_FILTER_GARTABEX, contactsIndex);
        outState.putBoolean(ARG_IS_SEARCHING, isSearching);
        if (favoriteAdapter == null || contactsRootView == null) {
            return;
        }
        outState.putSerializable(FAVORITES_LIST_BUNDLE, (Serializable) favoriteAdapter.getFavoritesContactMethods());
        outState.putSerializable(MOST_CONTACTED_LIST_BUNDLE,
                (Serializable) favoriteAdapter.getMostContactedContactMethods());
        outState.putInt(CURRENT_VISIBLE_LIST, contactsRootView.getVisibility() == View.VISIBLE ? 0 : 1);
    }

    /**
     * Each time the tab becomes visible without contacts permission, the request is made again; a
     * grant leads to syncContacts(true, true).
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Index 2 reloads both favorites sections as soon as the page is shown.
            if (contactsIndex == 2) {
                LogHelper.logDebug();
                ((ContactManager) gartaBexAPI.getContactService()).loadFrequentPeople();
                ((ContactManager) gartaBexAPI.getContactService()).refreshFavorites();
            }
            // The pager may mark the page shown before it is attached; permissions need its activity.
            if (getActivity() != null && !EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CONTACTS_PERMISSIONS)) {
                EasyPermissions.requestPermissions(this, null,
                        PERMISSION_REQUEST, PermissionsUtil.CONTACTS_PERMISSIONS);
            }
        }
    }

    /**
     * Returns unless the fragment is attached. With at least one favorites row it hides both empty
     * screens, makes both roots visible and clears both empty images; with no rows or no adapter
     * it hides both roots and shows the empty-favorites screen and its picture.
     */
    public void showFavorites() {
        if (!isAdded()) {
            return;
        }

        contactsRootView.getVisibility();
        LogHelper.logDebug();

        favoritesRootView.getVisibility();
        LogHelper.logDebug();

        LogHelper.logDebug();

        if (favoriteAdapter != null) {
            favoriteAdapter.getItemCount();
        }
        LogHelper.logDebug();

        if (favoriteAdapter != null && favoriteAdapter.getItemCount() != 0) {
            emptyContactsView.setVisibility(View.GONE);
            emptyFavoriteView.setVisibility(View.GONE);
            favoritesRootView.setVisibility(View.VISIBLE);
            contactsRootView.setVisibility(View.VISIBLE);
            emptyNativeContactsImageView.setImageDrawable(null);
            emptyFavoritesContactImageView.setImageDrawable(null);
        } else {
            emptyContactsView.setVisibility(View.GONE);
            emptyFavoriteView.setVisibility(View.VISIBLE);
            favoritesRootView.setVisibility(View.GONE);
            contactsRootView.setVisibility(View.GONE);
            emptyNativeContactsImageView.setImageDrawable(null);
            emptyFavoritesContactImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_favs));
        }
    }

    /**
     * Needs contactsAdapter and the views bound in onCreateView. An empty adapter replaces the
     * list with the empty-contacts screen and its picture; an OutOfMemoryError or
     * NullPointerException while loading that picture is logged instead of thrown.
     */
    public void showNativeContacts() {
        if (isAdded()) {
            if (contactsAdapter.getItemCount() == 0) {
                contactsView.setVisibility(View.GONE);
                emptyContactsView.setVisibility(View.VISIBLE);
                emptyFavoriteView.setVisibility(View.GONE);
                emptyFavoritesContactImageView.setImageDrawable(null);
                try {
                    emptyNativeContactsImageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_empty_contacts));
                } catch (OutOfMemoryError e) {
                    e.toString();
                    LogHelper.logInfo();
                    emptyFavoritesContactImageView.setImageDrawable(null);
                } catch (NullPointerException npe) {
                    LogHelper.logError();
                    emptyFavoritesContactImageView.setImageDrawable(null);
                }
            } else {
                contactsView.setVisibility(View.VISIBLE);
                emptyContactsView.setVisibility(View.GONE);
                emptyFavoriteView.setVisibility(View.GONE);
                emptyNativeContactsImageView.setImageDrawable(null);
                emptyFavoritesContactImageView.setImageDrawable(null);
            }
        }

    }

    /**
     * Must run before setUpSwipeToRefresh, which uses this field.
     */
    private void bindSwipeToRefresh(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.contact_refresh);
    }

    /**
     * Waits 500 ms for layout, then tests listBottomHook against the root's hit rectangle: when
     * the hook isn't visible the list runs past the screen, so the scrollbar is turned on and the
     * adapter refreshed; otherwise the scrollbar is turned off. The activity check skips the work
     * if the fragment was detached during the wait.
     */
    public void checkIfScrollbarNeeded() {
        stickyContactList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Rect scrollBounds = new Rect();
                viewRoot.getHitRect(scrollBounds);
                if (!listBottomHook.getLocalVisibleRect(scrollBounds)) {
                    stickyContactList.setVerticalScrollBarEnabled(true);
                    contactsAdapter.notifyDataSetChanged();
                } else {
                    stickyContactList.setVerticalScrollBarEnabled(false);
                }
            }
        }, 500);
    }

    /**
     * Screen name for this fragment; it differs from the "Contacts" screenname put in the event
     * maps.
     */
    @Override
    public String getScreenName() {
        return "ContactsList";
    }

    @Override
    public boolean needsPresencePolling() {
        return true;
    }

    /**
     * Any dialog's negative button only dismisses that dialog by its tag.
     */
    @Override
    public void onNegativeClicked(final GartaBexCustomDialogFragment dialog, final int requestCode) {
        dismissDialog(dialog.getTag());
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public void onTabDeselected() {

    }

    public void onTabSelected() {

    }


    /**
     * Same FAB rule as the favorites listener, in reverse branch order, plus pull-to-refresh
     * enabled only while row 0 is the first visible row. With no children, enableSwipeRefresh
     * keeps its last value. Any exception, such as a layout manager that isn't a
     * CustomLinearLayoutManager, is logged.
     */
    private final RecyclerView.OnScrollListener contactsOnScrollListneer = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            if (dy > 0) {
                parent.hideFloatingActionButton();
            } else if (dy < 0) {
                parent.showFloatingActionButton();
            }
            try {
                int firstVisibleItem = ((CustomLinearLayoutManager)
                        stickyContactList.getLayoutManager()).findFirstVisibleItemPosition();
                if (stickyContactList != null && stickyContactList.getChildCount() > 0) {
                    enableSwipeRefresh = (firstVisibleItem == 0);
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(enableSwipeRefresh);
                }

            } catch (Exception e) {
                LogHelper.logError();
            }
        }

    };
}
