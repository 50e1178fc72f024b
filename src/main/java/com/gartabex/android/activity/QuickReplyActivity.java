/*
 * Shows a small reply window for one conversation and sends a typed text reply without opening the
 * full conversation screen. onCreate reads the conversation id, title, persona and timestamp from
 * NotificationHelper extras on the launching intent, looks up the conversation, fills the title,
 * time and avatar views, and then registers listeners. onDestroy unregisters the same two service
 * listeners, so those two steps must stay paired. The send button is enabled only while the input
 * holds text, and the window closes when the controller reports success, failure or a policy
 * violation for the send.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import app.session.SessionHolder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.Shorthands;
import androidx.core.app.TaskStackBuilder;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.MessageContent;
import com.gartabex.data.Persona;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.services.AppServices;
import optional.Maybe;
import app.ads4.DateFormatter;
import app.ads4.KeyboardUtils;
import com.gartabex.multimedia.ImageLoaderListener;
import app.elretec.ImageLoaderWrapperImpl;
import app.messaging2.ConversationListener;
import app.conversations.ConversationController;
import app.notification.NotificationHelper;

public class QuickReplyActivity extends AppCompatActivity implements View.OnClickListener, ConversationListener {
    private static final String TAG = QuickReplyActivity.class.getSimpleName();

    private AppServices gartaBexAPI;
    private View rootLayout;
    private View quickReplyViewHolder;
    private ImageView avatarImageView;
    private TextView conversationTitleTextView;
    private EditText inputMessage;
    private ImageButton sendButton;
    private TextView messageTimeStampTextView;
    private ImageButton openConversationButton;

    /**
     * Registered with the image loader in setListeners and removed in onDestroy; this listener
     * ignores every result, so avatar load outcomes reach nothing here.
     */
    public ImageLoaderListener imageLoadingListener = new NoOpImageLoadingListener();

    private String conversationId;
    private String conversationTitleText;
    private String conversationMessageText;
    private long messageTimeStamp;
    private Persona persona;
    private Conversation conversation;

    /**
     * Must run after setContentView, since every lookup searches the inflated activity_quick_reply
     * layout.
     */
    private void bindUIElements() {
        rootLayout = findViewById(R.id.root_layout);
        quickReplyViewHolder = findViewById(R.id.quick_reply_viewholder);
        avatarImageView = (ImageView) findViewById(R.id.contactAvatar);
        conversationTitleTextView = (TextView) findViewById(R.id.conversation_title);
        inputMessage = (EditText) findViewById(R.id.messageInput);
        sendButton = (ImageButton) findViewById(R.id.sendButton);
        messageTimeStampTextView = (TextView) findViewById(R.id.conversation_timestamp);
        openConversationButton = (ImageButton) findViewById(R.id.open_conversation_button);
        // Starts disabled; the text watcher in setListeners turns it on once the input holds at
        // least one character.
        sendButton.setEnabled(false);
    }

    /**
     * Resolves one avatar URI for a persona: a contact prefers its JID persona's remote avatar URL
     * and then falls back to its local avatar entries, while any other persona returns its own
     * avatar URL; a null persona yields null.
     */
    private String getAvatarUrl(Persona persona) {
        if (persona == null) {
            return null;
        }
        if (persona instanceof Contact) {
            Contact contact = (Contact) persona;
            ContactMethod contactMethod = contact.getJidContactMethod();
            Persona personaJid = contactMethod != null ? contactMethod.getPersona() : null;
            // A non-empty remote URL wins over every local avatar.
            if (personaJid != null && !TextUtils.isEmpty(personaJid.getAvatarUrl())) {
                return personaJid.getAvatarUrl();
            } else if (contact.getLocalAvatars() != null) {
                // Walks the local avatars from the last entry back to the first and returns the
                // first usable URI, so with two entries the second one plus the photo
                // sub-directory is returned and the first is never reached.
                for (int i = contact.getLocalAvatars().length - 1; i >= 0; i--) {
                    String uri = null;
                    Uri photoUri = Uri.parse(contact.getLocalAvatars()[i]);
                    try {
                        // Appends ContactsContract's photo sub-directory to the entry; a
                        // NullPointerException is logged and leaves uri null so the display-photo
                        // path is tried next.
                        uri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString();
                    } catch (NullPointerException e) {
                        persona.getId();
                        LogHelper.logDebug();
                    }
                    // Second attempt with the display-photo path, made only when the first attempt
                    // produced nothing.
                    if (TextUtils.isEmpty(uri)) {
                        try {
                            uri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO).toString();
                        } catch (NullPointerException e) {
                            persona.getId();
                            LogHelper.logDebug();
                        }
                    }
                    if (!TextUtils.isEmpty(uri)) {
                        return uri;
                    }
                }
            }
        } else {
            return persona.getAvatarUrl();
        }
        // Reached when a contact has neither a remote JID avatar nor any local avatar that yields
        // a URI.
        return null;
    }

    /**
     * Copies the launching intent's extras into fields; must run before loadConversationDetails,
     * which needs conversationId, and before the title and avatar are drawn.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        int result = NotificationHelper.unreadMessageCount;

        conversationId = intent.getStringExtra("CONVERSATION_ID");
        conversationTitleText = getIntent().getStringExtra(NotificationHelper.EXTRA_CONVERSATION_TITLE);
        String tempString = getIntent().getStringExtra(NotificationHelper.EXTRA_MESSAGE_TEXT);
        // Keeps only the text after the first colon, space included: "Sender: hi" becomes " hi".
        // Text without a colon leaves conversationMessageText null.
        if (tempString != null && !TextUtils.isEmpty(tempString) && tempString.contains(":")) {
            conversationMessageText = tempString.substring(tempString.indexOf(":") + 1);
        }
        // A missing extra gives null, which loadAvatarImageView treats as no persona to load.
        persona = (Persona) getIntent().getSerializableExtra(NotificationHelper.EXTRA_PERSONA);
        // Defaults to 0 when the extra is absent, which insertDataIntoUIElements reads as no
        // timestamp.
        messageTimeStamp = getIntent().getLongExtra(NotificationHelper.EXTRA_MESSAGE_TIMESTAMP, 0);
    }

    /**
     * The title is always set, to null text if the extra was missing; the time is set only for a
     * positive timestamp, otherwise the view keeps its layout text.
     */
    private void insertDataIntoUIElements() {
        conversationTitleTextView.setText(conversationTitleText);
        if (messageTimeStamp > 0) {
            messageTimeStampTextView.setText(DateFormatter.formatTimestamp(QuickReplyActivity.this, messageTimeStamp));
        }
    }

    /**
     * Draws only when the conversation was found; for a type other than 1 or 2 the image view
     * keeps whatever the layout gives it.
     */
    private void loadAvatarImageView() {
        if (conversation != null) {
            if (conversation.getType() == 1) {
                // The letter drawable from the title is shown at once and also passed to
                // loadCircleAvatar as its default drawable.
                CharacterDrawable defaultAvatar = KeyboardUtils.createCharacterDrawable(conversationTitleText, this, true);
                avatarImageView.setImageDrawable(defaultAvatar);
                if (persona != null) {
                    Objects.toString(persona);
                    LogHelper.logDebug();
                    // Both branches make the same square call at the message_list_avatar size;
                    // they differ only in the type handed to KeyboardUtils.getAvatarUrls.
                    if (persona instanceof Contact) {
                        Contact contact = (Contact) persona;
                        ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();
                        ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(KeyboardUtils.getAvatarUrls(contact), defaultAvatar, avatarImageView,
                                (int) getResources().getDimension(R.dimen.message_list_avatar),
                                (int) getResources().getDimension(R.dimen.message_list_avatar));
                    } else {
                        ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();
                        ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(KeyboardUtils.getAvatarUrls(persona), defaultAvatar, avatarImageView,
                                (int) getResources().getDimension(R.dimen.message_list_avatar),
                                (int) getResources().getDimension(R.dimen.message_list_avatar));
                    }
                }
            } else if (conversation.getType() == 2) {
                // With members, the fallback shows the member count: three contact methods give a
                // drawable reading "3", colored from the conversation id.
                if (conversation.getContactMethods() != null && conversation.getContactMethods().size() > 0) {
                    LogHelper.logDebug();
                    String memberCount = String.valueOf(conversation.getContactMethods().size());
                    CharacterDrawable memberCountDrawable = new CharacterDrawable(this, memberCount,
                            KeyboardUtils.getColorForId(this, conversation.getId()), true);

                    // load the group conversation avatar url
                    if (TextUtils.isEmpty(conversation.getGroupConversationAvatarUrl())) {
                        // No group avatar URL, so the count drawable is final.
                        avatarImageView.setImageDrawable(memberCountDrawable);
                    } else {
                        List<String> avatarUrls = new ArrayList<>();
                        conversation.getTopic();
                        conversation.getGroupConversationAvatarUrl();
                        LogHelper.logDebug();
                        avatarUrls.add(conversation.getGroupConversationAvatarUrl());
                        // Skips the load when the view's tag already equals this URL; a null tag
                        // always lets the load proceed.
                        if (avatarImageView.getTag() == null ||
                                !avatarImageView.getTag().equals(conversation.getGroupConversationAvatarUrl())) {
                            ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();
                            ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(avatarUrls, memberCountDrawable, avatarImageView,
                                    (int) getResources().getDimension(R.dimen.message_list_avatar),
                                    (int) getResources().getDimension(R.dimen.message_list_avatar));
                        }
                    }
                } else {
                    // no members: show the first letter of the title
                    char firstText;
                    // An empty or null title gives '?', so charAt is never called on an empty
                    // string.
                    if (conversationTitleText != null && conversationTitleText.length() > 0) {
                        firstText = conversationTitleText.charAt(0);
                    } else {
                        firstText = '?';
                    }
                    CharacterDrawable defaultAvatar = new CharacterDrawable(this, String.valueOf(firstText),
                            KeyboardUtils.getColorForId(this, conversation.getId()), true);
                    avatarImageView.setImageDrawable(defaultAvatar);
                }
            }
        }
    }

    /**
     * Leaves conversation null when the service is missing, the id is empty or the lookup finds
     * nothing; each later use of the field checks for that null, while onSendMessageSuccess reads
     * its own conversation parameter instead.
     */
    private void loadConversationDetails() {
        if (gartaBexAPI != null && conversationId != null && !TextUtils.isEmpty(conversationId)) {
            conversation = ((ConversationController) gartaBexAPI.getConversationController()).findConversationById(conversationId);
        }
    }

    /**
     * Passes the found conversation to refreshConversations as a one-element list, with the
     * current persona and a true flag; does nothing when no conversation was found or the service
     * is missing.
     */
    private void markConversationAsRead() {
        if (conversation != null) {
            ArrayList<Conversation> convos = new ArrayList<>();
            convos.add(conversation);
            Objects.toString(conversation);
            LogHelper.logDebug();
            if (gartaBexAPI != null) {
                ((ConversationController) gartaBexAPI.getConversationController()).refreshConversations(convos, Shorthands.currentPersona(gartaBexAPI), true);
            }
        }
    }

    /**
     * Requires bindUIElements first, because every view reference is dereferenced here.
     */
    private void setListeners() {
        rootLayout.setOnClickListener(this);
        // The card gets this listener too; its id matches no branch in onClick, so a tap on the
        // card is handled and ignored instead of reaching the root layout's dismiss.
        quickReplyViewHolder.setOnClickListener(this);
        openConversationButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        inputMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only the enabled state changes; both branches set the same icon.
                if (charSequence.length() > 0) {
                    sendButton.setImageResource(R.drawable.send_button);
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setImageResource(R.drawable.send_button);
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Both registrations are removed in onDestroy, which must stay in step with this block.
        if (gartaBexAPI != null) {
            ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).addListener(imageLoadingListener);
            ((ConversationController) gartaBexAPI.getConversationController()).addListener(this);
        }
    }


    /**
     * Conversation events other than send outcomes are ignored; this screen reacts only to the
     * send callbacks below.
     */
    @Override
    public void onConversationAdded(Conversation conversation) {

    }

    @Override
    public void onConversationOpened(Conversation conversation) {

    }

    @Override
    public void onConversationUpdated(Conversation conversation) {

    }

    @Override
    public void onConversationsListUpdated() {

    }

    @Override
    public void onMessagesFetched(Conversation conversation, List<Message> messages, int numberNewMessages) {

    }

    @Override
    public void onMessageUpdated(Conversation conversation, Message message) {

    }

    /**
     * Reached through the listener registered in setListeners; counts the success, logs a chatPost
     * analytics event built from the conversation and message, then closes the window whatever the
     * map holds.
     */
    @Override
    public void onSendMessageSuccess(Conversation conversation, Message message, HashMap<String, String> params) {
        LogHelper.logDebug();

        // Counted before any null check, so a success with a null conversation is still counted.
        gartaBexAPI.getSettingsStore().incrementSuccessfulMessages();

        HashMap<String, Object> analyticsMap = new HashMap<>();
        analyticsMap.put("screenname", "QuickReply");
        // Quick replies are always logged with a zero paid amount.
        analyticsMap.put("paidamount", 0.0F);

        if (conversation != null) {

            if (conversation.getId() != null) {
                analyticsMap.put("threadid", conversation.getId());
            }

            if (conversation.getContactMethods() != null) {
                // Each member can overwrite keys set by an earlier one: with two phone members,
                // recipienttn ends up holding the later member's number.
                for (ContactMethod contactMethod : conversation.getContactMethods()) {

                    gartaBexAPI.getUserService().getSession().getCurrentPersona();

                    if (contactMethod.getContactMethodType() != null) {
                        switch (contactMethod.getContactMethodType()) {
                            // All telephone-number method types share the one recipienttn key.
                            case TPTN:
                            case PSTN_HOME:
                            case PSTN_MOBILE:
                            case PSTN_OTHER:
                            case PSTN_WORK:
                                // Stored only when the value read through Maybe is non-null; the
                                // cast expects that value to be a String.
                                Object unformattedPhoneNumber = Maybe.of(contactMethod.getAddress()).value;
                                if (unformattedPhoneNumber != null) {
                                    analyticsMap.put("recipienttn", (String) unformattedPhoneNumber);
                                }
                                break;
                            // A JID is recorded as recipient only when it differs, ignoring case,
                            // from the current persona's own JID address.
                            case JID:
                                if (!contactMethod.getAddress().equalsIgnoreCase(gartaBexAPI.getUserService().getSession()
                                        .getCurrentPersona().getJidContactMethod().getAddress())) {
                                    analyticsMap.put("recipient", contactMethod.getAddress());
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // A member whose persona id matches the current persona's id, ignoring case,
                    // fills personaid; any other fills recipientpersona; nothing is stored when
                    // either id is null.
                    if (contactMethod.getPersona() != null && contactMethod.getPersona().getId() != null) {
                        if (Shorthands.currentPersona(gartaBexAPI) != null
                                && gartaBexAPI.getUserService().getSession().getCurrentPersona().getId() != null) {
                            if (gartaBexAPI.getUserService().getSession().getCurrentPersona().getId()
                                    .equalsIgnoreCase(contactMethod.getPersona().getId())) {
                                analyticsMap.put("personaid", contactMethod.getPersona().getId());
                            } else {
                                analyticsMap.put("recipientpersona", contactMethod.getPersona().getId());
                            }
                        }

                    }
                }
            }
            if (message != null) {
                MessageContent messageContent = message.getContent();
                String messageId = message.getId();
                if (messageContent != null) {
                    String messageText = messageContent.getText();

                    if (messageId != null) {
                        analyticsMap.put("messageid", messageId);
                    }

                    // An empty text adds no messagelength key at all; "hello" would store 5.
                    if (messageText != null && messageText.length() > 0) {
                        analyticsMap.put("messagelength", messageText.length());
                    }
                }
                // Set for any non-null message, even when its content is null.
                analyticsMap.put("messagetype", "text");
            }

            analyticsMap.toString();
            // The event is logged only for a non-null conversation argument, while finish below
            // runs regardless.
            LogHelper.logDebug();
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                    .logEventWithParams("chatPost", analyticsMap);
        }

        finish();
    }

    /**
     * A failed send also closes the window, and the typed text goes with it.
     */
    @Override
    public void onSendMessageFailed(Conversation conversation, Message message, int errorCode) {
        LogHelper.logDebug();
        finish();
    }

    @Override
    public void onSendMessagePolicyViolation(Conversation conversation, Message message,
                                             int errorCode, String errorId, String errorMessage) {
        LogHelper.logDebug();
        finish();
    }

    @Override
    public void onSendGroupMessagePolicyViolation(Conversation conversation, Message message,
                                                  int errorCode, List<String> recipients, String errorMessage) {
        LogHelper.logDebug();
        finish();
    }

    /**
     * Unlike the other send outcomes, a blocked message leaves the window open.
     */
    @Override
    public void onUserMessageBlocked(Conversation conversation, Message message) {
        LogHelper.logDebug();
    }

    @Override
    public void onTypingChanged(Conversation conversation, ContactMethod contactMethod, boolean isTyping) {

    }

    public void onMembersAdded(Conversation conversation) {

    }

    public void onMembersRemoved(Conversation conversation) {

    }

    public void onPersonaHasLeftConversation(Conversation conversation, Persona leftPersona) {
    }

    public void onConversationTopicChanged(Conversation conversation, String newTopic) {
    }

    public void onConversationTypeChanged(Conversation conversation, int type) {
    }

    @Override
    public void onMessageReceived(Conversation conversation, Message message) {

    }

    @Override
    public void onSendGroupMessageNptnAllocationPolicyViolation(Conversation conversation, String stillTypingText, Conversation attemptedConversation, String validationLabel, String someOtherLabel, List<String> participants, int someOtherStatus, String someOtherMessage) {

    }

    @Override
    public void onNeedsTptn() {

    }

    @Override
    public void onTptnFailed(int errorCode) {

    }

    @Override
    public void onTptnSuccessfullyAllocated() {

    }

    @Override
    public void onConversationsDeletedResult(List<String> deletedConversations, List<String> failedConversations) {

    }

    // Event handlers for control elements
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // A tap outside the card passes the conversation to markConversationAsRead and dismisses
        // the window.
        if (id == R.id.root_layout) {
            markConversationAsRead();
            finish();
        } else if (id == R.id.open_conversation_button) {
            LogHelper.logDebug();
            // Builds HomeActivity's parent stack first, so backing out of the opened conversation
            // returns to the home screen.
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            taskStackBuilder.addNextIntentWithParentStack(new Intent(this, HomeActivity.class));
            // Defaults to ConversationActivity, which also covers a missing conversation; only
            // type 2 switches to GroupConversationActivity.
            Intent intent = new Intent(this, ConversationActivity.class);
            if (conversation != null) {
                if (conversation.getType() == 1) {
                    intent = new Intent(this, ConversationActivity.class);
                } else if (conversation.getType() == 2) {
                    intent = new Intent(this, GroupConversationActivity.class);
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // The id from the intent is passed on even when the lookup found no conversation.
            intent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", conversationId);
            LogHelper.logDebug();
            taskStackBuilder.addNextIntent(intent);
            taskStackBuilder.startActivities();
            finish();
        } else if (id == R.id.sendButton) {
            // Sends the text as typed, without trimming, so whitespace-only text can be sent
            // because the watcher checks only length; the window stays open until a send callback
            // arrives.
            if (gartaBexAPI != null && conversation != null) {
                ((ConversationController) gartaBexAPI.getConversationController()).sendTextMessage(conversation, inputMessage.getText().toString());
            }
            // Runs right after the send call, without waiting for its outcome.
            markConversationAsRead();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_quick_reply);
        // Must be set before loadConversationDetails and setListeners, which skip their service
        // calls when it is null.
        gartaBexAPI = ((GartaBexApplication) getApplicationContext()).appComponents;

        // Order matters: intent data feeds the lookup, the lookup feeds the avatar, and views must
        // be bound before they are filled or given listeners.
        getIntentData();
        loadConversationDetails();
        bindUIElements();
        insertDataIntoUIElements();
        loadAvatarImageView();
        setListeners();

        // Draws under a translucent status bar and tints it with the unselected radio-button
        // color.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.radio_button_unselected_color));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors the registrations in setListeners; clearing the click listeners below also drops
        // the views' references to this activity.
        if (gartaBexAPI != null) {
            ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).removeListener(imageLoadingListener);
            ((ConversationController) gartaBexAPI.getConversationController()).removeListener(this);
        }

        rootLayout.setOnClickListener(null);
        quickReplyViewHolder.setOnClickListener(null);
        openConversationButton.setOnClickListener(null);
        sendButton.setOnClickListener(null);
    }

    @Override
    public void onUserLeaveHint() {
        // Leaving the app, for example with the home button, closes the window instead of leaving
        // it behind.
        super.onUserLeaveHint();
        LogHelper.logDebug();
        finish();
    }
}
