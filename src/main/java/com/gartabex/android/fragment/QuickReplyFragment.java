/*
 * Shows one incoming message as a card with the sender's avatar, the conversation title, the
 * message text and its time. newInstance copies the fields of a QuickReply into the fragment's
 * arguments, and onCreate reads them back into fields. onCreateView then binds the views, writes
 * the text and starts the avatar load. The conversation id stays available to callers through
 * getConversationId.
 */
package com.gartabex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads4.DateFormatter;
import app.ads4.KeyboardUtils;
import app.elretec.ImageLoaderWrapperImpl;

import com.lorlavel.textplus.R;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.Contact;
import com.gartabex.data.Persona;
import com.gartabex.data.QuickReply;
import com.gartabex.util.LogHelper;

import java.util.Objects;

/**
 * Fragment that shows a quick reply.
 */
public class QuickReplyFragment extends BaseFragment {

    private static final String TAG = "QuickReplyFragment";


    /* bundle keys */

    public static String CONVERSATION_ID_BUNDLE_KEY = "CONVERSATION_ID";
    /**
     * Argument keys; the persona is stored as a Serializable, and the other values as strings and
     * a long.
     */
    public static String CONVERSATION_MESSAGE_ID_BUNDLE_KEY = "message_id";
    public static String PERSONA_BUNDLE_KEY = QuickReplyFragment.class.getSimpleName() + "persona";
    public static String CONVERSATION_TITLE_BUNDLE_KEY = QuickReplyFragment.class.getSimpleName() + "conversation_title";
    public static String CONVERSATION_MESSAGE_TEXT_BUNDLE_KEY = QuickReplyFragment.class.getSimpleName() + "message_text";
    public static String CONVERSATION_MESSAGE_TIMESTAMP_INTENT_KEY = QuickReplyFragment.class.getSimpleName() + "message_timestamp";

    /* UI elements */

    private View viewRoot;

    // image views
    private ImageView avatarImageView;

    // text views
    private TextView conversationTitleTextView;
    private TextView conversationMessageTextView;
    private TextView conversationTimeStampTextView;

    /* data */

    private String conversationId;
    private String messageId;
    private Persona persona;
    private String conversationTitleText;
    private String conversationMessageText; // actual message
    /**
     * Stays 0 when the argument is missing, and then no time is shown.
     */
    private long messageTimeStamp; // time stamp

    /* methods */

    public QuickReplyFragment() {
    }

    private void bindUIElements(View viewRoot) {
        this.avatarImageView = (ImageView) viewRoot.findViewById(R.id.contactAvatar);
        this.conversationTitleTextView = (TextView) viewRoot.findViewById(R.id.conversation_title);
        this.conversationMessageTextView = (TextView) viewRoot.findViewById(R.id.conversation_message);
        this.conversationTimeStampTextView = (TextView) viewRoot.findViewById(R.id.conversation_timestamp);
    }

    /**
     * The time view is written only for a positive timestamp; otherwise it keeps whatever text the
     * layout gives it.
     */
    private void insertDataIntoUIElements() {
        conversationTitleTextView.setText(conversationTitleText);
        conversationMessageTextView.setText(conversationMessageText);
        String timeStamp;
        if (messageTimeStamp > 0) {
            timeStamp = DateFormatter.formatTimestamp(getActivity(), messageTimeStamp);
            conversationTimeStampTextView.setText(timeStamp);
        }
    }

    private void loadAvatarImageView() {
        // A letter placeholder built from the title is shown at once and also passed to the
        // loader. With no persona, it is the only avatar shown.
        CharacterDrawable placeholder = KeyboardUtils.createCharacterDrawable(conversationTitleText, getActivity(), true);
        avatarImageView.setImageDrawable(placeholder);
        if (this.persona != null) {
            Objects.toString(this.persona);
            LogHelper.logDebug();
            // Both branches make the same call; the Contact branch passes the persona typed as
            // Contact to getAvatarUrls.
            if (persona instanceof Contact) {
                Contact contact = (Contact) persona;
                ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadCircleAvatar(KeyboardUtils.getAvatarUrls(contact), placeholder, avatarImageView, (int) getResources().getDimension(R.dimen.message_list_avatar), (int) getResources().getDimension(R.dimen.message_list_avatar));
            } else { // other persona types
                ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).loadCircleAvatar(KeyboardUtils.getAvatarUrls(persona), placeholder, avatarImageView, (int) getResources().getDimension(R.dimen.message_list_avatar), (int) getResources().getDimension(R.dimen.message_list_avatar));
            }
        }
    }

    /**
     * Every argument comes from the given QuickReply; putSerializable here means the sender
     * persona must be serializable.
     */
    public static QuickReplyFragment newInstance(QuickReply quickReply) {
        QuickReplyFragment fragment = new QuickReplyFragment();
        Bundle args = new Bundle();
        args.putString(CONVERSATION_ID_BUNDLE_KEY, quickReply.getConversationId());
        args.putString(CONVERSATION_MESSAGE_ID_BUNDLE_KEY, quickReply.getMessageId());
        args.putSerializable(PERSONA_BUNDLE_KEY, quickReply.getSenderPersona()); // sender of message
        args.putString(CONVERSATION_TITLE_BUNDLE_KEY, quickReply.getMessageTitle());
        args.putString(CONVERSATION_MESSAGE_TEXT_BUNDLE_KEY, quickReply.getMessageText());
        args.putLong(CONVERSATION_MESSAGE_TIMESTAMP_INTENT_KEY, quickReply.getMessageTimeStamp());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its default of null or 0.
        if (getArguments() != null) {
            conversationId = getArguments().getString(CONVERSATION_ID_BUNDLE_KEY);
            messageId = getArguments().getString(CONVERSATION_MESSAGE_ID_BUNDLE_KEY);
            // Read back as the Serializable stored by newInstance and cast to Persona.
            persona = (Persona) getArguments().getSerializable(PERSONA_BUNDLE_KEY);
            conversationTitleText = getArguments().getString(CONVERSATION_TITLE_BUNDLE_KEY);
            conversationMessageText = getArguments().getString(CONVERSATION_MESSAGE_TEXT_BUNDLE_KEY);
            messageTimeStamp = getArguments().getLong(CONVERSATION_MESSAGE_TIMESTAMP_INTENT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_quick_reply, container, false);

        this.viewRoot = viewRoot;

        bindUIElements(viewRoot);
        // The views are bound before they are filled. onCreate has already run by this point in
        // the lifecycle, so the fields hold the argument values.
        insertDataIntoUIElements();
        loadAvatarImageView();

        return viewRoot;
    }

    /**
     * Returns null until onCreate has read the arguments, or if none were given.
     */
    public String getConversationId() {
        return conversationId;
    }
}
