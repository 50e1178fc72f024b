/*
 * Abstract base for a screen that shows one conversation. It holds a reversed message list where
 * position 0 is the newest message, an input bar with a strip of attachment previews, trays for
 * attachments, stickers and voice notes, and dialogs for blocking, failed sends and missing
 * entitlements. Subclasses supply the adapter refresh, the action bar texts, typing changes and
 * the handling of an opened conversation. This class reacts to callbacks from the conversation
 * controller and the billing, account and blocking services. Outgoing media gathers in
 * multiMediaMessages until a send call passes the whole list to the controller, after which the
 * field is reset to null. The conversation field is read by most methods and replaced on each
 * matching update, while isLoadingMessages and isAllMessagesLoaded together gate the paging of
 * older messages.
 */
package com.gartabex.android.fragment

import app.ads.banner.BannerAdAdapter
import app.ads.banner.BannerAdAdapterImpl
import app.session.SessionHolder
import android.app.KeyguardManager
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.gartabex.billing.BillingListener
import app.auth.AccountListener
import app.account.ContactBlockManager
import com.bumptech.glide.Glide
import com.lorlavel.textplus.R
import com.gartabex.android.GartaBexApplication
import com.gartabex.android.activity.BaseActivity
import com.gartabex.android.activity.ItemClickRouter
import com.gartabex.android.activity.ComposeActivity
import com.gartabex.android.activity.ProfileActivity
import com.gartabex.android.activity.StoreActivity
import com.gartabex.android.activity.UserProfileActivity
import com.gartabex.android.adapter.ConversationAdapter
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.android.database.ConversationDatabase
import com.gartabex.android.database.DatabaseHelper
import com.gartabex.android.smart_reply.SmartReplyContainerView
import com.gartabex.android.view.CustomLinearLayoutManager
import com.gartabex.android.view.FontableEditText
import com.gartabex.billing.Product
import com.gartabex.billing.impl.BillingProductManager
import com.gartabex.data.Contact
import com.gartabex.data.ContactMethod
import com.gartabex.data.Conversation
import com.gartabex.data.GameMessage
import com.gartabex.data.Message
import com.gartabex.data.MultiMediaMessage
import com.gartabex.data.Persona
import com.gartabex.data.impl.PendingMultiMediaMessage
import com.gartabex.multimedia.ImageLoaderService
import com.gartabex.network.responses.EarningLedgerResponse
import com.gartabex.util.CurrencyUtil
import com.gartabex.util.JidUtil
import com.gartabex.util.LogHelper
import com.gartabex.util.StringUtils
import app.contacts.ContactManager
import org.apache.commons.io.FilenameUtils
import app.elretec.ImageLoaderWrapperImpl
import java.io.File
import java.util.Calendar
import java.util.Currency
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Matcher
import app.contacts.api.BlockingContactCallbacks
import listeners.ConversationClickListener
import listeners.ConversationEventListener
import listeners.MediaSelectionListener
import app.messaging2.ConversationListener
import app.conversations.BackgroundImageUpdateTask
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import app.conversations.ConversationController
import app.messaging.XmppMessageWrapper
import pub.devrel.easypermissions.EasyPermissions
import app.ads4.AppInfo
import app.ads4.ContactMethodUtil
import app.ads4.KeyboardUtils
import app.ads4.MediaUtils
import app.ads4.MessageDisplayUtils

/**
 * Implements several listener interfaces so the controller, billing, account and blocking services
 * can call straight into the fragment. Many of those callbacks are empty here, and several are
 * left abstract for subclasses. The lateinit views must be bound by a subclass before any callback
 * that touches them runs; reading one earlier throws UninitializedPropertyAccessException.
 */
abstract class BaseConversationFragment : BaseBlockingFragment(),
    ConversationListener,
    BillingListener,
    MediaSelectionListener,
    AccountListener,
    BlockingContactCallbacks,
    ConversationEventListener,
    EasyPermissions.PermissionCallbacks {

    /**
     * boolean flag for determine if keyboard is showing in device
     */
    @JvmField var isKeyboardVisible: Boolean = false

    /**
     * Root view of the fragment layout
     */
    lateinit var rootView: View

    /**
     * [RecyclerView] that displays the messages of the conversation
     */
    lateinit var conversationRecycler: RecyclerView

    /**
     * Layout manager of [conversationRecycler]
     */
    lateinit var messageLayoutManager: CustomLinearLayoutManager

    /**
     * Container of the message input field
     */
    lateinit var inputLinearLayout: LinearLayout

    /**
     * Message input field
     */
    lateinit var inputMessage: EditText

    /**
     * Button that sends the message
     */
    lateinit var sendButton: ImageButton

    var mLastFirstVisibleItem = Integer.MAX_VALUE

    /**
     * Line animated while a message is being sent
     */
    lateinit var viewProgressLine: View

    lateinit var inputSearchBar: ImageButton

    /**
     * Shows the SMS counter of the typed text
     */
    lateinit var wordsCounterTextView: TextView

    /**
     * Container of the attachment, sticker and voice note trays
     */
    lateinit var bottomOptionMenuLinearLayout: LinearLayout

    /**
     * Handles resending or deleting a failed message
     */
    var errorMessageClickListener: ErrorMessageClickListener? = null

    /**
     * Bottom bar shown for a failed message
     */
    var messageErrorBottomView: View? = null

    /**
     * Allow resend message when it broke
     */
    var resendMessageErrorBottomView: View? = null

    /**
     * Allow delete broke message
     */
    var deleteMessageErrorBottomView: View? = null

    /**
     * Whether older messages are being loaded
     */
    val isLoadingMessages = AtomicBoolean(false)

    /**
     * Adapter of [conversationRecycler]
     */
    @JvmField var messageAdapter: ConversationAdapter? = null

    /**
     * Attachments waiting to be sent
     */
    @JvmField var multiMediaMessages: ArrayList<PendingMultiMediaMessage>? = null

    /**
     * Scroll view holding the attachment previews
     */
    lateinit var horizontalScrollView: HorizontalScrollView

    /**
     * Invite banner
     */
    lateinit var inviteBanner: LinearLayout

    /**
     * Invite button of the action bar
     */
    @JvmField var inviteButton: ImageButton? = null

    /**
     * Button that toggles the attachment tray
     */
    lateinit var attachmentButton: ImageButton

    /**
     * Conversation background image
     */
    lateinit var conversationBackgroundImage: ImageView

    /**
     * Conversation background image overlay
     */
    lateinit var conversationBackgroundOverlay: View

    /**
     * Whether the message position is forced
     */
    @JvmField var isForceMessagePosition = false

    /**
     * Whether all messages of the conversation have been loaded
     */
    var isAllMessagesLoaded = false

    /**
     * Custom view of the action bar
     */
    @JvmField var actionBarCustomView: View? = null

    /**
     * Main container to set up dynamically each picture preview
     */
    lateinit var horizontalScrollContainer: LinearLayout

    /**
     * Is [Boolean] user interacting touching the screen
     */
    var isUserInteractionScroll: Boolean = false

    /**
     * Preview of a selected sticker
     */
    lateinit var stickerPreviewView: View

    /**
     * [ImageView] as sticker preview image into tray
     */
    lateinit var stickerPreviewImage: ImageView

    /**
     * Close [ImageView] for sticker into tray
     */
    lateinit var stickerPreviewClose: ImageView

    /**
     * Shows smart reply suggestions
     */
    lateinit var smartReplyContainerView: SmartReplyContainerView

    @JvmField var scrollToBottom: Boolean = true

    /**
     * Shown instead of the input when the other party is blocked
     */
    lateinit var unblockContactButton: Button

    lateinit var groupsUnsupportedPSTNBanner: LinearLayout

    /**
     * When this string is not empty and the unreachable-recipients dialog is not showing,
     * onSaveInstanceState blanks the matching argument. That way the value is not handed back on
     * restore.
     */
    @JvmField var failedNptnDisplayString = ""

    /**
     * Handler of the main thread
     */
    @JvmField val handler = Handler(Looper.getMainLooper())

    /**
     * Message whose sending was blocked
     */
    var blockedMessage: Message? = null

    /**
     * Conversation of [blockedMessage]
     */
    var blockedConversation: Conversation? = null

    @JvmField var keyguard: KeyguardManager.KeyguardLock? = null

    @JvmField var keyguardManager: KeyguardManager? = null

    @JvmField var wasKeyGuardLocked = false

    /**
     * Opens the profile of a tapped contact method
     */
    @JvmField var conversationClickListener: ConversationClickListener = object : ConversationClickListener {
        // Tapping the user's own entry opens the user profile, and any other entry goes through
        // navigatesToContactProfile. Both paths end by calling closeConversation, because the
        // conversation is left for another screen.
        override fun onClick(isCurrentUser: Boolean, contactMethod: ContactMethod) {
            if (isCurrentUser) {
                startActivity(Intent(activity, UserProfileActivity::class.java))
                closeConversation()
            } else navigatesToContactProfile(contactMethod)
        }
    }

    /**
     * Sends a GIF inserted from the keyboard
     */
    @JvmField val onGifImageSelected = FontableEditText.OnGifImageSelected { uri, clipDescription, localUri ->
        onGifImageSelected(uri, clipDescription, localUri)
    }

    /**
     * Container of the loading ad
     */
    lateinit var loadingAdContainer: View

    /**
     * Built in onCreate with the placement name "detail", refreshed in onResume, hidden in onPause
     * and destroyed in onDestroy. onDestroy casts it to BannerAdAdapterImpl, so any other
     * implementation assigned here would fail at that cast.
     */
    lateinit var bannerAdAdapter: BannerAdAdapter

    /**
     * Loads older messages at the top of the list and hides the transient message at the bottom
     */
    @JvmField val conversationOnScrollListener = object : RecyclerView.OnScrollListener() {

        // Any change of scroll state, including the start of a user drag, ends a forced message
        // position.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            LogHelper.debug()
            isForceMessagePosition = false
        }

        // Runs on every scroll step. It pages in older messages when the oldest loaded item shows,
        // and it hides the new-message bubble when the newest item shows.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            messageLayoutManager.findFirstVisibleItemPosition()
            LogHelper.debug()

            // With no adapter yet there is no item count to compare against, so nothing is paged.
            if (messageAdapter == null) return

            val lastVisibleItem: Int = messageLayoutManager.findLastVisibleItemPosition()

            // The oldest loaded message is visible
            if (lastVisibleItem == messageAdapter!!.itemCount - 1) {
                // Only a finger-driven scroll up to the oldest message closes the keyboard and the
                // bottom tray. Scrolls made without touching the list leave both as they are.
                if (isUserInteractionScroll) {
                    KeyboardUtils.setKeyboardVisible(activity, inputMessage, false)
                    bottomOptionMenuLinearLayout.visibility = View.GONE
                }
                // This is called on every scroll step that shows the oldest item, but the
                // compare-and-set in loadMessages lets only one fetch run at a time. Example: with
                // 40 items loaded, a last visible position of 39 triggers it, and 38 does not.
                loadMessages()
            }

            // Position 0 is the newest message. Once it is on screen the new-message bubble adds
            // nothing, so a visible bubble is hidden. This check runs only while the fragment
            // still has a view.
            if (messageLayoutManager.findFirstVisibleItemPosition() == 0 && view != null) {
                val frameLayout = rootView.findViewById<View>(R.id.bottom_notification_message_frameLayout) as FrameLayout?
                if (frameLayout != null && frameLayout.visibility == View.VISIBLE) {
                    hideMessageTransient(frameLayout)
                }
            }
        }
    }

    /**
     * Tracks whether the user is touching the message list
     */
    val conversationOnTouchListener = View.OnTouchListener { view, motionEvent ->
        onConversationTouch(view, motionEvent)
    }

    /**
     * Sends a typing state on each change. After each edit it refreshes the send button and the
     * SMS counter, and it turns an image URL that fills the whole field into an attachment.
     */
    @JvmField val inputMessageTextWatcher: TextWatcher =
        object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                conversation?.let {
                    // Conversations of type 2 send no typing state. For the others, the state is
                    // true while the field holds text and false once it is emptied.
                    if (it.type != 2) {
                        val messageSyncManager =
                            gartaBexAPI.conversationController as ConversationController
                        (messageSyncManager.messageWrapper as XmppMessageWrapper).sendTypingState(it, !TextUtils.isEmpty(charSequence))
                    }
                }
            }

            override fun afterTextChanged(editable: Editable) {
                // Keeps the send button's enabled state in step with the typed text, following the
                // rule in refreshSendButtonState.
                refreshSendButtonState()
                // For SMS recipients the counter is shown. When a message signature is enabled,
                // the signature's length is passed along as the offset, so the count covers the
                // text that will actually go out.
                if (isSmsCompose()) {
                    if (gartaBexAPI.settingsStore.isMessageSignatureEnabled()) {
                        MessageDisplayUtils.updateSmsCounterWithOffset(
                            editable.toString(),
                            wordsCounterTextView,
                            gartaBexAPI.settingsStore.getMessageSignature().length
                        )
                    } else {
                        MessageDisplayUtils.updateSmsCounter(
                            editable.toString(),
                            wordsCounterTextView
                        )
                    }
                } else {
                    // Conversations that are not SMS hide the counter if it is visible.
                    if (wordsCounterTextView.visibility == View.VISIBLE) {
                        wordsCounterTextView.visibility = View.GONE
                    }
                }
                // Pattern matching is wrapped in a try. If it throws, myMatcher stays null and the
                // URL step is skipped.
                var myMatcher: Matcher? = null
                try {
                    myMatcher = Patterns.WEB_URL.matcher(editable.toString())
                } catch (ex: Exception) {
                    LogHelper.error()
                }
                if (myMatcher != null) {
                    // matches() needs the whole text to be one URL, so a URL inside a sentence
                    // stays as typed. Only an image URL is turned into an attachment.
                    if (myMatcher.matches()) {
                        if (MediaUtils.isImageUrl(editable.toString())) {
                            onPictureSelected(editable.toString())
                            // Clearing the field fires this watcher again with empty text. Empty
                            // text fails the URL match, so the attach step runs once per paste.
                            inputMessage.setText(null) // clear out message box after attaching picture
                        }
                    }
                }
            }
        }

    /**
     * Conversation shown by this fragment
     */
    @JvmField var conversation: Conversation? = null


    /**
     * Creates the banner adapter as soon as the fragment is created, so onResume, onPause and
     * onDestroy can use it without null checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val gartaBexApplication = requireActivity().application as GartaBexApplication
        bannerAdAdapter = BannerAdAdapterImpl(requireActivity(), gartaBexAPI, "detail")

    }

    override fun onDestroy() {
        super.onDestroy()

        (bannerAdAdapter as BannerAdAdapterImpl).destroy()
    }

    /**
     * Refreshes the adapter with the messages of the current conversation
     */
    @JvmField val conversationMessageUpdater: Runnable = BaseConversationRunnable(this, 1)

    /**
     * Tells the conversation that it is being closed
     */
    fun closeConversation() {
        // Does nothing when no conversation is set. Navigation paths call it right after starting
        // another activity, so the controller knows this screen has stopped showing the
        // conversation.
        conversation?.let {
            val messageSyncManager = gartaBexAPI.conversationController as ConversationController
            messageSyncManager.closeConversation(it)
        }
    }

    /**
     * Auxiliar fun into [conversationMessageUpdater]
     */
    fun conversationMessageUpdaterRun() {
        // Needs both the adapter and a conversation. setMessages reports whether anything changed,
        // and only a change leads to the scroll, send-button and smart-reply steps below.
        messageAdapter?.let { adapter ->
            conversation?.let { conversation ->
                val updatedItem =
                    adapter.setMessages(conversation.messages)
                // Follows a new message only when the user is already at the newest one. Someone
                // reading older history keeps their place.
                if (updatedItem && messageLayoutManager.findFirstVisibleItemPosition() == 0) scrollConvoToBottom()
                val lastMessages = adapter.lastMessages
                if (lastMessages != null && updatedItem && activity != null) {
                    // The send button is refreshed only when the adapter has last messages,
                    // something changed and the fragment is still attached.
                    refreshSendButtonState()
                    // Smart replies follow the new messages when supported and switched on.
                    lastMessages.takeIf(BaseConversationFragmentMessagesUpdatedFilter(updatedItem))
                        ?.takeIf(BaseConversationFragmentSmartReplySupportedFilter(this))
                        ?.takeIf(BaseConversationFragmentSmartReplyEnabledFilter(this))
                        ?.let(BaseConversationFragmentSmartReplySuggester(this))
                }
            }
        }
    }

    /**
     * Marks whether the user is touching the message list
     */
    private fun onConversationTouch(view: View?, motionEvent: MotionEvent): Boolean {
        // Any finger going down marks the scroll as user-driven, and any finger coming up clears
        // the mark. If one of two fingers lifts while the other stays down, the mark is already
        // cleared.
        if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN || motionEvent.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            isUserInteractionScroll = true
        } else if (motionEvent.actionMasked == MotionEvent.ACTION_UP || motionEvent.actionMasked == MotionEvent.ACTION_POINTER_UP) {

            isUserInteractionScroll = false
        }
        // Returning false leaves the event to the RecyclerView, so it still scrolls normally.
        return false
    }

    /**
     * Describes the attachment of a message for the transient notification
     */
    private fun getMultiMediaMessageSubtitle(message: Message): String {
        // Checks run in order. The GIF MIME type comes first, so a GIF sticker reads as a GIF.
        // Sticker asset types compare without case, while WalkieTalkie must match exactly. Any
        // other media message falls back to the image text, a game message gets the
        // unsupported-attachment text, and every other message also gets the image text.
        return if (message is MultiMediaMessage) {
            val multiMediaMessage = message
            multiMediaMessage.assetType
            LogHelper.debug()
            if (multiMediaMessage.mimeType == "image/gif") {
                resources.getString(R.string.notification_gif_received)
            } else if (multiMediaMessage.assetType.equals(ImageLoaderService.MultiMediaAssetType.StickersLol.toString(), true)
                || multiMediaMessage.assetType.equals(ImageLoaderService.MultiMediaAssetType.Stickers.toString(), true)
            ) {
                getString(R.string.notification_sticker_received)
            } else if (multiMediaMessage.assetType == ImageLoaderService.MultiMediaAssetType.WalkieTalkie.toString()) {
                resources.getString(R.string.notification_audio_received)
            } else {
                resources.getString(R.string.notification_image_received)
            }
        } else if (message is GameMessage) {
            resources.getString(R.string.unsupported_attachment_string)
        } else {
            resources.getString(R.string.notification_image_received)
        }
    }

    /**
     * Sets the persona shown in the typing footer
     */
    fun initializeTypingViewAvatar() {
        // Posts a BaseConversationRunnable with code 0 to the main looper. The work therefore runs
        // after the current main-thread task, even when this is called from the main thread.
        Handler(Looper.getMainLooper()).post(BaseConversationRunnable(this, 0))
    }

    /**
     * Finds the persona of the other party of the conversation
     */
    fun initializeTypingViewAvatarRun() {
        // With no logged-in user or no current persona, no recipient is found and the typing
        // footer is left unchanged.
        val currentUser = if (gartaBexAPI.userService.isLoggedIn()) gartaBexAPI.userService.loggedInUser else null
        val currentPersona = currentUser?.currentPersona
        val contactMethod = if (currentPersona != null) ContactMethodUtil.getRecipient(
            conversation,
            currentPersona
        )
        else null
        // The recipient's contact wins over its persona. The persona is used only when no contact
        // is attached.
        var ca: Persona? = contactMethod?.contact
        if (ca == null) ca = contactMethod?.persona

        ca?.let {
            // Skipped once the fragment is detached from its activity.
            if (activity != null) messageAdapter!!.setFooterPersona(it)
        }
    }

    /**
     * Handler selected Gif by user clicking to send
     */
    private fun onGifImageSelected(
        uri: Uri?,
        clipDescription: ClipDescription,
        localUri: Uri?
    ) {
        // Only a local copy of the keyboard GIF can be sent; with no local URI the selection is
        // dropped. The MIME type comes from the first entry of the clip description.
        if (localUri != null) {
            val mimeType = clipDescription.getMimeType(0)
            val attachedMessage = PendingMultiMediaMessage(
                localUri.toString(),
                ImageLoaderService.MultiMediaAssetType.Message, mimeType
            )
            if (multiMediaMessages == null) multiMediaMessages = ArrayList()
            multiMediaMessages?.add(attachedMessage)
            val messageSyncManager = gartaBexAPI.conversationController as ConversationController
            // Any attachments already waiting in the preview strip go out in the same call as the
            // GIF. The list and the previews are then cleared.
            messageSyncManager.sendMultiMediaMessages(
                conversation,
                multiMediaMessages,
                "",
                null
            )
            multiMediaMessages = null
            clearScrollView()
        }
    }

    /**
     * Queues a picture in the preview strip instead of sending it; the send action sends it later.
     * At most 3 attachments may wait. With 3 already queued, a fourth only shows the limit toast
     * and is dropped. The queued MIME type is always image/jpeg.
     */
    override fun onPictureSelected(url: String) {
        if (this.multiMediaMessages == null)
            this.multiMediaMessages = ArrayList()
        if (this.multiMediaMessages!!.size < 3) {
            val mimetype = "image/jpeg"
            val imagePath = MediaUtils.getFileInDir(activity, url, mimetype)
            val attachedMessage = PendingMultiMediaMessage(
                url,
                ImageLoaderService.MultiMediaAssetType.Message, mimetype
            )
            this.multiMediaMessages!!.add(attachedMessage)
            // Adds the preview and refreshes the send button, which becomes enabled even if no
            // text is typed.
            notifyScrollView(attachedMessage)
        } else {
            Toast.makeText(
                activity, resources.getString(
                    R.string.msg_limit_picture_attachment
                ), Toast.LENGTH_SHORT
            ).show()
        }

    }

    /**
     * Acts only while the bottom tray is showing. It first removes the voice-notes fragment found
     * by its tag and hides the tray. A null path sends nothing.
     */
    override fun onVoiceNoteRecorder(path: String?) {
        if (bottomOptionMenuLinearLayout.visibility == View.VISIBLE) {
            val fragment = childFragmentManager.findFragmentByTag(VoiceNotesFragment.TAG)
            if (fragment != null) {
                val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
                transaction.remove(fragment).commitAllowingStateLoss()
                bottomOptionMenuLinearLayout.visibility = View.GONE
            }
            if (path != null) {
                val attachedMessage = PendingMultiMediaMessage(
                    path,
                    ImageLoaderService.MultiMediaAssetType.WalkieTalkie, "audio/mp4"
                )
                if (this.multiMediaMessages == null)
                    this.multiMediaMessages = ArrayList()
                this.multiMediaMessages!!.add(attachedMessage)
                val messageSyncManager =
                    gartaBexAPI.conversationController as ConversationController
                // Pictures or videos already waiting in the strip are sent together with the voice
                // note, then the list is reset.
                messageSyncManager.sendMultiMediaMessages(
                    conversation,
                    multiMediaMessages,
                    "",
                    null
                )
                this.multiMediaMessages = null
                clearScrollView()
            }
        }
    }

    /**
     * Uses the same limit of 3 as pictures, counted over the shared list, so two pictures and one
     * video fill it. The mimetype and key parameters are not used; the queued type is always
     * video/mp4.
     */
    override fun onVideoSelected(url: String, mimetype: String, key: String) {
        if (this.multiMediaMessages == null)
            this.multiMediaMessages = ArrayList()
        if (this.multiMediaMessages!!.size < 3) {
            val videoMimeType = "video/mp4"
            val imagePath = MediaUtils.getFileInDir(activity, url, videoMimeType)
            val attachedMessage = PendingMultiMediaMessage(
                url,
                ImageLoaderService.MultiMediaAssetType.Video, videoMimeType
            )
            this.multiMediaMessages!!.add(attachedMessage)
            notifyScrollView(attachedMessage)
        } else {
            Toast.makeText(
                activity, resources.getString(
                    R.string.msg_limit_video_attachment
                ), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Posting to the main handler defers the send to a later main-thread pass instead of running
     * it inside the caller's callback.
     */
    override fun onGifSelected(url: String) {
        handler.post { sendGif(url) }
    }

    /**
     * Sends the GIF at once with the image/gif type. Any pending attachments go with it, and then
     * the list and strip are cleared.
     */
    private fun sendGif(url: String) {
        val mimetype = "image/gif"
        val imagePath = MediaUtils.getFileInDir(activity, url, mimetype)
        val attachedMessage = PendingMultiMediaMessage(
            url,
            ImageLoaderService.MultiMediaAssetType.Message, mimetype
        )
        if (this.multiMediaMessages == null)
            this.multiMediaMessages = ArrayList()
        this.multiMediaMessages!!.add(attachedMessage)
        val innerTag = ""
        val messageSyncManager = gartaBexAPI.conversationController as ConversationController
        messageSyncManager.sendMultiMediaMessages(
            conversation, multiMediaMessages,
            innerTag, null
        )
        multiMediaMessages = null
        clearScrollView()
    }

    /**
     * Counts the sticker in the settings store, then sends it straight away. Stickers never wait
     * in the preview strip.
     */
    override fun onStickerSelected(
        url: String,
        stickerGroupPackId: String,
        stickerName: String
    ) {
        gartaBexAPI.settingsStore.incrementStickersSent()
        sendtheDamnSticker(url, stickerGroupPackId, stickerName)
    }

    /**
     * Sending from the preview also hides the preview view.
     */
    private fun onStickerPreviewClicked(
        url: String,
        stickerGroupPackId: String,
        stickerName: String
    ) {
        sendtheDamnSticker(url, stickerGroupPackId, stickerName)
        stickerPreviewView.visibility = View.GONE
    }

    /**
     * Replacing the tray content with a back-stack entry lets onBackPress pop it.
     * commitAllowingStateLoss lets the commit go through even after the state was saved.
     */
    override fun onStickerMenuSelected() {
        val transaction = childFragmentManager.beginTransaction()
        transaction
            .addToBackStack("StickerTrayFragment")
        transaction.replace(
            R.id.bottom_actions_placeHolder,
            StickerTrayFragment.getInstance(),
            "StickerTrayFragment"
        ).commitAllowingStateLoss()
    }

    /**
     * VoiceNotesFragment.TAG is used both as the back-stack name and as the fragment tag.
     * onVoiceNoteRecorder finds and removes the fragment by that tag.
     */
    override fun onVoiceNotesMenuSelected() {
        val transaction = childFragmentManager.beginTransaction()
        transaction
            .addToBackStack(VoiceNotesFragment.TAG)
        transaction.replace(
            R.id.bottom_actions_placeHolder,
            VoiceNotesFragment.getInstance(),
            VoiceNotesFragment.TAG
        ).commitAllowingStateLoss()
    }

    override fun onAvatarUploadSuccess(o: Any?) {
    }

    override fun onAvatarUploadFailed(responseCode: Int, o: Any?) {
    }

    override fun onConversationAdded(conversation: Conversation) {
    }

    abstract override fun onConversationOpened(conversation: Conversation?)

    /**
     * Logs the unblock tap with three values: the screen name, the message count, and the other
     * party's jid when its SMS domain flag is 0. It then shows the unblocking confirmation dialog.
     */
    fun refreshSendButtonStateFor(contactMethod: ContactMethod?) {
        val params = HashMap<String, String>()
        val screenName = getScreenName()
        params["screenname"] = screenName
        if (JidUtil.getSmsDomainFlag(JidUtil.toJid(contactMethod)) == 0) {
            val otherjid = JidUtil.toJid(contactMethod)
            params["otherjid"] = otherjid
        }
        // With no conversation the count is null and is sent as the string "null".
        val messagelength: Int? = conversation?.messages?.size
        params["messagelength"] = messagelength.toString()
        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
            .trackEvent("unblockInputBarTapped", params)
        showBlockingDialog(
            BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION
        )
    }


    abstract override fun onConversationsListUpdated()

    /**
     * Handles a fresh copy of the conversation pushed by the controller. It ends any page load,
     * replaces the held conversation, refreshes the adapter, may close the error bar, and finishes
     * the activity when no messages remain.
     */
    override fun onConversationUpdated(updatedConversation: Conversation?) {
        LogHelper.debug()
        if (updatedConversation != null) {
            val currentConversation = this.conversation
            // Updates for other conversations fall through to the log at the end. Ids compare
            // without case.
            if (currentConversation != null && currentConversation.id.equals(
                    updatedConversation.id,
                    ignoreCase = true
                )
            ) {
                // Any matching update ends a page load in progress and hides the loading row
                // before the adapter refresh.
                isLoadingMessages.set(false)
                showLoadingAnimation(false)
                conversation = updatedConversation
                updateMessagesAdapter(true)

                var retrieveMessage: Message? = null
                if (errorMessageClickListener?.message != null) {
                    val msgWrapperID = errorMessageClickListener!!.message
                    // Searches from the newest end of the list backwards for the message behind
                    // the open error bar. A read that throws counts as no match and the loop goes
                    // on.
                    var i: Int = updatedConversation.messages.size
                    while (--i >= 0) {
                        var candidate: Message?
                        try {
                            candidate = updatedConversation.messages[i]
                        } catch (ex: Exception) {
                            LogHelper.error()
                            candidate = null
                        }
                        if (candidate != null && msgWrapperID.id.equals(
                                candidate.id,
                                ignoreCase = true
                            )
                        ) {
                            retrieveMessage = candidate
                            break
                        }
                    }
                    errorMessageClickListener!!.message.messageStatus
                    LogHelper.debug()
                    LogHelper.debug()
                    // The error bar closes once that message is found in the update and its status
                    // is not 3. If the message is gone from the list, the bar stays open.
                    if (retrieveMessage != null && errorMessageClickListener!!.message.messageStatus != 3) {
                        hideErrorBottomView()
                    }
                }
                // A conversation left with no messages closes the hosting activity.
                if (updatedConversation.messages.isEmpty() && activity != null) {
                    LogHelper.debug()
                    requireActivity().finish()
                }

                if (arguments != null) {
                    LogHelper.debug()

                    // A message id passed in the arguments is only looked up and logged; the list
                    // position is not changed.
                    val messageId = requireArguments().getString(KEY_MESSAGE_NAVIGATE_TO_MESSAGE_ID)
                    LogHelper.debug()

                    if (!TextUtils.isEmpty(messageId)) {
                        for (message in updatedConversation.messages) {
                            if (message.id == messageId) {

                                message.toString()
                                LogHelper.debug()
                                LogHelper.debug()
                                break
                            }
                        }
                        LogHelper.debug()

                    }
                }
                return
            }
        }
        LogHelper.debug()
    }

    /**
     * Logs the invite tap with the screen name, then opens the invite message dialog.
     */
    private fun setActionBarInvite() {
        val params = HashMap<String, String>()
        val screenName = getScreenName()
        params["screenname"] = screenName
        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
            .trackEvent("inviteContactTap", params)
        showDialog(INPUT_MESSAGE_DIALOG)
    }

    /**
     * Shows a short bubble naming the sender when a message arrives while the user is scrolled
     * away from the newest message.
     */
    override fun onMessageReceived(conversation: Conversation?, message: Message?) {
        // Callbacks that arrive after the view is gone, or without a conversation, are dropped.
        if (view == null || conversation == null) {
            return
        }
        val firstVisibleItemPosition = messageLayoutManager.findFirstVisibleItemPosition()
        messageLayoutManager.findLastVisibleItemPosition()

        LogHelper.debug()
        LogHelper.debug()
        // The transient bubble is only shown while the newest message is out of view
        if (this.conversation != null && messageAdapter != null && firstVisibleItemPosition != 0) {
            // Only messages for the conversation shown here produce a bubble.
            if (conversation.id.equals(this.conversation!!.id, true)) {
                val frameLayoutBottomMessage =
                    rootView.findViewById<View>(R.id.bottom_notification_message_frameLayout) as FrameLayout?
                if (frameLayoutBottomMessage != null && frameLayoutBottomMessage.visibility == View.VISIBLE) {
                    // The tag holds the time the bubble text was last set. While a bubble is
                    // showing, new text is queued so each text stays up for three seconds.
                    // Example: text set 1200 ms ago delays the next by 1800 ms. Text set 5000 ms
                    // ago goes to the other branch and waits a full 3000 ms. A stamp of 0 or less
                    // queues nothing.
                    val previousTimeStamp = frameLayoutBottomMessage.tag as Long
                    if (previousTimeStamp > 0) {
                        val timeElapsed = System.currentTimeMillis() - previousTimeStamp
                        if (THREE_SECONDS - timeElapsed > 0) {
                            handler.postDelayed(
                                TransientMessageRunnable(this, frameLayoutBottomMessage, message!!),
                                THREE_SECONDS - timeElapsed
                            )
                        } else {
                            handler.postDelayed(
                                TransientMessageRunnable(this, frameLayoutBottomMessage, message!!),
                                THREE_SECONDS
                            )
                        }
                    }
                } else if (frameLayoutBottomMessage != null) {
                    // With no bubble showing, the text is set at once and the current time is
                    // stored in the tag for the next message to measure from.
                    val notificationView = frameLayoutBottomMessage.findViewById<View>(R.id.bottom_notification_message)
                    if (notificationView is TextView) {
                        notificationView.text = getTransientText(message)
                        frameLayoutBottomMessage.tag = System.currentTimeMillis()
                        showMessageTransient(frameLayoutBottomMessage)
                    }
                }
            }
        }
    }


    /**
     * Refreshes the adapter with notify only for the conversation shown here, comparing ids
     * without case.
     */
    override fun onMessageUpdated(conversation: Conversation?, message: Message?) {
        conversation?.let {
            this.conversation?.let { conv ->
                if (conv.id.equals(conversation.id, ignoreCase = true)) {
                    updateMessagesAdapter(true)
                }
            }
        }

    }

    /**
     * Follows a fetch of older messages. It clears the page flag so the next scroll to the oldest
     * item may fetch again. A runningCount of 0 marks the history as complete, which stops later
     * loadMessages calls from fetching.
     */
    override fun onMessagesFetched(
        conversation: Conversation?,
        messageContent: MutableList<Message?>,
        runningCount: Int
    ) {
        conversation!!.messages.size
        LogHelper.debug()
        isLoadingMessages.set(false)
        // The adapter refreshes its messages and hides the loading footer on the main thread.
        messageAdapter?.let(BaseConversationFragmentMainThreadMessagesRefresher(this))
        if (runningCount == 0) {
            isAllMessagesLoaded = true

        }
    }

    /**
     * Declining the unblock removes the failed message that onUserMessageBlocked stored.
     */
    override fun onNegativeClicked(dialog: BlockingCustomDialogFragment, requestCode: Int) {
        super.onNegativeClicked(dialog, requestCode)
        if (blockedMessage != null && blockedConversation != null) {
            val messageSyncManager = gartaBexAPI.conversationController as ConversationController
            messageSyncManager.deleteFailedMessage(blockedConversation, blockedMessage)
        }
    }

    /**
     * After a successful unblock, the message that was stopped is resent to its stored
     * conversation.
     */
    override fun onUnblockingContactMethodSuccess() {
        super.onUnblockingContactMethodSuccess()
        if (blockedMessage != null && blockedConversation != null) {
            val messageSyncManager = gartaBexAPI.conversationController as ConversationController
            messageSyncManager.resendMessage(blockedConversation, blockedMessage)
        }
    }

    /**
     * Stores the message and its conversation for the dialog callbacks that follow. More than 2
     * contact methods picks the group wording, matching the group rule used in
     * onSendMessageSuccess.
     */
    override fun onUserMessageBlocked(blockedConversation: Conversation?, blockedMessage: Message?) {
        LogHelper.debug()
        LogHelper.debug()
        this.blockedMessage = blockedMessage
        this.blockedConversation = blockedConversation
        if (blockedConversation != null && blockedConversation.contactMethods.size > 2) showBlockingDialog(
            BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP
        ) else
            showBlockingDialog(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO)
    }

    /**
     * The neutral choice removes the stored failed message and then closes the hosting activity.
     */
    override fun onNeutralClicked(dialog: BlockingCustomDialogFragment, requestCode: Int) {
        super.onNeutralClicked(dialog, requestCode)
        if (blockedMessage != null && blockedConversation != null) {
            val messageSyncManager = gartaBexAPI.conversationController as ConversationController
            messageSyncManager.deleteFailedMessage(blockedConversation, blockedMessage)
        }
        requireActivity().finish()
    }

    /**
     * Only the two compose-time unblock dialogs act here. The conversation's methods are converted
     * by fetchContactMethodsFromSDK, which also appends the user's own jid method, and are passed
     * with false as the blocked flag.
     */
    override fun onPositiveClicked(blockingCustomDialogFragment: BlockingCustomDialogFragment, requestCode: Int) {
        super.onPositiveClicked(blockingCustomDialogFragment, requestCode)
        if (blockingCustomDialogFragment.tag.equals(
                BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO,
                true
            )
            || blockingCustomDialogFragment.tag.equals(
                BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_GROUP,
                true
            )
        ) {
            val contactMethods =
                conversation!!.contactMethods
            val convertedContactMethods = fetchContactMethodsFromSDK(contactMethods)
            val blockingService =
                gartaBexAPI.contactBlockManager as ContactBlockManager
            blockingService.setContactMethodsBlocked(
                convertedContactMethods,
                gartaBexAPI.userService.loggedInUser.currentPersona,
                false
            )
        }
    }

    /**
     * Refreshes the banner each time the screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        bannerAdAdapter.refresh()
    }

    override fun onPause() {
        super.onPause()

        bannerAdAdapter.hide()
    }

    /**
     * Queued by onMessageReceived. When it runs, it stamps the bubble with the current time so the
     * next queued text measures its three seconds from here, then swaps in its text.
     */
    class TransientMessageRunnable(val fragment: BaseConversationFragment, val layout: FrameLayout, val message: Message) : Runnable {
        override fun run() {
            layout.tag = System.currentTimeMillis()
            fragment.concatenateMessageTransient(layout, fragment.getTransientText(message))
        }

    }

    /**
     * Closes the entitlements dialog after a successful purchase
     */
    override fun onPurchaseSuccess(skuId: String) {
        // Closes the progress dialog and, if present, the dialog tagged FRAGMENT_TAG_ENTITLEMENTS.
        // A child fragment under that tag that is not a DialogFragment is left alone.
        dismissProgressDialog()
        val fragment =
            childFragmentManager.findFragmentByTag(FRAGMENT_TAG_ENTITLEMENTS)
        if (fragment is DialogFragment) {
            fragment.dismissAllowingStateLoss()
        }
    }

    /**
     * A balance change redraws every row, since any row may show balance-dependent content.
     */
    override fun onUserBalanceUpdated() {
        messageAdapter?.notifyDataSetChanged()
    }

    override fun onLedgerUpdated(balanceLedgers: MutableList<EarningLedgerResponse.BalanceLedger>?) {}

    /**
     * Entitlement failures show a fixed title and message from resources; the error code is not
     * shown.
     */
    override fun onEntitlementUpdateFailed(errorCode: Int) {
        showErrorDialog(
            resources.getString(R.string.error_entitlements_update_title),
            resources.getString((R.string.error_entitlements_update_message))
        )
    }

    override fun onTranslationReceived() {
    }

    abstract override fun onTypingChanged(
        convo: Conversation?,
        contactID: ContactMethod?,
        isTyping: Boolean
    )

    override fun onErrorDeletingMatchable() {
    }

    override fun onMatchableDeleted() {
    }

    open fun onPersonaHasLeftConversation(convo: Conversation?, persona: Persona?) {
    }

    override fun needsPresencePolling(): Boolean {
        return true
    }

    /**
     * Only members of the shown conversation matter. The action bar and adapter are refreshed
     * without notify, and the typing footer avatar is set again because it may show this contact.
     */
    override fun onContactUpdated(updatedContact: Contact) {
        updatedContact.toString()
        LogHelper.debug()
        if (conversation != null && messageAdapter != null && conversation!!.isMember(updatedContact)) {
            setActionBarTexts(actionBarCustomView)
            updateMessagesAdapter(false)
            initializeTypingViewAvatar()
        }
    }

    /**
     * Returns early without a conversation, an adapter or a contact method list. Otherwise it
     * refreshes the action bar and adapter only when the changed method belongs to this
     * conversation.
     */
    override fun onContactMethodUpdated(contactMethod: ContactMethod) {
        contactMethod.toString()
        LogHelper.debug()

        if (conversation == null || messageAdapter == null || conversation!!.contactMethods == null) return

        if (conversation!!.contactMethods.contains(contactMethod)) {
            setActionBarTexts(actionBarCustomView)
            updateMessagesAdapter(false)
        }
    }

    /**
     * Removing index 0 as many times as there were children empties the strip from the front, and
     * the strip is then hidden. It leaves multiMediaMessages untouched, so callers reset that list
     * themselves.
     */
    fun clearScrollView() {
        val count = horizontalScrollContainer.childCount
        for (i in 0 until count) {
            horizontalScrollContainer.removeViewAt(0)
        }
        horizontalScrollContainer.requestLayout()
        horizontalScrollView.visibility = View.GONE
    }

    /**
     * A non-empty URL loads through Glide and shows the overlay above the image. A null or empty
     * URL clears the image to transparent and hides the overlay.
     */
    fun loadBackgroundImage(url: String?) {
        LogHelper.debug()
        if (url != null && url.isNotEmpty()) {
            Glide.with(this.requireContext())
                .asDrawable().load(url)
                .into(conversationBackgroundImage)
            conversationBackgroundOverlay.visibility = View.VISIBLE
        } else {
            conversationBackgroundImage.setImageResource(android.R.color.transparent)
            conversationBackgroundOverlay.visibility = View.GONE
        }
    }

    /**
     * Hides the bubble, then shows it again with only the new text if the text view is found. The
     * old text is replaced, not appended.
     */
    fun concatenateMessageTransient(transientView: View, message: String) {
        transientView.visibility = View.GONE
        val bottomNotificationTb: View? =
            transientView.findViewById(R.id.bottom_notification_message)
        var bottomNotificationText: TextView? = null
        if (bottomNotificationTb is TextView) {
            bottomNotificationText = bottomNotificationTb
        }
        if (bottomNotificationText != null) {
            bottomNotificationText.text = message
            showMessageTransient(transientView)
        }
    }

    /**
     * Rebuilds the conversation's contact methods through the contact manager. For each method it
     * looks up the contact by lookup key and the persona by jid. TPTN and EMAIL methods with a
     * known persona are replaced by that persona's own jid method. Others keep their address and
     * type, owned by the contact if found, else by the persona. Example: 2 input methods give a
     * list of 3.
     */
    fun fetchContactMethodsFromSDK(contactMethods: List<ContactMethod>): List<ContactMethod> {
        val list = ArrayList<ContactMethod>()
        for (method in contactMethods) {
            val contact = (gartaBexAPI.contactService as ContactManager)
                .getContactByLookupKey(method.contact?.contactLookupKey)
            val persona = (gartaBexAPI.contactService as ContactManager)
                .getPersonaByJid(JidUtil.toJid(method.persona?.jidContactMethod))
            if (method.contactMethodType == ContactMethod.ContactMethodType.TPTN && persona != null) {
                list.add(
                    (gartaBexAPI.contactService as ContactManager).getOrCreateContactMethod(
                        persona,
                        persona.jidContactMethod.address,
                        persona.jidContactMethod.contactMethodType,
                        persona,
                        contact
                    )
                )
                continue
            }
            if (method.contactMethodType == ContactMethod.ContactMethodType.EMAIL && persona != null) {
                list.add(
                    (gartaBexAPI.contactService as ContactManager).getOrCreateContactMethod(
                        persona,
                        persona.jidContactMethod.address,
                        persona.jidContactMethod.contactMethodType,
                        persona,
                        contact
                    )
                )
                continue
            }
            // The contact wins over the persona as owner; both may be null.
            val owner: Persona? = contact ?: persona
            list.add(
                (gartaBexAPI.contactService as ContactManager).getOrCreateContactMethod(
                    owner,
                    method.address,
                    method.contactMethodType,
                    persona,
                    contact
                )
            )
        }
        // The user's own jid method is always appended last.
        list.add(gartaBexAPI.userService.loggedInUser.currentPersona.jidContactMethod)
        return list
    }

    /**
     * Opens the profile of the given contact method
     */
    fun navigatesToContactProfile(contactMethod: ContactMethod?) {
        // A null contact method does nothing. The profile extra is chosen in order: the contact
        // lookup key, else the persona's jid address, else the whole contact method. The isNpConvo
        // flag is added in every case.
        if (contactMethod != null) {
            val i = Intent(requireActivity().applicationContext, ProfileActivity::class.java)
            if (contactMethod.contact != null) {
                i.putExtra(
                    "com.gartabex.android.CONTACT_ID",
                    contactMethod.contact.contactLookupKey
                )
            } else if (contactMethod.persona != null) {
                i.putExtra(
                    "com.gartabex.android.INTENT_EXTRA_PERSONA_KEY",
                    contactMethod.persona.jidContactMethod.address
                )
            } else {
                i.putExtra(
                    "com.gartabex.android.INTENT_EXTRA_CONTACTMETHOD", contactMethod
                )
            }
            i.putExtra("com.gartabex.android.INTENT_EXTRA_IS_NP_CONVO", isNpConvo())
            startActivity(i)
            closeConversation()
        }
    }

    /**
     * Whether the conversation has a message of the NPCONVO content type
     */
    fun isNpConvo(): Boolean {
        // Runs the database query on the calling thread. A single row of the NPCONVO content type
        // is enough, and the limit " 1" stops after it. The cursor and database are closed in
        // finally. A failed open or a failing query returns false.
        val currentConversation = conversation
        var isNpConvo = false
        if (currentConversation != null) {
            val storage = (gartaBexAPI.conversationController as ConversationController).database
            val id = currentConversation.id
            val conversationDatabase = storage as ConversationDatabase
            val database = conversationDatabase.helper.openDatabase()
            if (database == null) {
                conversationDatabase.helper.closeDatabase()
                LogHelper.warn()
            } else {
                var cursor: Cursor? = null
                try {
                    cursor = database.query(
                        "Message",
                        DatabaseHelper.messageColumns,
                        "conversation_id = ? AND content_type = ? ",
                        arrayOf(id, DatabaseHelper.ContentType.NPCONVO.ordinal.toString()),
                        null,
                        null,
                        null,
                        " 1"
                    )
                    if (cursor != null && cursor.count != 0) {
                        isNpConvo = true
                    }
                } catch (e: Exception) {
                    LogHelper.error()
                } finally {
                    AppInfo.closeCursor(cursor)
                    conversationDatabase.helper.closeDatabase()
                }
            }
        }
        return isNpConvo
    }

    /**
     * A null contact method counts as SMS, as do TPTN and all four PSTN types. Every other type,
     * such as a jid, does not.
     */
    fun isSMSConversation(contactMethod: ContactMethod?): Boolean {
        return contactMethod == null || contactMethod.contactMethodType == ContactMethod.ContactMethodType.PSTN_MOBILE
                || contactMethod.contactMethodType == ContactMethod.ContactMethodType.PSTN_OTHER
                || contactMethod.contactMethodType == ContactMethod.ContactMethodType.PSTN_HOME
                || contactMethod.contactMethodType == ContactMethod.ContactMethodType.PSTN_WORK
                || contactMethod.contactMethodType == ContactMethod.ContactMethodType.TPTN
    }

    /**
     * When logged out no recipient is looked up, so the null recipient makes the result true.
     */
    open fun isSmsCompose(): Boolean {
        var contactMethod: ContactMethod? = null
        if (gartaBexAPI.userService.isLoggedIn()) {
            contactMethod = ContactMethodUtil.getRecipient(
                conversation,
                gartaBexAPI.userService.loggedInUser.currentPersona
            )
        }
        return isSMSConversation(contactMethod)
    }

    /**
     * compareAndSet lets only one caller start a fetch. If the conversation is missing, empty or
     * fully loaded, no fetch starts, and the flag stays true until onConversationUpdated or
     * onMessagesFetched sets it back to false.
     */
    fun loadMessages() {
        if (isLoadingMessages.compareAndSet(false, true)) {
            if (conversation != null && conversation!!.messages != null) {
                val messages: Collection<Message> = conversation!!.messages
                if (!messages.isEmpty() && !isAllMessagesLoaded) {
                    showLoadingAnimation(true)
                    val messageSyncManager = gartaBexAPI.conversationController as ConversationController
                    messageSyncManager.fetchOlderMessages(conversation)
                }
            }
        }
    }

    /**
     * Stores the typing animation state, first visible position, pending attachments, typed text
     * and send button tag. The pending list is stored as a Serializable, so a null list saves
     * null.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        messageAdapter?.let {
            savedInstanceState.putBoolean(STATE_IS_TYPING_ANIMATION_ACTIVE, it.showTypingAnimation)
        }
        savedInstanceState.putInt(LISTVIEW_STATE, messageLayoutManager.findFirstVisibleItemPosition())
        savedInstanceState.putSerializable(STATE_MULTIMEDIA, multiMediaMessages)
        savedInstanceState.putString(STATE_MESSAGE, inputMessage.text.toString())
        if (sendButton.tag != null) {
            savedInstanceState.putString(KEY_SEND_BUTTON_TAG, sendButton.tag as String)
        }
        if (!TextUtils.isEmpty(failedNptnDisplayString)
            && childFragmentManager.findFragmentByTag(TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS) == null
        ) {
            // The argument is blanked only when the string is set and its dialog is not on screen.
            requireArguments().putString(KEY_FAILED_NPTN_DISPLAY_STRING, "")
        }
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * The adapter holds the text or media of the long-pressed row. Unknown items go to the
     * superclass, whose answer is returned.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        var handled = true
        when (item.itemId) {
            R.id.action_copy_message -> {
                val clipboardManager =
                    requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(
                    ClipData.newPlainText("Copied Text", messageAdapter!!.textToBeCopiedOrSaved)
                )
            }

            R.id.action_forward_message -> {
                val intent = Intent(activity, ComposeActivity::class.java)
                val bundle = Bundle()
                bundle.putString(
                    "com.android.gartabex.FORWARD_MESSSAGE_TEXT",
                    messageAdapter!!.textToBeCopiedOrSaved
                )
                intent.putExtras(bundle)
                startActivity(intent)
                // Forwarding hands the text to a compose screen and then closes this conversation.
                closeConversation()
            }

            R.id.action_save_media -> {
                val mediaToBeSaved = messageAdapter!!.mediaToBeSaved
                // Saving needs mounted external storage. A null result from saveMediaToGallery,
                // for example for a sticker, shows no toast at all.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    val uri = saveMediaToGallery(requireActivity(), mediaToBeSaved)
                    if (uri != null) {
                        Toast.makeText(
                            activity,
                            resources.getString(R.string.save_media_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        activity,
                        resources.getString(R.string.no_external_storage_found_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            else -> handled = super.onContextItemSelected(item)
        }
        return handled
    }

    /**
     * Copies the selected image, GIF or video into the shared media store
     */
    private fun saveMediaToGallery(context: Context, mediaToBeSaved: Map<String, Any?>): Uri? {
        // Returns null for a sticker, a missing type or path, an unknown type, and any write
        // failure.
        val mediaType = mediaToBeSaved["mediaType"] as String?
        if (mediaType == null || mediaType.equals("sticker", true)) return null
        val localPath = mediaToBeSaved["localPath"] as? String ?: return null
        val file = File(localPath)
        val contentResolver = context.contentResolver
        val calendar = Calendar.getInstance()
        // The calendar fields are joined with no padding, and Calendar.MONTH counts from 0. Only
        // the year is set apart by underscores.
        val timestamp = "" + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH) + "_" +
                calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.HOUR_OF_DAY) +
                calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND)
        val values = ContentValues()
        val appName = context.getString(R.string.app_name)
        val contentUri: Uri?
        if (mediaType.equals("image", true) || mediaType.equals("gif", true)) {
            val isGif = mediaType.equals("gif", true)
            // From Q on, images go to the primary volume under Pictures through RELATIVE_PATH.
            // Older versions use the external content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            } else {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            // The display name ends in .gif or .jpg to match the type.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, appName + '_' + timestamp + (if (isGif) ".gif" else ".jpg"))
            values.put(MediaStore.MediaColumns.MIME_TYPE, if (isGif) "image/gif" else "image/jpg")
        } else if (mediaType.equals("video", true)) {
            val mediaUrl = mediaToBeSaved["mediaUrl"] as? String
            // The extension comes from mediaUrl; with no mediaUrl it is mp4. From Q on, videos go
            // under Movies.
            val extension = (if (mediaUrl != null) FilenameUtils.getExtension(mediaUrl) else null) ?: "mp4"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
            } else {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, appName + "_" + timestamp + "." + extension)
            val mediaMimeType = mediaToBeSaved["mediaMimeType"] as? String
            // A video gets a MIME type only when the map supplies one.
            if (mediaMimeType != null) {
                values.put(MediaStore.MediaColumns.MIME_TYPE, mediaMimeType)
            }
        } else {
            contentUri = null
        }
        if (contentUri == null) return null
        // From Q on, the save time is written as DATE_TAKEN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
        }
        return try {
            // Inserts the row, then copies the whole file into it in one read, and use closes the
            // descriptor. Any exception, including a null insert result, returns null.
            val uri = contentResolver.insert(contentUri, values)!!
            contentResolver.openFileDescriptor(uri, "w").use { descriptor ->
                ParcelFileDescriptor.AutoCloseOutputStream(descriptor).write(file.readBytes())
            }
            uri
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Counts every successful send. The chatPost analytics event is built and sent only while the
     * fragment is visible to the user.
     */
    override fun onSendMessageSuccess(
        conversation: Conversation,
        message: Message,
        metricMap: HashMap<String, String>?
    ) {
        gartaBexAPI.settingsStore.incrementSuccessfulMessages()
        if (userVisibleHint) {
            val metricsMap = HashMap<String, Any?>()
            metricsMap["screenname"] = getScreenName()
            // The paid amount is always reported as 0.
            metricsMap["paidamount"] = 0.00f
            // Does this conversation have a custom background?

            metricsMap["is_customized"] = conversation.backgroundImageUri != null && conversation.backgroundImageUri.isNotEmpty()

            conversation.id?.let {
                metricsMap["threadid"] = it
            }
            val myPersona = gartaBexAPI.userService.loggedInUser.currentPersona
            if (conversation.contactMethods != null) {
                // More than 2 contact methods means a group. The group size is logged, along with
                // the user's persona id or an empty string, and a recipient built from the
                // conversation id plus a fixed group suffix.
                if (conversation.contactMethods.size > 2) {
                    metricsMap["group"] = conversation.contactMethods.size
                    // Group conversations report the group address as recipient
                    metricsMap["personaid"] =
                        myPersona?.id ?: ""
                    metricsMap["recipient"] =
                        message.conversationId + "@group-messages.example"
                } else {
                    // In a one-to-one chat every contact method is checked. A jid other than the
                    // user's own, or any phone-type address, becomes the recipient, and a later
                    // match overwrites an earlier one.
                    for (cm in conversation.contactMethods) {
                        if (cm.contactMethodType != null) {
                            when (cm.contactMethodType) {
                                ContactMethod.ContactMethodType.JID -> {
                                    if (!cm.address.equals(
                                            gartaBexAPI.userService.loggedInUser.currentPersona.jidContactMethod.address,
                                            true
                                        )
                                    ) {
                                        metricsMap["recipient"] = cm.address
                                    }
                                }

                                ContactMethod.ContactMethodType.TPTN,
                                ContactMethod.ContactMethodType.PSTN_HOME,
                                ContactMethod.ContactMethodType.PSTN_MOBILE,
                                ContactMethod.ContactMethodType.PSTN_OTHER,
                                ContactMethod.ContactMethodType.PSTN_WORK -> {
                                    cm.address?.let { address ->
                                        metricsMap["recipient"] = address
                                    }
                                }

                                else -> {
                                }
                            }
                        }
                        // A persona id equal to the user's own, ignoring case, fills personaid.
                        // Any other persona id fills recipientpersona.
                        if (cm.persona?.id != null && myPersona?.id != null) {
                            if (myPersona.id.equals(cm.persona.id, true)) {
                                metricsMap["personaid"] = cm.persona.id
                                continue
                            }
                            metricsMap["recipientpersona"] = cm.persona.id
                        }
                    }
                }
            }

            val messageContent = message.content
            val messageId = message.id

            messageContent?.let {
                val textContent: String? = messageContent.text
                messageId?.let {
                    metricsMap["messageid"] = messageId
                }
                // The message length is logged only for non-empty text.
                if (textContent != null && textContent.isNotEmpty()) {
                    metricsMap["messagelength"] = textContent.length
                }

            }
            // StickersLol is logged as a sticker, with its pack and sticker ids when both keys
            // written by sendtheDamnSticker are in metricMap. Stickers is logged as cutout. Other
            // media are typed by MIME type: jpeg or png as image, gif, audio/mp4 as voicenote and
            // video/mp4 as video. Any other MIME type leaves messagetype unset.
            if (message is MultiMediaMessage) {
                val mimeType = message.mimeType
                if (mimeType != null) {
                    if (message.assetType != null && (message.assetType.equals(
                            ImageLoaderService.MultiMediaAssetType.StickersLol.toString(),
                            ignoreCase = true
                        )
                                || message.assetType.equals(
                            ImageLoaderService.MultiMediaAssetType.Stickers.toString(),
                            ignoreCase = true
                        ))
                    ) {
                        if (message.assetType.equals(
                                ImageLoaderService.MultiMediaAssetType.StickersLol.toString(),
                                ignoreCase = true
                            )
                        ) {
                            metricsMap["messagetype"] = "sticker"
                            if (metricMap != null && metricMap.size > 0 && metricMap.containsKey(
                                    COOKIE_HASHMAP_STICKER_PACK_GROUP_ID_KEY
                                ) && metricMap.containsKey(COOKIE_HASHMAP_STICKER_NAME)
                            ) {
                                metricsMap["packid"] = metricMap[COOKIE_HASHMAP_STICKER_PACK_GROUP_ID_KEY]
                                metricsMap["stickerid"] = metricMap[COOKIE_HASHMAP_STICKER_NAME]
                            }
                        } else metricsMap["messagetype"] = "cutout"
                    } else if (mimeType.equals("image/jpeg", true) || mimeType.equals(
                            "image/png",
                            true
                        )
                    ) {
                        metricsMap["messagetype"] = "image"
                    } else if (mimeType.equals("image/gif", true)) {
                        metricsMap["messagetype"] = "gif"
                    } else if (mimeType.equals("audio/mp4", true)) {
                        metricsMap["messagetype"] = "voicenote"
                    } else if (mimeType.equals("video/mp4", true)) {
                        metricsMap["messagetype"] = "video"
                    }
                }
            } else if (ContactMethodUtil.isInmojiMessage(message)) {
                // Messages that are not media are typed as inmoji when ContactMethodUtil says so,
                // and otherwise as text.
                metricsMap["messagetype"] = "inmoji"
            } else {
                metricsMap["messagetype"] = "text"
            }
            metricsMap.toString()
            LogHelper.debug()
            ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
                .logEventWithParams("chatPost", metricsMap)
        }
    }

    /**
     * Error 1000 shows a progress dialog and refreshes products; onProductsLoaded or
     * onProductsLoadingFailed later closes it. 1001 only picks its error text. Any other code
     * clears the input field. Every code is then logged as chatSendErr with its text and number.
     */
    override fun onSendMessageFailed(convo: Conversation?, msg: Message?, errorCode: Int) {
        LogHelper.debug()
        val errorString: String
        when (errorCode) {
            1000 -> {
                showProgressDialog(resources.getString(R.string.message_loading_products))
                (gartaBexAPI.billingService as BillingProductManager).refreshProducts(
                    "ANDROID",
                    StringUtils.getCountryCode(gartaBexAPI),
                    StringUtils.getUserRegion(gartaBexAPI.userService),
                    AppInfo.getVersionCode(activity),
                    AppInfo.getVersionName(activity)
                )
                errorString = "Missing Entitlements"
            }

            1001 -> errorString = "TPTN Allocation Failed"
            else -> {
                LogHelper.debug()
                inputMessage.setText(null)
                errorString = "XMPP Disconnected"
            }
        }
        val params = HashMap<String, String>()
        params["error"] = errorString
        params["errorcode"] = errorCode.toString()
        params["screenname"] = getScreenName()
        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
            .trackEvent("chatSendErr", params)
    }

    /**
     * Ignored when the fragment is not attached. Code 10 with a missing entitlement code refreshes
     * products and opens the promo dialog. Code 10 without one opens the international send error
     * dialog. Any other code clears the input.
     */
    override fun onSendMessagePolicyViolation(
        convo: Conversation?,
        message: Message?,
        errorCode: Int,
        entitlementMissingText: String?,
        entitlementMissingCode: String?
    ) {
        LogHelper.debug()

        if (isAdded) {
            if (errorCode == 10) {
                activity?.let {
                    if (!TextUtils.isEmpty(entitlementMissingCode)) {
                        val locale = Locale.getDefault()
                        (gartaBexAPI.billingService as BillingProductManager).refreshProducts(
                            "ANDROID".uppercase(
                                locale
                            ),
                            StringUtils.getCountryCode(gartaBexAPI),
                            Locale.getDefault().toString(),
                            AppInfo.getVersionCode(activity),
                            AppInfo.getVersionName(activity)
                        )
                        showPromoDialog(entitlementMissingText!!, entitlementMissingCode!!)
                    } else showDialog(TAG_DIALOG_SEND_ERROR_MESSAGE_INTERNATIONAL)
                }
            } else {
                LogHelper.debug()
                inputMessage.setText(null)
            }
        }
    }

    override fun onSendGroupMessagePolicyViolation(
        convo: Conversation?,
        message: Message?,
        i: Int,
        s: MutableList<String>?,
        s1: String?
    ) {

    }

    /**
     * Closes the trays if one is open, otherwise hides the keyboard
     */
    fun onBackPress(): Boolean {
        // Returns true when it handled back by closing an open tray, and false when the caller
        // should go on with its own back handling after the keyboard is hidden.
        if (bottomOptionMenuLinearLayout.visibility == View.VISIBLE) {

            if (view != null) {
                // A sticker preview hint that is still visible when the tray closes is recorded as
                // shown.
                rootView.findViewById<View>(R.id.sticker_preview_info)?.let {
                    if (it.visibility == View.VISIBLE) {
                        gartaBexAPI.settingsStore.markStickerPreviewShown()
                    }
                }
            }

            try {
                // Pops the tray fragment pushed with addToBackStack. A failure is only printed,
                // and the tray is hidden anyway.
                childFragmentManager.popBackStackImmediate()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }


            stickerPreviewView.visibility = View.GONE
            bottomOptionMenuLinearLayout.visibility =
                View.GONE

            return true
        } else {
            KeyboardUtils.setKeyboardVisible(activity, inputMessage, false)
            return false
        }
    }

    override fun onConversationsDeletedResult(
        conversationsDeleted: List<String?>?,
        conversationsFailed: List<String?>?
    ) {
    }

    override fun onOptionMenuSelected() {
        closeConversation()
    }

    /**
     * Shows the error bar and binds both of its buttons to a new listener for this message.
     * onConversationUpdated reads that listener's message to decide when the bar can close. The
     * buttons are found by setErrorClickListener.
     */
    override fun onErrorMessageClicked(message: Message) {
        showErrorBottomView()
        errorMessageClickListener = ErrorMessageClickListener(message)
        resendMessageErrorBottomView?.setOnClickListener(
            errorMessageClickListener
        )
        deleteMessageErrorBottomView?.setOnClickListener(
            errorMessageClickListener
        )
    }

    /**
     * The resend button's id resends the message, and any other view id deletes it. Both paths log
     * the conversation id, using an empty string without a conversation, and close the bar.
     */
    inner class ErrorMessageClickListener(val message: Message) : View.OnClickListener {
        override fun onClick(v: View) {

            val params = HashMap<String, String>()
            params["convoid"] = conversation?.id ?: ""
            if (v.id == R.id.resend_error_message_button) {
                val messageSyncManager =
                    gartaBexAPI.conversationController as ConversationController
                messageSyncManager.resendMessage(conversation, message)
                ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
                    .trackEvent("retryResendButtonTapped", params)
            } else {
                val messageSyncManager =
                    gartaBexAPI.conversationController as ConversationController
                messageSyncManager.deleteFailedMessage(conversation, message)
                ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
                    .trackEvent("retryDeleteButtonTapped", params)
            }
            hideErrorBottomView()
        }
    }

    /**
     * Animates only while attached and while the bar is showing. GONE is set when the slide-out
     * ends, so the bar stays on screen as it slides.
     */
    fun hideErrorBottomView() {
        if (messageErrorBottomView != null) {
            if (activity != null) {
                if (messageErrorBottomView!!.visibility == View.VISIBLE) {
                    val animation =
                        AnimationUtils.loadAnimation(
                            requireActivity().applicationContext, R.anim.slide_out_to_bottom
                        )
                    animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            messageErrorBottomView?.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                    messageErrorBottomView?.startAnimation(animation)
                }
            }
        }
    }

    /**
     * Runs only from GONE. A bar still sliding out is still VISIBLE, so a call then does nothing,
     * and the bar ends up GONE when that slide finishes.
     */
    fun showErrorBottomView() {
        if (messageErrorBottomView != null) {
            if (messageErrorBottomView!!.visibility == View.GONE) {
                val animation = AnimationUtils.loadAnimation(
                    requireActivity().applicationContext, R.anim.slide_in_from_bottom
                )
                messageErrorBottomView?.visibility = View.VISIBLE
                messageErrorBottomView?.startAnimation(animation)
            }
        }
    }

    /**
     * Tapping the bubble hides it and smooth-scrolls to position 0, the newest message.
     */
    private fun setTransientViewClick(bottomNotificationMessageFrameLayout: FrameLayout) {
        hideMessageTransient(bottomNotificationMessageFrameLayout)
        scrollConvoToBottom()
    }

    /**
     * Slides the banner up by its own height, from 0 to -1 relative to itself, over 600 ms. It
     * sets GONE when the slide ends and logs the dismissal right away.
     */
    fun hideBannerAnimated(banner: View) {
        val animation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_SELF, -1f
        )
        animation.duration = 600
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                banner.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        banner.startAnimation(animation)
        val params = HashMap<String, String>()
        params["screenname"] = getScreenName()
        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
            .trackEvent("smsConvoInviteBannerDismissed", params)
    }

    /**
     * Starts one parent height above its place (-1 relative to the parent) and slides down into
     * place over 800 ms. VISIBLE is set as the animation starts.
     */
    fun showBannerAnimated(banner: View) {
        val animation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_PARENT, -1f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        animation.duration = 800
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                banner.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        })
        banner.startAnimation(animation)
    }

    open fun onMembersAdded(conversation: Conversation) {
    }

    open fun onMembersRemoved(conversation: Conversation) {
    }

    open fun onConversationTopicChanged(conversation: Conversation, oldTopic: String) {
    }

    open fun onConversationTypeChanged(conversation: Conversation, oldType: Int) {
    }

    abstract override fun onPositiveOrNeutralClicked(
        dialog: GartaBexCustomDialogFragment,
        requestCode: Int,
        dialogTag: String
    )

    override fun onFetchUserCompleted(tag: String?) {
    }

    override fun onFetchUserFailed(tag: String?) {
    }

    override fun onDeviceDeregistered() {
    }

    override fun onNeedsTptn() {
        // The dialog tag is a literal string here, not one of the companion constants.
        showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN")
    }

    override fun onTptnSuccessfullyAllocated() {
        showDialog(TPTN_ALLOCATION_DIALOG)

    }

    /**
     * A 403 logs a tnGrantFailed screen view with the code and shows the 403 dialog. Every other
     * code shows the allocation-failed dialog.
     */
    override fun onTptnFailed(errorCode: Int) {
        if (errorCode == 403) {
            val params = HashMap<String, String>()
            params["screenname"] = "tnGrantFailed"
            params["errorcode"] = errorCode.toString()
            ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
                .trackEvent("screenView", params)
            showDialog(TAG_DIALOG_ERROR_403)
        } else {
            showDialog(TPTN_ALLOCATION_FAILED_DIALOG)
        }
    }

    override fun onSendGroupMessageNptnAllocationPolicyViolation(
        convo: Conversation?,
        message: String?,
        conversation1: Conversation?,
        message1: String?,
        message2: String?,
        gartaBexPhoneNumber: MutableList<String>?,
        errorCode: Int,
        errorString: String?
    ) {
    }

    /**
     * Closes the progress dialog opened for send error 1000, whatever the result.
     */
    override fun onProductsLoaded(products: MutableList<Product>, errorCode: Int) {
        dismissProgressDialog()
    }

    /**
     * Logs the promo display with the thread id and phone number, using fallback strings when
     * either is missing. It then asks the billing manager for the product asynchronously; the
     * dialog itself is built in onPromoProductLoaded.
     */
    fun showPromoDialog(
        entitlementMissingText: String,
        entitlementMissingCode: String
    ) {
        val metricsMap = HashMap<String, String>()
        try {
            // conversation?.id!! throws when there is no conversation or id, and the catch turns
            // that into the fallback value.
            metricsMap.put("threadid", conversation?.id!!)
        } catch (np: java.lang.Exception) {
            metricsMap.put("threadid", "did-not-find-thred-id")

        }
        try {
            // The last phone-type contact method wins as tn. With no conversation, the thrown
            // exception writes the fallback instead.
            for (cm in conversation!!.contactMethods) {
                if (cm.contactMethodType == ContactMethod.ContactMethodType.TPTN
                    || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_HOME
                    || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_MOBILE
                    || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_OTHER
                    || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_WORK
                ) {
                    metricsMap["tn"] = cm.address
                }
            }
        } catch (ex: Exception) {
            metricsMap.put("tn", "Did-not-find-TN")
        }
        metricsMap["screenname"] = getScreenName()
        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
            .trackEvent("mpuDisplay", metricsMap)
        val locale = Locale.getDefault()
        (gartaBexAPI.billingService as BillingProductManager).findProductAsync(
            entitlementMissingText,
            entitlementMissingCode,
            "ANDROID".uppercase(locale),
            StringUtils.getCountryCode(gartaBexAPI),
            Locale.getDefault().toString(),
            AppInfo.getVersionCode(activity),
            AppInfo.getVersionName(activity)
        ) { product: Product? -> onPromoProductLoaded(product) }
    }

    /**
     * Shows the promo dialog offering the found product, the store and invites
     */
    private fun onPromoProductLoaded(product: Product?) {
        // Without an activity, no builder or views are made and nothing is shown. A null product
        // gives a plain OK dialog. Otherwise the list holds the product offer first, then the
        // store and invite entries.
        var symbol: String? = null
        var dialogView: View? = null
        var builder: AlertDialog.Builder? = null
        if (activity != null) {
            val layoutInflater = requireActivity().layoutInflater
            dialogView = layoutInflater.inflate(R.layout.custom_list_dialog, null)
            builder = AlertDialog.Builder(requireActivity())
        }
        if (product == null && builder != null) {
            builder.setPositiveButton(R.string.btn_ok) { dialog, _ -> onPromoDialogDismissed(dialog) }
            val dialog = builder.create()
            dialog.setTitle(resources.getString(R.string.promo_dialog_generic_title))
            dialog.setMessage(resources.getString(R.string.promo_dialog_generic_message))
            dialog.show()
            return
        }
        var listView: ListView? = null
        var textView: TextView? = null
        if (dialogView != null) {
            listView = dialogView.findViewById<View>(R.id.custom_dialog_listView) as ListView
            textView = dialogView.findViewById<View>(R.id.custom_dialog_textView) as TextView
        }
        val adapter: ArrayAdapter<String>? = if (activity != null) {
            ArrayAdapter(requireActivity(), R.layout.simple_list_item_conversation_purchase)
        } else {
            null
        }
        if (product != null && adapter != null) {
            try {
                symbol = Currency.getInstance(product.currency).symbol
            } catch (e: IllegalArgumentException) {
                LogHelper.error()
            }
            // An empty symbol from Currency, or a currency code Currency rejects, falls back to
            // CurrencyUtil.
            val currencySymbol = if (TextUtils.isEmpty(symbol)) CurrencyUtil.getCurrencySymbol(product.currency) else symbol
            // The price text is the symbol followed directly by displayPriceAsBigDecimal. Example:
            // a symbol "$" and 4.99 give "$4.99".
            val buttonText = String.format(
                resources.getString(R.string.promo_dialog_product),
                product.name,
                "$currencySymbol${product.displayPriceAsBigDecimal}"
            )
            adapter.add(buttonText)
            val metricsMap = HashMap<String, String>()
            try {
                metricsMap.put("threadid", conversation?.id!!)
            } catch (np: java.lang.Exception) {
                metricsMap.put("threadid", "did-not-find-thred-id")
            }
            try {
                for (cm in conversation!!.contactMethods) {
                    if (cm.contactMethodType == ContactMethod.ContactMethodType.TPTN
                        || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_HOME
                        || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_MOBILE
                        || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_OTHER
                        || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_WORK
                    ) {
                        metricsMap["tn"] = cm.address
                    }
                }
            } catch (ex: Exception) {
                metricsMap.put("tn", "Did-not-find-TN")
            }
            metricsMap["buttonstring"] = buttonText
            metricsMap["skuid"] = product.externalProductId
            metricsMap["screenname"] = getScreenName()
            ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
                .trackEvent("mpuFeaturedSKU", metricsMap)
        }
        if (adapter != null && listView != null && textView != null) {
            adapter.add(resources.getString(R.string.promo_dialog_store))
            adapter.add(resources.getString(R.string.promo_dialog_invite))
            listView.adapter = adapter
            textView.text = resources.getString(R.string.promo_dialog_message)
            builder!!.setView(dialogView)
            builder.setTitle(resources.getString(R.string.promo_dialog_generic_title))
            builder.setPositiveButton(resources.getString(R.string.promo_dialog_later)) { dialog, _ ->
                onPromoDialogDismissed(dialog)
            }
            val alertDialog = builder.create()
            // Each row runs its action, then onPromoItemClicked closes the dialog.
            listView.setOnItemClickListener { _, _, position, _ ->
                onPromoItemClicked(adapter, product, alertDialog, position)
            }
            alertDialog.show()
        }
    }

    private fun onPromoDialogDismissed(dialog: DialogInterface) {
        dialog.dismiss()
        val metricsMap = HashMap<String, String>()
        try {
            metricsMap.put("threadid", conversation?.id!!)
        } catch (np: java.lang.Exception) {
            metricsMap.put("threadid", "did-not-find-thred-id")
        }
        try {
            for (cm in conversation!!.contactMethods) {
                if (cm.contactMethodType == ContactMethod.ContactMethodType.TPTN
                    || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_HOME
                    || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_MOBILE
                    || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_OTHER
                    || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_WORK
                ) {
                    metricsMap["tn"] = cm.address
                }
            }
        } catch (ex: Exception) {
            metricsMap.put("tn", "Did-not-find-TN")
        }
        metricsMap["screenname"] = getScreenName()
        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
            .trackEvent("mpuDismiss", metricsMap)
    }

    /**
     * Rows are matched by their text. The store and invite strings are checked first, and any
     * other row with a product is the offer, bought as recurring or one-time according to
     * isRecurring.
     */
    private fun onPromoItemClicked(
        adapter: ArrayAdapter<String>,
        product: Product?,
        alertDialog: AlertDialog,
        position: Int
    ) {
        if (adapter.getItem(position).toString() == resources.getString(R.string.promo_dialog_store)) {
            val intent = Intent(activity, StoreActivity::class.java)
            intent.putExtra("com.android.gartabex.store.NAVIGATE", "1")
            startActivity(intent)
            closeConversation()
            ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
                .trackEvent("mpuViewStore", null)
        } else if (adapter.getItem(position).toString() == resources.getString(R.string.promo_dialog_invite)) {
            showDialog(INPUT_MESSAGE_DIALOG)
            val metricsMap = HashMap<String, String>()
            try {
                metricsMap.put("threadid", conversation?.id!!)
            } catch (np: java.lang.Exception) {
                metricsMap.put("threadid", "did-not-find-thred-id")
            }
            try {
                for (cm in conversation!!.contactMethods) {
                    if (cm.contactMethodType == ContactMethod.ContactMethodType.TPTN
                        || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_HOME
                        || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_MOBILE
                        || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_OTHER
                        || cm.contactMethodType == ContactMethod.ContactMethodType.PSTN_WORK
                    ) {
                        metricsMap["tn"] = cm.address
                    }
                }
            } catch (ex: Exception) {
                metricsMap.put("tn", "Did-not-find-TN")
            }
            metricsMap["screenname"] = getScreenName()
            ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
                .trackEvent("mpuInvite", metricsMap)
        } else if (product != null) {
            if (product.isRecurring) {
                (gartaBexAPI.billingService as BillingProductManager).purchaseRecurring(activity, product)
            } else {
                (gartaBexAPI.billingService as BillingProductManager).purchaseOneTime(activity, product)
            }
        }
        alertDialog.dismiss()
    }

    /**
     * Skipped when not attached. 1012 only logs, and 1002 and 1005 show nothing. 1013 shows the
     * no-account dialog unless one is already present. Every other code shows the generic purchase
     * error.
     */
    override fun onPurchaseFailed(errorCode: Int) {
        if (!isAdded) {
            return
        }
        dismissProgressDialog()
        LogHelper.debug()
        if (errorCode == 1012) {
            LogHelper.debug()
        } else if (errorCode != 1002 && errorCode != 1005 && errorCode != 1013) {
            showErrorDialog(
                resources.getString(R.string.title_purchase_error),
                resources.getString(R.string.message_purchase_error)
            )
        } else if (errorCode == 1013
            && childFragmentManager.findFragmentByTag(TAG_DIALOG_NO_GOOGLE_ACCOUNT) == null
            && childFragmentManager.findFragmentByTag(TAG_DIALOG_NO_GOOGLE_ACCOUNT) == null
        ) {
            showDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT)
        }
    }

    /**
     * Casts the activity to BaseActivity. It inflates the custom action bar view and hides the
     * invite button when remote config turns invites off, otherwise wiring it to
     * setActionBarInvite. It lets the subclass fill in the texts and routes the extended back view
     * to the activity's back handling.
     */
    fun setActionBar(actionBarActivity: AppCompatActivity) {
        setHasOptionsMenu(true)
        (actionBarActivity as BaseActivity).setHomeButtonVisibility(true, true)
        val supportActionBar = actionBarActivity.supportActionBar
        supportActionBar?.elevation = 0f
        val params = ActionBar.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.CENTER_VERTICAL
        )
        val inflater = LayoutInflater.from(actionBarActivity)
        actionBarCustomView = inflater.inflate(R.layout.actionbar_custom, null)
        inviteButton = actionBarCustomView?.findViewById<View>(R.id.actionbar_btn_invite) as? ImageButton
        if (inviteButton != null) {
            if (!gartaBexAPI.remoteConfigService.isInviteEnabled()) {
                inviteButton!!.visibility = View.GONE
            } else {
                inviteButton!!.setOnClickListener { setActionBarInvite() }
            }
        }
        setActionBarTexts(actionBarCustomView)
        supportActionBar?.setCustomView(actionBarCustomView, params)
        actionBarCustomView?.findViewById<View>(R.id.action_bar_extended_back)?.setOnClickListener {
            requireActivity().onBackPressed()
        }
        supportActionBar?.setDisplayShowCustomEnabled(true)
    }

    /**
     * Returns early when the tray already matches the request, as judged by
     * isAttachmentTrayVisible.
     */
    fun setAttachmentTrayVisible(visible: Boolean) {
        if (visible == isAttachmentTrayVisible()) {
            return
        }
        if (visible) { // Lets open the menu
            attachmentButton.setImageResource(R.drawable.attachment_ic_keyboard)
            val transaction = childFragmentManager.beginTransaction()
            transaction
                .addToBackStack(MultiMediaMenuFragment.TAG)
            transaction.replace(
                R.id.bottom_actions_placeHolder,
                MultiMediaMenuFragment.getInstance(),
                MultiMediaMenuFragment.TAG
            ).commitAllowingStateLoss()
            // With the keyboard up, the tray appears 300 ms after the keyboard is asked to hide,
            // so the two are not on screen at once.
            if (isKeyboardVisible) {
                KeyboardUtils.setKeyboardVisible(
                    requireActivity().applicationContext,
                    inputMessage, false
                )
                bottomOptionMenuLinearLayout.postDelayed({
                    bottomOptionMenuLinearLayout.visibility = View.VISIBLE
                }, 300)
            } else {
                bottomOptionMenuLinearLayout.visibility = View.VISIBLE
            }
        } else {
            // Closing restores the attachment icon, moves focus back to the input and hides the
            // tray at once.
            attachmentButton.setImageResource(R.drawable.attachment_button)
            inputMessage.requestFocus()
            bottomOptionMenuLinearLayout.visibility =
                View.GONE
            // KeyboardUtils.setKeyboardVisible is called with true 300 ms after the tray closes.
            bottomOptionMenuLinearLayout.postDelayed({ setAttachmentTrayVisibleDelayed() }, 300)
        }
    }

    /**
     * Needs both the tagged fragment and a visible container. A sticker tray filling the container
     * reads false here.
     */
    fun isAttachmentTrayVisible(): Boolean {
        val multimediaFragment = childFragmentManager.findFragmentByTag(MultiMediaMenuFragment.TAG)
        return multimediaFragment != null && View.VISIBLE == bottomOptionMenuLinearLayout.visibility
    }

    fun isStickerTrayVisible(): Boolean {
        val stickerFragment = childFragmentManager.findFragmentByTag("StickerTrayFragment")
        return stickerFragment != null && View.VISIBLE == bottomOptionMenuLinearLayout.visibility
    }

    /**
     * Position 0 is the newest message in this reversed list.
     */
    fun scrollConvoToBottom() {
        conversationRecycler.smoothScrollToPosition(0)
    }

    /**
     * Shows the keyboard again after the attachment tray closed
     */
    private fun setAttachmentTrayVisibleDelayed() {
        // Skipped when the fragment has been detached during the 300 ms delay.
        if (activity != null) {
            val appContext =
                requireActivity().applicationContext
            KeyboardUtils.setKeyboardVisible(appContext, inputMessage, true)
        }
    }


    /**
     * Sends the sticker at once as a StickersLol image/png message. The pack id and sticker name
     * go in a metadata map under the COOKIE keys that onSendMessageSuccess reads back. Any pending
     * attachments go along, and the list is then cleared.
     */
    internal fun sendtheDamnSticker(
        url: String,
        stickerGroupPackId: String,
        stickerName: String
    ) {
        LogHelper.debug()
        val attachmentMessage = PendingMultiMediaMessage(
            url,
            ImageLoaderService.MultiMediaAssetType.StickersLol, "image/png"
        )

        val metaDataHashMap = HashMap<String, String>()
        metaDataHashMap[COOKIE_HASHMAP_STICKER_PACK_GROUP_ID_KEY] = stickerGroupPackId
        metaDataHashMap[COOKIE_HASHMAP_STICKER_NAME] = stickerName

        if (multiMediaMessages == null) {
            multiMediaMessages = ArrayList()
        }
        multiMediaMessages!!.add(attachmentMessage)
        val messageSyncManager = gartaBexAPI.conversationController as ConversationController
        messageSyncManager.sendMultiMediaMessages(
            conversation,
            multiMediaMessages,
            "",
            metaDataHashMap
        )
        multiMediaMessages = null
        clearScrollView()
    }

    /**
     * Binds the error bar and its two buttons from the given view. This must run before
     * onErrorMessageClicked for the buttons to receive listeners.
     */
    fun setErrorClickListener(view: View) {
        messageErrorBottomView = view.findViewById(R.id.message_error_bottom_bar)
        resendMessageErrorBottomView = view.findViewById(R.id.resend_error_message_button)
        deleteMessageErrorBottomView = view.findViewById(R.id.delete_error_message_button)
    }

    /**
     * Makes the strip visible and adds one preview per call. PreviewDeleteListener rebuilds the
     * strip by calling this again for each remaining item. Each call ends with
     * refreshSendButtonState.
     */
    fun notifyScrollView(pendingMultiMediaMessage: PendingMultiMediaMessage) {
        horizontalScrollView.visibility = View.VISIBLE
        if (activity == null) return
        val inflater = requireActivity().layoutInflater
        val copy = inflater.inflate(R.layout.picture_message_preview, horizontalScrollContainer, false)
        val previewImageView = copy.findViewById<View>(R.id.preview_picture_imageView) as ImageView
        val deleteButton = copy.findViewById<View>(R.id.delete_preview_imageView) as ImageButton
        deleteButton.setOnClickListener(PreviewDeleteListener(pendingMultiMediaMessage))
        // A MIME type starting with "video" (case-sensitive) gets a micro thumbnail made from the
        // file at the URL and the video icon. Anything else loads through the image loader.
        if (pendingMultiMediaMessage.mimeType.startsWith("video", ignoreCase = false)) {
            copy.findViewById<View>(R.id.preview_thumbnail_video_icon).visibility =
                View.VISIBLE
            val thumb = ThumbnailUtils.createVideoThumbnail(
                pendingMultiMediaMessage.url, MediaStore.Video.Thumbnails.MICRO_KIND
            )
            previewImageView.setImageBitmap(thumb)
        } else {
            copy.findViewById<View>(R.id.preview_thumbnail_video_icon).visibility =
                View.GONE
            val w = KeyboardUtils.dpToPx(80f, activity)
            val h = KeyboardUtils.dpToPx(80f, activity)
            (gartaBexAPI.imageLoaderService as ImageLoaderWrapperImpl).loadImage(
                pendingMultiMediaMessage.url,
                previewImageView
            )
        }
        horizontalScrollContainer.addView(copy)
        refreshSendButtonState()
    }


    /**
     * Wires the bubble tap only when both the frame and the linear layout exist.
     */
    fun setTransientView(transientView: View) {
        val bottomNotificationMessageFrameLayout =
            transientView.findViewById<View>(R.id.bottom_notification_message_frameLayout) as? FrameLayout
        val bottomNotificationMessageLinearLayout =
            transientView.findViewById<View>(R.id.bottom_notification_message_linearLayout) as? LinearLayout

        val bottomNotificationTb: View? =
            transientView.findViewById(R.id.bottom_notification_message)
        var bottomNotificationText: TextView? = null
        if (bottomNotificationTb is TextView) {
            bottomNotificationText = bottomNotificationTb
        }

        if (bottomNotificationMessageLinearLayout != null && bottomNotificationMessageFrameLayout != null) {
            bottomNotificationMessageFrameLayout.setOnClickListener {
                setTransientViewClick(bottomNotificationMessageFrameLayout)
            }
        }

        // The message takes at most three quarters of the screen width
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Example: a screen 1080 px wide caps the text at 810 px.
        bottomNotificationText?.maxWidth = (displayMetrics.widthPixels * 0.75).toInt()
    }

    /**
     * Returns early without a logged-in user. For conversations not of type 2, a missing block
     * manager or a blocked recipient hides the input and send button and shows the unblock button.
     * Otherwise the input shows and the button is enabled when there is text or at least one
     * pending attachment. Example: empty text with one queued photo enables it; empty text with a
     * null list disables it.
     */
    fun refreshSendButtonState() {
        if (gartaBexAPI.userService.loggedInUser == null) {
            return
        }
        val contactMethod = ContactMethodUtil.getRecipient(
            conversation,
            gartaBexAPI.userService.loggedInUser
                .currentPersona
        )
        if (!(conversation != null && conversation!!.type == 2) &&
            (gartaBexAPI.contactBlockManager == null ||
                    (gartaBexAPI.contactBlockManager as ContactBlockManager).isBlocked(
                        contactMethod
                    ))
        ) {
            sendButton.visibility = View.GONE
            inputLinearLayout.visibility =
                View.GONE
            unblockContactButton.visibility = View.VISIBLE
            unblockContactButton.setOnClickListener(ItemClickRouter(this, contactMethod, 2))
        } else {
            sendButton.visibility = View.VISIBLE
            inputLinearLayout.visibility =
                View.VISIBLE
            unblockContactButton.visibility = View.GONE
            val canSubmitMessage = if (StringUtils.isEmpty(inputMessage.text.toString())) {
                multiMediaMessages != null && multiMediaMessages!!.isNotEmpty()
            } else {
                true
            }
            sendButton.tag = TAG_SEND_BUTTON_NORMAL
            sendButton.setImageResource(R.drawable.send_button)
            sendButton.isEnabled = canSubmitMessage
        }
    }

    open fun checkDisplayUnsupportedPSTNBanner() {
    }

    /**
     * The subscription ends when the view detaches and is also kept in the disposables. Each
     * chosen reply starts the sending animation, goes out as a text message and is logged.
     */
    open fun setupSmartReply() {
        smartReplyContainerView = rootView.findViewById(R.id.conversation_smart_reply_container)
        // The history tells the user's own messages from the others' by this jid.
        smartReplyContainerView.userJid = JidUtil.toJid(gartaBexAPI.userService.loggedInUser.currentPersona.jidContactMethod)
        addToDisposables(
            smartReplyContainerView.replySelectedObservable
                .takeUntil(RxView.detaches(smartReplyContainerView))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { reply ->
                    startSendingAnimation()
                    val messageSyncManager = gartaBexAPI.conversationController as ConversationController
                    messageSyncManager.sendTextMessage(conversation, reply)
                    val params = HashMap<String, String>()
                    params["screenname"] = getScreenName()
                    ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl)
                        .trackEvent("smartReplyTapped", params)
                }
        )
    }

    override fun onUserDeviceUpdateComplete() {
    }

    override fun onUserDeviceUpdateFailed(errorCode: Int) {
    }

    /**
     * Removes this attachment from the pending list and empties the strip. It then re-adds a
     * preview for each one left and refreshes the button, which is disabled if nothing remains and
     * no text is typed.
     */
    inner class PreviewDeleteListener(private val pendingMessage: PendingMultiMediaMessage) :
        View.OnClickListener {
        override fun onClick(view: View) {
            val allUrls: ArrayList<PendingMultiMediaMessage>? = multiMediaMessages
            if (allUrls != null) {
                allUrls.removeAt(allUrls.indexOf(pendingMessage))
                clearScrollView()
                for (message in allUrls) {
                    notifyScrollView(message)
                }
            } else {
                // no pending attachments, hide the whole bar
                clearScrollView()
                horizontalScrollView.visibility = View.GONE
            }
            refreshSendButtonState()
        }
    }


    /**
     * this takes the user's stored draft message and populates the input field
     */
    inner class DraftLoader(val inputMessageButton: EditText) : AsyncTask<Void?, Void?, String?>() {
        /**
         * Runs on a background thread. It reads the stored draft for the conversation and deletes
         * it in the same step, so a draft is returned only once. Any missing piece returns an
         * empty string.
         */
        override fun doInBackground(vararg voids: Void?): String {
            var draftText: String
            val messageSyncManager =
                gartaBexAPI.conversationController as ConversationController
            val currentConvo = conversation
            val databaseStorage =
                messageSyncManager.database
            if (databaseStorage != null) {
                val cs = databaseStorage as ConversationDatabase
                if (currentConvo != null) {
                    val database = cs.helper.openDatabase()
                    var cursor: Cursor? = null
                    if (database == null) {
                        cs.helper.closeDatabase()
                        LogHelper.warn()
                        draftText = ""
                    } else {
                        try {
                            cursor = database.query(
                                "Draft",
                                arrayOf("draft_message_content"),
                                "draft_conversation_id = ?",
                                arrayOf(currentConvo.id),
                                null,
                                null,
                                null
                            )
                            if (cursor != null && !cursor.isAfterLast) {
                                if (cursor.moveToFirst()) {
                                    draftText = cursor.getString(cursor.getColumnIndex("draft_message_content"))
                                    database.delete(
                                        "Draft",
                                        "draft_conversation_id = ?",
                                        arrayOf(currentConvo.id)
                                    )
                                    AppInfo.closeCursor(cursor)
                                } else {
                                    draftText = ""
                                }
                            } else {
                                AppInfo.closeCursor(cursor)
                                draftText = ""
                            }
                        } catch (e: Exception) {
                            // A read failure drops and recreates the Draft table, which empties
                            // all stored drafts, and returns an empty string.
                            AppInfo.closeCursor(cursor)
                            // The draft table is recreated when it cannot be read
                            try {
                                database.execSQL("drop table if exists Draft")
                                database.execSQL("CREATE TABLE Draft(draft_conversation_id TEXT,draft_message_content TEXT)")
                            } catch (e2: Exception) {
                                LogHelper.error()
                            }
                            LogHelper.error()
                            draftText = ""
                        } finally {
                            cs.helper.closeDatabase()
                        }
                    }
                } else {
                    draftText = ""
                }
            } else {
                draftText = ""
            }
            return draftText
        }

        /**
         * Fills the field only if the user has typed nothing yet. It puts the cursor at the end
         * and refreshes the button.
         */
        override fun onPostExecute(description: String?) {
            if (description == null) return

            if (!TextUtils.isEmpty(description)) {
                if (TextUtils.isEmpty(inputMessageButton.text)) {
                    inputMessageButton.setText(description)
                    inputMessageButton.setSelection(description.length)
                    refreshSendButtonState()
                }
            }
        }
    }

    /**
     * Null becomes an empty string. The task runs on the controller's network executor only while
     * that executor exists and is not shut down; otherwise the change is not sent.
     */
    fun setBackgroundImage(backgroundImage: String?) {
        LogHelper.debug()
        val messageSyncManager = gartaBexAPI.conversationController as ConversationController
        val currentConvo = conversation
        val image = if (backgroundImage == null || backgroundImage.isEmpty()) "" else backgroundImage
        val executor = messageSyncManager.networkExecutor
        if (executor != null && !executor.isShutdown) {
            messageSyncManager.networkExecutor.execute(BackgroundImageUpdateTask(messageSyncManager, currentConvo, image))
        }
    }

    fun getDraftMessage(inputMessage: EditText) {

        // The draft is read in the background; the field is filled later on the main thread.
        DraftLoader(inputMessage).execute()
    }

    fun showLoadingAnimation(visible: Boolean) {
        // Does nothing without an adapter; the adapter switches its loading row on the main
        // thread.
        messageAdapter?.let(BaseConversationFragmentMainThreadLoadingAnimationToggle(this, visible))
    }

    /**
     * The timeline runs as follows. From 0 to 200 ms, X scales from 0 to 0.5 with deceleration.
     * From 300 to 400 ms, it scales from 0.5 to 1 with acceleration. At 400 ms the fade starts.
     * The X pivot at 0 makes the line grow from its left edge.
     */
    fun startSendingAnimation() {
        viewProgressLine.visibility = View.VISIBLE
        val viewProgressLine = viewProgressLine
        val set = AnimationSet(false)
        var animation: Animation = ScaleAnimation(
            .0f, .5f,  // Start and end values for the X axis scaling
            1f, 1f,  // Start and end values for the Y axis scaling
            Animation.ABSOLUTE, 0f,  // Pivot point of X scaling
            Animation.ABSOLUTE, 1f
        ) // Pivot point of Y scaling
        animation.duration = 200
        animation.interpolator = DecelerateInterpolator(.90f)
        set.addAnimation(animation)
        animation = ScaleAnimation(
            .5f, 1.0f,  // Start and end values for the X axis scaling
            1f, 1f,  // Start and end values for the Y axis scaling
            Animation.ABSOLUTE, 0f,  // Pivot point of X scaling
            Animation.ABSOLUTE, 1f
        ) // Pivot point of Y scaling
        animation.duration = 100
        animation.startOffset = 300
        animation.interpolator = AccelerateInterpolator(0.99f)
        set.addAnimation(animation)
        viewProgressLine.startAnimation(set)
        viewProgressLine.postDelayed({ startSendingAnimationFade() }, 400)
    }


    /**
     * A 300 ms fade from full to no opacity. The view is marked INVISIBLE right away, so after the
     * fade it stays hidden until the next send.
     */
    private fun startSendingAnimationFade() {
        val viewProgressLine = viewProgressLine
        val animation: Animation = AlphaAnimation(1f, 0f)
        animation.duration = 300
        viewProgressLine.startAnimation(animation)
        viewProgressLine.visibility = View.INVISIBLE
    }

    override fun onProductsLoadingFailed(error: Int, responseCode: Int) {
        if (this.isVisible) {
            dismissProgressDialog()
        }
    }

    /**
     * Returns an empty string when detached or for a null message. The sender name comes from, in
     * order, the contact's first name, the persona's first name, the first word of a display
     * string that has a space, the whole display string, and then the conversation topic. Example:
     * a display string "Blue Team Lead" with no first names gives "Blue".
     */
    fun getTransientText(message: Message?): String {
        activity?.let {
            var transientText = ""
            if (message == null) {
                return transientText
            }
            var senderDisplayString: String? = null
            if (message.author.contact != null && !TextUtils.isEmpty(message.author.contact.firstName)) {
                transientText = message.author.contact.firstName
            } else if (message.author.persona != null && !TextUtils.isEmpty(message.author.persona.firstName)) {
                transientText = message.author.persona.firstName
            } else {
                if (message.author != null) {
                    senderDisplayString = message.author.displayString
                }
                // The string is trimmed first, so a leading or trailing space alone does not count
                // as a second word.
                if (senderDisplayString != null && senderDisplayString.trim { it <= ' ' }.contains(" ")) {
                    senderDisplayString = message.author.displayString
                    transientText = senderDisplayString.split(" ".toRegex()).toTypedArray()[0]
                    LogHelper.debug()
                    return finishTransientText(message, transientText)
                } else {
                    if (message.author != null && message.author.displayString != null) {
                        transientText = message.author.displayString
                    } else {
                        var potentialAlternateString: String? = null
                        if (conversation != null) {
                            potentialAlternateString = conversation!!.topic
                        }
                        if (potentialAlternateString != null) {
                            transientText = potentialAlternateString
                        }
                    }
                }
            }
            LogHelper.debug()

            return finishTransientText(message, transientText)
        }
        return ""
    }

    /**
     * Media messages append their subtitle after a space. Game messages put the name in place of
     * %s when the subtitle has one, and otherwise append the subtitle after a space.
     */
    private fun finishTransientText(message: Message, transientText: String): String {
        var transientText = transientText
        if (message is MultiMediaMessage) {
            transientText += " " + getMultiMediaMessageSubtitle(message)
        } else if (message is GameMessage) {
            val gameMessageSubtitle: String = getMultiMediaMessageSubtitle(message)
            transientText = if (gameMessageSubtitle.contains("%s")) {
                String.format(
                    Locale.US,
                    gameMessageSubtitle,
                    transientText
                )
            } else {
                "$transientText $gameMessageSubtitle"
            }
        } else {
            // Plain messages show only their text, and the sender name is dropped.
            transientText = message.content.text
        }
        return transientText
    }

    fun hideMessageTransient(transientView: View) {
        transientView.visibility = View.GONE
    }

    fun showMessageTransient(transientView: View) {
        transientView.visibility = View.VISIBLE
    }

    /**
     * Called with true after a change to the conversation, and with false from the contact
     * refreshes.
     */
    abstract fun updateMessagesAdapter(notify: Boolean)

    abstract fun setActionBarTexts(customContentHeaderView: View?)

    companion object {
        // Forwards one event to the subscriber's onNext.
        @JvmStatic
        fun onSubscriberEvent(subscriber: org.reactivestreams.Subscriber<Any?>, event: Any?) {
            subscriber.onNext(event)
        }

        const val NO_GOOGLE_ACCOUNT_DIALOG_ID = 8331

        const val LISTVIEW_STATE = "com.gartabex.android.fragment.LISTVIEW_STATE"

        // save away currently typed message
        const val STATE_MESSAGE = "com.gartabex.android.fragment.STATE_MESSAGE"

        // save away multimedia uris
        const val STATE_MULTIMEDIA =
            "com.gartabex.android.fragment.MULTIMEDIA_URIS"

        // save away typing animation state
        const val STATE_IS_TYPING_ANIMATION_ACTIVE =
            "com.gartabex.android.fragment.STATE_IS_TYPING_ANIMATION_ACTIVE"

        const val ID_DIALOG_ERROR_403 = 403
        const val TAG_DIALOG_ERROR_403 = "BaseConversationFragmentTAG_DIALOG_ERROR_403"
        const val ID_DIALOG_UNREACHABLE_APP_RECIPIENTS = 404
        const val TAG_DIALOG_UNREACHABLE_APP_RECIPIENTS =
            "BaseConversationFragmentTAG_DIALOG_UNREACHABLE_APP_RECIPIENTS"
        const val ID_DIALOG_SEND_ERROR_MESSAGE_INTERNATIONAL = 405
        const val TAG_DIALOG_SEND_ERROR_MESSAGE_INTERNATIONAL =
            "BaseConversationFragmentTAG_DIALOG_SEND_ERROR_MESSAGE_INTERNATIONAL"

        // The minimum time each bubble text stays up in onMessageReceived.
        const val THREE_SECONDS: Long = 3000 // ms in 3 seconds

        // tags of the send button
        const val TAG_SEND_BUTTON_VOICE = "voice"
        // Set by refreshSendButtonState and saved under KEY_SEND_BUTTON_TAG.
        const val TAG_SEND_BUTTON_NORMAL = "normal"

        const val FRAGMENT_TAG_SEND_MESSAGE_ERROR =
            "com.gartabex.android.fragment.FRAGMENT_TAG_SEND_MESSAGE_ERROR"

        const val TAG_DIALOG_NO_GOOGLE_ACCOUNT =
            "com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT"

        const val FRAGMENT_TAG_ENTITLEMENTS =
            "com.gartabex.android.fragment.FRAGMENT_TAG_ENTITLEMENTS"

        const val REQUEST_ADD_CONTACT = 2

        // listen for gif selection
        const val REQUEST_SELECT_GIF = 7331

        const val REQUEST_CUSTOMIZE = 7332

        const val KEY_CONVERSATION_ID =
            "com.gartabex.android.fragment.KEY_CONVERSATION_ID"
        const val KEY_FAILED_NPTN_DISPLAY_STRING = "com.gartabex.android.fragment.KEY_FAILED_NPTN_DISPLAY_STRING"
        const val KEY_IS_TYPING = "com.gartabex.android.fragment.KEY_IS_TYPING"
        const val KEY_MESSAGE_NAVIGATE_TO_MESSAGE_ID = "com.gartabex.android.fragment.KEY_MESSAGE_NAVIGATE_TO_MESSAGE_ID"
        const val KEY_SEND_BUTTON_TAG = "com.gartabex.android.fragment.KEY_SEND_BUTTON_TAG"

        const val PERMISSIONS_REQUEST = 9668
        const val INPUT_MESSAGE_DIALOG = "invite_message_dialog"
        const val INPUT_MESSAGE_DIALOG_ID = 1337

        const val TPTN_ALLOCATION_DIALOG = "tptn_allocation_dialog"
        const val TPTN_ALLOCATION_DIALOG_ID = 1338

        const val TPTN_ALLOCATION_FAILED_DIALOG = "tptn_allocation_failed_dialog"


        //analytics helper
        const val COOKIE_HASHMAP_STICKER_NAME = "stickerName"
        // sendtheDamnSticker writes these keys into the metadata map, and onSendMessageSuccess
        // reads them back into the sticker analytics.
        const val COOKIE_HASHMAP_STICKER_PACK_GROUP_ID_KEY = "stickerGroupPackId"

        private const val TAG = "BaseConversationFragment"

    }

}
