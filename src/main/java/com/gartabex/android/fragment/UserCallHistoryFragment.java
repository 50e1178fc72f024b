/*
 * Shows the call history and header for one other party: the logs of one conversation are read
 * from the local database in onCreateView, sorted newest first and handed to a RecyclerView
 * adapter, and the header shows name, number, avatar and block state. getInstance stores the other
 * party's address and conversation id as arguments, and onCreate reads them back. getContactData
 * then resolves the contact method, persona and contact, which the display, menu, call and
 * blocking handlers all read afterwards. A calling-service listener merges this conversation's
 * logs each time a call ends, and a scroll listener queues background fetches; both share
 * otherUserCallLogList and the two loading flags. Calls pass a permission check, a block check and
 * a number check before reaching the calling service, and an unblock started from that path
 * resumes the call when the unblock succeeds.
 */
package com.gartabex.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.ComposeActivity;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.adapter.UserProfileCallLogHistoryAdapter;
import com.gartabex.android.adapter.ContactMethodChoiceAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.android.database.DatabaseHelper;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.data.CallLog;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Persona;
import com.gartabex.data.Tptn;
import com.gartabex.data.impl.ImageUpload;
import com.gartabex.util.CallerNameUtil;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.voice.CallingService;

import app.ads4.CallAddressHelper;
import app.ads4.AppInfo;
import app.ads4.KeyboardUtils;
import app.ads4.MessageDisplayUtils;
import app.session.SessionHolder;
import app.contacts.ContactManager;
import app.conversations.ConversationController;
import app.dispatch.CallEventListener;
import app.calls.CallManager;
import app.calls.FetchCallLogsTask;
import app.contacts.api.ContactService;
import com.gartabex.multimedia.ImageLoaderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements View.OnClickListener for the call and compose buttons. It also implements the
 * EasyPermissions callbacks, which it only forwards to the calling-permission callback created
 * when a call needs permissions.
 */
public class UserCallHistoryFragment extends BaseBlockingFragment implements View.OnClickListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Bundle keys written by getInstance and read back in onCreate; both must stay identical in
     * the two places.
     */
    private static final String KEY_OTHER_PARTY_ADDRESS = "otherPartyAddress";
    private static final String KEY_CONVERSATION_ID = "conversationId";
    public static final String FRAGMENT_TAG = "UserCallHistoryFragment";

    private static final String TAG = FRAGMENT_TAG;
    /**
     * Tag set on the avatar view when an avatar load succeeds, so that a later failure callback
     * does not overwrite a loaded picture with the default one.
     */
    private final String LOADED_AVATAR = "avatar_loaded";
    /**
     * Request code passed to EasyPermissions.requestPermissions when calling permissions are
     * missing.
     */
    private final int PERMISSION_REQUEST = 1337;

    private ImageView avatarImageView;
    private ImageView callButton;
    private ImageView composeButton;
    private ImageView gartabexBadge;

    private TextView blockedTextView;
    private TextView phoneNumberTextView;
    private TextView gartaBexOnAppTextView;

    /**
     * Filled by getContactData from the resolved contact method; it stays null when the method has
     * no persona.
     */
    private Persona otherPartyPersona;
    private Contact otherPartyContact;
    private Tptn otherPartyTptn;
    private String phoneNumberForProfile;
    /**
     * Address from the arguments; it may carry a domain after an "@", which the call and
     * profile-number code strips for non-JID methods.
     */
    private String otherPartyAddress;
    private String conversationId;

    private MenuItem editContactMenuItem;
    private MenuItem favoriteMenuItem;

    /**
     * Resolved in getContactData and may be null. setPhoneNumberTextView, setCallSourceTextView
     * and the three-argument setActionBar dereference it directly, so they are only reached
     * through loadScreen's non-null branch.
     */
    private ContactMethod otherPartyContactMethod;

    private LinearLayout contactCallOptions;
    private LinearLayout blockedLinearLayout;

    private RecyclerView callLogList;
    /**
     * Holds this conversation's logs. onCreateView replaces it, onCallEnded appends to it,
     * FetchCallLogsTask receives the same list object, and onDestroy clears it.
     */
    private ArrayList<CallLog> otherUserCallLogList = new ArrayList<>();
    private UserProfileCallLogHistoryAdapter callLogListAdapter;

    private View profileView;
    private Drawable avatarDrawable;
    private View gartaBexContactView;

    /**
     * List size recorded after the previous end-of-call merge; a merge that adds nothing compared
     * with it marks every log as loaded.
     */
    private int previousCount = 0;
    /**
     * Set by the scroll listener before it queues a fetch, so further scroll events queue nothing;
     * onCallEnded clears it again.
     */
    private boolean isLoadingCallLogs = false;
    /**
     * Once true, the scroll listener stops queuing fetches for the rest of this fragment's life.
     */
    private boolean isAllCallLogsLoaded = false;

    private TextView contactMethodSubtitleTextView;

    private MenuItem addContactMenuItem;

    /**
     * Guards only the scan in findCallLogByCallId.
     */
    private final Object otherUserHistoryLock = new Object();
    /**
     * URL list of the avatar last requested; loadAvatarIntoImageView skips reloading when the
     * persona yields an equal list and a drawable is already shown.
     */
    private List<String> avatarUrls = new ArrayList<>();

    private final boolean isRestrictedPhoneNumber = false;

    /**
     * Created only when a call has to wait for permissions; it keeps the number, address type and
     * display name so the granted callback can place the call. Its presence also decides whether
     * onRequestPermissionsResult forwards to EasyPermissions.
     */
    private PermissionsUtil.CallingPermissionCallback callingPermissionsCallback = null;

    /**
     * Set when the user confirms the unblock dialog shown from the call path;
     * onUnblockingContactMethodSuccess places the call and resets it.
     */
    private boolean isUnblockForCalling = false; // unblock and call

    // listeners
    private final CallEventListener callHandler = new CallEventListener() {
        // Merges the calling service's logs that belong to this conversation into the local list,
        // skipping call ids already present. It then re-sorts, pushes the list to the adapter and
        // updates the loading flags. Nothing happens before onCreateView has created the adapter.
        @Override
        public void onCallEnded() {
            LogHelper.logDebug();

            if ((callLogListAdapter != null) && (gartaBexAPI != null)) {

                gartaBexAPI.getCallingService().getCallLogs();

                if (gartaBexAPI.getCallingService().getCallLogs().size() > 0) {

                    if (callLogList != null) {
                        LogHelper.logDebug();
                        // The scroll listener is attached only here, so the scroll-triggered
                        // loading starts only after the first call ends while this screen is
                        // alive, and only when the service holds at least one log.
                        callLogList.setOnScrollListener(UserCallHistoryFragment.this.onScrollChangedCallback);
                    }

                    for (CallLog callLog : ((CallManager) gartaBexAPI.getCallingService()).getCallLogs()) {

                        // Logs from other conversations are left out of this screen.
                        if (callLog.getConversationId().equals(conversationId)) {

                            // Deduplicates by call id, so a log already read from the database or
                            // merged earlier is not shown twice.
                            CallLog existingCallLog = findCallLogByCallId(callLog.getCallId());

                            if (existingCallLog == null) {
                                LogHelper.logDebug();
                                otherUserCallLogList.add(callLog);
                            } else {
                                LogHelper.logDebug();
                            }

                        }
                    }

                    // Sorting before the swap gives the adapter the newest-first order whatever
                    // order the service list had.
                    sortCallLogList();

                    callLogListAdapter.swapCallLogs(otherUserCallLogList);
                    // Clearing the flag here lets the next qualifying scroll queue another fetch.
                    isLoadingCallLogs = false;

                    if (otherUserCallLogList != null) {
                        // Example: previousCount is 10 and the merge leaves the list at 10, so the
                        // difference is 0 and loading stops. previousCount starts at 0 and
                        // onCreateView does not set it, so a first merge into a list of 12 logs
                        // gives 12, not 0, and only records 12.
                        if ((otherUserCallLogList.size() - previousCount) == 0) {
                            LogHelper.logDebug();
                            isAllCallLogsLoaded = true;
                        }

                        previousCount = otherUserCallLogList.size();
                    }
                }
            }
        }
    };

    private final RecyclerView.OnScrollListener onScrollChangedCallback = new RecyclerView.OnScrollListener() {
        int firstVisiblePosition = 0;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int scrollState) {
            // do nothing
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Both casts assume the LinearLayoutManager set in onCreateView. The find methods
            // return NO_POSITION when no row is visible, which is why both branches below test
            // for it.
            int currentFirstVisible = ((LinearLayoutManager) callLogList.getLayoutManager()).findFirstVisibleItemPosition();
            int lastVisible = ((LinearLayoutManager) callLogList.getLayoutManager()).findLastVisibleItemPosition();

            // The first branch needs a last visible position equal to the item count; any other
            // scroll with a visible row goes to the fetch check below.
            if (callLogListAdapter.getItemCount() > 0 && currentFirstVisible != RecyclerView.NO_POSITION && lastVisible == callLogListAdapter.getItemCount() && getActivity() != null) {
                // bottom of list!
            } else if (currentFirstVisible != RecyclerView.NO_POSITION) {

                if (firstVisiblePosition != currentFirstVisible) {
                    firstVisiblePosition = currentFirstVisible;
                }

                // Example: 8 items with rows 0 to 4 visible gives 8 + 0 = 8, which is greater than
                // 6, and 4 is at most 5, so a fetch is queued. With 5 items and row 0 first, 5 is
                // not greater than 6 and nothing is fetched.
                if (!isAllCallLogsLoaded && !isLoadingCallLogs && (callLogListAdapter.getItemCount() + currentFirstVisible) > 6 && lastVisible <= 5) {
                    // Set before the task is queued, so scroll events that arrive while the fetch
                    // runs do not queue a second one.
                    isLoadingCallLogs = true;
                    LogHelper.logDebug();

                    CallManager callManager = (CallManager) gartaBexAPI.getCallingService();
                    LogHelper.logDebug();
                    // load more call logs of this conversation in the background
                    if (conversationId != null && conversationId.length() >= 0) {
                        // The task runs on the calling manager's background executor and receives
                        // this fragment's own list object and the conversation id.
                        callManager.backgroundExecutor.execute(new FetchCallLogsTask(callManager, otherUserCallLogList, conversationId));
                    }
                }
            }
        }
    };

    /**
     * Builds the analytics details for the block and unblock events: the screen name always, and
     * the other party's JID only when its SMS-domain flag is 0.
     */
    private HashMap<String, String> getBlockingAnalyticsHashMap() {
        HashMap<String, String> conversationDetail = new HashMap<>();
        conversationDetail.put("screenname", getScreenName());
        if (JidUtil.getSmsDomainFlag(JidUtil.toJid(otherPartyContactMethod)) == 0) {
            conversationDetail.put("otherjid", JidUtil.toJid(otherPartyContactMethod));
        }
        return conversationDetail;
    }

    /**
     * Appends every service log of this conversation without the call-id check used in
     * onCallEnded, so calling it again adds the same logs a second time.
     */
    private void getCallLogsByConversationIdFromMainCallLogList() {
        ArrayList<CallLog> callLogs = gartaBexAPI.getCallingService().getCallLogs();
        if (callLogs.size() > 0) {
            for (CallLog callLog : callLogs) {
                if (callLog.getConversationId().equals(conversationId)) {
                    otherUserCallLogList.add(callLog);
                }
            }
        }
    }

    /**
     * Factory that stores the address and conversation id as arguments; onCreate reads them back,
     * so construct the fragment through this method rather than the bare constructor.
     */
    public static Fragment getInstance(String phoneNumberWithDomain, String conversationId) {

        Fragment fragment = new UserCallHistoryFragment();
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString(KEY_OTHER_PARTY_ADDRESS, phoneNumberWithDomain);
        fragmentBundle.putString(KEY_CONVERSATION_ID, conversationId);
        fragment.setArguments(fragmentBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isUserMissing is true the arguments are not read; onCreateView makes the same check
        // and returns the bare inflated view.
        if (isUserMissing()) {
            return;
        } else {
            otherPartyAddress = getArguments().getString(KEY_OTHER_PARTY_ADDRESS);
            conversationId = getArguments().getString(KEY_CONVERSATION_ID);
        }

        LogHelper.logDebug();
    }

    /**
     * Looks up the contact method for the address and copies its persona and contact. The fields
     * are only assigned when non-null and never reset, so a re-run from onContactsUpdated keeps an
     * earlier persona or contact if the new lookup lacks one.
     */
    private void getContactData() {
        if (otherPartyAddress != null) {
            otherPartyContactMethod = ((ContactManager) gartaBexAPI.getContactService()).getContactMethod(otherPartyAddress);
            if (otherPartyContactMethod != null) {
                if (otherPartyContactMethod.getPersona() != null) {
                    otherPartyPersona = otherPartyContactMethod.getPersona();
                }
                if (otherPartyContactMethod.getContact() != null) {
                    otherPartyContact = otherPartyContactMethod.getContact();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.logDebug();
        // Inflated before the user check, so a view is returned even when the rest of the setup is
        // skipped.
        profileView = inflater.inflate(R.layout.fragment_profile_call_history_layout, container, false);

        if (isUserMissing()) {
            return profileView;
        }

        callLogList = (RecyclerView) profileView.findViewById(R.id.list);
        // The adapter exists from here on, which is what onCallEnded checks before it merges
        // anything.
        callLogListAdapter = new UserProfileCallLogHistoryAdapter(getActivity(), gartaBexAPI);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        callLogList.setLayoutManager(llm);
        callButton = (ImageView) profileView.findViewById(R.id.call_imageButton);
        composeButton = (ImageView) profileView.findViewById(R.id.compose_imageButton);

        phoneNumberTextView = (TextView) profileView.findViewById(R.id.call_number);
        contactMethodSubtitleTextView = (TextView) profileView.findViewById(R.id.contact_method_subtitle_textView);

        gartaBexContactView = profileView.findViewById(R.id.gartabex_contact_view);
        gartaBexOnAppTextView = (TextView) profileView.findViewById(R.id.gartabex_on_app_textview);
        contactCallOptions = (LinearLayout) profileView.findViewById(R.id.contact_option_linearLayout);

        // Registered here and removed in onDestroy, so avatar callbacks reach the listener only
        // while the fragment exists.
        gartaBexAPI.getImageLoaderService().addListener(imageLoaderListener);


        blockedLinearLayout = (LinearLayout) profileView.findViewById(R.id.blocking_linearLayout);
        blockedTextView = (TextView) profileView.findViewById(R.id.blocked_textView);

        // read this conversation's call logs from the database, newest first
        CallManager callManager = (CallManager) gartaBexAPI.getCallingService();
        ArrayList<CallLog> callLogs;
        // Reading needs the call-log store, the manager's contact service and a conversation id;
        // if any is null, callLogs is null and the screen starts with an empty list.
        if (callManager.callLogStore != null && callManager.contactService != null && conversationId != null) {
            LogHelper.logDebug();
            ContactService contactService = callManager.contactService;
            ConversationDatabase conversationDatabase = (ConversationDatabase) callManager.database;
            callLogs = new ArrayList<>();
            // Every openDatabase here is paired with releaseDatabase, both when the database is
            // null and in the finally block after a query.
            SQLiteDatabase database = conversationDatabase.helper.openDatabase();
            if (database == null) {
                conversationDatabase.helper.releaseDatabase();
                LogHelper.logWarning();
            } else {
                Cursor cursor = null;
                try {
                    // Selects this conversation's rows with a bound parameter, ordered by
                    // callTimeStamp from newest to oldest.
                    cursor = database.query("calllogs", DatabaseHelper.callLogColumns, "conversationId = ?",
                            new String[]{conversationId}, null, null, "callTimeStamp DESC");
                    // On a query with no rows isAfterLast is already true, so callLogs becomes
                    // null and an empty list is used below.
                    if (cursor != null && !cursor.isAfterLast()) {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                CallLog callLog = DatabaseHelper.cursorToCallLog(cursor, contactService);
                                // Rows that cursorToCallLog cannot turn into a CallLog are skipped,
                                // not added as null.
                                if (callLog != null) {
                                    callLogs.add(callLog);
                                }
                                cursor.moveToNext();
                            }
                        }
                    } else {
                        callLogs = null;
                    }
                } catch (Exception e) {
                    LogHelper.logError();
                } finally {
                    // Runs whether or not the query failed, so the cursor is closed and the
                    // database released on every path.
                    AppInfo.closeQuietly(cursor);
                    conversationDatabase.helper.releaseDatabase();
                }
            }
        } else {
            LogHelper.logDebug();
            callLogs = null;
        }
        // This replaces the field's initial empty list. When nothing was read, a new empty list is
        // used so the field is never null.
        otherUserCallLogList = callLogs != null ? callLogs : new ArrayList<CallLog>();

        // The query already orders by timestamp descending; sortCallLogList applies the same order
        // and also re-sorts after later merges.
        if (otherUserCallLogList != null && otherUserCallLogList.size() > 0) {
            sortCallLogList();
            callLogListAdapter.swapCallLogs(otherUserCallLogList);
        }

        // Set after the swap, so the first layout already shows the rows read above.
        callLogList.setAdapter(callLogListAdapter);

        // setListeners registers callHandler; getContactData must run before loadScreen and
        // refreshBlockedStatus, since both read otherPartyContactMethod.
        setListeners();
        getContactData();
        loadScreen();
        refreshBlockedStatus();

        // initialize avatar
        if (otherPartyPersona != null) {
            setAvatar(profileView, otherPartyPersona);
        } else if (otherPartyContact != null) {
            setAvatar(profileView, otherPartyContact);
        } else {
            setAvatar(profileView, null);
        }

        return profileView;
    }

    /**
     * Shows the blocked banner with the contact method's display string, one space and the blocked
     * text, or hides the banner when the method is not blocked.
     */
    private void refreshBlockedStatus() {
        if (gartaBexAPI.getContactBlockManager().isBlocked(otherPartyContactMethod)) {
            blockedLinearLayout.setVisibility(View.VISIBLE);
            String name = otherPartyContactMethod.getDisplayString();
            name = name.concat(" ".concat(getString(R.string.contact_method_is_blocked)));
            blockedTextView.setText(name);
        } else {
            blockedLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header and title. Without a contact method, a method type or an activity, it only
     * handles restricted numbers; otherwise it sets the title, number and subtitle from the
     * contact method.
     */
    private void loadScreen() {
        if (otherPartyContactMethod == null || otherPartyContactMethod.getContactMethodType() == null || getActivity() == null) {
            // For a JID, the first element of JidUtil.splitJid is tested; any other address is
            // tested as it is.
            String addressWithOutDomain = JidUtil.isJid(otherPartyAddress) ? JidUtil.splitJid(otherPartyAddress)[0] : otherPartyAddress;
            if (CallerNameUtil.isRestrictedNumber(addressWithOutDomain)) {
                String restrictedCallerString = getResources().getString(R.string.restricted_caller);
                setActionBar((AppCompatActivity) getActivity(), restrictedCallerString);
                setRestrictedPhoneNumberTextView();
                setRestrictedCallSourceTextView();
                // Invalidating makes onCreateOptionsMenu run again, and for a restricted number
                // that inflates no menu.
                getActivity().supportInvalidateOptionsMenu();
                // Hides the call options row, since a restricted caller has no address to call or
                // message.
                contactCallOptions.setVisibility(View.GONE);
            }
        } else {
            // The three-argument overload builds the title from the contact, persona and contact
            // method fields, so the two null arguments do not make the title empty.
            setActionBar((AppCompatActivity) getActivity(), null, null);
            setPhoneNumberTextView();
            setCallSourceTextView();
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * JID methods show the on-app text. Other methods show a subtitle: the contact method label
     * when a contact exists, otherwise the country of the number.
     */
    private void setCallSourceTextView() {
        if (otherPartyContactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
            gartaBexOnAppTextView.setVisibility(View.VISIBLE);
            contactMethodSubtitleTextView.setVisibility(View.GONE);
        } else {
            gartaBexOnAppTextView.setVisibility(View.GONE);
            contactMethodSubtitleTextView.setVisibility(View.VISIBLE);

            if (otherPartyContact != null) {
                contactMethodSubtitleTextView.setText(MessageDisplayUtils.getContactMethodLabel(otherPartyContactMethod, getActivity()));
            } else {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                // Stays empty unless the address is a phone number, in which case it becomes the
                // region code and then a country name.
                String countryCode = "";
                if (PhoneNumberHelper.isPhoneNumber(otherPartyContactMethod.getAddress())) {
                    try {
                        // Parsing with a null default region works only for numbers in
                        // international form with a leading plus. Any other number throws, the
                        // exception is caught, and the empty code is passed on to getCountryName.
                        countryCode = phoneNumberUtil.getRegionCodeForNumber(phoneNumberUtil.parse(PhoneNumberHelper.normalizeNumber(otherPartyContactMethod.getAddress()), null));
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                    // Looks up a country name for the region code using the two string arrays.
                    countryCode = PhoneNumberHelper.getCountryName(getResources().getStringArray(R.array.country_codes), getResources().getStringArray(R.array.country_names), countryCode);
                }
                contactMethodSubtitleTextView.setText(countryCode);
            }
        }
    }

    /**
     * Loads the persona's avatar unless the same URL list is already shown. The current drawable,
     * or the default profile picture, is used as the placeholder, and no remote load is started
     * while the contact method is blocked.
     */
    private void loadAvatarIntoImageView(Persona persona) {
        if (persona != null) {
            List<String> list = KeyboardUtils.getAvatarUrls(persona);
            if (list != null) {
                Drawable defaultDrawable = avatarImageView.getDrawable();
                // Example: with a drawable shown and a URL list equal to the stored one, nothing
                // happens; a changed list or no drawable at all starts the work below.
                if (null == defaultDrawable || !avatarUrls.equals(list)) {
                    avatarUrls = list;
                    if (null == defaultDrawable) {
                        try {
                            defaultDrawable = getResources().getDrawable(R.drawable.ic_default_profile);
                        } catch (OutOfMemoryError ex) {
                            // When decoding the default image runs out of memory, a plain gray
                            // color is used instead.
                            defaultDrawable = new ColorDrawable(getResources().getColor(R.color.user_profile_btn_gray_stroke));
                        }
                    }
                    avatarImageView.setImageDrawable(defaultDrawable);
                    LogHelper.logDebug();
                    if (!gartaBexAPI.getContactBlockManager().isBlocked(otherPartyContactMethod)) {
                        // Width and height both come from the same dimension, so the avatar is
                        // requested as a square of the profile avatar size.
                        gartaBexAPI.getImageLoaderService().loadUncroppedAvatar(avatarUrls, defaultDrawable, avatarImageView, true, (int) getResources().getDimension(R.dimen.profile_avatar_size), (int) getResources().getDimension(R.dimen.profile_avatar_size));
                    }
                }
            }
        }
    }

    private void setRestrictedPhoneNumberTextView() {
        gartaBexContactView.setVisibility(View.GONE);
        phoneNumberTextView.setVisibility(View.VISIBLE);
        phoneNumberTextView.setText(getResources().getString(R.string.restricted_caller));
    }

    /**
     * JID methods show the on-app contact view. Otherwise the formatted address is shown, or the
     * restricted text when the address is null and the raw address is a restricted number; in the
     * remaining case both views keep their state.
     */
    private void setPhoneNumberTextView() {
        if (otherPartyContactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
            gartaBexContactView.setVisibility(View.VISIBLE);
            phoneNumberTextView.setVisibility(View.GONE);
        } else {
            if (otherPartyContactMethod.getAddress() != null) {
                LogHelper.logDebug();
                gartaBexContactView.setVisibility(View.GONE);
                phoneNumberTextView.setVisibility(View.VISIBLE);
                phoneNumberTextView.setText(PhoneNumberHelper.formatAddress(otherPartyContactMethod.getAddress()));
            } else {
                if (CallerNameUtil.isRestrictedNumber(otherPartyAddress)) {
                    phoneNumberTextView.setVisibility(View.VISIBLE);
                    gartaBexContactView.setVisibility(View.GONE);
                    phoneNumberTextView.setText(getResources().getString(R.string.restricted_caller));
                }
            }
        }
    }

    /**
     * Used only for restricted callers, where otherPartyContactMethod may be null; the label call
     * receives whatever the field holds.
     */
    private void setRestrictedCallSourceTextView() {

        gartaBexOnAppTextView.setVisibility(View.GONE);
        contactMethodSubtitleTextView.setVisibility(View.VISIBLE);
        contactMethodSubtitleTextView.setText(MessageDisplayUtils.getContactMethodLabel(otherPartyContactMethod, getActivity()));

    }

    /**
     * Puts a custom action bar view carrying the given title and a back area that calls the
     * activity's onBackPressed. setHasOptionsMenu(true) makes this fragment's menu callbacks run.
     */
    private void setActionBar(AppCompatActivity activity, String actionBarTitle) {
        setHasOptionsMenu(true);
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);

        ActionBar actionbar = activity.getSupportActionBar();
        // Places the custom view at the right of the action bar, vertically centered.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        View view = getActivity().getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        actionbar.setCustomView(view, layout);
        actionbar.setDisplayShowCustomEnabled(true);

        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        title.setText(actionBarTitle);

        View actionBarExtendedViewgroup = view.findViewById(R.id.action_bar_extended_back);
        actionBarExtendedViewgroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.logDebug();
                getActivity().onBackPressed();
            }
        });

        actionbar.setCustomView(view, layout);
        actionbar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Builds the same custom action bar, choosing the title by method type. JID methods use the
     * contact's name, else the persona's, falling back to the unknown-contact text. Other methods
     * use the contact's name or the formatted address.
     */
    public void setActionBar(AppCompatActivity activity, Persona persona, String actionBarTitle) {
        setHasOptionsMenu(true);
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);

        ActionBar actionbar = activity.getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        View view = getActivity().getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        actionbar.setCustomView(view, layout);
        actionbar.setDisplayShowCustomEnabled(true);

        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        if (otherPartyContactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
            if (otherPartyContact != null) {
                // A name that is null, empty or equal to the unknown-contact text in any letter
                // case is replaced by the unknown-contact text itself.
                if (otherPartyContact.getDisplayString() != null && otherPartyContact.getDisplayString().length() != 0 && !otherPartyContact.getDisplayString().equalsIgnoreCase(getActivity().getString(R.string.unknown_contact))) {
                    title.setText(otherPartyContact.getDisplayString());
                } else {
                    title.setText(getActivity().getString(R.string.unknown_contact));
                }
            } else if (otherPartyPersona != null) {
                if (otherPartyPersona.getDisplayString() != null && otherPartyPersona.getDisplayString().length() != 0 && !otherPartyPersona.getDisplayString().equalsIgnoreCase(getActivity().getString(R.string.unknown_contact))) {
                    title.setText(otherPartyPersona.getDisplayString());
                } else {
                    title.setText(getActivity().getString(R.string.unknown_contact));
                }
            }
        } else {
            if (otherPartyContact != null) {
                if (otherPartyContact.getDisplayString() != null && otherPartyContact.getDisplayString().length() != 0 && !otherPartyContact.getDisplayString().equalsIgnoreCase(getActivity().getString(R.string.unknown_contact))) {
                    title.setText(otherPartyContact.getDisplayString());
                } else {
                    title.setText(getActivity().getString(R.string.unknown_contact));
                }
            } else {
                title.setText(PhoneNumberHelper.formatAddress(otherPartyContactMethod.getAddress()));
            }
        }

        actionbar.setCustomView(view, layout);

        View actionBarExtendedViewgroup = view.findViewById(R.id.action_bar_extended_back);
        actionBarExtendedViewgroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        actionbar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Restricted numbers get no menu at all; only the base class call below runs for them.
        String addressWithOutDomain = JidUtil.isJid(otherPartyAddress) ? JidUtil.splitJid(otherPartyAddress)[0] : otherPartyAddress;
        if (!CallerNameUtil.isRestrictedNumber(addressWithOutDomain)) {
            inflater.inflate(R.menu.user_call_history, menu);
            addContactMenuItem = menu.findItem(R.id.menu_add_contacts);
            editContactMenuItem = menu.findItem(R.id.menu_edit);
            favoriteMenuItem = menu.findItem(R.id.menu_profile_favorite);

            // Exactly one of add-contact and edit-contact is visible, depending on whether the
            // other party is already a contact.
            if (otherPartyContact != null) {
                addContactMenuItem.setVisible(false);
                editContactMenuItem.setVisible(true);
            } else {
                addContactMenuItem.setVisible(true);
                editContactMenuItem.setVisible(false);
            }

            // isContactMethodFavorite is true for methods that are already favorites and for
            // methods that are neither JID nor phone, so the favorite item is hidden for both.
            if (otherPartyContactMethod != null && isContactMethodFavorite()) {
                favoriteMenuItem.setVisible(false);
            }

            MenuItem bockMenuItem = menu.findItem(R.id.menu_block);
            MenuItem unBlockMenuItem = menu.findItem(R.id.menu_unblock);

            // Block and unblock appear only for a non-empty JID whose SMS-domain flag is not 0,
            // and then exactly one of the two is visible.
            String jidString = JidUtil.toJid(otherPartyContactMethod);
            if (TextUtils.isEmpty(jidString) || !JidUtil.isJid(jidString)) {
                bockMenuItem.setVisible(false);// hide in case of non jid contact
                unBlockMenuItem.setVisible(false);
            } else {
                if (JidUtil.getSmsDomainFlag(jidString) == 0) {
                    bockMenuItem.setVisible(false);// hide in case of sms contact
                    unBlockMenuItem.setVisible(false);
                } else {
                    // The blocked state for the menu is looked up by the raw address, while the
                    // banner uses the contact method.
                    boolean isAddressBlocked = gartaBexAPI.getContactBlockManager().isAddressBlocked(otherPartyAddress);
                    LogHelper.logDebug();
                    if (isAddressBlocked) {
                        bockMenuItem.setVisible(false);
                        unBlockMenuItem.setVisible(true);
                    } else {
                        bockMenuItem.setVisible(true);
                        unBlockMenuItem.setVisible(false);
                    }
                }

            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item checks are independent ifs, and every selection ends in the base class handler
        // below.
        if (item.getItemId() == R.id.menu_profile_favorite) {
            if (otherPartyContactMethod != null) {
                if (otherPartyContactMethod.getContact() != null) {
                    // Favorites are offered from the persona when there is one, else from the
                    // contact passed as a Persona. A contact method without a contact only gets a
                    // toast asking the user to save the contact.
                    if (otherPartyContactMethod.getPersona() != null) {
                        showContactMethodSelector(otherPartyContactMethod.getPersona());
                    } else {
                        showContactMethodSelector(otherPartyContactMethod.getContact());
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.save_persona_contact), Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (item.getItemId() == R.id.menu_add_contacts) {
            // Opens the system insert-contact screen, prefilled from the persona or from the
            // single contact method.
            Intent createContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
            createContactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

            if (otherPartyPersona != null) {
                /* has some contact method */
                if (otherPartyPersona.getDisplayString() != null) {
                    createContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, otherPartyPersona.getDisplayString());
                }
                if (otherPartyPersona.getJidContactMethod() != null) {
                    // The JID address goes into the notes field, since it is not a phone number.
                    createContactIntent.putExtra(ContactsContract.Intents.Insert.NOTES, otherPartyPersona.getJidContactMethod().getAddress());
                }
                if (otherPartyPersona.getContactMethods() != null) {
                    for (ContactMethod contactMethod : otherPartyPersona.getContactMethods()) {
                        // only phone numbers go into the phone field
                        if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL) || contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
                            continue;
                        }

                        // Each phone method writes the same PHONE key, so with several numbers
                        // only the last non-email, non-JID address stays in the intent.
                        createContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contactMethod.getAddress());
                        createContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    }
                }
            } else if (otherPartyContactMethod != null && otherPartyContactMethod.getContactMethodType() != null && otherPartyContactMethod.getAddress() != null) {
                // add phones number
                if (!(otherPartyContactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL) || otherPartyContactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.JID))) {
                    createContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, otherPartyContactMethod.getAddress());
                    createContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                }
            }
            // Extra read by the contacts editor so that it closes after saving.
            createContactIntent.putExtra("finishActivityOnSaveCompleted", true);

            try {
                startActivity(createContactIntent);
            } catch (ActivityNotFoundException ex) {
                LogHelper.logError();
                // Without any app to handle the insert intent, a toast is shown instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.no_addressbook_app), Toast.LENGTH_SHORT).show();
            }
        }

        if (item.getItemId() == R.id.menu_edit) {
            if (otherPartyContact != null && otherPartyContact.getContactLookupKey() != null) {
                // Builds the lookup URI from the stored lookup key, with 0 passed as the contact
                // id.
                Uri selectedContactUri = ContactsContract.Contacts.getLookupUri(0, otherPartyContact.getContactLookupKey());
                Intent editContact = new Intent(Intent.ACTION_EDIT);
                editContact.putExtra("finishActivityOnSaveCompleted", true);
                editContact.setDataAndType(selectedContactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);

                ((ContactManager) gartaBexAPI.getContactService()).setRefreshIntervalMs(0.0f);

                // The contact service refresh interval was just set to 0 before the editor opens;
                // onDestroy sets it back to 300000 ms, which is five minutes.
                startActivity(editContact);
            }
        }

        if (item.getItemId() == R.id.menu_block) {
            // Blocking is started through the base class; the analytics event is tracked right
            // after.
            blockUser();
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent(BLOCK_TAPPED_EVENT_NAME, getBlockingAnalyticsHashMap());
        }

        if (item.getItemId() == R.id.menu_unblock) {
            // Unblocking first asks for confirmation; onPositiveClicked performs it when this
            // dialog tag is confirmed.
            showBlockingDialog(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION);
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent(UNBLOCK_TAPPED_EVENT_NAME, getBlockingAnalyticsHashMap());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the persona's JID and phone methods that are not yet favorites; email methods and any
     * other types are skipped. Picking one adds it as a favorite and refreshes the menu, and an
     * empty list only shows a toast.
     */
    public void showContactMethodSelector(Persona persona) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.txt_selext_method));
        final ContactMethodChoiceAdapter cmAdapter = new ContactMethodChoiceAdapter(getActivity(), gartaBexAPI);

        for (ContactMethod cm : persona.getContactMethods()) {
            switch (cm.getContactMethodType()) {
                case EMAIL:
                    break;
                case JID:
                    if (!cm.isFavorite()) {
                        cmAdapter.add(cm);
                    }

                    break;
                case PSTN_HOME:
                case PSTN_MOBILE:
                case PSTN_OTHER:
                case PSTN_WORK:
                    if (!cm.isFavorite()) {
                        cmAdapter.add(cm);
                    }
                    break;
            }
        }
        if (!cmAdapter.isEmpty()) {
            builder.setAdapter(cmAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row's position in the adapter, so it selects the
                    // matching contact method.
                    ContactMethod contactMethod = cmAdapter.getItem(which);
                    ((ContactManager) gartaBexAPI.getContactService()).addFavorite(contactMethod);
                    // The dialog can outlive the fragment's attachment, hence the activity check
                    // before refreshing the menu.
                    if (getActivity() != null) {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            });
            builder.show();
        } else {
            Toast.makeText(getActivity(), "There are no methods to add to favorites", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the shared log list, unregisters both listeners added in onCreateView and restores
     * the five-minute contact refresh interval.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (otherUserCallLogList != null) {
            otherUserCallLogList.clear();
        }

        gartaBexAPI.getCallingService().removeListener(callHandler);
        gartaBexAPI.getImageLoaderService().removeListener(imageLoaderListener);
        ((ContactManager) gartaBexAPI.getContactService()).setRefreshIntervalMs(300000.0f);
    }

    /**
     * Of its callbacks, only the avatar success and avatar failure ones act.
     */
    public ImageLoaderListener imageLoaderListener = new ImageLoaderListener() {
        @Override
        public void onGetImageSuccess(Object response) {
        }

        @Override
        public void onGetImageFailed(int responseCode, Object response) {
        }

        @Override
        public void onGetAvatarSuccess(Object response) {
            LogHelper.logDebug();
            avatarImageView.setTag(LOADED_AVATAR);
        }

        @Override
        public void onGetAvatarBitmapSuccess(Object response, Object extra) {
        }

        @Override
        public void onGetAvatarFailed(int responseCode, Object response) {
            // Falls back to the default picture only when no avatar has been marked as loaded, so
            // a failure arriving after a success leaves the loaded picture in place.
            if (avatarImageView != null && (avatarImageView.getTag() == null || !avatarImageView.getTag().equals(LOADED_AVATAR))) {
                try {
                    avatarImageView.setImageResource(R.drawable.ic_default_profile);
                } catch (OutOfMemoryError ex) {
                    // Uses the image view's own resources for the gray fallback color.
                    avatarImageView.setImageDrawable(new ColorDrawable(avatarImageView.getResources().getColor(R.color.user_profile_btn_gray_stroke)));
                }
            }
        }

        @Override
        public void onGetAvatarBitmapFailed(int responseCode, Object response) {
        }

        @Override
        public void onUploadImageSuccess(ImageUpload imageUpload, Object response) {
        }

        @Override
        public void onUploadImageFailed(int responseCode, Object response) {
        }
    };

    /**
     * Places a call to the other party. JID methods are called with the full address; other
     * methods with the part before the first "@". Example: "15551234567@host" is called as
     * "15551234567" with PSTN type.
     */
    private void makeTheCallForPersona() {
        // otherPartyContactMethod must be non-null here; onClick checks it before calling.
        if (otherPartyContactMethod.getContactMethodType() != null && otherPartyAddress != null) {
            String otherPartNumber = null;

            if (otherPartyContactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                makeCallWithPermissions(otherPartyAddress, CallingService.CallAddressType.JID, otherPartyContactMethod.getDisplayString());

            } else {
                String temp = otherPartyAddress;
                String[] addressArray = temp.split("@");
                otherPartNumber = addressArray[0];
                makeCallWithPermissions(otherPartNumber, CallingService.CallAddressType.PSTN, otherPartNumber);
            }

            // The analytics event is tracked even when makeCallWithPermissions shows a permission,
            // unblock or number dialog instead of calling.
            HashMap<String, String> conversationDetail = new HashMap<>();

            conversationDetail.put("screenname", getScreenName());

            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("callFromCallLogDetailScreen", conversationDetail);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a resolved contact method neither the call nor the compose button does anything.
        if (otherPartyContactMethod == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.call_imageButton:
                makeTheCallForPersona();
                break;
            case R.id.compose_imageButton:
                // An existing thread with this contact method opens in ConversationActivity by
                // conversation id; otherwise ComposeActivity opens with the contact method.
                if (((ConversationController) gartaBexAPI.getConversationController()).hasMessagesWith(otherPartyContactMethod)) {
                    Conversation conversation = ((ConversationController) gartaBexAPI.getConversationController()).getOrCreateConversation(otherPartyContactMethod);
                    Intent intent = new Intent(getActivity(), ConversationActivity.class);
                    intent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", conversation.getId());
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ComposeActivity.class);
                    intent.putExtra("com.android.gartabex.REAL_CONTACT_METHOD", otherPartyContactMethod);
                    getActivity().startActivity(intent);
                }
                break;

        }
    }

    /**
     * Linear scan under otherUserHistoryLock that returns the first log with a matching call id,
     * skipping null entries, or null when none matches.
     */
    private CallLog findCallLogByCallId(String callId) {
        synchronized (otherUserHistoryLock) {
            if (otherUserCallLogList != null) {
                for (CallLog callLog : otherUserCallLogList) {
                    if (callLog != null && callLog.getCallId().equals(callId)) {
                        return callLog;
                    }
                }
            }

            return null;
        }
    }

    /**
     * True for the four PSTN types only; JID, email and any other type give false.
     */
    private boolean isPhoneMethod(ContactMethod.ContactMethodType ct) {
        return (ct == ContactMethod.ContactMethodType.PSTN_HOME ||
                ct == ContactMethod.ContactMethodType.PSTN_MOBILE ||
                ct == ContactMethod.ContactMethodType.PSTN_OTHER ||
                ct == ContactMethod.ContactMethodType.PSTN_WORK);
    }

    /**
     * Both buttons go to onClick. The calling-service listener added here is removed in onDestroy.
     */
    private void setListeners() {
        callButton.setOnClickListener(this);
        composeButton.setOnClickListener(this);

        gartaBexAPI.getCallingService().addListener(callHandler);

    }

    /**
     * The dialog tag decides the action: block, unblock, or unblock and then call. The change is
     * applied with the logged-in user's current persona.
     */
    @Override
    public void onPositiveClicked(BlockingCustomDialogFragment blockingCustomDialogFragment, int positiveButtonClick) {
        super.onPositiveClicked(blockingCustomDialogFragment, positiveButtonClick);
        Persona persona = gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona();
        // The block manager takes a list, so the single contact method is wrapped in a one-element
        // list.
        ArrayList<ContactMethod> contactMethodList = new ArrayList<>(1);
        contactMethodList.add(otherPartyContactMethod);

        if (blockingCustomDialogFragment.getTag().equals(BaseBlockingFragment.TAG_DIALOG_BLOCKING_CONFIRMATION)) {
            gartaBexAPI.getContactBlockManager().setContactMethodsBlocked(contactMethodList, persona, true);
        } else if (blockingCustomDialogFragment.getTag().equals(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION)) {
            gartaBexAPI.getContactBlockManager().setContactMethodsBlocked(contactMethodList, persona, false);
        } else if (blockingCustomDialogFragment.getTag().equals(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO)){
            // Set before the unblock request, so onUnblockingContactMethodSuccess knows to place
            // the call afterwards.
            isUnblockForCalling = true;
            gartaBexAPI.getContactBlockManager().setContactMethodsBlocked(contactMethodList, persona, false);
        }
    }

    @Override
    public void onNegativeClicked(BlockingCustomDialogFragment blockingDialogFragment, int positiveButtonClick) {
        super.onNegativeClicked(blockingDialogFragment, positiveButtonClick);
        // Dismisses allowing state loss, so the dialog also closes when the activity has already
        // saved its state.
        blockingDialogFragment.dismissAllowingStateLoss();
    }

    @Override
    public void onBlockingContactMethodSuccess() {
        super.onBlockingContactMethodSuccess();
        // refresh
        LogHelper.logDebug();
        // Rebuilding the menu swaps the block and unblock items; the banner is updated right
        // after.
        getActivity().invalidateOptionsMenu();
        refreshBlockedStatus();
    }

    @Override
    public void onBlockingContactMethodFailed(int errorCode, int responseCode) {
        super.onBlockingContactMethodFailed(errorCode, responseCode);
        LogHelper.logDebug();
    }

    /**
     * Re-resolves the contact method and redraws the header when contacts change, only while the
     * fragment is added. The avatar and blocked banner are not redrawn here.
     */
    @Override
    public void onContactsUpdated(List<Contact> contacts) {
        super.onContactsUpdated(contacts);
        if (isAdded()) {
            LogHelper.logDebug();
            getContactData();
            loadScreen();
        }
    }

    /**
     * Refreshes the menu and banner; if the unblock came from the call path, the call is placed
     * and the flag is cleared.
     */
    @Override
    public void onUnblockingContactMethodSuccess() {
        super.onUnblockingContactMethodSuccess();
        getActivity().invalidateOptionsMenu();
        refreshBlockedStatus();
        if (isUnblockForCalling) {
            makeTheCallForPersona();
            isUnblockForCalling = false;
        }
    }

    /**
     * True means the favorite item is hidden: no contact method, already a favorite, or a type
     * that is neither JID nor phone. Example: an email method that is not a favorite returns true.
     */
    public boolean isContactMethodFavorite() {
        if (otherPartyContactMethod == null) {
            return true;
        }

        if (otherPartyContactMethod.isFavorite()) {
            return true;
        } else if (otherPartyContactMethod.getContactMethodType() != ContactMethod.ContactMethodType.JID && !isPhoneMethod(otherPartyContactMethod.getContactMethodType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With permissions, a blocked method shows the unblock-and-call dialog, a required number
     * shows the number dialog, and only otherwise is the call made. Without permissions, the call
     * details are stored in a callback and EasyPermissions is asked; its result arrives through
     * onRequestPermissionsResult.
     */
    private void makeCallWithPermissions(String parsedPhoneNumber, CallingService.CallAddressType addressType, String displayName) {

        if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CALLING_PERMISSIONS)) {

            if (gartaBexAPI.getContactBlockManager().isBlocked(otherPartyContactMethod)) {
                showBlockingDialog(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO);
                return;
            }

            if (CallAddressHelper.needsTptn(addressType, gartaBexAPI)) {
                // This tag matches the one handled in onCreateDialog, which builds the dialog with
                // button id 111001.
                showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                return;
            }


            gartaBexAPI.getCallingService().makeCall(parsedPhoneNumber, displayName);
        } else {
            // Replaces any earlier callback, so only the latest call attempt is acted on when
            // permissions arrive.
            callingPermissionsCallback = new PermissionsUtil.CallingPermissionCallback(getContext(), gartaBexAPI, parsedPhoneNumber, addressType, displayName);
            EasyPermissions.requestPermissions(this,
                    getString(R.string.calling_audio_permission_dialog_message), PERMISSION_REQUEST,
                    PermissionsUtil.CALLING_PERMISSIONS);
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Permission results without a pending call attempt are ignored.
        if (callingPermissionsCallback != null) {
            callingPermissionsCallback.onPermissionsGranted(requestCode, list);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (callingPermissionsCallback != null) {
            callingPermissionsCallback.onPermissionsDenied(requestCode, list);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to EasyPermissions only when a call attempt from this fragment is
        // waiting; EasyPermissions then calls onPermissionsGranted or onPermissionsDenied.
        if (callingPermissionsCallback != null) {
            // Forward results to EasyPermissions
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    /**
     * Returns -1, 0 or 1 by comparison rather than subtraction, so the sign stays correct for any
     * two long values.
     */
    private int compareLongValues(long left, long right) {
        if (left < right) {
            return -1;
        } else if (left == right) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Sorts the list in place, newest first, because the comparator passes the second timestamp
     * first. Example: with timestamps 100 and 200, compare(100, 200) returns 1, so the 100 log
     * goes after the 200 log.
     */
    private void sortCallLogList() {
        Collections.sort(otherUserCallLogList, new Comparator<CallLog>() {
            @Override
            public int compare(CallLog callLog, CallLog targetCallLog) {
                return compareLongValues(targetCallLog.getCallTimeStamp(), callLog.getCallTimeStamp());
            }
        });
    }

    @Override
    public DialogFragment onCreateDialog(String tag) {

        // Button id 111001 ties this dialog's positive button to the case in
        // onPositiveOrNeutralClicked.
        if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(tag)) {
            String title = getString(R.string.complete_action_number_needed);
            String message = getString(R.string.phone_number_required);
            return GartaBexCustomDialogFragment.newInstance(111001, title, message,
                    getString(R.string.btn_not_now), getString(R.string.get_a_number));
        }
        return super.onCreateDialog(tag);
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int buttonID) {
        switch (buttonID) {
            // Closes the number-needed dialog and opens the screen for getting a number.
            case 111001:
                dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                CustomizeNumberActivity.startActivity(getContext());
                break;
        }
    }

    /**
     * Negative answers on any of these dialogs just dismiss that dialog by its tag.
     */
    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int buttonID) {
        dismissDialog(dialog.getTag());
    }

    /**
     * Uses the same derivation as makeTheCallForPersona: a JID address as it is, otherwise the
     * part before the first "@". Returns null when the type or address is missing;
     * otherPartyContactMethod must be non-null.
     */
    public String getPhoneNumberForProfile() {
        if (otherPartyContactMethod.getContactMethodType() != null && otherPartyAddress != null) {
            if (otherPartyContactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                return otherPartyAddress;
            } else {
                String[] addressArray = otherPartyAddress.split("@");
                return addressArray[0];
            }
        }

        return null;
    }

    /**
     * Sent with every analytics event from this screen.
     */
    @Override
    public String getScreenName() {
        return "CallLogDetailScreen";
    }

    /**
     * Binds the avatar and badge views and fills them. JID methods show the online or offline
     * badge and the avatar only when a persona is given and the method is not blocked. Other
     * methods hide the badge and show the persona's avatar or the default picture. avatarImageView
     * is assigned here and must be set before loadAvatarIntoImageView or the image listener uses
     * it.
     */
    public void setAvatar(View view, final Persona persona) {
        if (getActivity() == null) {
            return;
        }

        avatarImageView = (ImageView) view.findViewById(R.id.avatar_imageView);
        gartabexBadge = (ImageView) view.findViewById(R.id.gartabex_profile_badge);

        if (otherPartyContactMethod != null && otherPartyContactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
            if (persona != null) {
                if (!gartaBexAPI.getContactBlockManager().isBlocked(otherPartyContactMethod)) {
                    gartabexBadge.setVisibility(View.VISIBLE);
                    // The badge icons come from the current theme, with the two drawables passed
                    // to getResourceId as fallbacks when the theme lacks the attribute.
                    int[] attrs = {R.attr.npOfflineBig};
                    int[] attrs2 = {R.attr.npOnlineBig};
                    TypedArray offBadge = getActivity().obtainStyledAttributes(attrs);
                    TypedArray onBadge = getActivity().obtainStyledAttributes(attrs2);
                    int offlineResId = offBadge.getResourceId(0, R.drawable.ic_np_offline);
                    int onlineResId = onBadge.getResourceId(0, R.drawable.ic_np_online);

                    gartabexBadge.setImageDrawable(getResources().getDrawable(((ContactManager) gartaBexAPI.getContactService()).isPersonaOnline(persona) ? onlineResId : offlineResId));
                    loadAvatarIntoImageView(persona);

                    // The styled attribute arrays are recycled once their resource ids have been
                    // read.
                    offBadge.recycle();
                    onBadge.recycle();
                }
            }
        } else {
            gartabexBadge.setVisibility(View.GONE);

            if (persona != null) {
                loadAvatarIntoImageView(persona);
            } else {
                try {
                    // Kept in avatarDrawable; when decoding runs out of memory, a gray color
                    // stands in for the default picture.
                    avatarDrawable = getResources().getDrawable(R.drawable.ic_default_profile);
                } catch (OutOfMemoryError ex) {
                    avatarDrawable = new ColorDrawable(getResources().getColor(R.color.user_profile_btn_gray_stroke));
                }
                avatarImageView.setImageDrawable(avatarDrawable);
            }
        }
    }
}
