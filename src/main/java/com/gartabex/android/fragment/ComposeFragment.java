/*
 * Runs the new-message screen. The user picks recipients in an action-bar search box, types text
 * or gathers picture, video, GIF, sticker or voice attachments, and sends them through the
 * conversation controller, which then leads on to the conversation screen. Recipients are kept in
 * conversationContactMethods and shown as chips in contactsContainer. Before every send,
 * fetchContactMethodsFromSDK turns them into fresh contact methods and appends the user's own JID.
 * Send results come back through the ConversationListener callbacks, which use isThisConversation
 * to match them to the current conversation and then send queued text, navigate, or count down a
 * group send through multiMediaBlast. Recipients, typed text, search mappings and pending
 * attachments are saved in onSaveInstanceState and restored in onCreateView, which also reads
 * launch arguments and shared intents.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import app.session.SessionHolder;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.FindGifsActivity;
import com.gartabex.android.activity.FindUserActivity;
import com.gartabex.android.adapter.ContactMethodAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.FontableEditText;
import com.gartabex.android.view.MultiLineLinearLayout;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.data.Persona;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.PendingMultiMediaMessage;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.AddressTypeUtil;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;

import app.ads.banner.BannerAdAdapter;
import app.ads.banner.BannerAdAdapterImpl;

import ads.EarningService;


import app.account.ContactBlockManager;

import app.contacts.ContactManager;
import app.contacts.InviteManagerImpl;

import app.messaging2.ConversationListener;
import app.messaging2.EmergencyNumbers;

import app.conversations.ConversationController;

import app.ads4.AppInfo;
import app.ads4.CallAddressHelper;
import app.ads4.ContactMethodUtil;
import app.ads4.KeyboardUtils;
import app.ads4.MediaUtils;
import app.ads4.MessageDisplayUtils;

import org.jsoup.Jsoup;

import app.elretec.ImageLoaderWrapperImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import listeners.MediaSelectionListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import optional.Maybe;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pub.devrel.easypermissions.EasyPermissions;

import com.gartabex.billing.BillingListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.services.AppServices;

/**
 * Fragment that is its own click, conversation, billing, media-selection and permission listener.
 * onCreate registers it with the conversation controller and the billing service, and onDestroy
 * removes it from both.
 */
public class ComposeFragment extends BaseBlockingFragment implements
        View.OnClickListener, ConversationListener, BillingListener, MediaSelectionListener, EasyPermissions.PermissionCallbacks {

    public static final String TAG = ComposeFragment.class.getSimpleName();

    /**
     * Request code used with EasyPermissions for the contacts permission. onPermissionsGranted
     * compares against it before starting a full contact sync.
     */
    private static final int PERMISSION_CONTACTS_REQUEST = 1335;
    /**
     * Request code for FindUserActivity. onActivityResult reads the chosen method's identifier
     * from the result extras under this code.
     */
    private static final int REQUEST_SEARCH_USER = 1336;
    /**
     * Dialog tags are passed to showDialog and resolved in onCreateDialog. The matching numeric
     * IDs come back in the dialog callbacks, which use them to choose the tag to dismiss.
     */
    private static final String EMERGENCY_NUMBER_DIALOG = "com.gartabex.anpdroid.EMERGENCY_NUMBER_DIALOG";
    private static final String LIMIT_RECEPIENTS_DIALOG = "com.gartabex.anpdroid.LIMIT_RECEPIENTS_DIALOG";
    private static final int EMERGENCY_NUMBER_DIALOG_ID = 1339;
    private static final int LIMIT_RECEPIENTS_DIALOG_ID = 1340;

    /**
     * Tags for the dialogs reporting a newly assigned number or a failed assignment. Both build
     * their dialogs with TPTN_ALLOCATION_DIALOG_ID.
     */
    private static final String TPTN_ALLOCATION_DIALOG = "tptn_allocation_dialog";
    private static final String TPTN_ALLOCATION_FAILED_DIALOG = "tptn_allocation_failed_dialog";
    private static final int TPTN_ALLOCATION_DIALOG_ID = 1338;

    // Request code for loading picture
    private static final int REQUEST_CODE_LOAD_IMAGE = 1337;
    private static final int INPUT_MESSAGE_DIALOG_ID = 1337;

    private static final int NO_GOOGLE_ACCOUNT_DIALOG_ID = 8331;
    private static final String TAG_DIALOG_NO_GOOGLE_ACCOUNT = "com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT";
    private static final String FRAGMENT_TAG_ENTITLEMENTS = "com.gartabex.android.fragment.FRAGMENT_TAG_SEND_MESSAGE_ERROR";
    private static final String FRAGMENT_TAG_PURCHASE_ERROR = "com.gartabex.android.fragment.FRAGMENT_TAG_PURCHASE_ERROR";
    private static final String DIALOG_FRIEND_EMAIL_NOT_FOUND = "com.gartabex.android.fragment.DIALOG_FRIEND_EMAIL_NOT_FOUND";
    /**
     * Keys of the extra map sent with a sticker. onSendMessageSuccess reads the same keys back to
     * report the pack and sticker IDs.
     */
    private static final String COOKIE_HASHMAP_STICKER_PACK_GROUP_ID_KEY = "stickerGroupPackId";
    private static final String COOKIE_HASHMAP_STICKER_NAME = "stickerName";

    /**
     * Argument key for text placed in the message box on creation. onCreateView uses it only when
     * the text is non-null and not empty.
     */
    public static final String MESSAGE_FORWARD_BUNDLE = "com.gartabex.android.fragment.FORWARD_MESSSAGE_TEXT";
    /**
     * Argument key for the exact address to pick among a contact's methods. It is also the extra
     * key read from the FindUserActivity result in onActivityResult.
     */
    public static final String CONTACT_METHOD_ADDRESS_BUNDLE = "com.gartabex.android.fragment.CONTACT_METHOD_ADDRESS";
    // save state bundle
    private static final String STATE_CONTACTMETHODS = "com.gartabex.android.fragment.STATE_CONTACTMETHODS";
    private static final String STATE_MESSAGE = "com.gartabex.android.fragment.STATE_MESSAGE";
    private static final String STATE_SEARCHMAPPING = "com.gartabex.android.fragment.SEARCH_MAPPING";
    private static final String STATE_MULTIMEDIA = "com.gartabex.android.fragment.MULTIMEDIA_URIS";
    private static final String ANALYTICS_SCREENNAME = "Compose";
    /**
     * Argument key holding either a JID or a contact lookup key. onCreateView decides which by
     * checking whether CONTACT_METHOD_ADDRESS_BUNDLE is also present.
     */
    private static final String CONTACT_METHOD_BUNDLE = "com.gartabex.android.fragment.CONTACT_METHOD";
    private static final int REQUEST_SELECT_GIF = 7331;

    /**
     * Argument key for a serialized ContactMethod that becomes a recipient on creation. A bare JID
     * method with no contact or persona is replaced by the JID method of its looked-up persona.
     */
    private static final String REAL_CONTACT_METHOD_BUNDLE = "com.gartabex.android.fragment.REAL_CONTACT_METHOD";

    /**
     * Send button tags. The click handler compares the tag with TAG_SEND_BUTTON_VOICE to choose
     * between opening the voice-note tray and sending. refreshSendButtonState sets the normal tag.
     */
    private static final String TAG_SEND_BUTTON_NORMAL = null;

    private static final String TAG_SEND_BUTTON_VOICE = "voice";

    private EditText inputMessage;

    private ImageButton inputSearchBar;

    private ImageButton sendButton;

    private AutoCompleteTextView searchContact;

    private MultiLineLinearLayout contactsContainer;

    // view that hold preview images
    private LinearLayout horizontalScrollContainer;

    private HorizontalScrollView horizontalScrollView;

    private ContactMethodAdapter contactListAdapter;

    /**
     * Recipients chosen so far, in the order they were added. It drives the send button state and
     * is saved across recreation. The send paths pass it through fetchContactMethodsFromSDK, which
     * appends the user's own JID.
     */
    private ArrayList<ContactMethod> conversationContactMethods = new ArrayList<ContactMethod>();

    private ImageButton clearContactSearch;

    /**
     * Conversation created by the most recent send. isThisConversation and isGroupBlast compare
     * incoming callbacks against it, so it must be set before results arrive.
     */
    private Conversation conversation = null;

    /**
     * Updated by the global-layout listener from setKeyBoardListener. setAttachmentTrayVisible
     * uses it to delay showing the tray while the keyboard is up.
     */
    private boolean isKeyboardVisible;

    private TextView wordsCounterTextView;

    /**
     * Set once a phone-type or TPTN recipient is added. The message watcher then updates the SMS
     * counter instead of hiding it.
     */
    private boolean isSmsCompose = false;

    private String searchQuery;

    /**
     * Maps a contact method shown as a chip to the method the user originally searched for.
     * addContactToAddressBar uses the original to label chips that have no contact or persona.
     * Saved and restored with the fragment state.
     */
    private HashMap<ContactMethod, ContactMethod> searchMapping = new HashMap<>();

    /**
     * False until onContactsLoaded runs. refreshComposeContactsList uses it to choose between
     * installing an empty adapter and refreshing a populated one.
     */
    private boolean isContactsLoaded = false;

    /**
     * Last contact method added from the search box. It is passed to handlePersonaSearch when a
     * persona is resolved for it.
     */
    private ContactMethod searchedMethod;

    private View root;

    /**
     * Message and conversation reported by onUserMessageBlocked. They are kept so the unblock
     * dialog's buttons can resend or delete the message.
     */
    private Message blockedMessage;

    private Conversation blockedConversation;

    /**
     * Guards the pending attachment list while onSendMessageSuccess removes sent items and decides
     * whether to send the queued text.
     */
    private final Object lock = new Object();

    private BannerAdAdapter bannerAdAdapter;

    private LinearLayout bottomOptionMenuLinearLayout;

    private ImageButton multimediaMenu;

    private KeyguardManager keyguardManager;

    private KeyguardManager.KeyguardLock keyguard;

    /**
     * Makes the groupBlast analytics event fire at most once per fragment, however many times
     * moveToConversationScreen runs for a group.
     */
    private final AtomicBoolean groupBeaconBlastSent = new AtomicBoolean(false);

    private ScrollView scrollView;

    /**
     * Attachments waiting to be sent, in send order; null or empty means there are none.
     * onSendMessageSuccess removes the head after each success, and the direct-send paths set the
     * list back to null after handing it over.
     */
    private ArrayList<PendingMultiMediaMessage> multiMediaMessages;

    /**
     * Countdown for group sends. It is -1 when idle, otherwise it is set to the number of other
     * members and each moveToConversationScreen call for a group lowers it by one. Reaching -1
     * finishes the activity. Example: three members including self give 2, and the third call
     * brings it to -1.
     */
    private int multiMediaBlast = -1;

    /**
     * Records that this fragment disabled the keyguard, so onDestroy re-enables it only in that
     * case.
     */
    private boolean wasKeyGuardLocked = false;

    private View stickerPreviewView;

    private ImageView stickerPreviewClose;

    private ImageView stickerPreviewImage;

    /**
     * Callback registered on the message box in onCreateView. It sends an image inserted into the
     * box at once to the current recipients together with any typed text, then opens the
     * conversation and clears the box.
     */
    private final FontableEditText.OnGifImageSelected onGifImageSelected = (outputUri, editorInfo, descriptionUri) -> {

        // The recipients are rebuilt with the user's own JID appended, so two picked people give
        // three members and count as a group below.
        List<ContactMethod> contactMethods = fetchContactMethodsFromSDK(conversationContactMethods);
        conversation = ((ConversationController) gartaBexAPI.getConversationController()).createConversation(contactMethods);

        PendingMultiMediaMessage multiMediaMessage;
        if (descriptionUri != null) {
            multiMediaMessage = new PendingMultiMediaMessage(descriptionUri.toString(),
                    ImageLoaderService.MultiMediaAssetType.Message, editorInfo.getMimeType(0));
        } else {
            multiMediaMessage = null;
        }

        // The list is created on demand because the direct-send paths reset it to null after
        // sending.
        if (multiMediaMessages == null) {
            multiMediaMessages = new ArrayList<>();
        }
        multiMediaMessages.add(multiMediaMessage);
        // More than two members means at least two other people, since the user's own JID is
        // included. The countdown starts at the number of other members.
        if (conversation != null && conversation.getContactMethods().size() > 2) {
            multiMediaBlast = conversation.getContactMethods().size() - 1;
        }
        ((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation,
                multiMediaMessages, inputMessage.getText().toString().trim(), null);
        // Cleared after being handed to the controller, so later attachments start a new batch and
        // onSendMessageSuccess takes its null branch and navigates.
        multiMediaMessages = null;
        if (conversation != null) {
            conversation.getId();
            LogHelper.logDebug();
        }

        moveToConversationScreen(conversation);
        inputMessage.setText("");
    };

    public static void bindSubscription(ComposeFragment fragment, io.reactivex.Flowable source) {
        LogHelper.logDebug();
    }

    /**
     * make Bundle and set the arguments.
     *
     * @param contactAddress contact/Persona ID to go with
     * @return new instance
     */
    public static ComposeFragment newInstance(String contactAddress, String realContactMethodAddress) {
        // onCreateView later reads CONTACT_METHOD_BUNDLE as a JID when realContactMethodAddress is
        // null. Otherwise it reads it as a contact lookup key and picks the method of that contact
        // whose address matches.
        ComposeFragment fragment = new ComposeFragment();
        Bundle bundle = androidx.ads.identifier.AdsHelpers.makeBundle(CONTACT_METHOD_BUNDLE, contactAddress);
        if (realContactMethodAddress != null) {
            bundle.putString(CONTACT_METHOD_ADDRESS_BUNDLE, realContactMethodAddress);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * make Bundle and set the arguments.
     *
     * @return new instance
     */
    public static ComposeFragment newInstance(String forwardMessageText) {
        // Only the text is passed, so no recipient is preselected and the user picks one in the
        // search box.
        ComposeFragment fragment = new ComposeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_FORWARD_BUNDLE, forwardMessageText);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ComposeFragment newInstance(ContactMethod contactMethod) {
        ComposeFragment fragment = new ComposeFragment();
        Bundle bundle = new Bundle();
        // onCreateView adds this method as a search-box recipient unless it is already present or
        // is an emergency contact.
        bundle.putSerializable(REAL_CONTACT_METHOD_BUNDLE, contactMethod);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ComposeFragment newInstance(ContactMethod contactMethod, String forwardMessageText) {
        ComposeFragment fragment = new ComposeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(REAL_CONTACT_METHOD_BUNDLE, contactMethod);
        // The forwarded text is stored with putSerializable but read back with getString, which
        // works because the stored value is a String.
        bundle.putSerializable(MESSAGE_FORWARD_BUNDLE, forwardMessageText);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ComposeFragment newInstance() {
        ComposeFragment fragment = new ComposeFragment();
        // An empty bundle keeps getArguments non-null, so the argument checks in onCreateView find
        // no keys and add nothing.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners and the banner adapter are set up only when a user is present. Without one,
        // onCreateView returns the bare layout before it touches bannerAdAdapter.
        if (!isUserMissing()) {
            ((ConversationController) gartaBexAPI.getConversationController()).addListener(this);
            ((BillingProductManager) gartaBexAPI.getBillingService()).addListener(this);
            bannerAdAdapter = new BannerAdAdapterImpl(requireActivity(), gartaBexAPI, "detail");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Recipients and search mappings are restored before the layout is built, so the loop
        // further down re-creates a chip for each saved recipient.
        if (savedInstanceState != null) {
            conversationContactMethods = (ArrayList<ContactMethod>) savedInstanceState.getSerializable(STATE_CONTACTMETHODS);
            searchMapping = (HashMap<ContactMethod, ContactMethod>) savedInstanceState.getSerializable(STATE_SEARCHMAPPING);
        }

        View rootView = inflater.inflate(R.layout.fragment_compose, container, false);

        // Without a user, the inflated layout is returned as is. The view fields read by the later
        // callbacks stay unset.
        if (isUserMissing()) {
            return rootView;
        }
        // The readiness stream may be null, in which case Maybe skips the subscription and this
        // code does not load the banner. The subscription is kept in the fragment's disposables.
        bannerAdAdapter.bindViews(rootView);
        // load the banner ad once ads are ready
        Maybe.ofNullable(((EarningService) gartaBexAPI.getEarningService()).getReadyState())
                .ifPresent(readyObservable -> addToDisposables(readyObservable
                        .filter(ready -> ready)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ready -> bannerAdAdapter.load())));

        horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_scrollView);
        horizontalScrollContainer = (LinearLayout) rootView.findViewById(R.id.horizontal_scroll_container);

        sendButton = (ImageButton) rootView.findViewById(R.id.sendButton);
        // Disabled until refreshSendButtonState finds a usable recipient together with some text
        // or an attachment.
        sendButton.setEnabled(false);

        // A voice-tagged button opens the attachment tray and the voice-note recorder. Any other
        // tag builds the conversation, sends, and reports analytics.
        sendButton.setOnClickListener(v -> {
            if (v.getTag() == TAG_SEND_BUTTON_VOICE) {
                setAttachmentTrayVisible(true);
                onVoiceNotesMenuSelected();
            } else {
                List<ContactMethod> contactMethods = fetchContactMethodsFromSDK(conversationContactMethods);
                // Stops before any conversation is created when CallAddressHelper.needsTptn says
                // the recipients need a number. The dialog shown here has ID 111001, and its
                // positive button opens CustomizeNumberActivity.
                if (CallAddressHelper.needsTptn(contactMethods, gartaBexAPI)) {
                    showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                    return;
                }
                conversation = ((ConversationController) gartaBexAPI.getConversationController()).createConversation(contactMethods);
                String message = inputMessage.getText().toString().trim();
                // The text is captured and the box cleared before sending. onSendMessageSuccess
                // therefore later finds an empty box and navigates rather than sending the text a
                // second time.
                inputMessage.setText("");

                if (conversation != null && conversation.getContactMethods().size() > 2) {
                    multiMediaBlast = conversation.getContactMethods().size() - 1;
                }
                // When attachments are pending, the text travels with sendMultiMediaMessages.
                // Otherwise it is sent alone as a text message.
                if (multiMediaMessages != null && !multiMediaMessages.isEmpty()) {
                    ((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation,
                            multiMediaMessages, message, null);
                    if (conversation != null) {
                        conversation.getId();
                        LogHelper.logDebug();
                    }
                    if (multiMediaBlast >= -1) {
                        moveToConversationScreen(conversation);
                    } else {
                        // sending multimedia in a group, need to block the UI till the messages are sent
                        showProgressDialog(null);
                    }
                } else {
                    ((ConversationController) gartaBexAPI.getConversationController()).sendTextMessage(conversation, message);
                }
                // Analytics properties: "group" is the number of picked recipients. The loop
                // splits the sent members, leaving out the user's own JID, into username
                // recipients (JID or HANDLER) and phone recipients. Example: one username and one
                // phone number give group=2, usernameRecipient=1, phoneRecipient=1.
                HashMap<String, String> properties = new HashMap<>();
                properties.put("screenname", getScreenName());
                properties.put("group", String.valueOf(conversationContactMethods.size()));
                int contactMethodPhoneNumberCount = 0;
                int contactMethodJidCount = 0;
                for (ContactMethod cm : contactMethods) {
                    Objects.toString(cm.getContactMethodType());
                    LogHelper.logDebug();
                    // The user's own JID is skipped because fetchContactMethodsFromSDK appended it
                    // to the send list.
                    if (!cm.equals(gartaBexAPI.getUserService()
                            .getCurrentUser()
                            .getCurrentPersona()
                            .getJidContactMethod())) {
                        if (cm.getContactMethodType() == ContactMethod.ContactMethodType.JID
                                || cm.getContactMethodType() == ContactMethod.ContactMethodType.HANDLER) {
                            contactMethodJidCount++;
                        } else if (StringUtils.isPhoneNumber(cm)) {
                            contactMethodPhoneNumberCount++;
                        }
                    }
                }
                properties.put("phoneRecipient", String.valueOf(contactMethodPhoneNumberCount));
                properties.put("usernameRecipient", String.valueOf(contactMethodJidCount));
                properties.toString();
                LogHelper.logDebug();
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .trackEvent("chatComposeSendTap", properties);
            }
        });

        contactsContainer = (MultiLineLinearLayout) rootView.findViewById(R.id.contactsHolder);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        // The message box is a FontableEditText, and the cast below registers the handler for
        // images inserted into it.
        inputMessage = (EditText) rootView.findViewById(R.id.messageInput);

        ((FontableEditText) inputMessage).setOnGifImageSelected(onGifImageSelected);

        // Runs after every edit. It updates the send button and the SMS counter, and turns a
        // pasted image link into an attachment.
        inputMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSendButtonState();
                if (isSmsCompose) {
                    // When a signature is enabled, its length is passed as an offset so the
                    // counter includes the characters the signature will add.
                    if (gartaBexAPI.getSettingsStore().isMessageSignatureEnabled()) {
                        MessageDisplayUtils.updateSmsCounterWithOffset(s.toString(),
                                wordsCounterTextView,
                                gartaBexAPI.getSettingsStore().getMessageSignature().length());
                    } else {
                        MessageDisplayUtils.updateSmsCounter(s.toString(),
                                wordsCounterTextView);
                    }
                } else {
                    // Outside SMS compose, the counter is hidden the first time it is found
                    // visible.
                    if (wordsCounterTextView.getVisibility() == View.VISIBLE) {
                        wordsCounterTextView.setVisibility(View.GONE);
                    }
                }
                // matches() requires the whole text to be a web URL, so a link inside a sentence
                // stays as text. Only a lone link that MediaUtils.isImageUrl accepts becomes an
                // attachment and is removed from the box.
                Matcher matcherObject = null;
                try {
                    matcherObject = Patterns.WEB_URL.matcher(s.toString());
                }
                catch (Exception e) {
                    LogHelper.logError();
                }
                if (matcherObject != null && matcherObject.matches() && MediaUtils.isImageUrl(s.toString())) {
                    onPictureSelected(s.toString());
                    // Clearing the box runs this watcher again with empty text, which only
                    // refreshes the button.
                    inputMessage.setText(null);
                }
            }

        });
        inputMessage.clearFocus();

        // The search box lives in a custom action-bar view, not in the fragment layout. It is
        // inflated separately and installed with setCustomView below.
        final ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        final View actionBarContainer = inflater.inflate(R.layout.actionbar_compose, null);

        searchContact = (AutoCompleteTextView) actionBarContainer.findViewById(R.id.searchContact);
        searchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // EMPTY Block
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // EMPTY Block
            }

            // Only records the trimmed query and toggles the clear button. Filtering of
            // suggestions is done by the adapter attached to the AutoCompleteTextView.
            @Override
            public void afterTextChanged(Editable editable) {
                LogHelper.logDebug();
                searchQuery = editable.toString().trim();
                boolean isTextEmpty = TextUtils.isEmpty(searchQuery);
                clearContactSearch.setVisibility(isTextEmpty ? View.GONE : View.VISIBLE);
            }
        });

        // Picking a suggestion clears the box, then rejects duplicates, a bare persona whose JID
        // is already present, and emergency numbers. Anything left is added as a search-box
        // recipient, which can lead to a persona lookup.
        searchContact.setOnItemClickListener((adapterView, view, position, id) -> {
            ContactMethod method = contactListAdapter.getItem(position);
            searchContact.setText(null);

            if (isContactMethodAlreadyAdded(method)) {
                return;
            }
            // A suggestion with a persona but no contact stands for that persona, so its JID
            // method is checked as well to avoid adding the same person twice.
            if (method.getContact() == null && method.getPersona() != null && isContactMethodAlreadyAdded(method.getPersona().getJidContactMethod())) {
                return;
            }
            if (EmergencyNumbers.INSTANCE.isEmergencyNumber(method.getAddress())) {
                showDialog(EMERGENCY_NUMBER_DIALOG);
                return;
            }
            addContactMethodToRecepients(method, true);
        });
        // Tapping opens the suggestion list. Any exception is swallowed, so a failed drop-down
        // leaves the screen unchanged.
        searchContact.setOnClickListener(v -> {
            try {
                searchContact.showDropDown();
            }
            catch (Exception e) {
                // the drop down could not be shown
            }
        });
        // When the box loses focus with text in it and no recipient chosen yet, the text becomes a
        // recipient. E-mail and phone addresses are created directly; anything else starts a user
        // search whose result comes back in onActivityResult.
        searchContact.setOnFocusChangeListener((v, hasFocus) -> {
            if (!v.equals(searchContact) || hasFocus || !conversationContactMethods.isEmpty()) {
                return;
            }
            String address = searchContact.getText().toString();
            if (TextUtils.isEmpty(address)) {
                return;
            }

            ContactMethod contactMethod;
            // 1 stands for an e-mail address
            if (AddressTypeUtil.getAddressType(address) == 1) {
                // The contact service is asked for an existing or new method for the typed
                // address, with a null persona and contact.
                contactMethod = ((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(
                        null,
                        address,
                        ContactMethod.ContactMethodType.EMAIL,
                        null,
                        null);
                if (isContactMethodAlreadyAdded(contactMethod)) {
                    return;
                }
                if (!EmergencyNumbers.INSTANCE.isEmergencyContact(contactMethod)) {
                    addContactMethodToRecepients(contactMethod, true);
                } else {
                    showDialog(EMERGENCY_NUMBER_DIALOG);
                }
            } else if (PhoneNumberHelper.isPhoneNumber(address)) {
                // Text that parses as a phone number is treated as a mobile number, and emergency
                // numbers get the dialog instead.
                contactMethod = ((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(
                        null,
                        address,
                        ContactMethod.ContactMethodType.PSTN_MOBILE,
                        null,
                        null);
                if (isContactMethodAlreadyAdded(contactMethod)) {
                    return;
                }
                if (!EmergencyNumbers.INSTANCE.isEmergencyContact(contactMethod)) {
                    addContactMethodToRecepients(contactMethod, true);
                } else {
                    showDialog(EMERGENCY_NUMBER_DIALOG);
                }
            } else {
                // The search listener is registered so onSearchFinished receives the result.
                // onActivityResult removes it again when the search returns RESULT_OK.
                Intent searchIntent = new Intent(getActivity(), FindUserActivity.class);
                searchIntent.putExtra("com.gartabex.android.INTENT_SEARCH_CONSTRAINT", address);
                startActivityForResult(searchIntent, REQUEST_SEARCH_USER);
                ((ContactManager) gartaBexAPI.getContactService()).addSearchListener(ComposeFragment.this);
            }
        });
        searchContact.setDropDownAnchor(R.id.dropDownAnchor);
        searchContact.requestFocus();
        searchContact.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard search key hides the keyboard when the box is empty. Otherwise it starts
        // the same user search as losing focus and clears the box. Returning true marks the action
        // as handled.
        searchContact.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(searchContact.getText())) {
                    KeyboardUtils.setKeyboardVisible(getActivity(), v, false);
                } else {
                    String address = searchContact.getText().toString();
                    Intent searchIntent = new Intent(getActivity(), FindUserActivity.class);
                    searchIntent.putExtra("com.gartabex.android.INTENT_SEARCH_CONSTRAINT", address);
                    startActivityForResult(searchIntent, REQUEST_SEARCH_USER);
                    ((ContactManager) gartaBexAPI.getContactService()).addSearchListener(ComposeFragment.this);
                    searchContact.setText("");
                }
                return true;
            }

            return false;
        });

        clearContactSearch = (ImageButton) actionBarContainer.findViewById(R.id.clearText);
        // Clearing the text triggers the search watcher, which hides this button again.
        clearContactSearch.setOnClickListener(view -> searchContact.setText(null));

        bar.setCustomView(actionBarContainer);
        bar.setDisplayShowCustomEnabled(true);

        bottomOptionMenuLinearLayout = (LinearLayout) rootView.findViewById(R.id.bottom_actions_placeHolder);

        wordsCounterTextView = (TextView) rootView.findViewById(R.id.word_counter_textView);

        // Stays disabled until refreshSendButtonState finds a recipient.
        multimediaMenu = (ImageButton) rootView.findViewById(R.id.attachmentsButton);
        multimediaMenu.setOnClickListener(this);
        multimediaMenu.setEnabled(false);

        // GIF picker button, enabled and disabled together with the attachments button.
        inputSearchBar = (ImageButton) rootView.findViewById(R.id.input_bar_button);
        inputSearchBar.setOnClickListener(this);
        inputSearchBar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_zalnomex_logo));
        inputSearchBar.setEnabled(false);

        stickerPreviewView = rootView.findViewById(R.id.sticker_preview_holder);
        stickerPreviewClose = (ImageView) rootView.findViewById(R.id.sticker_preview_close);
        stickerPreviewImage = (ImageView) rootView.findViewById(R.id.sticker_preview_image);

        // Closing the sticker preview resets it to the placeholder image; onResume does the same
        // reset.
        stickerPreviewClose.setOnClickListener(v -> {
            stickerPreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stickers_placeholder));
            stickerPreviewView.setVisibility(View.GONE);
        });

        root = rootView.findViewById(R.id.root);
        // Saved recipients are already in the list, so only their chips are rebuilt. Each is
        // posted to run later on the UI thread with fromSearch false, which skips the persona
        // lookup.
        if (conversationContactMethods.size() > 0) {
            for (final ContactMethod cm : conversationContactMethods) {
                contactsContainer.post(() -> addContactToAddressBar(cm, false));
            }
        }

        // Launch by contact address. Without CONTACT_METHOD_ADDRESS_BUNDLE the value is a JID
        // resolved to a persona. With it, the value is a lookup key, and the contact's method
        // whose address matches ignoring case is chosen.
        if (getArguments() != null && getArguments().containsKey(CONTACT_METHOD_BUNDLE)
                && getArguments().getString(CONTACT_METHOD_BUNDLE) != null) {
            ContactMethod contactMethod;
            if (getArguments().getSerializable(CONTACT_METHOD_ADDRESS_BUNDLE) == null) {
                Persona persona = ((ContactManager) gartaBexAPI.getContactService())
                        .getPersonaByJid(getArguments().getString(CONTACT_METHOD_BUNDLE));
                contactMethod = persona.getJidContactMethod();

                if (contactMethod != null && !conversationContactMethods.contains(contactMethod)) {
                    // Emergency numbers are not added, and the result of this check is discarded.
                    if (EmergencyNumbers.INSTANCE.isEmergencyNumber(contactMethod.getAddress())) {
                        EmergencyNumbers.INSTANCE.isEmergencyContact(contactMethod);
                    } else {
                        addContactMethodToRecepients(contactMethod, false);
                    }
                } else {
                    EmergencyNumbers.INSTANCE.isEmergencyContact(contactMethod);
                }
            } else {
                Persona persona = ((ContactManager) gartaBexAPI.getContactService())
                        .getContactByLookupKey(getArguments().getString(CONTACT_METHOD_BUNDLE));
                String address =(String) getArguments().getSerializable(CONTACT_METHOD_ADDRESS_BUNDLE);
                contactMethod = null;
                // The loop keeps the last match, so if two methods share an address in different
                // case, the later one wins.
                for(ContactMethod contactMethodcheck:persona.getContactMethods()){
                    if(contactMethodcheck.getAddress().equalsIgnoreCase(address)){
                        contactMethod = contactMethodcheck;
                    }

                }
                if (contactMethod != null) {

                    if (!conversationContactMethods.contains(contactMethod)) {
                        if (!EmergencyNumbers.INSTANCE.isEmergencyNumber(contactMethod.getAddress())) {
                            addContactMethodToRecepients(contactMethod, false);
                        } else {
                            EmergencyNumbers.INSTANCE.isEmergencyNumber(contactMethod.getAddress());
                        }
                    } else {
                        EmergencyNumbers.INSTANCE.isEmergencyNumber(contactMethod.getAddress());
                    }
                }
            }
        }

        // Forwarded text fills the message box, and the button state is refreshed for it.
        if (getArguments() != null && getArguments().containsKey(MESSAGE_FORWARD_BUNDLE)
                && getArguments().getString(MESSAGE_FORWARD_BUNDLE) != null && !getArguments().getString(MESSAGE_FORWARD_BUNDLE).equalsIgnoreCase("")) {
            inputMessage.setText(getArguments().getString(MESSAGE_FORWARD_BUNDLE));
            refreshSendButtonState();
        }

        // A recipient passed as a serialized method is added with fromSearch true, so
        // addContactToAddressBar resolves its persona and may swap the chip or open the e-mail
        // invite dialog.
        if (getArguments() != null && getArguments().containsKey(REAL_CONTACT_METHOD_BUNDLE)
                && getArguments().getSerializable(REAL_CONTACT_METHOD_BUNDLE) != null) {
            ContactMethod contactMethod = (ContactMethod) getArguments().getSerializable(REAL_CONTACT_METHOD_BUNDLE);
            if (contactMethod.getPersona() == null && contactMethod.getContact() == null
                    && contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                // a bare JID contact method, look up its persona
                String jid = contactMethod.getAddress();
                Persona persona = ((ContactManager) gartaBexAPI.getContactService()).getPersonaByJid(jid);
                if (persona != null) {
                    contactMethod = persona.getJidContactMethod();
                }

            }
            // Skipped when the method is already a recipient or is an emergency contact.
            if (!conversationContactMethods.contains(contactMethod) && !EmergencyNumbers.INSTANCE.isEmergencyContact(contactMethod)) {
                addContactMethodToRecepients(contactMethod, true);
            }
        }

        // Keyboard tracking needs root, which is assigned above.
        setKeyBoardListener();
        // An empty list is passed. Before contacts load, this gives the search box an empty
        // adapter and asks the contact service for contacts.
        refreshComposeContactsList(new ArrayList<>());
        // With the contacts permission a light sync starts now. Otherwise the request's result
        // reaches onRequestPermissionsResult, and onPermissionsGranted starts a full sync.
        if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CONTACTS_PERMISSIONS)) {
            ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, null,
                    PERMISSION_CONTACTS_REQUEST, PermissionsUtil.CONTACTS_PERMISSIONS);
        }

        // Pending attachments are restored after the preview container exists, because
        // notifyScrollView adds one preview per attachment to it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_MULTIMEDIA)
                    && savedInstanceState.getSerializable(STATE_MULTIMEDIA) != null) {
                multiMediaMessages = (ArrayList<PendingMultiMediaMessage>) savedInstanceState.getSerializable(STATE_MULTIMEDIA);
                multiMediaMessages.size();
                LogHelper.logDebug();
                for (PendingMultiMediaMessage attachment : multiMediaMessages) {
                    notifyScrollView(attachment);
                }
                refreshSendButtonState();
            }
        }

        // The keyguard lock is named after the package. It is disabled only if the screen is
        // locked now, and the flag lets onDestroy undo exactly that.
        keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        keyguard = keyguardManager.newKeyguardLock(this.getActivity().getPackageName());
        // keep the keyguard away while composing, it is re-enabled in onDestroy
        if (keyguardManager.isKeyguardLocked()) {
            keyguard.disableKeyguard();
            wasKeyGuardLocked = true;
        }


        // process intent data for compose screen
        handleShareIntent();

        // Restored text is set last, after share handling, so it replaces text from a share intent
        // or a forward argument.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_MESSAGE)) {
            inputMessage.setText(savedInstanceState.getString(STATE_MESSAGE));
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden here and refreshed in onResume.
        bannerAdAdapter.hide();
    }

    @Override
    public void onResume() {
        // Each resume starts a contact sync and resets the sticker preview to its placeholder.
        super.onResume();

        ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);

        stickerPreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stickers_placeholder));
        stickerPreviewView.setVisibility(View.GONE);

        bannerAdAdapter.refresh();
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate by removing both listeners. The keyguard is re-enabled only if this
        // fragment disabled it, and the banner adapter is destroyed last.
        super.onDestroy();
        ((ConversationController) gartaBexAPI.getConversationController()).removeListener(this);
        ((BillingProductManager) gartaBexAPI.getBillingService()).removeListener(this);
        if (wasKeyGuardLocked) {
            keyguard.reenableKeyguard();
            wasKeyGuardLocked = false;
        }
        ((BannerAdAdapterImpl) bannerAdAdapter).destroy();
    }

    @Override
    public void onClick(View v) {
        // The attachments button toggles the tray. The GIF button starts FindGifsActivity through
        // the host activity with REQUEST_SELECT_GIF and records a sendGifTapped event.
        if (v.getId() == R.id.attachmentsButton) {
            setAttachmentTrayVisible(!isAttachmentTrayVisible());
        }
        else if (v.getId() == R.id.input_bar_button) {
            Intent intent = new Intent(getActivity(), FindGifsActivity.class);
            getActivity().startActivityForResult(intent, REQUEST_SELECT_GIF);

            HashMap<String, String> properties = new HashMap<>();
            properties.put("screenname", "gif");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                    .trackEvent("sendGifTapped", properties);
        }
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // populate the search list
        LogHelper.logDebug();
        // The flag is set before refreshing, so refreshComposeContactsList takes its populated
        // branch.
        isContactsLoaded = true;
        refreshComposeContactsList(contacts);
    }

    @Override
    public void onContactsMatchCompleted() {
        // Once contact matching completes, a sync reloads the contacts that feed the search list.
        super.onContactsMatchCompleted();
        ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
    }

    @Override
    public void onPersonasLoaded(List<Persona> personas) {

        LogHelper.logDebug();
        refreshComposePersonasList(personas);

    }

    @Override
    public void onContactsUpdated(List<Contact> contacts) {
        super.onContactsUpdated(contacts);

        LogHelper.logDebug();
        refreshComposeContactsList(contacts);
    }

    public boolean onBackPress() {
        // Returns true when the back press only closed the bottom tray. Otherwise it hides the
        // keyboard and returns false so the caller handles back as usual.
        if (bottomOptionMenuLinearLayout.getVisibility() == View.VISIBLE) {
            bottomOptionMenuLinearLayout.setVisibility(View.GONE);
            return true;
        } else {
            KeyboardUtils.setKeyboardVisible(this.getActivity(), inputMessage, false);
            return false;
        }
    }

    /**
     * Duplicate check that shows a toast as a side effect. TPTN entries compare by address string
     * alone; all others use equals. Example: a TPTN chip for an address blocks any new method with
     * that address, whatever its type.
     */
    private boolean isContactMethodAlreadyAdded(final ContactMethod contactMethod) {
        for (ContactMethod cm : conversationContactMethods) {
            if (cm.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN)) {
                if (cm.getAddress().equals(contactMethod.getAddress())) {
                    Toast.makeText(getActivity(), R.string.error_contact_added, Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else if (cm.equals(contactMethod)) {
                Toast.makeText(getActivity(), R.string.error_contact_added, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    private boolean isStickerTrayVisible() {
        // The sticker tray counts as shown only when its fragment is attached and the tray
        // container is visible.
        return getChildFragmentManager().findFragmentByTag(StickerTrayFragment.class.getSimpleName()) != null
                && bottomOptionMenuLinearLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isAttachmentTrayVisible() {
        return getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG) != null
                && bottomOptionMenuLinearLayout.getVisibility() == View.VISIBLE;
    }

    private void setAttachmentTrayVisible(boolean shouldBeVisible) {

        // Nothing happens when the tray is already in the requested state.
        if (shouldBeVisible == isAttachmentTrayVisible()) {
            // don't do anything
        } else {
            if (shouldBeVisible) {
                try {
                    // The tray fragment replaces the container content and is put on the child
                    // back stack. If the keyboard is up, the keyboard is asked to hide and the
                    // tray appears 300 ms later. Exceptions from the transaction are logged.
                    getChildFragmentManager()
                            .beginTransaction()
                            .addToBackStack(MultiMediaMenuFragment.TAG)
                            .replace(R.id.bottom_actions_placeHolder, MultiMediaMenuFragment.getInstance(), MultiMediaMenuFragment.TAG)
                            .commit();
                    if (isKeyboardVisible) {
                        KeyboardUtils.setKeyboardVisible(this.getActivity().getApplicationContext(), inputMessage, false);
                        bottomOptionMenuLinearLayout.postDelayed(() -> bottomOptionMenuLinearLayout.setVisibility(View.VISIBLE), 300);
                    } else {
                        bottomOptionMenuLinearLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    LogHelper.logError();
                }
            } else {
                // close the multimedia menu fragment
                bottomOptionMenuLinearLayout.setVisibility(View.GONE);
                // Hiding the tray asks for the keyboard back 300 ms later.
                bottomOptionMenuLinearLayout.postDelayed(() -> KeyboardUtils.setKeyboardVisible(this.getActivity().getApplicationContext(), inputMessage, true), 300);
            }
        }
    }

    public void addContactMethodToRecepients(final ContactMethod contactMethod, boolean fromSearch) {
        // Caps the recipient list at the remote-config maximum. Example: with a maximum of 10 and
        // 10 chips, the eleventh pick shows the limit dialog instead.
        if (conversationContactMethods.size() < gartaBexAPI.getRemoteConfigService().getMaxRecipients()) {
            conversationContactMethods.add(contactMethod);
            addContactToAddressBar(contactMethod, fromSearch);
            refreshSendButtonState();
            changeSepratorsVisibility(root);
        } else {
            // Show dialog
            showDialog(LIMIT_RECEPIENTS_DIALOG);
        }
    }

    /**
     * @param contactMethod - new contact selected
     */
    public void addContactToAddressBar(final ContactMethod contactMethod, final boolean fromSearchBox) {
        // Builds the chip for a recipient that is already in the list. A null method is ignored.
        if (contactMethod != null) {
            ((ContactMethodImpl) contactMethod).toDebugString();
            LogHelper.logDebug();

            // Sometimes this method is called when the Activity has no getActivity()
            // so we need to prevent from doing this
            if (getActivity() == null) {
                return;
            }

            if (gartaBexAPI.getUserService().isUserLoggedIn()
                    && gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona().getContactMethods().contains(contactMethod)) {
                conversationContactMethods.add(contactMethod);
                refreshSendButtonState();
                changeSepratorsVisibility(root);
                Toast.makeText(getActivity(), getString(R.string.contact_your_self_error), Toast.LENGTH_SHORT).show();
                return;
            }

            String contactMethodName = null;
            Drawable d = null;

            // The chip's tag holds its contact method. removeContactView and the spinner listener
            // read and update this tag.
            final View recepientItemView = View.inflate(getActivity(), R.layout.conversation_item_contact, null);
            recepientItemView.setTag(contactMethod);
            changeContactViewBackground(recepientItemView, contactMethod);
            final Spinner methodSpinner = (Spinner) recepientItemView.findViewById(R.id.composeContactMethodsSpinner);
            setContactViewClickListener(recepientItemView, methodSpinner);
            // Only methods with a contact or persona get a picker spinner listing that owner's
            // other methods.
            if (contactMethod.getContact() != null || contactMethod.getPersona() != null) {
                createContactMethodPicker(recepientItemView, contactMethod, methodSpinner);
            }
            // For search-box picks, HANDLER methods are taken out of the list and sent to
            // FindUserActivity. Other methods are resolved to a persona and passed to
            // handlePersonaSearch, which may swap the chip.
            if (fromSearchBox) {
                searchedMethod = contactMethod;
                if (contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.HANDLER) {
                    conversationContactMethods.remove(contactMethod);
                    Intent searchIntent = new Intent(getActivity(), FindUserActivity.class);
                    searchIntent.putExtra("com.gartabex.android.INTENT_SEARCH_CONSTRAINT", contactMethod.getAddress());
                    startActivityForResult(searchIntent, REQUEST_SEARCH_USER);
                    ((ContactManager) gartaBexAPI.getContactService()).addSearchListener(ComposeFragment.this);

                    return;
                }

                Persona p = ((ContactManager) gartaBexAPI.getContactService()).resolvePersona(contactMethod);
                if (p != null) {
                    handlePersonaSearch(p, searchedMethod);
                }
            }
            // The label is the contact's or persona's display name. With neither, it is the
            // address, taken from the originally searched method in searchMapping when one is
            // recorded, and the default profile image is used.
            Persona persona = contactMethod.getContact() != null ? contactMethod.getContact() : contactMethod.getPersona();
            if (persona == null) {
                ContactMethod original = searchMapping.get(contactMethod);
                if (original != null) {
                    contactMethodName = MessageDisplayUtils.getContactMethodDisplayAddress(original, getActivity());
                } else {
                    contactMethodName = MessageDisplayUtils.getContactMethodDisplayAddress(contactMethod, getActivity());
                }

                d = getResources().getDrawable(R.drawable.ic_default_profile);
            } else {
                contactMethodName = MessageDisplayUtils.getPersonaDisplayName(persona, getActivity().getString(R.string.unknown_contact));
            }
            // A label that parses as a phone number is shown formatted; otherwise the name or
            // address is shown as is.
            String phoneNumber = "";
            if (PhoneNumberHelper.isPhoneNumber(contactMethodName)) {
                phoneNumber = PhoneNumberHelper.formatPhoneNumber(contactMethodName);
            }
            TextView textView = ((TextView) recepientItemView.findViewById(R.id.contactName));
            textView.setText(StringUtils.isEmpty(phoneNumber) ? contactMethodName : phoneNumber);

            ImageView contactAvatarImageView = (ImageView) recepientItemView.findViewById(R.id.contactAvatarView);

            // Unless the default profile image was chosen above, the fallback avatar is a drawable
            // generated for the contact or persona while the avatar URLs load.
            Drawable defaultAvatar = d != null ? d : KeyboardUtils.createAvatarDrawable(contactMethod.getContact() != null ? contactMethod.getContact() : contactMethod.getPersona(), getActivity(), false);
            ImageLoaderService imageLoader = gartaBexAPI.getImageLoaderService();
            List<String> imageURLs = KeyboardUtils.getAvatarUrls(contactMethod.getContact());
            int imageWidth = (int) getResources().getDimension(R.dimen.conversation_avatar_width);
            int imageHeight = (int) getResources().getDimension(R.dimen.conversation_avatar_width);

            ((ImageLoaderWrapperImpl) imageLoader).loadAvatar(imageURLs, defaultAvatar, contactAvatarImageView, false, imageWidth, imageHeight);
            contactsContainer.addViewToRow(recepientItemView);
            // Scrolls to the bottom after layout so the newest row of chips is visible.
            scrollView.post(() -> scrollView.scrollTo(0, scrollView.getHeight()));
            // The clear button removes the method currently selected in the spinner when there is
            // one, because the spinner may have replaced the original method in the recipient
            // list.
            recepientItemView.findViewById(R.id.clearContact)
                    .setOnClickListener(view -> {
                        removeContactView(
                                methodSpinner.getSelectedItem() != null ? (ContactMethod) methodSpinner.getSelectedItem()
                                        : contactMethod, recepientItemView);
                        changeSepratorsVisibility(root);
                    });


            inputMessage.requestFocus();
            changeSepratorsVisibility(root);
            // The first recipient moves focus to the message box; later ones return focus to the
            // search box for more recipients.
            if (conversationContactMethods.size() == 1) {
                inputMessage.requestFocus();
                KeyboardUtils.setKeyboardVisible(getActivity(), inputMessage, true);
            } else {
                searchContact.requestFocus();
                KeyboardUtils.setKeyboardVisible(getActivity(), searchContact, true);
            }
            // Any TPTN or phone-type recipient turns on SMS compose mode, which the message
            // watcher uses for the counter.
            if (contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.TPTN
                    ||
                    contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_HOME
                    || contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_OTHER
                    || contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_WORK
                    || contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_MOBILE) {
                isSmsCompose = true;
            }
        }
    }

    @Override
    public void onEntitlementUpdateFailed(final int status) {
        // The failure status is not shown; the same title and message are used for every status.
        showErrorDialog(getString(R.string.error_entitlements_update_title), getString(R.string.error_entitlements_update_message));
    }

    private void handlePersonaSearch(final Persona persona, final ContactMethod contactMethod) {

        Objects.toString(persona);
        Objects.toString(contactMethod);
        LogHelper.logDebug();
        // Acts only while the searched method is still a recipient. With a persona, it looks for
        // the persona's TPTN or e-mail method at the same address; if there is none, nothing
        // changes.
        if (persona != null && conversationContactMethods.contains(contactMethod)) {
            if (persona.getContactMethods() != null) {
                ContactMethod pickedContactMethod = null;
                for (final ContactMethod cm : persona.getContactMethods()) {
                    if ((cm.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN)
                            && cm.getAddress().equals(contactMethod.getAddress()))
                            || (cm.getAddress().equals(contactMethod.getAddress()) && cm.getContactMethodType()
                            .equals(ContactMethod.ContactMethodType.EMAIL))) {
                        pickedContactMethod = cm;
                        break;
                    }
                }
                if (pickedContactMethod == null) {
                    return;
                }

                // The searched entry is dropped from the list and the mapping recorded. On a later
                // UI turn its chip is removed and the entry added again through
                // addContactMethodToRecepients with fromSearch false, so no further lookup runs.
                conversationContactMethods.remove(contactMethod);
                searchMapping.put(pickedContactMethod, contactMethod);
                contactsContainer.post(() -> {
                    removeContactView(contactMethod, null);
                    addContactMethodToRecepients(contactMethod, false);
                });
            }
        } else if (contactMethod != null && contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL) && persona == null
                && conversationContactMethods.contains(contactMethod)) {
            // An e-mail recipient with no persona gets the invite dialog as a child fragment, with
            // the keyboard hidden. The dialog's buttons call back onSendEmailAnswered.
            SearchResultDialogFragment searchResultDialogFragment = SearchResultDialogFragment.newInstance();
            searchResultDialogFragment.setContactMethod(contactMethod);
            searchResultDialogFragment.setGartaBexAPI(gartaBexAPI);
            searchResultDialogFragment.show(getChildFragmentManager(), DIALOG_FRIEND_EMAIL_NOT_FOUND);
            KeyboardUtils.setKeyboardVisible(getActivity(), inputMessage, false);

            HashMap<String, String> properties = new HashMap<>();
            properties.put("screenname", getScreenName());
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                    .trackEvent("inviteContactTap", properties);
        }
    }

    @Override
    public String getScreenName() {
        return "Compose";
    }

    private void refreshComposeContactsList(List<Contact> contacts) {
        // Skips the refresh when the activity is gone or finishing, or the search box has not been
        // built yet.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (searchContact == null) {
            return;
        }

        // populate the search list
        if (!isContactsLoaded) {
            // Before contacts load, the list passed in is replaced by an empty one, the adapter is
            // rebuilt on it, and the service is asked for contacts. If the popup was showing, it
            // is reopened on the next UI turn.
            LogHelper.logDebug();
            contacts = new ArrayList<>();
            contactListAdapter = new ContactMethodAdapter(getActivity(), contacts, gartaBexAPI);
            searchContact.setAdapter(contactListAdapter);
            ((ContactManager) gartaBexAPI.getContactService()).getGartaBexContacts();
            final boolean popupShowing = searchContact.isPopupShowing();
            searchContact.post(() -> {
                if (popupShowing) {
                    searchContact.showDropDown();
                }
            });
        } else {
            // only refresh while the search box is empty
            if (!TextUtils.isEmpty(searchContact.getText())) {
                return;
            }

            // A missing or empty adapter is not replaced in this branch.
            if (contactListAdapter == null || contactListAdapter.getCount() == 0) {
                return;
            }
            // A new adapter is built over the updated contacts and installed. The popup is
            // reopened if it was showing.
            contactListAdapter = new ContactMethodAdapter(getActivity(), contacts, gartaBexAPI);
            ((ContactManager) gartaBexAPI.getContactService()).getGartaBexContacts();
            searchContact.setAdapter(contactListAdapter);

            if (searchContact.isPopupShowing()) {
                searchContact.showDropDown();
            }
            ((ContactManager) gartaBexAPI.getContactService()).getGartaBexContacts();
        }
    }

    private void refreshComposePersonasList(List<Persona> personas) {
        if (getActivity() == null) return;

        // Personas are merged into the existing adapter only after contacts have loaded, with an
        // empty search box and a non-empty adapter.
        if (isContactsLoaded) {
            // only refresh while the search box is empty
            if (!TextUtils.isEmpty(searchContact.getText())) {
                return;
            }

            if (contactListAdapter == null || contactListAdapter.getCount() == 0) {
                return;
            }
            contactListAdapter.addPersonaMethods(personas);
            contactListAdapter.notifyDataSetChanged();

            if (searchContact.isPopupShowing()) {
                searchContact.showDropDown();
            }
        }
    }

    private List<ContactMethod> fetchContactMethodsFromSDK(List<ContactMethod> contactMethods) {
        // Rebuilds each recipient from fresh contact and persona lookups. TPTN or e-mail
        // recipients with a known persona become that persona's JID method; the others keep their
        // address and type with refreshed owners. The user's own JID is appended, so two picks
        // give three entries.
        List<ContactMethod> fetchedContactMethods = new ArrayList<ContactMethod>();

        // Re-read contacts and personas from the contact service
        for (ContactMethod contactMethod : contactMethods) {
            // A null lookup key or JID is passed when the method has no contact or persona, and
            // the branches below only use the persona when the lookup returned one.
            final Contact contact = ((ContactManager) gartaBexAPI.getContactService())
                    .getContactByLookupKey(contactMethod.getContact() != null ? contactMethod.getContact().getContactLookupKey() : null);
            final Persona p = ((ContactManager) gartaBexAPI.getContactService()).getPersonaByJid(contactMethod.getPersona() != null ?
                    JidUtil.toJid(contactMethod.getPersona().getJidContactMethod()) : null);
            if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN) && p != null) {
                fetchedContactMethods
                        .add(((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(p,
                                p.getJidContactMethod().getAddress(),
                                p.getJidContactMethod().getContactMethodType(),
                                p,
                                contact));
            } else if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL) && p != null) {
                fetchedContactMethods
                        .add(((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(p,
                                p.getJidContactMethod().getAddress(),
                                p.getJidContactMethod().getContactMethodType(),
                                p,
                                contact));
            } else {
                fetchedContactMethods
                        .add(((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(contact != null ? contact : p,
                                contactMethod.getAddress(),
                                contactMethod.getContactMethodType(),
                                p,
                                contact));
            }
        }

        // For group add the local persona to the list as well
        fetchedContactMethods.add(gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona().getJidContactMethod());

        return fetchedContactMethods;
    }

    @Override
    public void onPictureSelected(String messageText) {
        // The attachment list is created on demand, since the send paths may have set it to null.
        if (multiMediaMessages == null) {
            multiMediaMessages = new ArrayList<PendingMultiMediaMessage>();
        }

        // This path queues at most three attachments; with three already pending, a toast is shown
        // instead. image/jpeg is passed as the fallback type, and an equal attachment already
        // queued is skipped.
        if (multiMediaMessages.size() < 3) {

            String mimeType = MediaUtils.resolveMimeType(getActivity(), messageText, "image/jpeg");
            PendingMultiMediaMessage pmmm = new PendingMultiMediaMessage(messageText,
                    ImageLoaderService.MultiMediaAssetType.Message, mimeType);
            if (!multiMediaMessages.contains(pmmm)) {
                multiMediaMessages.add(pmmm);
                multiMediaMessages.size();
                LogHelper.logDebug();
                notifyScrollView(pmmm);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_limit_picture_attachment), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onVoiceNoteRecorder(String path) {
        // Acts only while the tray is open. It removes the voice-note fragment, then sends a
        // non-null recording at once as an audio/mp4 attachment, together with any pending
        // attachments and the typed text.
        if (bottomOptionMenuLinearLayout.getVisibility() == View.VISIBLE) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(VoiceNotesFragment.TAG);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }

            if (path != null) {
                PendingMultiMediaMessage vm = new PendingMultiMediaMessage(path,
                        ImageLoaderService.MultiMediaAssetType.WalkieTalkie, "audio/mp4");
                if (multiMediaMessages == null) {
                    multiMediaMessages = new ArrayList<PendingMultiMediaMessage>();
                }
                multiMediaMessages.add(vm);

                List<ContactMethod> contactMethods = fetchContactMethodsFromSDK(conversationContactMethods);
                conversation = ((ConversationController) gartaBexAPI.getConversationController()).createConversation(contactMethods);

                // The same group countdown as the other direct-send paths starts from the number
                // of other members.
                if (conversation != null && conversation.getContactMethods().size() > 2) {
                    multiMediaBlast = conversation.getContactMethods().size() - 1;
                }
                ((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation,
                        multiMediaMessages, inputMessage.getText().toString().trim(), null);
                multiMediaMessages = null;
                if (conversation != null) {
                    conversation.getId();
                    LogHelper.logDebug();
                }
                moveToConversationScreen(conversation);
            }
        }
    }

    @Override
    public void onMessageUpdated(Conversation updatedConversation, Message updatedMessage) {
        if (isThisConversation(updatedConversation)) {
            // For the current conversation, status 2 is handled as a send success, without an
            // extra cookie.
            if (updatedMessage != null && updatedMessage.getMessageStatus() == 2) {
                onSendMessageSuccess(updatedConversation, updatedMessage, null);
            }
        }
    }

    private boolean isThisConversation(Conversation receivedConversation) {
        // group conversations are compared by their contact methods, others by id
        if (conversation != null && receivedConversation != null) {
            // Groups compare members. Example: current members A, B and self; a callback for a
            // conversation with A and self matches, because containsAll only checks that every
            // received member is present here.
            if (conversation.getContactMethods() != null && conversation.getContactMethods().size() > 2) {
                List<ContactMethod> receivedContactMethods = receivedConversation.getContactMethods();
                return receivedContactMethods != null
                        && receivedContactMethods.size() > 0
                        && conversation.getContactMethods().containsAll(receivedContactMethods);
            } else {
                // One-to-one conversations compare IDs, and a null ID here never matches.
                return conversation.getId() != null && conversation.getId().equals(receivedConversation.getId());
            }
        } else {
            return false;
        }
    }

    @Override
    public void onUnblockingContactMethodSuccess() {
        super.onUnblockingContactMethodSuccess();

        // Once unblocking succeeds, the message recorded by onUserMessageBlocked is resent in its
        // conversation.
        if (blockedConversation != null && blockedMessage != null) {
            ((ConversationController) gartaBexAPI.getConversationController()).resendMessage(blockedConversation, blockedMessage);
        }
    }

    @Override
    public void onBlockingContactMethodFailed(int errorCode, int responseCode) {
        super.onBlockingContactMethodFailed(errorCode, responseCode);


    }

    @Override
    public void onPositiveClicked(BlockingCustomDialogFragment dialog, int dialogId) {
        super.onPositiveClicked(dialog, dialogId);

        // For either compose unblock dialog, every current recipient is unblocked for the current
        // persona. The resend itself happens in onUnblockingContactMethodSuccess.
        if (dialog.getTag().equalsIgnoreCase(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO)
                || dialog.getTag().equalsIgnoreCase(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP)) {
            List<ContactMethod> contactMethods = fetchContactMethodsFromSDK(conversationContactMethods);
            ((ContactBlockManager) gartaBexAPI.getContactBlockManager()).setContactMethodsBlocked(contactMethods,
                    androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexAPI), false);
        }
    }

    @Override
    public void onNegativeClicked(BlockingCustomDialogFragment dialog, int dialogId) {
        super.onNegativeClicked(dialog, dialogId);
        // Declining deletes the blocked message from its conversation.
        if (blockedMessage != null && conversation != null) {
            ((ConversationController) gartaBexAPI.getConversationController()).deleteFailedMessage(blockedConversation, blockedMessage);
        }
    }

    @Override
    public void onNeutralClicked(BlockingCustomDialogFragment dialog, int dialogId) {
        super.onNeutralClicked(dialog, dialogId);
        // The neutral choice deletes the blocked message as well and then closes the screen.
        if (blockedMessage != null && conversation != null) {
            ((ConversationController) gartaBexAPI.getConversationController()).deleteFailedMessage(blockedConversation, blockedMessage);
        }
        getActivity().finish();
    }

    public boolean isGroupBlast() {
        // More than two members, counting the user's own JID, means a group.
        return conversation != null && conversation.getContactMethods().size() > 2;
    }

    public boolean isSmsCompose() {
        return isSmsCompose;
    }

    @Override
    public void onSendMessageFailed(Conversation failedConversation, final Message failedMessage, final int callbackReason) {

        LogHelper.logDebug();

        // Failures for other conversations are ignored.
        if (!isThisConversation(failedConversation)) {
            return;
        }

        String errorReason = null;

        // Reason 1000 opens a progress dialog and refreshes products; onProductsLoaded or
        // onProductsLoadingFailed dismisses it. Reason 1001 navigates only outside group sends,
        // and any other reason navigates. The label set for each case is reported with
        // chatSendErr.
        switch (callbackReason) {

            case 1000:

                showProgressDialog(getString(R.string.message_loading_products));

                ((BillingProductManager) gartaBexAPI.getBillingService())
                        .refreshProducts("ANDROID",
                                StringUtils.getCountryCode(gartaBexAPI),
                                StringUtils.getUserPhoneNumber(gartaBexAPI.getUserService()),
                                AppInfo.getVersionCode(getActivity()),
                                AppInfo.getVersionName(getActivity()));
                errorReason = "Missing Entitlements";
                break;

            case 1001:
                errorReason = "TPTN Allocation Failed";
                if (failedConversation != null) {
                    failedConversation.getId();
                    LogHelper.logDebug();
                }
                if (isGroupBlast()) {
                    LogHelper.logDebug();
                    break;
                }
                moveToConversationScreen(failedConversation);
                break;
            default:
                errorReason = "XMPP Disconnected";
                if (failedConversation != null) {
                    failedConversation.getId();
                    LogHelper.logDebug();
                }
                moveToConversationScreen(failedConversation);

                break;
        }

        HashMap<String, String> properties = new HashMap<>();
        properties.put("error", errorReason);
        properties.put("errorcode", Integer.toString(callbackReason));
        properties.put("screenname", getScreenName());
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                .trackEvent("chatSendErr", properties);
    }

    @Override
    public void onSendMessagePolicyViolation(Conversation violatedConversation, Message message, int violationType,
            String reason, String details) {
        if (!isThisConversation(violatedConversation)) {
            return;
        }
        // Violations of type 10 keep the user on this screen; any other type moves to the
        // conversation.
        if (violationType != 10) {
            if (violatedConversation != null) {
                violatedConversation.getId();
                LogHelper.logDebug();
            }
            moveToConversationScreen(violatedConversation);
        }
    }

    @Override
    public void onSendMessageSuccess(final Conversation successfulConversation, final Message sentMessage, final HashMap<String, String> extraCookie) {
        LogHelper.logDebug();

        if (!isThisConversation(successfulConversation)) {
            return;
        }

        // Counted before the pending list is checked, so every matching success increments the
        // store.
        gartaBexAPI.getSettingsStore().incrementSuccessfulMessages();
        // Each success removes the oldest pending attachment. Once none remain, text still in the
        // box is sent next; otherwise the screen moves on. Example: two attachments and typed
        // text: the first success leaves one, the second empties the list and sends the text, and
        // the third finds the box cleared and navigates.
        synchronized (lock) {
            if (multiMediaMessages != null) {
                if (!multiMediaMessages.isEmpty()) {
                    // now remove it from the list
                    multiMediaMessages.remove(0);
                }
                if (multiMediaMessages.isEmpty()) {

                    if (!TextUtils.isEmpty(inputMessage.getText().toString().trim())) {
                        ((ConversationController) gartaBexAPI.getConversationController()).sendTextMessage(successfulConversation,
                                inputMessage.getText().toString().trim());
                        inputMessage.setText("");
                    } else {
                        if (successfulConversation != null) {
                            successfulConversation.getId();
                            LogHelper.logDebug();
                        }
                        moveToConversationScreen(successfulConversation);
                    }
                }
            } else {
                if (successfulConversation != null) {
                    successfulConversation.getId();
                    LogHelper.logDebug();
                }
                moveToConversationScreen(successfulConversation);
            }
        }

        // Analytics run only while the fragment is marked visible to the user.
        if (getUserVisibleHint()) {

            /**
             * mandatory information analytics
             */
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("screenname", getScreenName());
            properties.put("paidamount", (float) 0); /* this should be hardcoded at 0 */
            if (successfulConversation != null) {

                if (successfulConversation.getId() != null) {
                    properties.put("threadid", successfulConversation.getId());
                }

                if (successfulConversation.getContactMethods() != null) {

                    gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona();

                    for (ContactMethod contactMethod : successfulConversation.getContactMethods()) {
                        if (contactMethod.getContactMethodType() != null) {
                            switch (contactMethod.getContactMethodType()) {
                                case JID:
                                    // A JID other than the user's own becomes the recipient. TPTN
                                    // and phone-type addresses go to recipienttn. With several
                                    // members, later ones overwrite earlier values.
                                    if (!contactMethod.getAddress().equalsIgnoreCase(gartaBexAPI.getUserService()
                                            .getCurrentUser().getCurrentPersona().getJidContactMethod().getAddress())) {
                                        properties.put("recipient", contactMethod.getAddress());
                                    }
                                    break;
                                case TPTN:
                                case PSTN_HOME:
                                case PSTN_MOBILE:
                                case PSTN_OTHER:
                                case PSTN_WORK:
                                    Object recipientTn = Maybe.ofNullable(contactMethod.getAddress()).value;
                                    if (recipientTn != null) {
                                        putRecipientTn(properties, (String) recipientTn);
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                        // A member's persona ID is recorded as personaid when it equals the
                        // current persona's ID, and as recipientpersona otherwise.
                        if (contactMethod.getPersona() != null && contactMethod.getPersona().getId() != null) {
                            if (androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexAPI) != null) {
                                if (gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona().getId() != null) {
                                    if (gartaBexAPI.getUserService().getCurrentUser().getCurrentPersona().getId()
                                            .equalsIgnoreCase(contactMethod.getPersona().getId())) {
                                        properties.put("personaid", contactMethod.getPersona().getId());
                                    } else {
                                        properties.put("recipientpersona", contactMethod.getPersona().getId());
                                    }
                                }
                            }
                        }
                    }
                }
                // The message ID and a non-zero text length are recorded when the message has
                // content.
                if (sentMessage != null) {
                    if (sentMessage.getContent() != null) {
                        if (sentMessage.getId() != null) {
                            properties.put("messageid", sentMessage.getId());
                        }
                        if (sentMessage.getContent().getText().length() > 0) {
                            properties.put("messagelength", sentMessage.getContent().getText().length());
                        }
                    }

                    // Message type: PNG stickers split into sticker, with pack and sticker IDs
                    // taken from the cookie, and cutout. Other JPEG or PNG files are image, GIF is
                    // gif and MP4 audio is voicenote; non-media messages are inmoji or text.
                    if (sentMessage instanceof MultiMediaMessage) {
                        MultiMediaMessage messageMedia = (MultiMediaMessage) sentMessage;
                        if (messageMedia.getMimeType() != null) {
                            if (messageMedia.getMimeType().equalsIgnoreCase("image/png")
                                    && messageMedia.getAssetType() != null
                                    && (messageMedia.getAssetType()
                                    .equalsIgnoreCase(ImageLoaderService.MultiMediaAssetType.StickersLol.toString())
                                    || messageMedia.getAssetType()
                                    .equalsIgnoreCase(ImageLoaderService.MultiMediaAssetType.Stickers.toString()))) {

                                if (messageMedia.getAssetType().equalsIgnoreCase(ImageLoaderService.MultiMediaAssetType.StickersLol.toString())) {

                                    properties.put("messagetype", "sticker");
                                    if (extraCookie != null && extraCookie.size() > 0 && extraCookie.containsKey(COOKIE_HASHMAP_STICKER_PACK_GROUP_ID_KEY) &&
                                            extraCookie.containsKey(COOKIE_HASHMAP_STICKER_NAME)) {
                                        properties.put("packid", extraCookie.get(COOKIE_HASHMAP_STICKER_PACK_GROUP_ID_KEY));
                                        properties.put("stickerid", extraCookie.get(COOKIE_HASHMAP_STICKER_NAME));
                                    }
                                } else if (messageMedia.getAssetType().equalsIgnoreCase(ImageLoaderService.MultiMediaAssetType.Stickers.toString())) {
                                    properties.put("messagetype", "cutout");
                                }

                            } else if ((messageMedia.getMimeType().equalsIgnoreCase("image/jpeg"))
                                    || messageMedia.getMimeType().equalsIgnoreCase("image/png")) {
                                properties.put("messagetype", "image");
                            } else if (messageMedia.getMimeType().equalsIgnoreCase("image/gif")) {
                                properties.put("messagetype", "gif");
                            } else if (messageMedia.getMimeType().equalsIgnoreCase("audio/mp4")) {
                                properties.put("messagetype", "voicenote");
                            }
                        }
                    } else {
                        LogHelper.logDebug();
                        if (ContactMethodUtil.isInmojiMessage(sentMessage)) {
                            properties.put("messagetype", "inmoji");
                        } else {
                            properties.put("messagetype", "text");
                        }
                    }
                }

                properties.toString();
                LogHelper.logDebug();
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .logEventWithParams("chatPost", properties);
            }
        }
    }

    /**
     * Stores the recipient's number under recipienttn in the analytics properties.
     */
    private static void putRecipientTn(HashMap<String, Object> properties, String tn) {
        /** mandatory information analytics */
        properties.put("recipienttn", tn);
    }

    public void onMembersAdded(Conversation updatedConversation) {
        // do not care about this in the compose screen.
    }

    public void onConversationTypeChanged(final Conversation updatedConversation, final int conversationType) {
        // do not care about this in the compose screen.
    }

    @Override
    public void onConversationsDeletedResult(List<String> deletedConversations,
                                             List<String> nonDeletedConversations) {
        // do not care about this in the compose screen.

    }

    @Override
    public void onConversationUpdated(final Conversation updatedConversation) {
        // do not care about this in the compose screen.
    }

    public void onConversationTopicChanged(final Conversation updatedConversation, final String topicUrl) {
        // do not care about this in the compose screen.
    }

    @Override
    public void onConversationsListUpdated() {
        // do not care about this in the compose screen.
    }

    public void onMembersRemoved(final Conversation updatedConversation) {
        // do not care about this in the compose screen.
    }

    public void onPersonaHasLeftConversation(final Conversation updatedConversation, final Persona persona) {
        // do not care about this in the compose screen.
    }

    @Override
    public void onConversationOpened(Conversation conversation) {
        // do not care about this in the compose screen.
    }

    @Override
    public void onTranslationReceived() {
        // do not care about this in the compose screen.
    }

    @Override
    public void onConversationAdded(Conversation conversation) {
        // do not care about this in the compose screen.
    }

    @Override
    public void onTypingChanged(Conversation conversation, ContactMethod persona, boolean isTyping) {
        // do not care about this in the compose screen.

    }

    @Override
    public void onMessagesFetched(Conversation conversation, List<Message> addedMessages, int status) {
        // do not care about this in the compose screen.
    }

    @Override
    public void onMessageReceived(Conversation conversation, Message message) {
        // do not care about this in the compose screen.
    }

    @Override
    public void onSendGroupMessageNptnAllocationPolicyViolation(Conversation conversation, String messageText,
            Conversation newConversation, String title, String body, List<String> addresses, int code,
            String details) {
        // do not care about this in the compose screen.
    }

    @Override
    public void onSendGroupMessagePolicyViolation(Conversation conversation, Message message, int code,
            List<String> addresses, String reason) {
        // do not care about this in the compose screen.
    }

    /**
     * @param view update the background colors
     */
    private void changeContactViewBackground(View view, ContactMethod cm) {
        Objects.toString(cm);
        LogHelper.logDebug();
        // Reads the theme's item background, falling back to conversation_item_background. TPTN
        // methods and methods with a persona but no contact get
        // conversation_item_background_gartabex instead. The TypedArray is recycled after use.
        TypedArray backgroundResource = getActivity().obtainStyledAttributes(new int[]{R.attr.conversation_item_background});
        int resId = backgroundResource.getResourceId(0, R.drawable.conversation_item_background);

        if (cm.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN) || (cm.getContact() == null && cm.getPersona() != null)) {
            view.findViewById(R.id.conversation_item_container)
                    .setBackgroundResource(R.drawable.conversation_item_background_gartabex);
        } else {
            view.findViewById(R.id.conversation_item_container).setBackgroundResource(resId);
        }
        backgroundResource.recycle();
    }

    private void changeSepratorsVisibility(View parent) {
        final View contactsSeprator = parent.findViewById(R.id.contactsSeparator);
        final View scrollSeprator = parent.findViewById(R.id.scrollViewSeparator);
        // Runs after layout through post so heights are measured. Example: a 300 px contacts
        // container inside a 200 px scroll view shows the scroll separator, shorter content shows
        // the contacts separator, and with no recipients both stay hidden.
        scrollView.post(() -> {
                    // initially make them both invisible
                    contactsSeprator.setVisibility(View.GONE);
                    scrollSeprator.setVisibility(View.GONE);
                    //condition used to decide whether contact view can display scrollview or not (making other visible view)
                    boolean isScrollViewMostBottom = scrollView.getHeight() < contactsContainer.getHeight();
                    if (!conversationContactMethods.isEmpty() && isScrollViewMostBottom) { //to display contactsSeprator or scrollseprator
                        scrollSeprator.setVisibility(View.VISIBLE); //if conversation method are there and scrollview can in most bottom
                    } else if (!conversationContactMethods.isEmpty() && !isScrollViewMostBottom) {
                        contactsSeprator.setVisibility(View.VISIBLE); //if conversation method are there and scrollview cannot most bottom
                    }
                }
        );
    }

    /**
     * @param view
     * @param contactMethod when a contact view is remove
     */
    private void removeContactView(ContactMethod contactMethod, View view) {
        // With a view, it removes that chip and also the method in its tag, which may differ from
        // the argument after a spinner change. Without a view, it scans every row; break leaves
        // only the inner loop, so each row can lose one matching chip.
        conversationContactMethods.remove(contactMethod);
        if (view != null) {
            contactsContainer.removeViewFromRow(view);
            conversationContactMethods.remove(view.getTag());
        } else {
            // find the contact method view
            for (int i = 0; i < contactsContainer.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) contactsContainer.getChildAt(i);
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    ContactMethod otherContactMethod = (ContactMethod) linearLayout.getChildAt(j).getTag();
                    if (otherContactMethod != null && otherContactMethod.equals(contactMethod)) {
                        contactsContainer.removeViewFromRow(linearLayout.getChildAt(j));
                        break;
                    }
                }
            }
        }

        refreshSendButtonState();
    }

    private void createContactMethodPicker(final View view, final ContactMethod contactMethod, final Spinner spinner) {
        // The picker lists the contact's methods when there is a contact, otherwise the persona's.
        List<ContactMethod> contactMethods = new ArrayList<>();
        if (contactMethod.getContact() != null) {
            contactMethods = contactMethod.getContact().getContactMethods();
        } else if (contactMethod.getPersona() != null) {
            contactMethods = contactMethod.getPersona().getContactMethods();
        }

        final ContactMethodAdapter contactMethodListAdapter = new ContactMethodAdapter(getActivity(), contactMethods, -1,
                gartaBexAPI, false);
        ((ContactManager) gartaBexAPI.getContactService()).getGartaBexContacts();
        spinner.setAdapter(contactMethodListAdapter);
        final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            // The first selection callback is ignored because a Spinner reports its initial
            // selection once laid out. Later picks replace previousMethod in the recipient list.
            private int selectionCount = 0;

            private ContactMethod previousMethod = contactMethod;

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                LogHelper.logDebug();
            }

            @Override
            public void onItemSelected(AdapterView<?> adapter, View selectedView, int position, long id) {
                LogHelper.logDebug();
                ContactMethod updatedContactMethod = null;

                // position indexes the owner's method list, the same list the adapter was built
                // from.
                if (contactMethod.getContact() != null && !contactMethod.getContact().getContactMethods().isEmpty()) {
                    updatedContactMethod = contactMethod.getContact().getContactMethods().get(position);
                } else if (contactMethod.getPersona() != null && !contactMethod.getPersona().getContactMethods().isEmpty()) {
                    updatedContactMethod = contactMethod.getPersona().getContactMethods().get(position);
                }
                if (selectionCount++ < 1 || updatedContactMethod == null)
                    return;

                updatedContactMethod.toString();
                LogHelper.logDebug();

                // change item background
                contactsContainer.setRowItemSelection(view);
                changeAvatarButtonState(view, false, spinner);
                // The swap happens when the same method is picked again or when the new one is not
                // yet a recipient; otherwise isContactMethodAlreadyAdded shows a toast and nothing
                // changes.
                if (updatedContactMethod.equals(previousMethod) || !isContactMethodAlreadyAdded(updatedContactMethod)) {
                    conversationContactMethods.remove(previousMethod);
                    conversationContactMethods.add(updatedContactMethod);
                    previousMethod = updatedContactMethod;
                    view.setTag(updatedContactMethod);
                    changeContactViewBackground(view, updatedContactMethod);
                }
            }
        };
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * @param view    clicked
     * @param visible - menu
     */
    private void changeAvatarButtonState(final View view, final boolean visible, final Spinner spinner) {
        Objects.toString(spinner);
        LogHelper.logDebug();
        // click one while other is open
        boolean spinnerVisible = !visible && view.findViewById(R.id.contactAvatarView).getVisibility() == View.VISIBLE;
        if (spinner != null && spinnerVisible) {
            LogHelper.logDebug();
            spinner.performClick();
        }
        view.findViewById(R.id.clearContact).setVisibility(spinnerVisible ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.contactAvatarView).setVisibility(spinnerVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * @param view give the contact view a click listener to produce menu options
     */
    private void setContactViewClickListener(final View view, final Spinner spinner) {

        view.setOnClickListener( v -> {
                // close any open clear buttons
                for (int i = 0; i < contactsContainer.getChildCount(); i++) {
                    final LinearLayout linearLayout = (LinearLayout) contactsContainer.getChildAt(i);
                    for (int j = 0; j < linearLayout.getChildCount(); j++) {
                        View child = linearLayout.getChildAt(j);
                        if (child != view) {
                            changeAvatarButtonState(linearLayout.getChildAt(j), true, null);
                        }
                    }
                }

                contactsContainer.setRowItemSelection(view);
                changeAvatarButtonState(view, false, spinner);
            }
        );
    }

    public int getColorFromAttributes(int attributes) {
        TypedArray backgroundResource = getActivity().obtainStyledAttributes(new int[]{attributes});
        // Falls back to background_primary when the theme does not define the attribute.
        int color = backgroundResource.getColor(0, getResources().getColor(R.color.background_primary));
        backgroundResource.recycle();

        return color;
    }

    private void setKeyBoardListener() {
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (getView() != null) {
                    // Compares the fragment height with the window height after each layout.
                    // Example: a 1000 px fragment in a 1920 px window gives 0.52, so the keyboard
                    // counts as shown and an open bottom tray is hidden on the next UI turn.
                    double heightDiff = (double) getView().getHeight() / (double) getView().getRootView().getHeight();
                    if (heightDiff < 0.6) {// if the fragment takes less than 60% of the window, the keyboard is probably shown
                        isKeyboardVisible = true;
                        if (bottomOptionMenuLinearLayout.getVisibility() == View.VISIBLE) {
                            bottomOptionMenuLinearLayout.post(() -> bottomOptionMenuLinearLayout.setVisibility(View.GONE));
                        }
                    } else {
                        isKeyboardVisible = false;
                    }
                }
            }
        );
    }

    /**
     * Called when a search for a contact method has finished
     *
     * @param searchedPersona
     * @param searchedContactMethod
     */
    @Override
    public void onSearchFinished(Persona searchedPersona, ContactMethod searchedContactMethod) {
        // Search results are handled only while the fragment is marked visible.
        if (getUserVisibleHint()) {
            handlePersonaSearch(searchedPersona, searchedContactMethod);
        }
    }

    public void onGartaBexMessageSelected(Persona persona, ContactMethod emailContactMethod) {
        // Replaces the e-mail chip with the persona's JID method and records the JID-to-e-mail
        // mapping, unless that JID is already a recipient.
        if (!isContactMethodAlreadyAdded(persona.getJidContactMethod())) {
            removeContactView(emailContactMethod, null);
            conversationContactMethods.add(persona.getJidContactMethod());
            searchMapping.put(persona.getJidContactMethod(), emailContactMethod);
            addContactToAddressBar(persona.getJidContactMethod(), false);
        }
        refreshSendButtonState();
    }

    public void onSendEmailAnswered(ContactMethod contactMethod, boolean sendInvite) {
        // The e-mail chip is removed whichever answer was given. An invite requires a number
        // first, and the sender name is the display name or, when that is empty, first and last
        // name.
        removeContactView(contactMethod, null);
        changeSepratorsVisibility(root);
        if (sendInvite) {
            if (CallAddressHelper.needsTptn(contactMethod, gartaBexAPI)) {
                showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                return;
            }
            String displayName = ((GartaBexApplication) getActivity().getApplicationContext()).appComponents.userService
                    .currentUser.getCurrentPersona().getDisplayName();
            String senderName = TextUtils.isEmpty(displayName)
                    ? ((GartaBexApplication) getActivity().getApplicationContext()).appComponents.userService
                    .currentUser.getCurrentPersona().getFirstName() + " "
                    + ((GartaBexApplication) getActivity().getApplicationContext()).appComponents.userService
                    .currentUser.getCurrentPersona().getLastName() : displayName;
            String inviteMessage = String.format(getResources().getString(R.string.default_invite_message), senderName,
                    AppInfo.getDownloadUrl(getActivity()), "");
            ((InviteManagerImpl) gartaBexAPI.getInviteManager()).sendInvite(contactMethod, inviteMessage,
                    gartaBexAPI.getUserService().getCurrentUser(), "Chat", "Chat");
        }
    }

    @Override
    public void onPurchaseFailed(final int status) {

        // Stop blocking the UI
        dismissProgressDialog();

        // The progress dialog is dismissed before the status is checked.
        LogHelper.logDebug();

        // Show the UI to explain the error state
        if (status == 1012) {
            // Status 1012 is only logged. Statuses 1002 and 1005 show nothing. 1013 shows the
            // no-account dialog unless it is already shown. Every other status gets the purchase
            // error dialog.
            LogHelper.logDebug();
        } else if (status == 1002
                || status == 1005
                || status == 1013) {
            if (status == 1013 &&
                    getFragmentManager().findFragmentByTag(TAG_DIALOG_NO_GOOGLE_ACCOUNT) == null
                    && getFragmentManager().findFragmentByTag(TAG_DIALOG_NO_GOOGLE_ACCOUNT) == null) {
                showDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT);
            }
        } else {
            showErrorDialog(getString(R.string.title_purchase_error), getString(R.string.message_purchase_error));
        }
    }

    @Override
    public void onPurchaseSuccess(final String productSyncId) {

        // Stop blocking the UI
        dismissProgressDialog();

        // A successful purchase closes the entitlements dialog if it is showing.
        Fragment f = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_ENTITLEMENTS);
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onProductsLoaded(List<Product> products, int status) {
        dismissProgressDialog();
    }

    @Override
    public void onProductsLoadingFailed(int reason, int status) {
        dismissProgressDialog();
    }

    @Override
    public void setUpGartaBexDialog(final GartaBexCustomDialogFragment dialog) {
    }

    @Override
    public void onPositiveOrNeutralClicked(final GartaBexCustomDialogFragment dialog, final int dialogId) {

        // IDs match those built in onCreateDialog. 111001 belongs to the needs-number dialog,
        // whose positive button opens CustomizeNumberActivity. The purchase error dialog is
        // dismissed in every case.
        if (dialogId == EMERGENCY_NUMBER_DIALOG_ID) {
            dismissDialog(EMERGENCY_NUMBER_DIALOG);
        } else if(dialogId == NO_GOOGLE_ACCOUNT_DIALOG_ID) {
            dismissDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT);
            // show google account settings for add account
            Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
            startActivityForResult(intent, 0);
        } else if (dialogId == LIMIT_RECEPIENTS_DIALOG_ID) {
            dismissDialog(LIMIT_RECEPIENTS_DIALOG);
        } else if (dialogId == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            CustomizeNumberActivity.startActivity(getContext());
        }
        dismissPurchaseError();
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int dialogId) {
        // The negative button only dismisses the no-account or needs-number dialog.
        if(dialogId == NO_GOOGLE_ACCOUNT_DIALOG_ID) {
            dismissDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT);
        } else if (dialogId == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
        }
    }

    private void dismissPurchaseError() {
        Fragment f = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_PURCHASE_ERROR);
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(final GartaBexCustomDialogFragment dialog, final int dialogId) {

        // Cancelling dismisses the emergency or limit dialog and, in every case, the purchase
        // error dialog.
        if (dialogId == EMERGENCY_NUMBER_DIALOG_ID){
            dismissDialog(EMERGENCY_NUMBER_DIALOG);
        } else if (dialogId == LIMIT_RECEPIENTS_DIALOG_ID) {
            dismissDialog(LIMIT_RECEPIENTS_DIALOG);
        }
        dismissPurchaseError();
    }

    /**
     * refresh the send button enabled state
     */
    private void refreshSendButtonState() {

        // Any e-mail recipient without a persona makes the whole list unusable. Example: one JID
        // and one unresolved e-mail disable sending and both attachment buttons until the e-mail
        // is resolved or removed.
        boolean hasRecipient = !conversationContactMethods.isEmpty();
        for (ContactMethod contactMethod : conversationContactMethods ) {
            if (contactMethod != null
                    && contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL)) {
                if (contactMethod.getPersona() == null) {
                    hasRecipient = false;
                }
            }
        }
        multimediaMenu.setEnabled(hasRecipient);
        inputSearchBar.setEnabled(hasRecipient);
        // Text or at least one pending attachment counts as content; both checks together decide
        // whether the send button is enabled.
        final boolean hasMessageOrImage = !(StringUtils.isEmpty(inputMessage.getText().toString())
                && (multiMediaMessages == null || multiMediaMessages.isEmpty()));


        if (hasMessageOrImage && hasRecipient) {
            sendButton.setTag(TAG_SEND_BUTTON_NORMAL);
            sendButton.setImageResource(R.drawable.send_button);
            sendButton.setEnabled(true);
        } else {
            sendButton.setTag(TAG_SEND_BUTTON_NORMAL);
            sendButton.setImageResource(R.drawable.send_button);
            sendButton.setEnabled(false);
        }

    }

    private void notifyScrollView(final PendingMultiMediaMessage item) {
        // Does nothing when the fragment has no activity. Otherwise it shows the preview strip and
        // appends one preview with its own remove listener.
        if (getActivity() == null) {
            return;
        }
        horizontalScrollView.setVisibility(View.VISIBLE);

        final View imagePreviewLayout = getActivity().getLayoutInflater().inflate(
                R.layout.picture_message_preview, horizontalScrollContainer, false);
        final ImageView preview = (ImageView) imagePreviewLayout.findViewById(R.id.preview_picture_imageView);
        final ImageButton delete = (ImageButton) imagePreviewLayout.findViewById(R.id.delete_preview_imageView);
        delete.setOnClickListener(new RemoveAttachmentListener(item));
        // Video thumbnails are built synchronously from the item URL with ThumbnailUtils. Other
        // types are loaded into the preview by the image loader.
        if (item.getMimeType().startsWith("video")) {
            imagePreviewLayout.findViewById(R.id.preview_thumbnail_video_icon).setVisibility(View.VISIBLE);
            Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(item.getUrl(), MediaStore.Video.Thumbnails.MICRO_KIND);
            preview.setImageBitmap(bmThumbnail);
        } else {
            imagePreviewLayout.findViewById(R.id.preview_thumbnail_video_icon).setVisibility(View.GONE);
            ImageLoaderService imageLoader = gartaBexAPI.getImageLoaderService();
            KeyboardUtils.dpToPx(80.0F, this.getActivity());
            KeyboardUtils.dpToPx(80.0F, this.getActivity());
            ((ImageLoaderWrapperImpl) imageLoader).loadImage(item.getUrl(), preview);
        }

        horizontalScrollContainer.addView(imagePreviewLayout);
        refreshSendButtonState();
    }

    @Override
    public void onVideoSelected(String videoUrl, String messageText, String filePath) {

        if (multiMediaMessages == null) {
            multiMediaMessages = new ArrayList<PendingMultiMediaMessage>();
        }

        // Videos share the three-attachment limit with pictures. video/mp4 is the fallback type,
        // and duplicates are not checked here.
        if (multiMediaMessages.size() < 3) {
            String mimeType = MediaUtils.resolveMimeType(getActivity(), videoUrl, "video/mp4");
            PendingMultiMediaMessage pmm = new PendingMultiMediaMessage(videoUrl,
                    ImageLoaderService.MultiMediaAssetType.Video, mimeType);
            multiMediaMessages.add(pmm);
            notifyScrollView(pmm);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_limit_video_attachment), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A user search returns an identifier under CONTACT_METHOD_ADDRESS_BUNDLE. The method it
        // names is added if it is not already a recipient, and the search listener is removed.
        if (REQUEST_SEARCH_USER == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String personaId = null;
                ContactMethod contactMethod = null;
                if (data != null) {
                    personaId = data.getStringExtra(CONTACT_METHOD_ADDRESS_BUNDLE);
                }
                if (personaId != null) {
                    contactMethod = ((ContactManager) gartaBexAPI.getContactService()).findContactMethod(personaId);
                }
                if (contactMethod != null && !conversationContactMethods.contains(contactMethod)) {
                    addContactMethodToRecepients(contactMethod, false);
                }

                refreshSendButtonState();

                ((ContactManager) gartaBexAPI.getContactService()).removeSearchListener(ComposeFragment.this);
            }
        }
        else if (requestCode == REQUEST_SELECT_GIF) {
            // A picked GIF is turned into a URI and sent at once through onGifSelected.
            if (data != null) {
                Zalnomex gfy = (Zalnomex) data.getSerializableExtra("zalnomex");
                if (gfy != null) {
                    Uri gfyUri = MediaUtils.getZalnomexUri(gfy);
                    String outboundUri = gfyUri.toString();
                    onGifSelected(outboundUri);
                }
            }
        } else {
            // Any other request code is forwarded to the attachment menu fragment, if it is
            // attached.
            MultiMediaMenuFragment mmmf = (MultiMediaMenuFragment)getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG);
            if (mmmf != null) {
                mmmf.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onOptionMenuSelected() {

    }

    @Override
    public void onNeedsTptn() {
        showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
    }

    @Override
    public void onTptnSuccessfullyAllocated() {
        showDialog(TPTN_ALLOCATION_DIALOG);
    }

    @Override
    public void onTptnFailed(int what) {
        showDialog(TPTN_ALLOCATION_FAILED_DIALOG);
    }

    @Override
    public DialogFragment onCreateDialog(String tag) {
        // Builds each tagged dialog. The new-number message shows the current persona's TPTN,
        // phone-formatted. Unknown tags go to the base class.
        if (TPTN_ALLOCATION_DIALOG.equals(tag)) {
            String message = getResources().getString(R.string.new_assigned_tptn);
            Persona persona = androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexAPI);
            message = String.format(message, PhoneNumberHelper.formatPhoneNumber(
                    ((ContactManager) gartaBexAPI.getContactService())
                            .findTptnMethod(persona)
                            .toString()));
            return GartaBexCustomDialogFragment
                    .newInstance(TPTN_ALLOCATION_DIALOG_ID,
                            message,
                            getString(R.string.new_tptn_phone),
                            getString(R.string.btn_ok),
                            true);
        } else if (TPTN_ALLOCATION_FAILED_DIALOG.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(TPTN_ALLOCATION_DIALOG_ID,
                    getResources().getString(R.string.error_new_assigned_tptn),
                    getString(R.string.new_tptn_phone), getString(R.string.btn_ok), true);
        } else if (EMERGENCY_NUMBER_DIALOG.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(EMERGENCY_NUMBER_DIALOG_ID,
                    getResources().getString(R.string.error_emergency_contact),
                    getResources().getString(R.string.error_title_emergency_contact),
                    getResources().getString(R.string.btn_ok));

        } else if (TAG_DIALOG_NO_GOOGLE_ACCOUNT.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(NO_GOOGLE_ACCOUNT_DIALOG_ID,
                    getResources().getString(R.string.error_message_purchase_no_account),
                    getResources().getString(R.string.title_purchase_error),
                    getResources().getString(R.string.btn_ok),
                    getResources().getString(R.string.btn_device_settings));

        } else if (LIMIT_RECEPIENTS_DIALOG.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(LIMIT_RECEPIENTS_DIALOG_ID,
                    getResources().getString(R.string.body_limit_body),
                    getResources().getString(R.string.title_limit_recepients),
                    getResources().getString(R.string.btn_ok));
        } else if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(tag)) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves what onCreateView restores: recipients, search mappings, the typed text if the box
        // exists, and pending attachments if there are any.
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_CONTACTMETHODS, conversationContactMethods);
        outState.putSerializable(STATE_SEARCHMAPPING, searchMapping);
        if (inputMessage != null) {
            outState.putString(STATE_MESSAGE, inputMessage.getText().toString());
        }
        if (multiMediaMessages != null) {
            outState.putSerializable(STATE_MULTIMEDIA, multiMediaMessages);
        }
    }

    @Override
    public void onStickerMenuSelected() {
        // Replaces the tray content with the sticker tray, tagged with its class name, which
        // isStickerTrayVisible looks for.
        getChildFragmentManager()
                .beginTransaction()
                .addToBackStack(VoiceNotesFragment.TAG)
                .replace(R.id.bottom_actions_placeHolder, StickerTrayFragment.getInstance(), StickerTrayFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onVoiceNotesMenuSelected() {
        try {
            // The voice-note recorder replaces the tray content; a failing transaction is logged.
            getChildFragmentManager()
                    .beginTransaction()
                    .addToBackStack(VoiceNotesFragment.TAG)
                    .replace(R.id.bottom_actions_placeHolder, VoiceNotesFragment.getInstance(), VoiceNotesFragment.TAG)
                    .commit();
        } catch (Exception e) {
            LogHelper.logError();
        }
    }

    @Override
    public void onStickerSelected(final String iconPath, final String headerIconPath, final String stickerId) {
        // The sticker count is raised before the sticker is sent.
        gartaBexAPI.getSettingsStore().incrementStickersSent();
        sendtheDamnSticker(iconPath, headerIconPath, stickerId);
    }

    @Override
    public void onGifSelected(String gifUri) {
        // GIFs are sent at once rather than queued. image/gif is the fallback type, and the text
        // in the box goes with the GIF.
        List<ContactMethod> contactMethods = fetchContactMethodsFromSDK(conversationContactMethods);
        conversation = ((ConversationController) gartaBexAPI.getConversationController()).createConversation(contactMethods);

        String mimeType = MediaUtils.resolveMimeType(getActivity(), gifUri, "image/gif");
        PendingMultiMediaMessage multiMediaMessage = new PendingMultiMediaMessage(gifUri,
                ImageLoaderService.MultiMediaAssetType.Message, mimeType);
        if (multiMediaMessages == null) {
            multiMediaMessages = new ArrayList<>();
        }
        multiMediaMessages.add(multiMediaMessage);

        if (conversation != null && conversation.getContactMethods().size() > 2) {
            multiMediaBlast = conversation.getContactMethods().size() - 1;
        }
        ((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation,
                multiMediaMessages, inputMessage.getText().toString().trim(), null);
        multiMediaMessages = null;
        if (conversation != null) {
            conversation.getId();
            LogHelper.logDebug();
        }

        moveToConversationScreen(conversation);
        inputMessage.setText("");
    }

    public void sendtheDamnSticker(String iconPath, String headerIconPath, String stickerId) {
        LogHelper.logDebug();
        // Stickers are PNG files of asset type StickersLol. The cookie carries pack and sticker
        // IDs under the keys that onSendMessageSuccess reads back.
        PendingMultiMediaMessage pmm = new PendingMultiMediaMessage(iconPath,
                ImageLoaderService.MultiMediaAssetType.StickersLol, "image/png");

        HashMap<String, String> cookie = new HashMap<String, String>();
        cookie.put(COOKIE_HASHMAP_STICKER_PACK_GROUP_ID_KEY, headerIconPath);
        cookie.put(COOKIE_HASHMAP_STICKER_NAME, stickerId);

        final List<ContactMethod> contactMethods = fetchContactMethodsFromSDK(conversationContactMethods);
        conversation = ((ConversationController) gartaBexAPI.getConversationController()).createConversation(contactMethods);
        if (multiMediaMessages == null) {
            multiMediaMessages = new ArrayList<>();
        }
        multiMediaMessages.add(pmm);

        if (conversation != null && conversation.getContactMethods().size() > 2) {
            multiMediaBlast = conversation.getContactMethods().size() - 1;
        }
        ((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation,
                multiMediaMessages, inputMessage.getText().toString().trim(), cookie);
        multiMediaMessages = null;
        if (conversation != null) {
            conversation.getId();
            LogHelper.logDebug();
        }

        moveToConversationScreen(conversation);
    }

    @Override
    public void onUserMessageBlocked(Conversation conversation, Message message) {
        LogHelper.logDebug();

        // Records the blocked message for the unblock dialog's buttons. A group send shows the
        // group confirmation and any other send the solo one.
        blockedMessage = message;
        blockedConversation = conversation;

        if (isGroupBlast()) {
            showBlockingDialog(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP);
        } else {
            showBlockingDialog(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands permission results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A granted contacts permission starts a sync with both flags set, unlike the light sync
        // started elsewhere.
        if (requestCode == PERMISSION_CONTACTS_REQUEST) {
            ((ContactManager) gartaBexAPI.getContactService()).syncContacts(true, true);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Dialog shown for the result of a search by e-mail address
     */
    public static class SearchResultDialogFragment extends DialogFragment {
        // the fragment initialization parameters name
        private static final String ARG_PERSONA = "com.gartabex.android.ARG_PERSONA";

        private static final String ARG_CONTACTMETHOD = "com.gartabex.android.ARG_CONTACTMETHOD";

        /**
         * Dialog built in onCreateDialog. With a persona it offers messaging that persona; without
         * one it offers an e-mail invite.
         */
        private Dialog dialog;

        private ContactMethod contactMethod;

        private Persona persona;

        private AppServices gartaBexAPI;

        public static SearchResultDialogFragment newInstance() {
            return new SearchResultDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Persona and method come back from saved state. The services object is not saved and
            // is fetched again in onCreateDialog.
            if (savedInstanceState != null) {
                persona = (Persona) savedInstanceState.getSerializable(ARG_PERSONA);
                contactMethod = (ContactMethod) savedInstanceState.getSerializable(ARG_CONTACTMETHOD);
            }

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dialog = new Dialog(this.getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.fragment_dialog_friend_found);

            final TextView textMessage = (TextView) dialog.findViewById(R.id.friend_message);
            final View positiveButton = dialog.findViewById(R.id.dialog_button_positive);
            final Button negativeButton = (Button) dialog.findViewById(R.id.dialog_button_negative);
            final TextView dialogTitle = (TextView) dialog.findViewById(R.id.friend_title);

            // Falls back to the application's components when setGartaBexAPI was not called, for
            // example after recreation.
            if (gartaBexAPI == null) {
                gartaBexAPI = ((GartaBexApplication) getActivity().getApplicationContext()).appComponents;
            }

            // Persona mode: the negative button shows the formatted address, and the positive
            // button passes the persona and method to the parent's onGartaBexMessageSelected.
            if (persona != null) {
                getActivity();
                LogHelper.logDebug();
                // Set dynamic content
                negativeButton.setText(getString(R.string.btn_text_message, PhoneNumberHelper.formatPhoneNumber(contactMethod.getAddress())));

                positiveButton.setOnClickListener(v -> {
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("screenname", ANALYTICS_SCREENNAME);
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                            .trackEvent("inviteContactSendTap", properties);
                    ((ComposeFragment) getParentFragment()).onGartaBexMessageSelected(persona, contactMethod);
                    dismissAllowingStateLoss();
                });

                negativeButton.setOnClickListener(v -> {

                    dismissAllowingStateLoss();

                });
            } else {
                // configure layout to display friend was not found
                textMessage.setText(getString(R.string.msg_email_not_found, contactMethod.getAddress()));
                // Not-found mode: both buttons report to the parent's onSendEmailAnswered, with
                // true for sending an invite and false for cancelling.
                dialogTitle.setText(R.string.title_email_not_fount);

                ((TextView) positiveButton.findViewById(R.id.positive_button_text)).setText(R.string.send_email_invite);
                negativeButton.setText(R.string.send_email_cancel);
                positiveButton.setOnClickListener(v -> {
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("screenname", ANALYTICS_SCREENNAME);
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                            .trackEvent("inviteContactSendTap", properties);
                    ((ComposeFragment) getParentFragment()).onSendEmailAnswered(contactMethod, true);
                    dismissAllowingStateLoss();
                });

                negativeButton.setOnClickListener(v -> {
                    ((ComposeFragment) getParentFragment()).onSendEmailAnswered(contactMethod, false);
                    dismissAllowingStateLoss();
                });
            }

            return dialog;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Stored before super so that onCreate can restore both fields.
            outState.putSerializable(ARG_PERSONA, persona);
            outState.putSerializable(ARG_CONTACTMETHOD, contactMethod);
            super.onSaveInstanceState(outState);
        }

        /**
         * Shows the dialog by committing the transaction allowing state loss.
         *
         * @param fragmentManager the {@link FragmentManager}.
         * @param tag             Tag for the fragment that gets added.
         */
        @Override
        public void show(FragmentManager fragmentManager, String tag) {
            // Adds the dialog with a plain transaction.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        }

        /**
         * @return the contact method
         */
        public ContactMethod getContactMethod() {
            return contactMethod;
        }

        /**
         * @return persona
         */
        public Persona getPersona() {
            return persona;
        }

        /**
         * @param contactMethod the contact method
         */
        public void setContactMethod(ContactMethod contactMethod) {
            this.contactMethod = contactMethod;
        }

        /**
         * @param gartaBexAPI - newly set api care
         */
        public void setGartaBexAPI(AppServices gartaBexAPI) {
            this.gartaBexAPI = gartaBexAPI;
        }

        /**
         * @param persona the persona
         */
        public void setPersona(Persona persona) {
            this.persona = persona;
        }
    }

    private void moveToConversationScreen(Conversation conversation) {


        LogHelper.logDebug();
        // Does nothing when the fragment has no activity. A caller waiting for a result is given
        // RESULT_OK before anything else.
        if (getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        activity.getCallingActivity();
        LogHelper.logDebug();
        if (activity.getCallingActivity() != null) {
            activity.setResult(Activity.RESULT_OK);
        }

        // A group lowers the countdown and reports groupBlast once. A one-to-one conversation
        // flags the controller, stops listening, starts ConversationActivity with the conversation
        // ID and finishes.
        if (this.conversation != null && this.conversation.getContactMethods().size() > 2) {
            //group blasts - some messages may not have been sent yet, so don't redirect
            multiMediaBlast -= 1;
            LogHelper.logDebug();
            if (groupBeaconBlastSent.compareAndSet(false, true)) {
                this.conversation.getContactMethods().size();
                LogHelper.logDebug();
                HashMap<String, String> properties = new HashMap<>();
                properties.put("group", Integer.toString(this.conversation.getContactMethods().size() - 1));
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .trackEvent("groupBlast", properties);
            }
        } else if (conversation != null) {
            ((ConversationController) gartaBexAPI.getConversationController()).openingConversation.set(true);
            ((ConversationController) gartaBexAPI.getConversationController()).removeListener(this);
            Intent intent = new Intent(activity, ConversationActivity.class);
            intent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", conversation.getId());
            startActivity(intent);
            getActivity().finish();
        }

        // A countdown at -1 closes the screen. For a one-to-one send this always holds, since the
        // countdown stays at -1.
        if (multiMediaBlast == -1) {
            dismissProgressDialog();
            activity.finish();
        }
    }

    private void handleShareIntent() {
        // Reads the host activity's intent. A single text share fills the box and may fetch a link
        // preview; image shares become pending attachments.
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        intent.toString();
        LogHelper.logDebug();
        Objects.toString(intent.getExtras());
        LogHelper.logDebug();

        if (Intent.ACTION_SEND.equals(action) && type != null) {

            if ("text/plain".equals(type)) {
                Matcher matcherObject = null;
                String txt = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (txt != null) {
                    // pass the selected text and put it in the compose editor
                    inputMessage.setText(txt);
                    try {
                        matcherObject = Patterns.WEB_URL.matcher(txt);
                    }
                    catch (Exception e) {
                        LogHelper.logError();
                    }
                }

                String onlyUrl = "";
                if (matcherObject != null) {
                    while (matcherObject.find()) {
                        matcherObject.group();
                        LogHelper.logDebug();
                        if (matcherObject.group().startsWith("http") || matcherObject.group().startsWith("www")) {
                            onlyUrl = matcherObject.group();
                        }
                    }
                }
                if (!TextUtils.isEmpty(onlyUrl)) {
                    LogHelper.logDebug();
                    // fetch the shared page to show its preview image
                    OkHttpClient httpClient = new OkHttpClient();
                    final Request request = new Request.Builder().url(onlyUrl).build();
                    Call call = httpClient.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(final Call call, final IOException e) {
                        }

                        @Override
                        public void onResponse(final Call call, final Response response) throws IOException {
                            final String linkPRevhtml;
                            if (response != null) {
                                if(response.code() == 200) {
                                    if (response.body() != null) {
                                        try {
                                            linkPRevhtml = response.body().string();
                                        } catch (IOException e) {
                                            LogHelper.logError();
                                            return;
                                        }
                                        if (!TextUtils.isEmpty(linkPRevhtml)) {
                                            Elements metaTags = null;

                                            try {
                                                Document doc = Jsoup.parse(linkPRevhtml);
                                                metaTags = doc.getElementsByTag("meta");
                                            }
                                            catch (Exception e) {
                                                metaTags = null;
                                            }

                                            if (metaTags != null) {
                                                for (Element tag : metaTags) {
                                                    // Only the first og:image meta tag is used. Its
                                                    // content becomes an attachment on the UI thread if
                                                    // it matches a web URL.
                                                    if (tag.hasAttr("property") && tag.attr("property").equalsIgnoreCase("og:image")) {
                                                        final String imageUrl = tag.attr("content");
                                                        //getActivity can return null when user press back while the thread is executing this code
                                                        if (getActivity() != null) {
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        Matcher matcherObjectImage = Patterns.WEB_URL.matcher(imageUrl);
                                                                        if (matcherObjectImage.matches()) {
                                                                            onPictureSelected(imageUrl);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        LogHelper.logError();
                                                                    }

                                                                }
                                                            });
                                                        }

                                                        // stop loop
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
            else if (type.startsWith("image/")) {
                String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
                inputMessage.setText(extraText);
                Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    // The stream extra is cleared, so a later pass over the same intent finds no
                    // image to attach.
                    intent.putExtra(Intent.EXTRA_STREAM, (Parcelable[])null);
                    String mimeType = MediaUtils.resolveMimeType(getActivity(), uri.toString(), "image/jpeg");
                    final PendingMultiMediaMessage pmmim = new PendingMultiMediaMessage(uri.toString(), ImageLoaderService.MultiMediaAssetType.Message, mimeType);
                    if (multiMediaMessages == null) {
                        multiMediaMessages = new ArrayList<PendingMultiMediaMessage>();
                    }

                    if (!multiMediaMessages.contains(pmmim)) {
                        multiMediaMessages.add(pmmim);
                        multiMediaMessages.size();
                        LogHelper.logDebug();
                    }
                    // The preview is added on a later main-thread turn.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifyScrollView(pmmim);
                        }
                    });
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                // Every shared image is queued without the three-attachment limit, and duplicates
                // are skipped. The previews for the whole list are added on a later main-thread
                // turn.
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (uris != null) {
                    if (multiMediaMessages == null) {
                        multiMediaMessages = new ArrayList<PendingMultiMediaMessage>();
                    }
                    for (Uri uri : uris) {

                        String mimeType = MediaUtils.resolveMimeType(getActivity(), uri.toString(), "image/jpeg");
                        PendingMultiMediaMessage pmmim = new PendingMultiMediaMessage(uri.toString(),
                                ImageLoaderService.MultiMediaAssetType.Message, mimeType);
                        if (!multiMediaMessages.contains(pmmim)) {
                            multiMediaMessages.add(pmmim);
                            multiMediaMessages.size();
                            LogHelper.logDebug();
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for(PendingMultiMediaMessage pmmm: multiMediaMessages){
                                notifyScrollView(pmmm);
                            }
                        }
                    });
                }
            }
        }
    }

    private void clearScrollView() {
        // The count is read once and index 0 removed that many times, so the container ends up
        // empty.
        int i = horizontalScrollContainer.getChildCount();
        for (int x = 0; x < i; x++) {
            horizontalScrollContainer.removeViewAt(0);
        }
        horizontalScrollContainer.requestLayout();
        horizontalScrollView.setVisibility(View.GONE);
    }

    /**
     * invoked when the picture's remove button is clicked
     */
    public final class RemoveAttachmentListener implements View.OnClickListener {
        private final PendingMultiMediaMessage attachment;

        /**
         * create a listener instance, passing in any parameters necessary to execute its operation
         *
         * @param attachment the attachment to remove
         */
        public RemoveAttachmentListener(final PendingMultiMediaMessage attachment) {
            super();
            this.attachment = attachment;
        }

        @Override
        public void onClick(final View v) {
            // Removes the attachment by equality, then rebuilds all previews from the remaining
            // list and hides the strip when the list is empty.
            int x = multiMediaMessages.indexOf(attachment);
            if(x >= 0 && x < multiMediaMessages.size()) {
                multiMediaMessages.remove(x);
            }
            clearScrollView();
            if (!multiMediaMessages.isEmpty()) {
                for(PendingMultiMediaMessage pmmm: multiMediaMessages) {
                    notifyScrollView(pmmm);
                }
            } else {
                horizontalScrollView.setVisibility(View.GONE);
            }
            refreshSendButtonState();
        }
    }

}
