/*
 * Runs a group compose screen: the user collects recipients as chips from an autocomplete search,
 * writes text, adds pictures, stickers, GIFs or voice notes, and sends them into a new
 * conversation. Every send path passes the chosen recipients through fetchContactMethodsFromSDK,
 * has the ConversationController create the conversation, then sends text or attachments. The
 * fragment listens to conversation and billing events from onCreate to onDestroy. Send results are
 * filtered by isThisConversation, drain pending attachments one at a time, and finally open the
 * conversation once through moveToConversationScreen. Recipients, search mappings, typed text and
 * attachments survive recreation through saved state.
 */
package com.gartabex.android.fragment;

import app.elretec.ImageLoaderWrapperImpl;
import app.ads4.KeyboardUtils;
import android.app.Activity;
import app.session.SessionHolder;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.google.android.play.core.assetpacks.h2_2;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.neovisionaries.i18n.CountryCode;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.FindGifsActivity;
import com.gartabex.android.activity.FindUserActivity;
import com.gartabex.android.activity.GroupConversationActivity;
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
import com.gartabex.data.User;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.PendingMultiMediaMessage;
import com.gartabex.multimedia.ImageLoaderDelegate;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.AddressTypeUtil;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;

import app.contacts.ContactManager;
import app.contacts.InviteManagerImpl;

import app.ads.banner.BannerAdAdapter;
import app.ads.banner.BannerAdAdapterImpl;

import ads.EarningService;


import app.account.ContactBlockManager;

import app.conversations.ConversationController;

import org.jsoup.helper.Validate;

import app.ads4.AppInfo;
import app.ads4.ContactMethodUtil;
import app.ads4.MediaUtils;
import app.ads4.MessageDisplayUtils;
import app.ads4.CallAddressHelper;

import org.jsoup.Jsoup;



import listeners.MediaSelectionListener;

import app.messaging2.ConversationListener;
import app.messaging2.EmergencyNumbers;

import optional.Maybe;


import com.gartabex.billing.BillingListener;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.services.AppServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragment registers itself as conversation and billing listener in onCreate and unregisters
 * in onDestroy. Callbacks can therefore arrive for any conversation, and each send-result handler
 * first filters them with isThisConversation.
 */
public class GroupComposeFragment extends BaseBlockingFragment implements View.OnClickListener, ConversationListener,
        BillingListener, MediaSelectionListener, EasyPermissions.PermissionCallbacks {

    /**
     * Argument key for a contact method address. It is also the extra name under which
     * onActivityResult reads the address returned by FindUserActivity.
     */
    public static final String CONTACT_METHOD_ADDRESS_BUNDLE = "com.gartabex.android.fragment.CONTACT_METHOD_ADDRESS";
    public static final String MESSAGE_FORWARD_BUNDLE = "com.gartabex.android.fragment.FORWARD_MESSSAGE_TEXT";
    public static final String TAG = GroupComposeFragment.class.getSimpleName();
    private static final String TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS = TAG + "TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS";
    private static final String ANALYTICS_SCREENNAME = "Compose";
    private static final String FRAGMENT_TAG_PURCHASE_ERROR = "com.gartabex.android.fragment.FRAGMENT_TAG_PURCHASE_ERROR";
    private static final String FRAGMENT_TAG_ENTITLEMENTS = "com.gartabex.android.fragment.FRAGMENT_TAG_SEND_MESSAGE_ERROR";
    private static final int INPUT_MESSAGE_DIALOG_ID = 1337;
    private static final int EMERGENCY_NUMBER_DIALOG_ID = 1339;
    private static final int NO_GOOGLE_ACCOUNT_DIALOG_ID = 8331;
    private static final int LIMIT_RECEPIENTS_DIALOG_ID = 1340;
    private static final int UNSUPPORTED_INTERNATIONAL_NUMBER_DIALOG_ID = 1341;
    private static final int ID_DIALOG_UNREACHABLE_APP_RECIPEINTS = 1342;
    private static final String EMERGENCY_NUMBER_DIALOG = "com.gartabex.anpdroid.EMERGENCY_NUMBER_DIALOG";
    private static final String LIMIT_RECEPIENTS_DIALOG = "com.gartabex.anpdroid.LIMIT_RECEPIENTS_DIALOG";
    private static final String UNSUPPORTED_INTERNATIONAL_NUMBER_DIALOG = "com.gartabex.android.UNSUPPORTED_INTERNATIONAL_NUMBER_DIALOG";
    private static final String DIALOG_FRIEND_FOUND = "com.gartabex.android.fragment.DIALOG_FRIEND_FOUND";
    private static final String DIALOG_FRIEND_EMAIL_NOT_FOUND = "com.gartabex.android.fragment.DIALOG_FRIEND_EMAIL_NOT_FOUND";
    private static final String TAG_DIALOG_NO_GOOGLE_ACCOUNT = "com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT";
    private static final String STATE_MESSAGE = "com.gartabex.android.fragment.STATE_MESSAGE";
    private static final String STATE_CONTACTMETHODS = "com.gartabex.android.fragment.STATE_CONTACTMETHODS";
    private static final String STATE_SEARCHMAPPING = "com.gartabex.android.fragment.SEARCH_MAPPING";
    private static final int REQUEST_CODE_LOAD_IMAGE = 1337;
    private static final int REQUEST_SEARCH_USER = 1336;
    private static final int REQUEST_SELECT_GIF = 7331;
    private static final int PERMISSIONS_REQUEST = 2675;
    private static final String STATE_MULTIMEDIA = "com.gartabex.android.fragment.MULTIMEDIA_URIS";
    private static final String CONTACT_METHOD_BUNDLE = "com.gartabex.android.fragment.CONTACT_METHOD";
    private static final String REAL_CONTACT_METHOD_BUNDLE = "com.gartabex.android.fragment.REAL_CONTACT_METHOD";
    private static final String TPTN_ALLOCATION_DIALOG = "tptn_allocation_dialog";
    private static final int TPTN_ALLOCATION_DIALOG_ID = 1338;
    private static final String TPTN_ALLOCATION_FAILED_DIALOG = "tptn_allocation_failed_dialog";
    /**
     * Tags for the send button. onClick compares the tag with == against TAG_SEND_BUTTON_VOICE,
     * which matches only when that same constant object was stored. refreshSendButtonState stores
     * TAG_SEND_BUTTON_NORMAL, which is null, in every branch.
     */
    private static final String TAG_SEND_BUTTON_VOICE = "voice";
    private static final String TAG_SEND_BUTTON_NORMAL = null;
    /**
     * Cookie keys put on sticker sends; onSendMessageSuccess checks for both keys before reporting
     * the pack id and sticker name in its metrics.
     */
    private static final String COOKIE_HASHMAP_STICKER_PACK_GROUP_ID_KEY = "stickerGroupPackId";
    private static final String COOKIE_HASHMAP_STICKER_NAME = "stickerName";
    private ImageButton sendButton;
    private ImageButton multimediaMenu;
    private ImageButton inputSearchBar;
    private AutoCompleteTextView searchContact;
    private EditText inputMessage;

    /**
     * Recipients picked so far, in the order added, saved and restored under STATE_CONTACTMETHODS.
     * addContactMethodToRecepients leaves out the user's own address, and
     * fetchContactMethodsFromSDK appends the user's JID method only to the list it returns.
     */
    private ArrayList<ContactMethod> conversationContactMethods = new ArrayList<>();
    private ContactMethodAdapter contactListAdapter;
    private Conversation conversation = null;
    /**
     * Maps a method that replaced a searched entry to the method the user originally entered.
     * addContactToAddressBar uses it to label chips that have neither contact nor persona;
     * onGartaBexMessageSelected and handlePersonaSearch fill it.
     */
    private HashMap<ContactMethod,ContactMethod> searchMapping = new HashMap<>();
    private MultiLineLinearLayout contactsContainer;
    private String searchQuery;
    private ImageButton clearContactSearch;
    private LinearLayout horizontalScrollContainer;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Last method added from the search list; it is handed to handlePersonaSearch as the entry
     * being resolved.
     */
    private ContactMethod searchedMethod;
    private ScrollView scrollView;
    /**
     * Set by onContactsLoaded. Until then, refreshComposeContactsList installs an empty adapter
     * and refreshComposePersonasList does nothing.
     */
    private boolean isContactsLoaded = false;
    /**
     * Serialises the drain of multiMediaMessages in onSendMessageSuccess, where each success
     * removes one pending attachment.
     */
    private final Object lock = new Object();
    private LinearLayout bottomOptionMenuLinearLayout;
    private BannerAdAdapter bannerAdAdapter;

    private TextView wordsCounterTextView;
    private View stickerPreviewView;
    private ImageView stickerPreviewImage;
    private ImageView stickerPreviewClose;
    /**
     * Conversation and message reported by onUserMessageBlocked. They are kept so the message can
     * be resent once unblocking succeeds, or deleted if the user declines.
     */
    private Conversation blockedConversation;
    private Message blockedMessage;
    private View root;
    /**
     * Updated by the global layout listener from setKeyBoardListener. setAttachmentTrayVisible
     * reads it to decide whether to wait for the keyboard to close before showing the tray.
     */
    private boolean isKeyboardVisible;
    /**
     * Obtained in onCreateView. The lock is disabled there only for a locked, non-secure keyguard,
     * and wasKeyGuardLocked records that so onDestroy re-enables only what this fragment disabled.
     */
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguard;
    //used for posting pictures with text messages
    private ArrayList<PendingMultiMediaMessage> multiMediaMessages;
    /**
     * Address shown in the unsupported international number dialog. onCreateDialog reads it when
     * building that dialog, so it must be set before showDialog is called.
     */
    private String unsupportedInternationalPhoneNumber = "";

    /**
     * Names formatted into the unreachable recipients dialog message; the list is emptied when
     * that dialog's positive button is pressed.
     */
    private List<String> failedJidDisplayList = new ArrayList<>();
    /**
     * Prevents moving to the conversation screen more than once.
     */
    private boolean hasMovedtoConvoScreen = false;
    private boolean wasKeyGuardLocked = false;

    /**
     * Empty arguments: the screen opens with no preset recipient or text, apart from anything
     * handleShareIntent picks up from the hosting activity's intent.
     */
    public static GroupComposeFragment newInstance() {
        GroupComposeFragment fragment = new GroupComposeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * onCreateView reads these values. With no address, the key is looked up as a persona JID and
     * that persona's JID method is preselected. With an address, the key is a contact lookup key,
     * and the contact's method whose address equals it (ignoring case) is preselected.
     */
    public static GroupComposeFragment newInstance(String contactLookupKey, String contactMethodAddress) {
        GroupComposeFragment fragment = new GroupComposeFragment();
        Bundle bundle = androidx.ads.identifier.AdsHelpers.makeBundle(CONTACT_METHOD_BUNDLE, contactLookupKey);
        if (contactMethodAddress != null) {
            bundle.putString(CONTACT_METHOD_ADDRESS_BUNDLE, contactMethodAddress);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Prefills the message field; onCreateView ignores null or empty text.
     */
    public static GroupComposeFragment newInstance(String forwardMessage) {
        GroupComposeFragment fragment = new GroupComposeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_FORWARD_BUNDLE, forwardMessage);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Preselects a serialized recipient. onCreateView swaps a bare JID method that has neither
     * persona nor contact for the persona's own JID method when the contact service knows that
     * persona.
     */
    public static GroupComposeFragment newInstance(ContactMethod contactMethod) {
        GroupComposeFragment fragment = new GroupComposeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(REAL_CONTACT_METHOD_BUNDLE, contactMethod);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both values go in with putSerializable. onCreateView still reads the message with getString,
     * which returns it because the stored value is a String.
     */
    public static GroupComposeFragment newInstance(ContactMethod contactMethod, String forwardMessage) {
        GroupComposeFragment fragment = new GroupComposeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(REAL_CONTACT_METHOD_BUNDLE, contactMethod);
        bundle.putSerializable(MESSAGE_FORWARD_BUNDLE, forwardMessage);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Confirming the unblocking dialog unblocks every current recipient for the current persona.
     * The recipients are resolved the same way as for sending, so the list includes the user's own
     * JID method.
     */
    @Override
    public void onPositiveClicked(BlockingCustomDialogFragment blockingCustomDialogFragment, int i) {
        super.onPositiveClicked(blockingCustomDialogFragment, i);
        if (blockingCustomDialogFragment.getTag().equalsIgnoreCase(TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP)) {
            List<ContactMethod> contactMethod = fetchContactMethodsFromSDK(conversationContactMethods);
            ((ContactBlockManager) gartaBexAPI.getContactBlockManager()).setContactMethodsBlocked(contactMethod,
                    androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexAPI), false);
        }
    }

    /**
     * Declining the unblocking dialog deletes the held-back failed message instead of resending
     * it.
     */
    @Override
    public void onNegativeClicked(BlockingCustomDialogFragment blockingCustomDialogFragment, int i) {
        super.onNegativeClicked(blockingCustomDialogFragment, i);
        if (blockedMessage != null && conversation != null) {
            ((ConversationController) gartaBexAPI.getConversationController()).deleteFailedMessage(blockedConversation, blockedMessage);
        }
    }

    /**
     * The neutral button behaves like the negative one and drops the held-back message.
     */
    @Override
    public void onNeutralClicked(BlockingCustomDialogFragment blockingCustomDialogFragment, int i) {
        super.onNeutralClicked(blockingCustomDialogFragment, i);
        if (blockedMessage != null && conversation != null) {
            ((ConversationController) gartaBexAPI.getConversationController()).deleteFailedMessage(blockedConversation, blockedMessage);
        }
    }

    /**
     * A send to a blocked recipient is parked here. The dialog's answer decides whether the
     * message is resent through onUnblockingContactMethodSuccess or deleted.
     */
    @Override
    public void onUserMessageBlocked(Conversation _conversation, Message _message) {
        LogHelper.logDebug();
        blockedMessage = _message;
        blockedConversation = _conversation;
        showBlockingDialog(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP);
    }

    @Override
    public void onBlockingContactMethodFailed(int errorCode, int responseCode) {
        super.onBlockingContactMethodFailed(errorCode, responseCode);
    }

    /**
     * Once unblocking reports success, the parked message is resent into the conversation it
     * failed in.
     */
    @Override
    public void onUnblockingContactMethodSuccess() {
        super.onUnblockingContactMethodSuccess();
        if (blockedConversation != null && blockedMessage != null) {
            ((ConversationController) gartaBexAPI.getConversationController()).resendMessage(blockedConversation, blockedMessage);
        }
    }

    /**
     * The sticker is counted in the settings store before sending, so the tally grows even if the
     * send later fails.
     */
    @Override
    public void onStickerSelected(String stickerUri, String stickerPackId, String stickerName) {
        gartaBexAPI.getSettingsStore().incrementStickersSent();
        sendtheDamnSticker(stickerUri, stickerPackId, stickerName);
    }

    /**
     * Sends a sticker immediately. It builds the conversation from the current recipients, appends
     * the sticker to any pending attachments, and sends them together with the trimmed typed text.
     * The cookie map carries the pack id and sticker name under the keys that onSendMessageSuccess
     * looks for.
     */
    public void sendtheDamnSticker(String stickerUri, String stickerPackId, String stickerName) {
        LogHelper.logDebug();
        PendingMultiMediaMessage multiMediaMessage = new PendingMultiMediaMessage(stickerUri, ImageLoaderService.MultiMediaAssetType.StickersLol, "image/png");
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put(COOKIE_HASHMAP_STICKER_PACK_GROUP_ID_KEY, stickerPackId);
        cookies.put(COOKIE_HASHMAP_STICKER_NAME, stickerName);
        List<ContactMethod> convoContactMethods = fetchContactMethodsFromSDK(conversationContactMethods);
        conversation = ((ConversationController) gartaBexAPI.getConversationController()).createConversation(convoContactMethods);
        if (multiMediaMessages == null) {
            multiMediaMessages = new ArrayList<>();
        }
        multiMediaMessages.add(multiMediaMessage);
        ((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation, multiMediaMessages, inputMessage.getText().toString().trim(), cookies);
        // The list now belongs to the send. Clearing the field makes later success callbacks take
        // the branch with no pending attachments.
        multiMediaMessages = null;
        if (conversation != null) {
            conversation.getId();
            LogHelper.logDebug();
        }
        // The conversation opens right away rather than after a success callback; the flag inside
        // moveToConversationScreen stops a second opening.
        moveToConversationScreen(conversation);
    }

    @Override
    public void onStickerMenuSelected() {
        // Shows the sticker tray in the bottom placeholder and records the change on the child
        // back stack so back navigation can undo it.
        getChildFragmentManager().beginTransaction().addToBackStack(VoiceNotesFragment.TAG).replace(R.id.bottom_actions_placeHolder, StickerTrayFragment.getInstance(), "StickerTrayFragment").commit();
    }

    /**
     * A recording result counts only while the bottom tray is showing. The voice notes fragment is
     * removed, and a non-null URI is queued as an audio/mp4 walkie-talkie attachment. It is sent
     * at once with the typed text, then the conversation opens.
     */
    @Override
    public void onVoiceNoteRecorder(String uri) {
        if (bottomOptionMenuLinearLayout.getVisibility() == View.VISIBLE) {
            //  Remove the fragment
            Fragment f = getChildFragmentManager().findFragmentByTag(VoiceNotesFragment.TAG);
            if (f != null) {
                getChildFragmentManager().beginTransaction().remove(f).commit();
            }
            //  Null check on uri
            if (uri != null) {
                PendingMultiMediaMessage multiMediaMessage = new PendingMultiMediaMessage(uri, ImageLoaderService.MultiMediaAssetType.WalkieTalkie, "audio/mp4");
                if (multiMediaMessages == null) {
                    multiMediaMessages = new ArrayList<>();
                }
                multiMediaMessages.add(multiMediaMessage);

                List<ContactMethod> convoContactMethods = fetchContactMethodsFromSDK(conversationContactMethods);
                conversation = ((ConversationController) gartaBexAPI.getConversationController()).createConversation(convoContactMethods);
                ((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation, multiMediaMessages, inputMessage.getText().toString().trim(), null);
                multiMediaMessages = null;
                if (conversation != null) {
                    conversation.getId();
                    LogHelper.logDebug();
                }
                moveToConversationScreen(conversation);
            }
        }
    }

    /**
     * Both checks are needed because onBackPress and the keyboard listener can hide the
     * placeholder while the tray fragment stays attached.
     */
    private boolean isAttachmentTrayVisible() {
        return getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG) != null && bottomOptionMenuLinearLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isStickerTrayVisible() {
        return getChildFragmentManager().findFragmentByTag("StickerTrayFragment") != null && bottomOptionMenuLinearLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing when the tray is already in the requested state. Showing puts the attachment
     * menu in the placeholder; if the keyboard is up, it is closed first and the tray appears 300
     * ms later. Hiding makes the tray gone and reopens the keyboard on the message field after 300
     * ms.
     */
    private void setAttachmentTrayVisible(boolean show) {
        if (show != isAttachmentTrayVisible()) {
            if (show) {
                try {
                    getChildFragmentManager().beginTransaction().addToBackStack(MultiMediaMenuFragment.TAG).replace(R.id.bottom_actions_placeHolder, MultiMediaMenuFragment.getInstance(), MultiMediaMenuFragment.TAG).commit();
                    if (isKeyboardVisible) {
                        // Wait for the keyboard to hide before showing the tray
                        KeyboardUtils.setKeyboardVisible(getActivity().getApplicationContext(), inputMessage, false);
                        bottomOptionMenuLinearLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomOptionMenuLinearLayout.setVisibility(View.VISIBLE);
                            }
                        }, 300);
                    }
                    else {
                        bottomOptionMenuLinearLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A failed transaction is only logged and leaves the tray hidden; an example
                    // is a commit after the state was saved.
                    LogHelper.logError();
                }

            } else {
                bottomOptionMenuLinearLayout.setVisibility(View.GONE);
                bottomOptionMenuLinearLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.setKeyboardVisible(getActivity().getApplicationContext(), inputMessage, true);
                    }
                }, 300);

            }
        }
    }

    @Override
    public void onMessagesFetched(Conversation conversation, List<Message> messages, int page) {

    }

    @Override
    public void onConversationsListUpdated() {

    }

    @Override
    public void onOptionMenuSelected() {

    }

    @Override
    public void onConversationsDeletedResult(List<String> list, List<String> list1) {

    }

    @Override
    public void onMessageUpdated(Conversation conversation, Message message) {
        // Message status value 2 is handled exactly like a send success for a matching
        // conversation. No cookies are passed, so sticker details are not reported on this path.
        if (isThisConversation(conversation)) {
            if (message != null &&
                    message.getMessageStatus() == 2) {
                HashMap<String, String> cookies = null;
                onSendMessageSuccess(conversation, message, cookies);
            }
        }
    }

    @Override
    public void onMessageReceived(Conversation conversation, Message message) {

    }


    /**
     * Delete button for one preview. It finds its message by indexOf, which compares with equals,
     * so it removes the first entry equal to it.
     */
    public final class DeletePreviewClickListener implements View.OnClickListener {

        public final PendingMultiMediaMessage message;

        /**
         * Constructor
         *
         * @param message - The message associated with the click listener
         */
        public DeletePreviewClickListener(PendingMultiMediaMessage message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            int messageIndex = multiMediaMessages.indexOf(message);
            if (messageIndex >= 0 && messageIndex < multiMediaMessages.size()) {
                multiMediaMessages.remove(messageIndex);
            }
            // The strip is rebuilt from the remaining list. Each notifyScrollView call redraws
            // every preview, so after the loop there is one preview per remaining attachment; an
            // empty list just hides the strip.
            clearScrollView();
            if (!multiMediaMessages.isEmpty()) {
                for (PendingMultiMediaMessage message : multiMediaMessages) {
                    notifyScrollView(message);
                }
            } else {
                horizontalScrollView.setVisibility(View.GONE);
            }

            // Removing the last attachment may leave nothing to send, so the send button is
            // re-evaluated.
            refreshSendButtonState();
        }
    }

    /**
     * The child count is read once and index 0 is removed that many times, because each removal
     * shifts the remaining children down.
     */
    private void clearScrollView() {
        int childCount = horizontalScrollContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            horizontalScrollContainer.removeViewAt(0);
        }
        horizontalScrollContainer.requestLayout();
        horizontalScrollView.setVisibility(View.GONE);
    }

    /**
     * The argument is not used for drawing. The whole strip is cleared, then one preview per entry
     * of multiMediaMessages is inflated, bound to a delete listener and loaded through the image
     * loader. It returns early when the fragment is detached, since inflating needs the activity.
     */
    private void notifyScrollView(final PendingMultiMediaMessage message) {
        if (getActivity() == null) {
            return;
        }
        clearScrollView();

        multiMediaMessages.size();
        LogHelper.logDebug();
        if (multiMediaMessages != null && !multiMediaMessages.isEmpty()) {
            horizontalScrollView.setVisibility(View.VISIBLE);
            for (PendingMultiMediaMessage multiMediaMessage : multiMediaMessages) {
                View addPreviewView = getActivity().getLayoutInflater().inflate(R.layout.picture_message_preview, horizontalScrollContainer, false);
                ImageView imageView = (ImageView) addPreviewView.findViewById(R.id.preview_picture_imageView);
                ImageButton deletePreview = (ImageButton) addPreviewView.findViewById(R.id.delete_preview_imageView);
                deletePreview.setOnClickListener(new DeletePreviewClickListener(multiMediaMessage));
                ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();
                String url = multiMediaMessage.getUrl();
                imageLoaderService.loadImage(url, imageView);
                refreshSendButtonState();
                horizontalScrollContainer.addView(addPreviewView);
            }
        }
    }


    /**
     * Reports this screen as a non-SMS compose.
     */
    public boolean isSmsCompose() {
        return false;
    }

    /**
     * Resolves each chosen recipient against the contact service. A TPTN or EMAIL entry whose
     * persona is known becomes that persona's JID method. Any other entry keeps its own address
     * and type, owned by the matching contact or else the persona. The user's own JID method is
     * appended last: two recipients give three methods, and an empty input gives only the user's
     * method.
     */
    private List<ContactMethod> fetchContactMethodsFromSDK(List<ContactMethod> composingContacts) {
        List<ContactMethod> convoContactMethods = new ArrayList<>();
        for (ContactMethod contactMethod : composingContacts) {
            Contact realContact = ((ContactManager) gartaBexAPI.getContactService()).getContactByLookupKey(contactMethod.getContact() != null ? contactMethod.getContact().getContactLookupKey() : null);
            Persona realPersona = ((ContactManager) gartaBexAPI.getContactService()).getPersonaByJid(contactMethod.getPersona() != null ? JidUtil.getJid(contactMethod.getPersona().getJidContactMethod()) : null);

            if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN) && realPersona != null) {
                convoContactMethods.add(((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(realPersona, realPersona.getJidContactMethod().getAddress(), realPersona.getJidContactMethod().getContactMethodType(), realPersona, realContact));
            } else if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL)
                    && realPersona != null) {
                convoContactMethods.add(((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(realPersona, realPersona.getJidContactMethod().getAddress(), realPersona.getJidContactMethod().getContactMethodType(), realPersona, realContact));
            } else {
                Persona contact = realContact != null ? realContact : realPersona;
                convoContactMethods.add(((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(contact, contactMethod.getAddress(), contactMethod.getContactMethodType(), realPersona, realContact));
            }
        }
        convoContactMethods.add(gartaBexAPI.getUserService().getUser().getCurrentPersona().getJidContactMethod());

        return convoContactMethods;
    }

    /**
     * Adds loaded personas to the search adapter only when contacts are loaded, the search text is
     * empty and the adapter already has rows. It reopens the dropdown if it was open, so the new
     * rows show.
     */
    private void refreshComposePersonasList(List<Persona> personas) {
        if (getActivity() == null) {
            return;
        }
        //  Only refresh if we are not filtering.
        if (isContactsLoaded && TextUtils.isEmpty(searchContact.getText())) {
            if (contactListAdapter != null && contactListAdapter.getCount() != 0) {
                contactListAdapter.addPersonaMethods(personas);
                contactListAdapter.notifyDataSetChanged();
                if (searchContact.isPopupShowing()) {
                    searchContact.showDropDown();
                }
            }
        }
    }

    /**
     * Before onContactsLoaded, it installs an empty adapter and remembers whether the dropdown was
     * open, reopening it on the next frame. After loading, and only while the search field is
     * empty, the adapter is rebuilt from the given contacts, so a filtered list is not replaced
     * while the user types.
     */
    private void refreshComposeContactsList(List<Contact> contacts) {
        if (getActivity() == null) {
            return;
        }

        if (!isContactsLoaded) {
            LogHelper.logDebug();
            ArrayList<Contact> emptyContacts = new ArrayList<>();
            contactListAdapter = new ContactMethodAdapter(getActivity(), emptyContacts, gartaBexAPI);
            searchContact.setAdapter(contactListAdapter);
            ((ContactManager) gartaBexAPI.getContactService()).getGartaBexContacts();
            final boolean isShown = searchContact.isPopupShowing();
            searchContact.post(new Runnable() {
                @Override
                public void run() {
                    if (isShown) {
                        searchContact.showDropDown();
                    }
                }
            });
        } else if (TextUtils.isEmpty(searchContact.getText())) {
            // Only refresh if we are not filtering.
            if (contactListAdapter != null) {
                // After loading, the adapter is rebuilt with the new contacts only while the
                // search field is empty.
                contactListAdapter = new ContactMethodAdapter(getActivity(), contacts, gartaBexAPI);
                ((ContactManager) gartaBexAPI.getContactService()).getGartaBexContacts();
                searchContact.setAdapter(contactListAdapter);
                if (searchContact.isPopupShowing()) {
                    searchContact.showDropDown();
                }

                ((ContactManager) gartaBexAPI.getContactService()).getGartaBexContacts();
            }
        }
    }

    /**
     * Returns before registering listeners or creating the banner adapter when no user is present;
     * onCreateView checks the same condition and then skips all wiring.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isUserMissing()) {
            return;
        }

        ((ConversationController) gartaBexAPI.getConversationController()).addListener(this);
        ((BillingProductManager) gartaBexAPI.getBillingService()).addListener(this);

        // One banner adapter per fragment instance. Its views are bound in onCreateView; it is
        // refreshed in onResume, hidden in onPause and destroyed in onDestroy.
        bannerAdAdapter = new BannerAdAdapterImpl(
                requireActivity(),
                gartaBexAPI,
                "detail"
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recipients and search mappings are restored before any chip is drawn, because the
        // chip-restoring loop below and addContactToAddressBar read them.
        if (savedInstanceState != null) {
            conversationContactMethods = (ArrayList<ContactMethod>) savedInstanceState.getSerializable(STATE_CONTACTMETHODS);
            searchMapping = (HashMap<ContactMethod, ContactMethod>) savedInstanceState.getSerializable(STATE_SEARCHMAPPING);
        }

        View view = inflater.inflate(R.layout.fragment_compose, container, false);

        if (isUserMissing()) {
            return view;
        }

        bannerAdAdapter.bindViews(view);
        // Ad events are observed only if the earning service already offers a ready-state stream.
        Maybe.ofNullable(((EarningService) gartaBexAPI.getEarningService()).getReadyState())
                .ifPresent(this::observeAdEvents);

        //  Setup the horizontal scrollview
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontal_scrollView);
        horizontalScrollContainer = (LinearLayout) view.findViewById(R.id.horizontal_scroll_container);

        sendButton = (ImageButton) view.findViewById(R.id.sendButton);
        // Stays disabled until refreshSendButtonState finds a recipient and something to send.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A voice-tagged button opens the tray with the voice notes recorder instead of
                // sending.
                if (v.getTag() == TAG_SEND_BUTTON_VOICE) {//check to see which tag
                    setAttachmentTrayVisible(true);
                    onVoiceNotesMenuSelected();
                    return;
                }
                // The resolved list is built before the TPTN check, but needsTptn is asked about
                // the raw chosen recipients. If a number is needed, the user is prompted and
                // nothing is sent.
                List<ContactMethod> convoContactMethods = fetchContactMethodsFromSDK(conversationContactMethods);
                if (CallAddressHelper.needsTptn(conversationContactMethods, gartaBexAPI)) {
                    showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                    return;
                }
                conversation = ((ConversationController) gartaBexAPI.getConversationController()).createConversation(convoContactMethods);
                // The text is captured and the field cleared before sending; the clear also fires
                // the text watcher, which refreshes the send button.
                String message = inputMessage.getText().toString().trim();
                inputMessage.setText("");
                // With attachments, the text travels with them and the conversation screen opens
                // at once. Plain text is sent alone, and the screen opens from
                // onSendMessageSuccess.
                if (multiMediaMessages != null && !multiMediaMessages.isEmpty()) {
                    ((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation, multiMediaMessages, message, null);
                    if (conversation != null) {
                        conversation.getId();
                        LogHelper.logDebug();
                    }
                    moveToConversationScreen(conversation);
                } else {
                    ((ConversationController) gartaBexAPI.getConversationController()).sendTextMessage(conversation, message);
                }

                // Send metrics: group is the number of chosen recipients. The loop over the
                // resolved list skips the user's own method, counts JID or HANDLER entries as
                // username recipients, and counts entries accepted by
                // StringUtils.isPhoneContactMethod as phone recipients. Example: one
                // persona-backed email and two numbers accepted by that check give group 3,
                // usernameRecipient 1 (the email became a JID) and phoneRecipient 2.
                HashMap metrics = androidx.appcompat.graphics.drawable.Shorthands.singleEntryMap("screenname", ANALYTICS_SCREENNAME);
                int numGroup = conversationContactMethods.size();
                metrics.put("group", String.valueOf(numGroup));

                int numSMSRecipients = 0;
                int numTPTNRecipients = 0;

                for (ContactMethod contactMethod : convoContactMethods) {
                    Objects.toString(contactMethod.getContactMethodType());
                    LogHelper.logDebug();
                    if (contactMethod.equals(gartaBexAPI.getUserService().getUser().getCurrentPersona().getJidContactMethod())) {
                        continue;
                    }
                    if (contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID
                            || contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.HANDLER) {
                        numTPTNRecipients++;
                    } else if (StringUtils.isPhoneContactMethod(contactMethod)) {
                        numSMSRecipients++;
                    }
                }

                metrics.put("phoneRecipient", String.valueOf(numSMSRecipients));
                metrics.put("usernameRecipient", String.valueOf(numTPTNRecipients));
                metrics.toString();
                LogHelper.logDebug();
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatComposeSendTap", metrics);
            }
        });

        contactsContainer = (MultiLineLinearLayout) view.findViewById(R.id.contactsHolder);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        inputMessage = (EditText) view.findViewById(R.id.messageInput);
        ((FontableEditText) inputMessage).setOnGifImageSelected(onGifImageSelected);
        inputMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //nothing to do
            }

            // Each edit re-evaluates the send button and hides the word counter.
            @Override
            public void afterTextChanged(final Editable s) {
                refreshSendButtonState();
                if (wordsCounterTextView.getVisibility() == View.VISIBLE) {
                    wordsCounterTextView.setVisibility(View.GONE);
                }

                Matcher matcher = null;
                try {
                    matcher = Patterns.WEB_URL.matcher(s.toString());
                } catch (Exception e) {
                    LogHelper.logError();
                }
                // A pasted image link is turned into a picture attachment
                if (matcher != null) {
                    // matches() requires the entire text to be the link, so a link with words
                    // around it stays text. Clearing the field re-enters this watcher with empty
                    // text, which does not match, so the watcher does not loop.
                    if (matcher.matches() && MediaUtils.isImageUrl(s.toString())) {
                        onPictureSelected(s.toString());
                        inputMessage.setText(null);
                    }
                }
            }
        });
        // The message field starts without focus, so the recipient search field, focused below,
        // receives input first.
        inputMessage.clearFocus();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The recipient search lives in a custom action bar view inflated without a parent; it is
        // installed on the action bar further down.
        View actionbarView = inflater.inflate(R.layout.actionbar_compose, null);

        searchContact = (AutoCompleteTextView) actionbarView.findViewById(R.id.searchContact);
        searchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //nothing to do
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogHelper.logDebug();
                // The trimmed query controls the clear button: hidden when the query is empty,
                // shown otherwise.
                searchQuery = s.toString().trim();

                boolean isEmpty = TextUtils.isEmpty(searchQuery);
                clearContactSearch.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });

        searchContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The search field is cleared before validation, so a rejected pick still empties
                // it. isContactMethodAlreadyAdded refuses duplicates with a toast, and a
                // persona-only row is also refused when that persona's JID method is already a
                // recipient. Emergency numbers show a dialog instead of being added.
                final ContactMethod contactMethod = contactListAdapter.getItem(position);
                searchContact.setText(null);
                if (isContactMethodAlreadyAdded(contactMethod)) {
                    return;
                }
                if (contactMethod.getContact() == null
                        && contactMethod.getPersona() != null
                        && isContactMethodAlreadyAdded(contactMethod.getPersona().getJidContactMethod())) {
                    return;
                }
                if (EmergencyNumbers.INSTANCE.isEmergencyNumber(contactMethod.getAddress()) == false) {
                    addContactMethodToRecepients(contactMethod, true);
                } else {
                    showDialog(EMERGENCY_NUMBER_DIALOG);
                }
            }
        });
        searchContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    searchContact.showDropDown();
                } catch (Exception e) { }
            }
        });
        searchContact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the search field with text typed and no recipients yet turns the text
                // into a recipient. An address type value of 1 becomes an EMAIL method, a phone
                // number becomes a PSTN_MOBILE method, and anything else opens the user search
                // with the text as its constraint. Once any recipient exists, leaving the field
                // does nothing.
                if (v.equals(searchContact) && !hasFocus) {
                    if (conversationContactMethods.isEmpty()) {
                        String address = searchContact.getText().toString();
                        if (!TextUtils.isEmpty(address)) {
                            if (AddressTypeUtil.getAddressType(address) == 1) {
                                ContactMethod method = ((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(null, address, ContactMethod.ContactMethodType.EMAIL, null, null);
                                if (isContactMethodAlreadyAdded(method)) {
                                    return;
                                }
                                if (EmergencyNumbers.INSTANCE.isEmergencyContact(method) == false) {
                                    addContactMethodToRecepients(method, true);
                                } else {
                                    showDialog(EMERGENCY_NUMBER_DIALOG);
                                }
                            } else if (PhoneNumberHelper.isPhoneNumber(address)){
                                ContactMethod method = ((ContactManager) gartaBexAPI.getContactService()).getOrCreateContactMethod(null, address, ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
                                if (isContactMethodAlreadyAdded(method)) {
                                    return;
                                }
                                if (EmergencyNumbers.INSTANCE.isEmergencyContact(method) == false) {
                                    addContactMethodToRecepients(method, true);
                                } else {
                                    showDialog(EMERGENCY_NUMBER_DIALOG);
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), FindUserActivity.class);
                                intent.putExtra("com.gartabex.android.INTENT_SEARCH_CONSTRAINT", address);
                                startActivityForResult(intent, REQUEST_SEARCH_USER);
                            }
                        }
                    }
                }
            }
        });
        // The dropdown hangs from a separate anchor view rather than from the action bar field
        // itself.
        searchContact.setDropDownAnchor(R.id.dropDownAnchor);
        searchContact.requestFocus();
        searchContact.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchContact.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key with empty text closes the keyboard. With text, it opens the user
                // search and clears the field, and the chosen user comes back through
                // onActivityResult under REQUEST_SEARCH_USER.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchContact.getText())) {
                        KeyboardUtils.setKeyboardVisible(getActivity(), v, false);
                        return true;
                    } else {
                        String keyword = searchContact.getText().toString();
                        Intent intent = new Intent(getActivity(), FindUserActivity.class);
                        intent.putExtra("com.gartabex.android.INTENT_SEARCH_CONSTRAINT", keyword);
                        startActivityForResult(intent, REQUEST_SEARCH_USER);

                        searchContact.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
        clearContactSearch = (ImageButton) actionbarView.findViewById(R.id.clearText);
        clearContactSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchContact.setText(null);
            }
        });

        actionBar.setCustomView(actionbarView);
        actionBar.setDisplayShowCustomEnabled(true);

        bottomOptionMenuLinearLayout = (LinearLayout) view.findViewById(R.id.bottom_actions_placeHolder);
        wordsCounterTextView = (TextView) view.findViewById(R.id.word_counter_textView);

        multimediaMenu = (ImageButton) view.findViewById(R.id.attachmentsButton);
        multimediaMenu.setOnClickListener(this);
        // The attachment and GIF buttons start disabled; refreshSendButtonState enables both as
        // soon as there is a counted recipient.
        multimediaMenu.setEnabled(false);

        inputSearchBar = (ImageButton) view.findViewById(R.id.input_bar_button);
        inputSearchBar.setOnClickListener(this);
        inputSearchBar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_zalnomex_logo));
        inputSearchBar.setEnabled(false);
        stickerPreviewView = view.findViewById(R.id.sticker_preview_holder);
        stickerPreviewClose = (ImageView) view.findViewById(R.id.sticker_preview_close);
        stickerPreviewImage = (ImageView) view.findViewById(R.id.sticker_preview_image);
        // Closing the sticker preview resets it to the placeholder image and hides it; onResume
        // does the same.
        stickerPreviewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerPreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stickers_placeholder));
                stickerPreviewView.setVisibility(View.GONE);
            }
        });

        root = view.findViewById(R.id.root);

        // Restored recipients have their chips posted to the container's queue. isFromComposeList
        // is false, so persona resolution and HANDLER redirects are not repeated.
        if (conversationContactMethods.size() > 0) {
            for (final ContactMethod existing : conversationContactMethods) {
                contactsContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        //add contact
                        addContactToAddressBar(existing, false);
                    }
                });
            }
        }

        // Preselection from newInstance arguments; a candidate is skipped when it is already
        // present or is an emergency number.
        if (getArguments() != null && getArguments().containsKey(CONTACT_METHOD_BUNDLE) && getArguments().getString(CONTACT_METHOD_BUNDLE) != null) {
            if (getArguments().getSerializable(CONTACT_METHOD_ADDRESS_BUNDLE) == null) {
                ContactMethod selectedContactPersonaMethod = ((ContactManager) gartaBexAPI.getContactService()).getPersonaByJid(getArguments().getString(CONTACT_METHOD_BUNDLE))
                        .getJidContactMethod();
                if (selectedContactPersonaMethod != null && !conversationContactMethods.contains(selectedContactPersonaMethod)) {
                    if (EmergencyNumbers.INSTANCE.isEmergencyNumber(selectedContactPersonaMethod.getAddress()) == false) {
                        addContactMethodToRecepients(selectedContactPersonaMethod, false);
                    }
                } else {
                    EmergencyNumbers.INSTANCE.isEmergencyContact(selectedContactPersonaMethod);
                }
            } else {
                // The loop keeps the last method whose address matches, ignoring case; if none
                // matches, no recipient is added.
                Persona contact = ((ContactManager) gartaBexAPI.getContactService()).getContactByLookupKey(getArguments().getString(CONTACT_METHOD_BUNDLE));
                String contactMethodAddress = (String) getArguments().getSerializable(CONTACT_METHOD_ADDRESS_BUNDLE);
                ContactMethod realContactMethod = null;
                for (ContactMethod contactMethod : contact.getContactMethods()) {
                    if (contactMethod.getAddress().equalsIgnoreCase(contactMethodAddress)) {
                        realContactMethod = contactMethod;
                    }
                }

                if (realContactMethod != null) {
                    if (!conversationContactMethods.contains(realContactMethod) && EmergencyNumbers.INSTANCE.isEmergencyNumber(realContactMethod.getAddress()) == false) {
                        addContactMethodToRecepients(realContactMethod, false);
                    } else {
                        EmergencyNumbers.INSTANCE.isEmergencyNumber(realContactMethod.getAddress());
                    }
                }
            }
        }
        // A forwarded message fills the field only when it is non-empty.
        if (getArguments() != null && getArguments().containsKey(MESSAGE_FORWARD_BUNDLE) && getArguments().getString(MESSAGE_FORWARD_BUNDLE) != null && !getArguments().getString(MESSAGE_FORWARD_BUNDLE).equalsIgnoreCase("")) {
            inputMessage.setText(getArguments().getString(MESSAGE_FORWARD_BUNDLE));
            refreshSendButtonState();
        }
        if (getArguments() != null && getArguments().containsKey(REAL_CONTACT_METHOD_BUNDLE) && getArguments().getSerializable(REAL_CONTACT_METHOD_BUNDLE) != null) {
            ContactMethod selectedContactPersonaMethod = (ContactMethod) getArguments().getSerializable(REAL_CONTACT_METHOD_BUNDLE);
            // A bare JID with neither persona nor contact is swapped for the known persona's own
            // JID method, so the chip shows that persona. If the persona is unknown, the bare
            // method is used.
            if ((selectedContactPersonaMethod.getPersona() == null
                    && selectedContactPersonaMethod.getContact() == null)
                    && selectedContactPersonaMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                Persona persona = ((ContactManager) gartaBexAPI.getContactService()).getPersonaByJid(selectedContactPersonaMethod.getAddress());
                if (persona != null) {
                    selectedContactPersonaMethod = persona.getJidContactMethod();
                }
            }
            if (!conversationContactMethods.contains(selectedContactPersonaMethod)
                    && EmergencyNumbers.INSTANCE.isEmergencyContact(selectedContactPersonaMethod) == false) {
                // isFromComposeList true means addContactToAddressBar also tries to resolve a
                // persona for this method.
                addContactMethodToRecepients(selectedContactPersonaMethod, true);
            }
        }

        setKeyBoardListener();
        //There is no adapter here yet, we will get the contacts.
        List<Contact> contactMethods = new ArrayList<>();
        refreshComposeContactsList(contactMethods);
        // With contacts permission, a sync with both flags false starts. Otherwise permission is
        // requested, and onPermissionsGranted starts a sync with both flags set.
        if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.CONTACTS_PERMISSIONS)) {
            ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
        } else {
            EasyPermissions.requestPermissions(this, null, PERMISSIONS_REQUEST, PermissionsUtil.CONTACTS_PERMISSIONS);
        }

        // Pending attachments from saved state are restored and drawn into the preview strip.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_MULTIMEDIA) && savedInstanceState.getSerializable(STATE_MULTIMEDIA) != null) {
            multiMediaMessages = (ArrayList<PendingMultiMediaMessage>) savedInstanceState.getSerializable(STATE_MULTIMEDIA);
            multiMediaMessages.size();
            LogHelper.logDebug();
            for (PendingMultiMediaMessage multiMediaMessage : multiMediaMessages) {
                notifyScrollView(multiMediaMessage);
            }
            refreshSendButtonState();
        }

        // This runs on every view creation. Image shares null their single stream extra after use,
        // and the contains checks skip attachments already pending, so a repeat pass does not
        // duplicate them.
        handleShareIntent();

        //        Open the lock screen while composing a message.
        keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        keyguard = keyguardManager.newKeyguardLock(getActivity().getPackageName());

        // The keyguard is lifted only when it is showing and has no secure lock; secure lock
        // screens are left alone.
        if (keyguardManager.isKeyguardLocked() && !keyguardManager.isKeyguardSecure()) {
            keyguard.disableKeyguard();
            wasKeyGuardLocked = true;
        }

        // Saved text is applied last, after forwarded and shared text, so it wins after
        // recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_MESSAGE)) {
            inputMessage.setText(savedInstanceState.getString(STATE_MESSAGE));
        }
        return view;
    }

    /**
     * Reads the hosting activity's intent. A text share fills the message field and, if the text
     * contains a web link, fetches that page in the background to attach its og:image picture. An
     * image share queues each stream URI as a picture attachment, with image/jpeg as the fallback
     * mime type.
     */
    private void handleShareIntent() {
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        intent.toString();
        LogHelper.logDebug();
        Objects.toString(intent.getExtras());
        LogHelper.logDebug();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                Matcher matcher = null;
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    inputMessage.setText(sharedText);

                    try {
                        matcher = Patterns.WEB_URL.matcher(sharedText);
                    } catch (Exception e) {
                        LogHelper.logError();
                    }
                }

                // The last web link in the shared text is used to look up a preview image
                String imageUrl = "";
                // Every link found is scanned, and the last one starting with http or www wins; a
                // text with two such links fetches the second.
                while (matcher != null && matcher.find()) {
                    matcher.group();
                    LogHelper.logDebug();
                    if (matcher.group().startsWith("http") || matcher.group().startsWith("www")) {
                        imageUrl = matcher.group();
                    }
                }

                if (!TextUtils.isEmpty(imageUrl)) {
                    LogHelper.logDebug();
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder().url(imageUrl).build();
                    // OkHttp runs this callback on a background thread, so the picture is attached
                    // through runOnUiThread, and only while the fragment is still attached.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogHelper.logError();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only a 200 response with a body is parsed; reading it with string()
                            // consumes and closes it, and other responses are closed directly. A
                            // parse error leaves elements null, and nothing is attached.
                            if (response != null && response.code() == 200 && response.body() != null) {
                                String pageContent;
                                try {
                                    pageContent = response.body().string();
                                } catch (IOException e) {
                                    LogHelper.logError();
                                    pageContent = null;
                                }
                                if (!TextUtils.isEmpty(pageContent)) {
                                    Elements elements = null;
                                    try {
                                        Document document = Jsoup.parse(pageContent);
                                        Validate.notEmpty("meta");
                                        String tagName = h2_2.normalizedTagName("meta");
                                        elements = Collector.collect(new Evaluator.Tag(tagName), document);
                                    } catch (Exception e) {
                                    }
                                    if (elements != null) {
                                        // Use the page's og:image as the picture to attach
                                        for (final Element e : elements) {
                                            // Only the first meta tag whose property equals
                                            // og:image (ignoring case) is used; its content
                                            // attribute is taken as the picture URL.
                                            if (e.hasAttr("property") && e.attr("property").equalsIgnoreCase("og:image")) {
                                                final String ogImageUrl = e.attr("content");
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            onPictureSelected(ogImageUrl);
                                                        }
                                                    });
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (response != null) {
                                response.close();
                            }
                        }
                    });
                }
            } else if (type.startsWith("image/")) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                inputMessage.setText(sharedText);
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // The stream extra is overwritten with null below, so a later pass over the same
                // intent finds no image and recreation does not add it again.
                if (imageUri != null) {
                    // Update UI to reflect image being shared
                    intent.putExtra(Intent.EXTRA_STREAM, (Parcelable[]) null);
                    String mimeType = MediaUtils.resolveMimeType(getActivity(), imageUri.toString(), "image/jpeg");
                    final PendingMultiMediaMessage pendingMessage = new PendingMultiMediaMessage(imageUri.toString(), ImageLoaderService.MultiMediaAssetType.Message, mimeType);
                    if (multiMediaMessages == null) {
                        multiMediaMessages = new ArrayList<>();
                    }
                    if (!multiMediaMessages.contains(pendingMessage)) {
                        multiMediaMessages.add(pendingMessage);
                        multiMediaMessages.size();
                        LogHelper.logDebug();
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    // Drawing is posted to the main looper, so it runs after the current view
                    // setup finishes.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyScrollView(pendingMessage);
                        }
                    });
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                && type != null) {
            if (type.startsWith("image/")) {
                // Every shared image is queued unless an equal pending message already exists, and
                // each mime type falls back to image/jpeg.
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null) {
                    // Update UI to reflect multiple images being shared
                    if (multiMediaMessages == null) {
                        multiMediaMessages = new ArrayList<>();
                    }
                    for (Uri uri : imageUris) {
                        String mimeType = MediaUtils.resolveMimeType(getActivity(), uri.toString(), "image/jpeg");
                        PendingMultiMediaMessage pendingMessage = new PendingMultiMediaMessage(uri.toString(),
                                ImageLoaderService.MultiMediaAssetType.Message, mimeType);
                        if (!multiMediaMessages.contains(pendingMessage)) {
                            multiMediaMessages.add(pendingMessage);
                            multiMediaMessages.size();
                            LogHelper.logDebug();
                        }
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each call redraws the whole strip, so the loop leaves one preview
                            // per pending attachment.
                            for (PendingMultiMediaMessage m : multiMediaMessages) {
                                notifyScrollView(m);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Tapping a chip first resets every other chip in every row to its avatar (force true). It
     * then marks this chip as the row selection and toggles it.
     */
    private void setContactViewClickListener(final View contactView, final Spinner composeContactMethodsSpinner) {
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //unselect all the other views
                for (int rowCount = 0; rowCount < contactsContainer.getChildCount(); rowCount++) {

                    ViewGroup row = (LinearLayout) contactsContainer.getChildAt(rowCount);
                    for (int i = 0; i < row.getChildCount(); i++) {
                        if (row.getChildAt(i) != contactView) {
                            changeAvatarButtonState(row.getChildAt(i), true, null);
                        }
                    }
                }
                contactsContainer.setRowItemSelection(contactView);
                changeAvatarButtonState(contactView, false, composeContactMethodsSpinner);
            }
        });
    }

    //  Updates the buttons of the contactView based on selection
    private void changeAvatarButtonState(View contactView, boolean force, final Spinner composeContactMethodsSpinner) {
        // Toggles a chip between avatar and clear button. force true always restores the avatar.
        // Otherwise, a visible avatar flips to the clear button and opens the method spinner, and
        // a hidden avatar flips back. First tap: clear button shown with the picker open; second
        // tap: avatar again.
        Objects.toString(composeContactMethodsSpinner);
        LogHelper.logDebug();
        //  Hide the remove button
        final boolean clearContact = (force == false) && (contactView.findViewById(R.id.contactAvatarView).getVisibility() == View.VISIBLE);
        if (composeContactMethodsSpinner != null) {
            if (clearContact) {
                LogHelper.logDebug();
                composeContactMethodsSpinner.performClick();
            }
        }
        contactView.findViewById(R.id.clearContact).setVisibility(clearContact ? View.VISIBLE : View.GONE);
        //  Show the profile
        contactView.findViewById(R.id.contactAvatarView).setVisibility(clearContact ? View.GONE : View.VISIBLE);
    }

    /**
     * Resolves a theme colour attribute, falling back to background_primary when it is unset, and
     * recycles the TypedArray after reading.
     */
    public int getColorFromAttributes(int attribute) {
        int[] attrs = new int[]{attribute};
        TypedArray ta = getActivity().obtainStyledAttributes(attrs);
        int color = ta.getColor(0, getResources().getColor(R.color.background_primary));
        ta.recycle();
        return color;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful user search returns an address extra. It is looked up among known contact
        // methods and added as a recipient without persona resolution. The send button is
        // refreshed even when nothing was added.
        if (REQUEST_SEARCH_USER == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String address = null;
                if (data != null) {
                    address = data.getStringExtra(CONTACT_METHOD_ADDRESS_BUNDLE);
                }
                ContactMethod contactMethod = null;
                if (address != null) {
                    contactMethod = ((ContactManager) gartaBexAPI.getContactService()).findContactMethod(address);
                }
                if (contactMethod != null) {
                    addContactMethodToRecepients(contactMethod, false);
                }
                refreshSendButtonState();
            }
        } else if (requestCode == REQUEST_SELECT_GIF) {
            // A picked GIF arrives as a serialized object, is turned into a URI, and is sent at
            // once by onGifSelected.
            if (data != null) {
                Zalnomex zalnomex = (Zalnomex) data.getSerializableExtra("zalnomex");
                if (zalnomex != null) {
                    onGifSelected(MediaUtils.getZalnomexUri(zalnomex).toString());
                }
            }
        } else {
            // Any other request code is forwarded to the attachment menu fragment if it is
            // attached; otherwise the result is dropped.
            MultiMediaMenuFragment multiMediaMenuFragment = (MultiMediaMenuFragment) getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG);
            if (multiMediaMenuFragment != null) {
                multiMediaMenuFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns true when the back press was used to hide the bottom tray. Otherwise it hides the
     * keyboard and returns false, so the caller continues with its own back handling.
     */
    public boolean onBackPress() {
        if (bottomOptionMenuLinearLayout.getVisibility() == View.VISIBLE) {
            bottomOptionMenuLinearLayout.setVisibility(View.GONE);
            return true;
        }
        KeyboardUtils.setKeyboardVisible(getActivity(), inputMessage, false);
        return false;
    }

    @Override
    public void onResume() {
        // Each resume resyncs contacts, resets the sticker preview and refreshes the banner ad;
        // onPause hides the banner.
        super.onResume();
        ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
        stickerPreviewImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_stickers_placeholder));
        stickerPreviewView.setVisibility(View.GONE);
        BannerAdAdapter bannerAdAdapter = this.bannerAdAdapter;
        if (bannerAdAdapter != null) {
            bannerAdAdapter.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAdAdapter != null) {
            bannerAdAdapter.hide();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_CONTACTMETHODS, conversationContactMethods);
        outState.putSerializable(STATE_SEARCHMAPPING, searchMapping);
        if (inputMessage != null) {
            outState.putString(STATE_MESSAGE, inputMessage.getText().toString());
        }
        // Attachments are saved only when a list exists; onCreateView checks for the key and a
        // non-null value before restoring.
        if (multiMediaMessages != null) {
            outState.putSerializable(STATE_MULTIMEDIA, multiMediaMessages);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public String getScreenName() {
        return ANALYTICS_SCREENNAME;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the given method and also the method stored as the chip's tag, since a spinner
     * change may have retagged the chip. Without a view, it searches every row for the first chip
     * whose tag equals the method and removes it from that row.
     */
    private void removeContactView(final ContactMethod contactMethod, final View contactView) {
        conversationContactMethods.remove(contactMethod);
        if (contactView != null) {
            contactsContainer.removeViewFromRow(contactView);
            conversationContactMethods.remove(contactView.getTag());
        } else {
            for (int rowCount = 0; rowCount < contactsContainer.getChildCount(); rowCount++) {
                ViewGroup row = (LinearLayout) contactsContainer.getChildAt(rowCount);

                for (int i = 0; i < row.getChildCount(); i++) {
                    View rowContactView = row.getChildAt(i);
                    ContactMethod tag = (ContactMethod) rowContactView.getTag();
                    if (tag != null && tag.equals(contactMethod)) {
                        contactsContainer.removeViewFromRow(rowContactView);
                        break;
                    }
                }
            }
        }

        refreshSendButtonState();
    }

    public void addContactMethodToRecepients(ContactMethod contactMethod, boolean isFromComposeList) {
        // The limit comes from remote configuration. At the limit, the dialog is shown and nothing
        // is added or drawn; with a limit of 10, the eleventh pick is refused.
        if (conversationContactMethods.size() >= gartaBexAPI.getRemoteConfigService().getMaxGroupRecipients()) {
            showDialog(LIMIT_RECEPIENTS_DIALOG);
        } else {
            gartaBexAPI.getUserService().getUser().getCurrentPersona().getJidContactMethod().getAddress();
            LogHelper.logDebug();            // user
            contactMethod.getAddress();
            LogHelper.logDebug();  // method
            // The user's own address (compared ignoring case) is not put into the list. The chip
            // step still runs, and addContactToAddressBar rejects methods that belong to the
            // current persona.
            if (gartaBexAPI.getUserService() != null && gartaBexAPI.getUserService().isLoggedIn() && !gartaBexAPI.getUserService().getUser().getCurrentPersona().getJidContactMethod().getAddress().equalsIgnoreCase(contactMethod.getAddress())) {
                conversationContactMethods.add(contactMethod);
            }
            addContactToAddressBar(contactMethod, isFromComposeList);
            refreshSendButtonState();
            changeSepratorsVisibility(root);
        }
    }

    /**
     * Draws one recipient chip and wires it. Methods of the current persona are rejected with a
     * toast and removed from the list, and a HANDLER entry picked from search opens the user
     * search instead. The label is the persona or contact name; for a bare method it is the
     * display address of its mapped searched entry, with phone-like labels formatted. Focus then
     * goes to the message field when the list holds exactly two entries, otherwise back to search.
     */
    public void addContactToAddressBar(final ContactMethod contactMethod, final boolean isFromComposeList) {

        if (contactMethod == null) {
            return;
        }

        ((ContactMethodImpl) contactMethod).toDebugString();
        LogHelper.logDebug();

        if (getActivity() == null) {
            return;
        }
        if (gartaBexAPI.getUserService().isLoggedIn() && gartaBexAPI.getUserService().getUser().getCurrentPersona().getContactMethods().contains(contactMethod)) {
            conversationContactMethods.remove(contactMethod);
            refreshSendButtonState();
            changeSepratorsVisibility(root);
            Toast.makeText(getActivity(), getString(R.string.contact_your_self_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The chip is tagged with its method; removeContactView, handlePersonaSearch and the
        // spinner listener find or update chips through this tag.
        final View contactView = View.inflate(getActivity(), R.layout.conversation_item_contact, null);
        contactView.setTag(contactMethod);
        changeContactViewBackground(contactView, contactMethod);

        final Spinner composeContactMethodsSpinner = (Spinner) contactView.findViewById(R.id.composeContactMethodsSpinner);
        setContactViewClickListener(contactView, composeContactMethodsSpinner);

        if (contactMethod.getContact() != null || contactMethod.getPersona() != null) {
            //  Update the picker
            createContactMethodPicker(contactView, contactMethod, composeContactMethodsSpinner);
        }

        Persona persona = null;
        // A search pick is resolved to a persona. handlePersonaSearch may then swap it for the
        // persona's method, ask about inviting an email address, or reject a number outside the
        // accepted regions.
        if (isFromComposeList) {
            searchedMethod = contactMethod;
            // HANDLER entries are not drawn. The entry leaves the list, and the user search opens
            // with its address; the result is added through onActivityResult.
            if (contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.HANDLER) {
                conversationContactMethods.remove(contactMethod);
                Intent intent = new Intent(getActivity(), FindUserActivity.class);
                intent.putExtra("com.gartabex.android.INTENT_SEARCH_CONSTRAINT", contactMethod.getAddress());
                startActivityForResult(intent, REQUEST_SEARCH_USER);
                return;
            }
            persona = ((ContactManager) gartaBexAPI.getContactService()).resolvePersona(contactMethod);
            if (persona != null)
                handlePersonaSearch(persona, searchedMethod);
        }
        Persona contact = contactMethod.getContact() != null ? contactMethod.getContact() : contactMethod.getPersona();
        String profileContactText = null;
        Drawable defaultImage = null;
        if (contact == null) {
            ContactMethod method = null;
            // For a chip with no owner, a mapped searched entry supplies the label, so the chip
            // shows the address the user typed.
            if ((method = searchMapping.get(contactMethod)) != null) {
                profileContactText = MessageDisplayUtils.getContactMethodDisplayAddress(method, getActivity());
            } else {
                profileContactText = MessageDisplayUtils.getContactMethodDisplayAddress(contactMethod, getActivity());
            }
            defaultImage = getResources().getDrawable(R.drawable.ic_default_profile);
        } else {
            profileContactText = MessageDisplayUtils.getPersonaDisplayName(contact, getActivity().getString(R.string.unknown_contact));
        }

        // Phone-like labels are shown formatted; anything else, including names, is shown as is.
        String contactPhoneNumber = PhoneNumberHelper.isPhoneNumber(profileContactText) ? PhoneNumberHelper.formatPhoneNumber(profileContactText) : "";

        final TextView contactName = (TextView) contactView.findViewById(R.id.contactName);
        contactName.setText(!StringUtils.isEmpty(contactPhoneNumber) ? contactPhoneNumber : profileContactText);
        ImageView avatarView = (ImageView) contactView.findViewById(R.id.contactAvatarView);
        Drawable placeholder = (defaultImage == null ? KeyboardUtils.createAvatarDrawable(contactMethod.getContact() != null ? contactMethod.getContact() : contactMethod.getPersona(), getActivity(), false) : defaultImage);
        ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();
        List<String> avatarUrls = KeyboardUtils.getAvatarUrls(contactMethod.getContact());
        // Both sides come from the width dimension, so the avatar is loaded square.
        int avatarWidth = (int) (getResources().getDimension(R.dimen.conversation_avatar_width));
        int avatarHeight = (int) (getResources().getDimension(R.dimen.conversation_avatar_width));
        ((ImageLoaderWrapperImpl) imageLoaderService).loadUncroppedAvatar(avatarUrls, placeholder, avatarView, false, avatarWidth, avatarHeight);

        contactsContainer.addViewToRow(contactView);

        // Posted so it runs after the new chip is laid out. Scrolling to the view's own height
        // moves to the bottom (the ScrollView clamps it), which keeps the newest chip in sight.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int heightDelta = scrollView.getHeight();
                scrollView.scrollTo(0, heightDelta);
            }
        });

        contactView.findViewById(R.id.clearContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clear button removes the spinner's current method if one is selected,
                // otherwise the chip's original method.
                removeContactView(composeContactMethodsSpinner.getSelectedItem() != null ? (ContactMethod) composeContactMethodsSpinner.getSelectedItem() : contactMethod, contactView);
                changeSepratorsVisibility(root);
            }
        });

        inputMessage.requestFocus();

        changeSepratorsVisibility(root);


        if (conversationContactMethods.size() == 2) {
            inputMessage.requestFocus();
            KeyboardUtils.setKeyboardVisible(getActivity(), inputMessage, true);
        } else {
            searchContact.requestFocus();
            KeyboardUtils.setKeyboardVisible(getActivity(), searchContact, true);
        }
    }

    /**
     * TPTN methods and persona-only methods get the app-specific chip background. All others use
     * the theme's conversation_item_background attribute, defaulting to the drawable of the same
     * name.
     */
    private void changeContactViewBackground(View contactView, ContactMethod contactMethod) {
        Objects.toString(contactMethod);
        LogHelper.logDebug();

        int[] attrs = new int[]{R.attr.conversation_item_background};
        TypedArray ta = getActivity().obtainStyledAttributes(attrs);
        int backgroundResource = ta.getResourceId(0, R.drawable.conversation_item_background);
        if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN)
                || (contactMethod.getContact() == null && contactMethod.getPersona() != null)) {
            contactView.findViewById(R.id.conversation_item_container).setBackgroundResource(R.drawable.conversation_item_background_gartabex);
        } else {
            contactView.findViewById(R.id.conversation_item_container).setBackgroundResource(backgroundResource);
        }
        ta.recycle();
    }

    /**
     * Fills the chip's spinner with every method of the owning contact, or of the persona when
     * there is no contact. The listener maps the selected position back into that same list.
     */
    private void createContactMethodPicker(View contactView, final ContactMethod contactMethod, Spinner contactMethodsSpinner) {
        final View row = contactView;
        final Spinner spinner = contactMethodsSpinner;

        List<ContactMethod> items = new ArrayList<>();
        if (contactMethod.getContact() != null) {
            items = contactMethod.getContact().getContactMethods();
        } else if (contactMethod.getPersona() != null) {
            items = contactMethod.getPersona().getContactMethods();
        }

        ContactMethodAdapter adapter = new ContactMethodAdapter(getActivity(), items, -1, gartaBexAPI, false);
        ((ContactManager) gartaBexAPI.getContactService()).getGartaBexContacts();

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private int selectionCount = 0;
            private ContactMethod previousMethod = contactMethod;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogHelper.logDebug();
                ContactMethod method = null;
                if (contactMethod.getContact() != null && !contactMethod.getContact().getContactMethods().isEmpty()) {
                    method = contactMethod.getContact().getContactMethods().get(position);
                } else if (contactMethod.getPersona() != null && !contactMethod.getPersona().getContactMethods().isEmpty()) {
                    method = contactMethod.getPersona().getContactMethods().get(position);
                }

                //  Ignore the initial selection made when the adapter is set
                if (selectionCount++ < 1) {
                    return;
                }

                if (method == null) {
                    return;
                }

                method.toString();
                LogHelper.logDebug();
                //  Set Selection on the item
                contactsContainer.setRowItemSelection(row);
                changeAvatarButtonState(row, false, spinner);

                // Switching to a different method is refused if that method is already a
                // recipient. Reselecting the current method falls through and rewrites the same
                // entry.
                if (!method.equals(previousMethod)) {
                    if (isContactMethodAlreadyAdded(method)) {
                        return;
                    }

                }
                // The previous method is replaced in the recipient list, and the chip is retagged
                // and its background updated, so later removals and sends use the chosen method.
                conversationContactMethods.remove(previousMethod);
                conversationContactMethods.add(method);
                previousMethod = method;
                row.setTag(method);
                changeContactViewBackground(row, method);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogHelper.logDebug();
            }
        });
    }

    /**
     * TPTN recipients are compared by address, all others by equals. The toast is a side effect:
     * on the first match the caller gets true and the user sees the message.
     */
    private boolean isContactMethodAlreadyAdded(ContactMethod contactMethod1) {
        for (ContactMethod contactMethod : conversationContactMethods) {
            if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN)) {
                if (contactMethod.getAddress().equals(contactMethod1.getAddress())) {
                    Toast.makeText(getActivity(), R.string.error_contact_added, Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else {
                if (contactMethod.equals(contactMethod1)) {
                    Toast.makeText(getActivity(), R.string.error_contact_added, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When the current conversation has more than two members, an incoming one matches if it has
     * the same number of members and all of them are in the current one, in any order: [A, B, me]
     * matches [me, A, B]. Otherwise the conversation ids must be equal. Without a current or
     * incoming conversation the result is false.
     */
    private boolean isThisConversation(Conversation conversation) {
        boolean isThis = false;
        if (this.conversation != null && conversation != null) {
            // Group conversations are matched by their members
            if (this.conversation.getContactMethods() != null && this.conversation.getContactMethods().size() > 2) {
                List<ContactMethod> contactMethods = conversation.getContactMethods();
                return contactMethods != null && contactMethods.size() > 0
                        && contactMethods.size() == this.conversation.getContactMethods().size()
                        && this.conversation.getContactMethods().containsAll(contactMethods);
            }
            if (this.conversation.getId() != null && this.conversation.getId().equals(conversation.getId())) {
                isThis = true;
            }
        }
        return isThis;
    }

    /**
     * Runs once per fragment: the flag is set before the activity check, so even a call while
     * detached uses it up. If the activity was started for a result, it reports RESULT_OK.
     * Conversation type 1 opens ConversationActivity and type 2 opens GroupConversationActivity
     * with the conversation id, then the hosting activity finishes.
     */
    private void moveToConversationScreen(Conversation conversation) {
        if (hasMovedtoConvoScreen) {
            return;
        }
        hasMovedtoConvoScreen = true;
        LogHelper.logDebug();
        if (getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        activity.getCallingActivity();
        LogHelper.logDebug();
        if (activity.getCallingActivity() != null) {
            activity.setResult(Activity.RESULT_OK);
        }
        if (conversation != null) {
            ((ConversationController) gartaBexAPI.getConversationController()).openingConversation.set(true);
            Intent intent = null;
            if (conversation.getType() == 1) {
                intent = new Intent(activity, ConversationActivity.class);
            } else if (conversation.getType() == 2) {
                intent = new Intent(activity, GroupConversationActivity.class);
            }
            if (intent != null) {
                intent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", conversation.getId());
            }
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void handlePersonaSearch(final Persona persona, final ContactMethod contactMethod) {
        Objects.toString(persona);
        Objects.toString(contactMethod);
        LogHelper.logDebug();
        // When the found persona has a TPTN or EMAIL method with the searched address, the
        // searched entry leaves the list and is mapped from the persona's method. On the next
        // frame its chip is removed and the persona's method is added. The work is posted because the chip
        // only exists after addContactToAddressBar returns.
        if (persona != null && conversationContactMethods.contains(contactMethod)) {
            if (persona.getContactMethods() != null) {
                for (ContactMethod contactMethod1 : persona.getContactMethods()) {
                    if ((contactMethod1.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN) &&
                            contactMethod1.getAddress().equals(contactMethod.getAddress()))
                            || (contactMethod1.getAddress().equals(contactMethod.getAddress())
                            && contactMethod1.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL))) {
                        conversationContactMethods.remove(contactMethod);
                        searchMapping.put(contactMethod1, contactMethod);
                        contactsContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                removeContactView(contactMethod, null);
                                addContactMethodToRecepients(contactMethod1, false);
                            }
                        });
                        break;
                    }
                }
            }
        } else if (contactMethod != null && contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL)
                && persona == null
                && conversationContactMethods.contains(contactMethod)) {   // persona is not found
            // An email recipient with no matching persona prompts an invite dialog; the answer
            // arrives in onSendEmailAnswered, and the keyboard is hidden under the dialog.
            SearchResultDialogFragment emailNotFoundDialog = SearchResultDialogFragment.newInstance();
            emailNotFoundDialog.setContactMethod(contactMethod);
            emailNotFoundDialog.setGartaBexAPI(gartaBexAPI);
            emailNotFoundDialog.setDialogTag(DIALOG_FRIEND_EMAIL_NOT_FOUND);
            emailNotFoundDialog.show(getChildFragmentManager(), DIALOG_FRIEND_EMAIL_NOT_FOUND);
            KeyboardUtils.setKeyboardVisible(getActivity(), inputMessage, false);
            HashMap<String, String> inviteTapMetrics = new HashMap<>();
            inviteTapMetrics.put("screenname", ANALYTICS_SCREENNAME);
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("inviteContactTap", inviteTapMetrics);
        } else if (persona == null && contactMethod != null && conversationContactMethods.contains(contactMethod) && contactMethod.getContactMethodType() != null) {
            // Without a persona, only PSTN recipients go on to the region check; other types are
            // left as they are.
            if (!(contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.PSTN_OTHER)
                    || contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.PSTN_HOME)
                    || contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.PSTN_WORK)
                    || contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.PSTN_MOBILE)
                    || contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.PSTN_HOME))) {
                return;
            }
            if (contactMethod.getAddress() != null && contactMethod.getAddress().length() > 0) {
                // The number is parsed with the user's country as the default region, so a
                // national-format number gets that region. A parse failure or an empty region
                // keeps the recipient. Any other region removes the recipient and its chip, and
                // shows the unsupported number dialog.
                Phonenumber.PhoneNumber phoneNumber = getPhoneNumberFromInput(contactMethod.getAddress());
                if (phoneNumber != null) {
                    String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
                    LogHelper.logDebug();
                    if (!TextUtils.isEmpty(regionCode)) {
                        // Group messages only support US and Canadian numbers
                        if (!(regionCode.equalsIgnoreCase("US") ||
                                regionCode.equalsIgnoreCase("CA"))) {
                            contactMethod.getAddress();
                            LogHelper.logDebug();
                            unsupportedInternationalPhoneNumber = contactMethod.getAddress();
                            showDialog(UNSUPPORTED_INTERNATIONAL_NUMBER_DIALOG);
                            conversationContactMethods.remove(contactMethod);
                            if (contactsContainer != null && contactsContainer.findViewWithTag(contactMethod) != null) {
                                LogHelper.logDebug();
                                contactsContainer.removeViewFromRow(contactsContainer.findViewWithTag(contactMethod));
                            }
                            changeSepratorsVisibility(root);
                            refreshSendButtonState();
                        } else {
                            contactMethod.getAddress();
                            LogHelper.logDebug();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when the text cannot be parsed as a phone number.
     */
    private Phonenumber.PhoneNumber getPhoneNumberFromInput(String contactPstnAddress) {
        try {
            return PhoneNumberUtil.getInstance().parse(contactPstnAddress, StringUtils.getCountryCode(gartaBexAPI).getAlpha2());
        } catch (NumberParseException e) {
            e.toString();
            LogHelper.logDebug();
            return null;
        }
    }

    /**
     * Called from the dialog's onDismiss. After a found-friend dialog, a PSTN recipient still in
     * the list is kept only if its address starts with +1. Any other prefix, such as +44, removes
     * the recipient and its chip and shows the unsupported number dialog.
     */
    private void onSearchResultDialogFragmentDismissed(String dialogTag, Persona persona, ContactMethod contactMethod) {
        Objects.toString(persona);
        Objects.toString(contactMethod);
        LogHelper.logDebug();
        if (dialogTag.equalsIgnoreCase(DIALOG_FRIEND_FOUND)) {
            LogHelper.logDebug();
            if (contactMethod != null && conversationContactMethods.contains(contactMethod) && contactMethod.getContactMethodType() != null) {
                if (!(contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.PSTN_OTHER)
                        || contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.PSTN_HOME)
                        || contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.PSTN_WORK)
                        || contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.PSTN_MOBILE)
                        || contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.PSTN_HOME))) {
                    return;
                }
                if (contactMethod.getAddress() != null && contactMethod.getAddress().length() > 0) {
                    if (contactMethod.getAddress().startsWith("+1")) {
                        contactMethod.getAddress();
                        LogHelper.logDebug();
                    } else {
                        contactMethod.getAddress();
                        LogHelper.logDebug();
                        unsupportedInternationalPhoneNumber = contactMethod.getAddress();
                        showDialog(UNSUPPORTED_INTERNATIONAL_NUMBER_DIALOG);
                        conversationContactMethods.remove(contactMethod);
                        if (contactsContainer != null && contactsContainer.findViewWithTag(contactMethod) != null) {
                            LogHelper.logDebug();
                            contactsContainer.removeViewFromRow(contactsContainer.findViewWithTag(contactMethod));
                        }
                        changeSepratorsVisibility(root);
                        refreshSendButtonState();
                    }
                }
            }
        } else if (dialogTag.equalsIgnoreCase(DIALOG_FRIEND_EMAIL_NOT_FOUND)) {
            LogHelper.logDebug();
            //  Do nothing, the dialog has already been dismissed
        }
    }

    /**
     * Positive answer of the found-friend dialog. Unless the persona's JID method is already a
     * recipient, the searched entry's chip is removed, and the JID method is added with a mapping
     * back to the searched entry.
     */
    public void onGartaBexMessageSelected(Persona persona, ContactMethod searchedMethod) {
        if (!isContactMethodAlreadyAdded(persona.getJidContactMethod())) {
            removeContactView(searchedMethod, null);
            conversationContactMethods.add(persona.getJidContactMethod());
            searchMapping.put(persona.getJidContactMethod(), searchedMethod);
            addContactToAddressBar(persona.getJidContactMethod(), false);
        }
        refreshSendButtonState();
    }

    /**
     * Either answer removes the email chip. Sending an invite requires a TPTN first. The invite
     * text is formatted with the user's display name, or with the first and last names joined by a
     * space when the display name is empty, plus the app name.
     */
    public void onSendEmailAnswered(ContactMethod contactMethod, boolean isSendInvite) {
        removeContactView(contactMethod, null);
        changeSepratorsVisibility(root);
        if (isSendInvite) {
            if (CallAddressHelper.needsTptn(contactMethod, gartaBexAPI)) {
                showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
                return;
            }
            String fullName = ((GartaBexApplication) getActivity().getApplicationContext()).appComponents.userService.currentUser.getCurrentPersona().getDisplayName();
            if (TextUtils.isEmpty(fullName)) {
                fullName = ((GartaBexApplication) getActivity().getApplicationContext()).appComponents.userService.currentUser.getCurrentPersona().getFirstName() + " " + ((GartaBexApplication) getActivity().getApplicationContext()).appComponents.userService.currentUser.getCurrentPersona().getLastName();
            }
            String appName = AppInfo.getAppName(getContext());
            String inviteMessage = String.format(getResources().getString(R.string.default_invite_message), fullName, appName, "");
            User user = gartaBexAPI.getUserService().getUser();
            ((InviteManagerImpl) gartaBexAPI.getInviteManager()).sendInvite(contactMethod, inviteMessage, user, "Chat", "Chat");
        }
    }

    /**
     * Separator views are looked up now but updated after layout, once heights are known. With
     * recipients, the scroll separator shows when the chips are taller than the scroll view, and
     * the contacts separator shows when they fit. With no recipients, both stay hidden.
     */
    private void changeSepratorsVisibility(final View view) {
        final View contactsSeparator = view.findViewById(R.id.contactsSeparator);
        final View scrollViewSeparator = view.findViewById(R.id.scrollViewSeparator);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                contactsSeparator.setVisibility(View.GONE);
                scrollViewSeparator.setVisibility(View.GONE);

                boolean isScrollingRequired = scrollView.getHeight() < contactsContainer.getHeight();
                if (!conversationContactMethods.isEmpty() && isScrollingRequired) {
                    scrollViewSeparator.setVisibility(View.VISIBLE);
                } else if (!conversationContactMethods.isEmpty() && (!isScrollingRequired)) {
                    contactsSeparator.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void refreshSendButtonState() {
        // E-mail recipients without a persona do not count as recipients
        int count = 0;
        for (ContactMethod contactMethod : conversationContactMethods) {
            if (contactMethod != null && contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL) && contactMethod.getPersona() == null) {
                continue;
            }
            count++;
        }
        // The attachment and GIF buttons need one counted recipient. The send button also needs
        // non-empty text or a pending attachment. Example: a single email recipient with no
        // persona plus typed text leaves all three disabled.
        boolean haveRecipient = (count >= 1);
        multimediaMenu.setEnabled(haveRecipient);
        inputSearchBar.setEnabled(haveRecipient);

        //  Sending an empty message is not allowed.
        if (StringUtils.isEmpty(inputMessage.getText().toString()) == false
                || (!(multiMediaMessages == null || multiMediaMessages.isEmpty()))) {
            if (haveRecipient) {
                sendButton.setTag(TAG_SEND_BUTTON_NORMAL);
                sendButton.setImageResource(R.drawable.send_button);
                sendButton.setEnabled(true);
            } else {
                sendButton.setTag(TAG_SEND_BUTTON_NORMAL);
                sendButton.setImageResource(R.drawable.send_button);
                sendButton.setEnabled(false);
            }
        } else {
            sendButton.setTag(TAG_SEND_BUTTON_NORMAL);
            sendButton.setImageResource(R.drawable.send_button);
            sendButton.setEnabled(false);
        }

    }

    /**
     * The attachment button toggles the tray. The input bar button starts the GIF search through
     * the activity and reports the tap.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.attachmentsButton) {
            setAttachmentTrayVisible(!isAttachmentTrayVisible());
        } else if (view.getId() == R.id.input_bar_button) {
            Intent intent = new Intent(getActivity(), FindGifsActivity.class);
            getActivity().startActivityForResult(intent, REQUEST_SELECT_GIF);
            HashMap<String, String> metrics = new HashMap<>();
            metrics.put("screenname", "gif");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("sendGifTapped", metrics);
        }
    }

    /**
     * Queues a picture, keeping at most three pending: with three already queued, a toast is shown
     * instead. An equal pending picture is ignored, and the mime type falls back to image/jpeg.
     */
    @Override
    public void onPictureSelected(String imgUri) {
        if (multiMediaMessages == null) {
            multiMediaMessages = new ArrayList<>();
        }
        if (multiMediaMessages.size() < 3) {
            String mimeType = MediaUtils.resolveMimeType(getActivity(), imgUri, "image/jpeg");
            PendingMultiMediaMessage multiMediaMessage = new PendingMultiMediaMessage(imgUri, ImageLoaderService.MultiMediaAssetType.Message, mimeType);
            if (!multiMediaMessages.contains(multiMediaMessage)) {
                multiMediaMessages.add(multiMediaMessage);
                multiMediaMessages.size();
                LogHelper.logDebug();
                notifyScrollView(multiMediaMessage);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_limit_picture_attachment), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onVideoSelected(String thumbnail, String selectedVideoUri, String selectedVideoDuration) {

    }

    /**
     * A GIF is not queued for later. It is sent immediately together with any pending attachments
     * and the typed text, and the field is cleared afterwards.
     */
    @Override
    public void onGifSelected(String gifUri) {
        List<ContactMethod> convoContactMethods = fetchContactMethodsFromSDK(conversationContactMethods);
        conversation = ((ConversationController) gartaBexAPI.getConversationController()).createConversation(convoContactMethods);

        String mimeType = MediaUtils.resolveMimeType(getActivity(), gifUri, "image/gif");
        PendingMultiMediaMessage multiMediaMessage = new PendingMultiMediaMessage(gifUri, ImageLoaderService.MultiMediaAssetType.Message,
                mimeType);
        if (multiMediaMessages == null) {
            multiMediaMessages = new ArrayList<>();
        }
        multiMediaMessages.add(multiMediaMessage);
        ((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation, multiMediaMessages, inputMessage.getText().toString().trim(), null);
        multiMediaMessages = null;
        if (conversation != null) {
            conversation.getId();
            LogHelper.logDebug();
        }
        moveToConversationScreen(conversation);
        inputMessage.setText("");
    }

    /**
     * Handles rich content inserted from the keyboard into the message field and sends it at once,
     * like onGifSelected. A link URI, when given, is preferred over the content URI, and the mime
     * type is the first one in the clip description.
     */
    private final FontableEditText.OnGifImageSelected onGifImageSelected = new FontableEditText.OnGifImageSelected() {
        @Override
        public void onGifImageSelected(Uri contentUri, ClipDescription description, Uri linkUri) {
            List<ContactMethod> convoContactMethods = fetchContactMethodsFromSDK(conversationContactMethods);
            conversation = ((ConversationController) gartaBexAPI.getConversationController()).createConversation(convoContactMethods);
            PendingMultiMediaMessage multiMediaMessage = new PendingMultiMediaMessage(contentUri.toString(), ImageLoaderService.MultiMediaAssetType.Message, description.getMimeType(0));
            if (linkUri != null) {
                multiMediaMessage = new PendingMultiMediaMessage(linkUri.toString(), ImageLoaderService.MultiMediaAssetType.Message, description.getMimeType(0));
            }
            if (multiMediaMessages == null) {
                multiMediaMessages = new ArrayList<>();
            }
            multiMediaMessages.add(multiMediaMessage);
            ((ConversationController) gartaBexAPI.getConversationController()).sendMultiMediaMessages(conversation, multiMediaMessages, inputMessage.getText().toString().trim(), null);
            multiMediaMessages = null;
            if (conversation != null) {
                conversation.getId();
                LogHelper.logDebug();
            }
            moveToConversationScreen(conversation);
            inputMessage.setText("");
        }
    };


    /**
     * This method will handle all the actions after message successfully sent
     * If there are images to be sent, it will try to send them.
     * If there are not, it will open the conversation screen, if not already open
     *
     * @param conversation - the conversation to which the message was sent
     * @param message      - the message object with all the metadata available
     * @param cookies      - Map of key value data, containing values we post to server with the messages.
     */
    @Override
    public void onSendMessageSuccess(Conversation conversation, Message message, HashMap<String, String> cookies) {
        LogHelper.logDebug();

        if (!isThisConversation(conversation)) {
            return;
        }
        gartaBexAPI.getSettingsStore().incrementSuccessfulMessages();

        // Each success removes the head of the pending list. When the last attachment has gone out
        // and the field still holds text, the text is sent and the field cleared. Its own success
        // then finds an empty list and no text, and opens the conversation. Trace with two
        // pictures and text: success 1 leaves one, success 2 sends the text, success 3 opens the
        // screen.
        synchronized (lock) {
            if (multiMediaMessages != null) {
                if (!multiMediaMessages.isEmpty()) {
                    multiMediaMessages.remove(0);
                }
                if (multiMediaMessages.isEmpty()) {
                    if (!TextUtils.isEmpty(inputMessage.getText().toString().trim())) {
                        // The text is sent after all attachments went out
                        ((ConversationController) gartaBexAPI.getConversationController()).sendTextMessage(conversation, inputMessage.getText().toString().trim());
                        inputMessage.setText("");
                    } else {
                        if (conversation != null) {
                            conversation.getId();
                            LogHelper.logDebug();
                        }
                        moveToConversationScreen(conversation);
                    }
                }
            } else {
                if (conversation != null) {
                    conversation.getId();
                    LogHelper.logDebug();
                }
                moveToConversationScreen(conversation);
            }
        }
        // Metrics are reported only while the fragment is marked visible to the user.
        if (getUserVisibleHint()) {
            HashMap<String, Object> metrics = new HashMap<>();
            metrics.put("screenname", getScreenName());

            metrics.put("paidamount", 0f);

            if (conversation != null) {
                if (conversation.getId() != null) {
                    metrics.put("threadid", conversation.getId());
                }
                if (conversation.getContactMethods() != null) {
                    boolean isOneRecipientSMS = false;

                    if (conversation.getType() == 2) {
                        metrics.put("group", conversation.getContactMethods().size());
                    }

                    // isOneRecipientSMS is recomputed for each member, so recipienttn ends up
                    // holding the address of the last TPTN or PSTN member of a type 1
                    // conversation. A member whose persona id equals the current persona's is
                    // reported as personaid; other persona-backed members of a type 1 conversation
                    // are reported as recipientpersona.
                    for (ContactMethod contactMethod : conversation.getContactMethods()) {
                        isOneRecipientSMS = (conversation.getType() == 1);
                        isOneRecipientSMS &= contactMethod.getContactMethodType() != null;
                        isOneRecipientSMS &= contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.TPTN |
                                contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_HOME |
                                contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_MOBILE |
                                contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_OTHER |
                                contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_WORK;
                        if (isOneRecipientSMS && contactMethod.getAddress() != null) {
                            metrics.put("recipienttn", contactMethod.getAddress());
                        }

                        if (contactMethod.getPersona() != null && contactMethod.getPersona().getId() != null && androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexAPI) != null && gartaBexAPI.getUserService().getUser().getCurrentPersona().getId() != null) {
                            if (gartaBexAPI.getUserService().getUser().getCurrentPersona().getId().equalsIgnoreCase(contactMethod.getPersona().getId())) {
                                metrics.put("personaid", contactMethod.getPersona().getId());
                            } else if (conversation.getType() == 1) {
                                metrics.put("recipientpersona", contactMethod.getPersona().getId());
                            }
                        }
                    }
                }

                if (message != null) {

                    // The recipient value is built from the message's conversation id plus a fixed
                    // suffix.
                    metrics.put("recipient", message.getConversationId() + "@groupmms.chat.example");
                    if (message.getContent() != null) {
                        if (message.getId() != null) {
                            metrics.put("messageid", message.getId());
                        }
                        if (message.getContent().getText().length() > 0) {
                            metrics.put("messagelength", message.getContent().getText().length());
                        }
                    }

                    if (message instanceof MultiMediaMessage) {
                        MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
                        if (multiMediaMessage.getMimeType() != null) {
                            // A PNG with a sticker asset type is reported as sticker (with pack
                            // and sticker id when both cookies are present) or as cutout.
                            // Otherwise the mime type selects image, gif, voicenote or video.
                            if (multiMediaMessage.getMimeType().equalsIgnoreCase("image/png") && multiMediaMessage.getAssetType() != null && (multiMediaMessage.getAssetType().equalsIgnoreCase(ImageLoaderService.MultiMediaAssetType.StickersLol.toString()) || multiMediaMessage.getAssetType().equalsIgnoreCase(ImageLoaderService.MultiMediaAssetType.Stickers.toString()))) {
                                if (multiMediaMessage.getAssetType().equalsIgnoreCase(ImageLoaderService.MultiMediaAssetType.StickersLol.toString())) {
                                    metrics.put("messagetype", "sticker");
                                    if (cookies != null && cookies.size() > 0 && cookies.containsKey(COOKIE_HASHMAP_STICKER_PACK_GROUP_ID_KEY) && cookies.containsKey(COOKIE_HASHMAP_STICKER_NAME)) {
                                        metrics.put("packid", cookies.get("stickerGroupPackId"));
                                        metrics.put("stickerid", cookies.get("stickerName"));
                                    }
                                } else if (multiMediaMessage.getAssetType().equalsIgnoreCase(ImageLoaderService.MultiMediaAssetType.Stickers.toString())) {
                                    metrics.put("messagetype", "cutout");
                                }
                            } else if (multiMediaMessage.getMimeType().equalsIgnoreCase("image/jpeg")) {
                                metrics.put("messagetype", "image");
                            } else if (multiMediaMessage.getMimeType().equalsIgnoreCase("image/png")) {
                                metrics.put("messagetype", "image");
                            } else if (multiMediaMessage.getMimeType().equalsIgnoreCase("image/gif")) {
                                metrics.put("messagetype", "gif");
                            } else if (multiMediaMessage.getMimeType().equalsIgnoreCase("audio/mp4")) {
                                metrics.put("messagetype", "voicenote");
                            } else if (multiMediaMessage.getMimeType().equalsIgnoreCase("video/mp4")) {
                                metrics.put("messageType", "video");
                            }
                        }
                    } else {
                        // text
                        LogHelper.logDebug();
                        if (ContactMethodUtil.isInmojiMessage(message)) {
                            metrics.put("messagetype", "inmoji");
                        } else {
                            metrics.put("messagetype", "text");
                        }
                    }
                }
                metrics.toString();
                LogHelper.logDebug();
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).logEventWithParams("chatPost", metrics);
            }
        }
    }

    @Override
    public void onTypingChanged(Conversation conversation, ContactMethod typer, boolean isTyping) {
    }

    /**
     * Failure code 1000 refreshes the billing products behind a progress dialog, which
     * onProductsLoaded or onProductsLoadingFailed later dismiss, and stays on this screen. Every
     * other code opens the conversation. Each failure is reported with its label and code.
     */
    @Override
    public void onSendMessageFailed(Conversation conversation, Message message, int errorCode) {
        LogHelper.logDebug();

        if (!isThisConversation(conversation)) {
            return;
        }

        String error;
        switch (errorCode) {
            case 1000:
                showProgressDialog(getString(R.string.message_loading_products));
                // The refresh request carries the platform name, country, billing country and app
                // version.
                CountryCode countryCode = StringUtils.getCountryCode(gartaBexAPI);
                String billingCountry = StringUtils.getBillingCountry(gartaBexAPI.getUserService());
                int versionCode = AppInfo.getVersionCode(getActivity());
                String versionName = AppInfo.getVersionName(getActivity());
                ((BillingProductManager) gartaBexAPI.getBillingService()).refreshProducts("ANDROID", countryCode, billingCountry,
                        versionCode, versionName);
                error = "Missing Entitlements";
                break;
            case 1001:
                if (conversation != null) {
                    conversation.getId();
                    LogHelper.logDebug();
                }
                moveToConversationScreen(conversation);
                error = "TPTN Allocation Failed";
                break;
            default:
                if (conversation != null) {
                    conversation.getId();
                    LogHelper.logDebug();
                }
                moveToConversationScreen(conversation);
                error = "XMPP Disconnected";
                break;
        }
        HashMap metrics = androidx.appcompat.graphics.drawable.Shorthands.singleEntryMap("error", error);
        metrics.put("errorcode", Integer.toString(errorCode));
        metrics.put("screenname", getScreenName());
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("chatSendErr", metrics);
    }

    /**
     * Error code 10 keeps the user on this screen; any other code opens the conversation.
     */
    @Override
    public void onSendMessagePolicyViolation(Conversation conversation, Message message, int errorCode, String gartaBexErrorSummary, String gartaBexDeliveryErrorSummary) {
        if (!isThisConversation(conversation)) {
            return;
        }
        if (errorCode != 10) {
            if (conversation != null) {
                conversation.getId();
                LogHelper.logDebug();
            }
            moveToConversationScreen(conversation);
        }
    }

    @Override
    public void onConversationAdded(Conversation conversation) {
    }

    @Override
    public void onConversationOpened(Conversation conversation) {

    }

    public void onConversationTypeChanged(Conversation conversation, int conversationType) {
    }

    public void onConversationTopicChanged(Conversation conversation, String topic) {
    }

    public void onMembersAdded(Conversation conversation) {
    }

    public void onMembersRemoved(Conversation conversation) {
    }

    public void onPersonaHasLeftConversation(Conversation conversation, Persona persona) {
    }

    /**
     * Same rule as the single-conversation case; for code 10 the offending recipients are only
     * logged.
     */
    @Override
    public void onSendGroupMessagePolicyViolation(Conversation conversation, Message message, int errorCode, List<String> offendingRecipients, String gartaBexDeliveryErrorSummary) {
        if (!isThisConversation(conversation)) {
            return;
        }

        if (errorCode != 10) {
            if (conversation != null) {
                conversation.getId();
                LogHelper.logDebug();
            }
            moveToConversationScreen(conversation);
        } else {
            Objects.toString(offendingRecipients);
            LogHelper.logDebug();
        }
    }

    @Override
    public void onTranslationReceived() {

    }

    /**
     * Code 10 stops listening and closes the activity; the listener is removed first, so later
     * conversation callbacks no longer reach this fragment. Any other code opens the group
     * conversation.
     */
    @Override
    public void onSendGroupMessageNptnAllocationPolicyViolation(Conversation groupConversation, String universalId,
                                                                Conversation personalConversation, String messageId, String messageBody,
                                                                List<String> offendingRecipientAddresses, int gartaBexErrorCode, String gartaBexDeliveryErrorSummary) {
        if (!isThisConversation(groupConversation)) {
            return;
        }

        if (gartaBexErrorCode != 10) {
            if (groupConversation != null) {
                LogHelper.logDebug();
            }
            moveToConversationScreen(groupConversation);
        } else {
            Objects.toString(offendingRecipientAddresses);
            getUserVisibleHint();
            LogHelper.logDebug();
            ((ConversationController) gartaBexAPI.getConversationController()).removeListener(this);
            LogHelper.logDebug();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onConversationUpdated(Conversation conversation) {
    }

    /**
     * Builds the dialog for each tag passed to showDialog; unknown tags go to the base class. The
     * TPTN allocation dialog formats the current persona's TPTN address. The international number
     * dialog uses unsupportedInternationalPhoneNumber, and the unreachable dialog formats
     * failedJidDisplayList.
     */
    @Override
    public DialogFragment onCreateDialog(String tag) {
        if (TPTN_ALLOCATION_DIALOG.equals(tag)) {
            Persona persona = androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexAPI);
            String message = String.format(getResources().getString(R.string.new_assigned_tptn),
                    PhoneNumberHelper.formatPhoneNumber(((ContactManager) gartaBexAPI.getContactService()).findTptnMethod(persona).getAddress()));
            return GartaBexCustomDialogFragment.newInstance(TPTN_ALLOCATION_DIALOG_ID, message, getString(R.string.new_tptn_phone), getString(R.string.btn_ok), true);
        } else if (TPTN_ALLOCATION_FAILED_DIALOG.equals(tag)) {
            String message = getResources().getString(R.string.error_new_assigned_tptn);
            return GartaBexCustomDialogFragment.newInstance(TPTN_ALLOCATION_DIALOG_ID, message, getString(R.string.new_tptn_phone), getString(R.string.btn_ok), true);
        } else if (EMERGENCY_NUMBER_DIALOG.equals(tag)) {
            GartaBexCustomDialogFragment dialog = GartaBexCustomDialogFragment.newInstance(EMERGENCY_NUMBER_DIALOG_ID
                    , getResources().getString(R.string.error_emergency_contact)
                    , getResources().getString(R.string.error_title_emergency_contact)
                    , getResources().getString(R.string.btn_ok));
            return dialog;
        } else if (TAG_DIALOG_NO_GOOGLE_ACCOUNT.equals(tag)) {
            GartaBexCustomDialogFragment dialog =
                    GartaBexCustomDialogFragment.newInstance(NO_GOOGLE_ACCOUNT_DIALOG_ID,
                            getResources().getString(R.string.error_message_purchase_no_account),
                            getResources().getString(R.string.title_purchase_error),
                            getResources().getString(R.string.btn_ok),
                            getResources().getString(R.string.btn_device_settings));
            return dialog;
        } else if (LIMIT_RECEPIENTS_DIALOG.equals(tag)) {
            GartaBexCustomDialogFragment dialog = GartaBexCustomDialogFragment.newInstance(LIMIT_RECEPIENTS_DIALOG_ID
                    , getResources().getString(R.string.body_limit_body_groups)
                    , getResources().getString(R.string.title_limit_recepients)
                    , (getResources().getString(R.string.btn_ok)));
            return dialog;
        } else if (UNSUPPORTED_INTERNATIONAL_NUMBER_DIALOG.equals(tag)) {
            GartaBexCustomDialogFragment dialog = GartaBexCustomDialogFragment.newInstance(UNSUPPORTED_INTERNATIONAL_NUMBER_DIALOG_ID
                    , getResources().getString(R.string.group_conversation_error_international_number, unsupportedInternationalPhoneNumber)
                    , getResources().getString(R.string.group_message_unsupported_international_number_dialog_title)
                    , getResources().getString(R.string.btn_ok)
                    , false);
            return dialog;
        } else if (TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS.equals(tag)) {
            GartaBexCustomDialogFragment dialog = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_UNREACHABLE_APP_RECIPEINTS
                    , getResources().getString(R.string.unreachable_app_recipients_dialog_message, failedJidDisplayList)
                    , getResources().getString(R.string.unreachable_app_recipients_dialog_title)
                    , getResources().getString(R.string.btn_ok)
                    , false);
            return dialog;
        } else if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(tag)) {
            // Request id 111001 ties this dialog to the button handlers below: not now dismisses
            // it, and get a number opens CustomizeNumberActivity.
            GartaBexCustomDialogFragment dialogFragment = GartaBexCustomDialogFragment.newInstance(111001,
                    getString(R.string.complete_action_number_needed),
                    getString(R.string.phone_number_required),
                    getString(R.string.btn_not_now),
                    getString(R.string.get_a_number));
            return dialogFragment;
        }
        return super.onCreateDialog(tag);
    }

    @Override
    public void setUpGartaBexDialog(GartaBexCustomDialogFragment dialogFragment) {
    }

    /**
     * Unregisters both listeners, re-enables the keyguard only when onCreateView disabled it, and
     * destroys the banner adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ConversationController) gartaBexAPI.getConversationController()).removeListener(this);
        ((BillingProductManager) gartaBexAPI.getBillingService()).removeListener(this);
        if (wasKeyGuardLocked) {
            keyguard.reenableKeyguard();
            wasKeyGuardLocked = false;
        }
        ((BannerAdAdapterImpl) bannerAdAdapter).destroy();
    }

    /**
     * Cancelling dismisses the emergency or limit dialog by tag, and in every case also dismisses
     * any purchase error dialog.
     */
    @Override
    public void onCancel(GartaBexCustomDialogFragment dialogFragment, int requestCode) {
        if (requestCode == EMERGENCY_NUMBER_DIALOG_ID) {
            dismissDialog(EMERGENCY_NUMBER_DIALOG);
        } else if (requestCode == LIMIT_RECEPIENTS_DIALOG_ID) {
            dismissDialog(LIMIT_RECEPIENTS_DIALOG);
        }
        dismissPurchaseError();
    }

    /**
     * Negative answers only dismiss the no-account and needs-number dialogs.
     */
    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment dialogFragment, int requestCode) {
        if (requestCode == NO_GOOGLE_ACCOUNT_DIALOG_ID) {
            dismissDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT);
        } else if (requestCode == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
        }
    }

    /**
     * The no-account dialog opens the system add-account screen. The unreachable recipients dialog
     * empties its list and closes the activity. The needs-number dialog opens
     * CustomizeNumberActivity. Any purchase error dialog is dismissed in every case.
     */
    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialogFragment, int requestCode) {
        if (requestCode == EMERGENCY_NUMBER_DIALOG_ID) {
            dismissDialog(EMERGENCY_NUMBER_DIALOG);
        } else if (requestCode == NO_GOOGLE_ACCOUNT_DIALOG_ID) {
            dismissDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT);
            Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
            startActivityForResult(intent, 0);
        } else if (requestCode == LIMIT_RECEPIENTS_DIALOG_ID) {
            dismissDialog(LIMIT_RECEPIENTS_DIALOG);
        } else if (requestCode == UNSUPPORTED_INTERNATIONAL_NUMBER_DIALOG_ID) {
            dismissDialog(UNSUPPORTED_INTERNATIONAL_NUMBER_DIALOG);
        } else if (requestCode == ID_DIALOG_UNREACHABLE_APP_RECIPEINTS) {
            dismissDialog(TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS);
            failedJidDisplayList.clear();
            failedJidDisplayList = new ArrayList<String>();
            getActivity().finish();
        } else if (requestCode == 111001) {
            dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            CustomizeNumberActivity.startActivity(getContext());
        }
        dismissPurchaseError();
    }

    /**
     * Billing callbacks report TPTN state through dialogs built in onCreateDialog.
     */
    @Override
    public void onNeedsTptn() {
        showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
    }

    @Override
    public void onTptnSuccessfullyAllocated() {
        showDialog(TPTN_ALLOCATION_DIALOG);
    }

    @Override
    public void onTptnFailed(int errorCode) {
        showDialog(TPTN_ALLOCATION_FAILED_DIALOG);
    }

    /**
     * Puts the voice notes recorder in the bottom placeholder on the child back stack;
     * onVoiceNoteRecorder later removes it by the same tag.
     */
    @Override
    public void onVoiceNotesMenuSelected() {
        try {
            getChildFragmentManager().beginTransaction().addToBackStack(VoiceNotesFragment.TAG).replace(R.id.bottom_actions_placeHolder, VoiceNotesFragment.getInstance(), VoiceNotesFragment.TAG).commit();
        } catch (Exception e) {
            LogHelper.logError();
        }
    }

    /**
     * The progress dialog is dismissed first. Code 1012 is only logged. Code 1013 shows the
     * no-account dialog unless one with that tag is already in the fragment manager. Codes 1002
     * and 1005 show nothing, and any other code shows a generic purchase error.
     */
    @Override
    public void onPurchaseFailed(int errorCode) {
        dismissProgressDialog();
        LogHelper.logDebug();
        if (errorCode == 1012) {
            LogHelper.logDebug();
        } else if (errorCode == 1002 ||
                errorCode == 1005 ||
                errorCode == 1013) {
            if (errorCode == 1013) {
                if (getFragmentManager().findFragmentByTag(TAG_DIALOG_NO_GOOGLE_ACCOUNT) == null
                        && getFragmentManager().findFragmentByTag(TAG_DIALOG_NO_GOOGLE_ACCOUNT) == null) {
                    showDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT);
                }
            }
        } else {
            showErrorDialog(getString(R.string.title_purchase_error), getString(R.string.message_purchase_error));
        }
    }

    /**
     * Dismisses the fragment that shows error for purchases.
     */
    private void dismissPurchaseError() {
        Fragment f = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_PURCHASE_ERROR);
        // The instanceof check also covers a missing fragment, which is null.
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onProductsLoadingFailed(int errorCode, int numAttempts) {
        dismissProgressDialog();
    }

    /**
     * A purchase closes the progress dialog and any entitlement error dialog.
     */
    @Override
    public void onPurchaseSuccess(String offerId) {
        dismissProgressDialog();
        Fragment f = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_ENTITLEMENTS);
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onProductsLoaded(List<Product> finalProducts, int numAttempts) {
        dismissProgressDialog();
    }

    @Override
    public void onEntitlementUpdateFailed(int errorCode) {
        showErrorDialog(getString(R.string.error_entitlements_update_title), getString(R.string.error_entitlements_update_message));
    }

    // Refreshes the banner ad whenever the ad service reports it is ready
    private void observeAdEvents(Observable<Boolean> adEvents) {
        // Filtered events are delivered on the main thread, and the subscription is registered
        // through addToDisposables.
        addToDisposables(adEvents.filter(com.applovin.exoplayer2.callbacks.l0_2.u).observeOn(AndroidSchedulers.mainThread()).subscribe(new FragmentActionConsumer(this, 4)));
    }

    void refreshBannerAd(Boolean result) throws Exception {
        bannerAdAdapter.refresh();
    }

    /**
     * After contacts permission is granted, a sync runs with both flags set, unlike the false,
     * false syncs elsewhere.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        ((ContactManager) gartaBexAPI.getContactService()).syncContacts(true, true);
    }

    @Override
    public void onContactsUpdated(List<Contact> contacts) {
        super.onContactsUpdated(contacts);
        LogHelper.logDebug();
        refreshComposeContactsList(contacts);
    }

    @Override
    public void onPersonasLoaded(List<Persona> contacts) {
        LogHelper.logDebug();
        refreshComposePersonasList(contacts);
    }
    /**
     * The flag is set before refreshing, so the adapter is rebuilt from the loaded contacts
     * instead of an empty list.
     */
    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        LogHelper.logDebug();
        isContactsLoaded = true;
        refreshComposeContactsList(contacts);
    }

    /**
     * A finished contact match triggers another sync.
     */
    @Override
    public void onContactsMatchCompleted() {
        super.onContactsMatchCompleted();
        ((ContactManager) gartaBexAPI.getContactService()).syncContacts(false, false);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    /**
     * Dialog for a searched recipient. Its fields come through setters rather than arguments, so
     * onSaveInstanceState keeps them; gartaBexAPI is not saved and is taken from the application
     * when missing. The parent must be a GroupComposeFragment, which receives the answers.
     */
    public static class SearchResultDialogFragment extends DialogFragment {
        private static final String ARG_PERSONA = "com.gartabex.android.ARG_PERSONA";
        private static final String ARG_CONTACTMETHOD = "com.gartabex.android.ARG_CONTACTMETHOD";
        private static final String ARG_DIALOG_TAG = "com.gartabex.android.ARG_DIALOG_TAG";
        private Dialog dialog;
        private Persona persona;
        private ContactMethod contactMethod;
        private String dialogTag;
        /**
         * Comes from the setter or, after recreation, from the application in onCreateDialog.
         */
        private AppServices gartaBexAPI;

        /**
         * Returns an empty dialog. Callers set the contact method and tag, and the persona when
         * one was found, before showing it.
         */
        public static SearchResultDialogFragment newInstance() {
            return new SearchResultDialogFragment();

        }

        public ContactMethod getContactMethod() {
            return contactMethod;
        }

        public Persona getPersona() {
            return persona;
        }

        public void setPersona(Persona persona) {
            this.persona = persona;
        }

        public void setContactMethod(ContactMethod contactMethod) {
            this.contactMethod = contactMethod;
        }

        public void setDialogTag(String dialogTag) {
            this.dialogTag = dialogTag;
        }

        public void setGartaBexAPI(AppServices gartaBexAPI) {
            this.gartaBexAPI = gartaBexAPI;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restores the setter-provided fields from the state written in onSaveInstanceState.
            if (savedInstanceState != null) {
                persona = (Persona) savedInstanceState.getSerializable(ARG_PERSONA);
                contactMethod = (ContactMethod) savedInstanceState.getSerializable(ARG_CONTACTMETHOD);
                dialogTag = savedInstanceState.getString(ARG_DIALOG_TAG);
            }
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds a titleless dialog. With a persona, the positive button adds that persona in
            // place of the searched entry, and the negative button, labelled with the formatted
            // address, just closes. Without a persona, the texts become an email invite prompt,
            // and both buttons report the answer to the parent.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.fragment_dialog_friend_found);
            TextView message = (TextView) dialog.findViewById(R.id.friend_message);
            View positiveButton = dialog.findViewById(R.id.dialog_button_positive);
            Button negativeButton = (Button) dialog.findViewById(R.id.dialog_button_negative);
            TextView title = (TextView) dialog.findViewById(R.id.friend_title);

            if (gartaBexAPI == null) {
                gartaBexAPI = ((GartaBexApplication) getActivity().getApplicationContext()).appComponents;
            }

            //  Is persona not null
            if (persona != null) {
                getActivity();
                LogHelper.logDebug();
                //  Setup the transmission options
                negativeButton.setText(getString(R.string.btn_text_message, PhoneNumberHelper.formatPhoneNumber(contactMethod.getAddress())));
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((GroupComposeFragment) getParentFragment()).onGartaBexMessageSelected(persona, contactMethod);
                        dismissAllowingStateLoss();
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                    }
                });
            } else {
                message.setText(getString(R.string.msg_email_not_found, contactMethod.getAddress()));
                title.setText(R.string.title_email_not_fount);
                ((TextView) positiveButton.findViewById(R.id.positive_button_text)).setText(R.string.send_email_invite);
                negativeButton.setText(R.string.send_email_cancel);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap metrics = androidx.appcompat.graphics.drawable.Shorthands.singleEntryMap("screenname", ANALYTICS_SCREENNAME);
                        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("inviteContactSendTap", metrics);
                        ((GroupComposeFragment) getParentFragment()).onSendEmailAnswered(contactMethod, true);
                        dismissAllowingStateLoss();

                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((GroupComposeFragment) getParentFragment()).onSendEmailAnswered(contactMethod, false);
                        dismissAllowingStateLoss();
                    }
                });
            }

            return dialog;
        }

        /**
         * Every dismissal, by button or otherwise, reports the tag and fields to the parent
         * fragment.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            ((GroupComposeFragment) getParentFragment()).onSearchResultDialogFragmentDismissed(dialogTag, persona, contactMethod);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putSerializable(ARG_PERSONA, persona);
            outState.putSerializable(ARG_CONTACTMETHOD, contactMethod);
            outState.putString(ARG_DIALOG_TAG, dialogTag);
            super.onSaveInstanceState(outState);
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            //  Commit even if the state has already been saved.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Tracks whether the keyboard is shown by comparing the fragment's height with the root view's height,
     * and hides the bottom option menu while the keyboard is visible.
     */
    private void setKeyBoardListener() {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Ratio of the fragment's height to the root view's height; below 0.6 the
                        // keyboard counts as visible. A fragment of 800 px in a 1920 px root gives
                        // about 0.42 (visible); 1700 px gives about 0.89 (hidden). While the
                        // keyboard is visible, the tray is hidden on the next frame.
                        int heights = getView().getHeight();
                        int previoussHeight = getView().getRootView().getHeight();
                        double verticalDiff = (double) heights / previoussHeight;
                        double verticalValue = 0.6;
                        if (verticalDiff < verticalValue) { // value picked by observing
                            isKeyboardVisible = true;
                            if (bottomOptionMenuLinearLayout.getVisibility() == View.VISIBLE) {
                                bottomOptionMenuLinearLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        bottomOptionMenuLinearLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } else {
                            isKeyboardVisible = false;
                        }
                    }
                }
        );

    }
}
