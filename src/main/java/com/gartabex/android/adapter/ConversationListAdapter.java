/*
 * Binds a list of conversations into RecyclerView rows, filling each row's title, avatar, presence
 * and blocked markers, timestamp, last-message preview, attachment thumbnail, unread styling,
 * typing dots and selection markers. swapConversations copies the caller's list into mergedList,
 * which alone drives getItemCount, getItem and onBindViewHolder. onBindViewHolder hands the
 * attachment area to populateMultiMediaRow, populateNpConvoMessageRow or populateStatusRow. Those
 * start asynchronous loads whose callbacks show or hide the attachment frame and tag the view with
 * a URL, so a later bind can skip reloading. State shared across binds includes the typing list,
 * the selected flags stored on Conversation objects, checkedItems and the loadingContacts
 * positions, while taps and long presses go to the listeners set on the adapter.
 */
package com.gartabex.android.adapter;

import app.contacts.ContactManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.GroupConversationActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.ConversationListFragment;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.GameMessage;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.data.NpConvoMessage;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.multimedia.ImageLoaderDelegate;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import app.account.ContactBlockManager;
import callbacks.GifLoadCallback;
import app.conversations.ConversationController;
import app.api.ApiConnection;
import app.media.AvatarImageLoader;
import app.network.MediaApiClient;
import app.elretec.ImageLoaderWrapperImpl;
import app.services.AppServices;
import app.analytics.AnalyticsTracker;
import app.ads4.AppInfo;
import app.ads4.ContactMethodUtil;
import app.ads4.DateFormatter;
import app.ads4.KeyboardUtils;
import app.ads4.MediaUtils;
import app.ads4.MessageDisplayUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Class responsible for display of elements in the conversation list.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD_OFFSET = 0;
    /**
     * The constant VIEW_TYPE_AD.
     */
    public final static int VIEW_TYPE_AD = 1;
    public static final int VIEW_TYPE_DEFAULT = 0;
    /**
     * Number of view types.
     */
    private static final int NR_OF_VIEW_TYPES = 3;
    /**
     * Receives taps and long presses on rows; both are set from outside through setListener and
     * setOnItemLongClickListener, and the row handlers do nothing while they are null.
     */
    private ConversationClickListener listener;
    private ConversationLongClickListener longListener;
    /**
     * Tag of the class
     */
    private final String TAG = ConversationListAdapter.class.getSimpleName();
    /**
     * Number of viewtypes in the list
     */
    private final int viewTypeCount = 1;
    /**
     * Activity of the Conversation List Fragment
     */
    public Activity activity;
    /**
     * Context of the Fragment & LayoutInflater
     */
    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * Conversations objects.
     */
    private List<Conversation> conversations;
    /**
     * Conversations that currently show the typing animation; membership is tested with contains,
     * so it follows Conversation.equals.
     */
    private final List<Conversation> typingConversations;
    /**
     * Copy of the last list given to swapConversations; it alone backs getItemCount, getItem and
     * binding, so the rows do not change when the caller edits its own list until the next swap.
     */
    private final List<Conversation> mergedList;
    /**
     * Drawable resource ids for the presence dot, resolved from the theme once in
     * setupOnlineStatusIconTheme.
     */
    private int onlineMark;
    private int offlineMark;

    /**
     * Stores the state of items selected in Action mode.
     */
    private SparseBooleanArray checkedItems;
    /**
     * The class that holds the instances and API calls to the library.
     */
    public AppServices gartaBexApi;
    /**
     * The object who stores the logged user data.
     */
    public User loggedUser;
    public boolean isActionMode = false;
    private final AtomicBoolean refershFirstAd = new AtomicBoolean(false);
    /**
     * Hash of the last swapped conversation list.
     */
    private int previousHash = Integer.MIN_VALUE;
    /**
     * Positions whose rebuilt title still equals the unknown-contact string; null until first
     * needed, filled and emptied during binding and exposed through getLoadingContacts.
     */
    private ArrayList<Integer> loadingContacts;

    /**
     * Constructor of the adapter.
     *
     * @param context  The context from the application.
     * @param activity The Activity of the conversation list fragment.
     * @param user     The User.
     * @param api      The Next plus library functions.
     */
    public ConversationListAdapter(final Context context, final Activity activity, final User user,
                                   final AppServices api) {
        // The context must be stored first, because the inflater lookup below and
        // setupOnlineStatusIconTheme at the end both read it.
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loggedUser = user;
        conversations = new ArrayList<Conversation>();
        gartaBexApi = api;
        this.activity = activity;
        isActionMode = false;
        typingConversations = new ArrayList<Conversation>();
        mergedList = new ArrayList<Conversation>();
        checkedItems = new SparseBooleanArray();
        setupOnlineStatusIconTheme();
    }

    /**
     * Receives the conversation and adapter position of a long-pressed row; the row reports the
     * press as consumed only when this listener is set and the position still holds a
     * conversation.
     */
    public interface ConversationLongClickListener {
        void onLongClick(Conversation selectedConversation, int position);

    }

    /**
     * Receives the conversation of a tapped row; it is not called when the tapped position no
     * longer maps to a conversation.
     */
    public interface ConversationClickListener {
        void onClick(Conversation selectedConversation);

    }

    /**
     * Holds the views of one conversations_list_item row, looked up once by id so rebinding does
     * not search the view tree again; onBindViewHolder only touches the three attachment views
     * when attachmentFrame was found.
     */
    public static final class ConversationViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout rootItemView;
        public final ImageView avatarImage;
        public final ImageView presenceImage;
        public final ImageView blockedImage;
        public final TextView titleText;
        public final TextView memberCountText;
        public final TextView timestampText;
        public final TextView subtitleText;
        public final ImageView nonSelectedImage;
        public final ImageView selectedImage;
        public final ImageView typingAnimationImage;
        public FrameLayout attachmentFrame;
        public ImageView attachmentImage;
        public GifImageView attachmentGif;

        public ConversationViewHolder(final View itemView) {
            super(itemView);
            rootItemView = (RelativeLayout) itemView.findViewById(R.id.root_item_view);
            avatarImage = (ImageView) itemView.findViewById(R.id.contactAvatar); // contactAvatar
            presenceImage = (ImageView) itemView.findViewById(R.id.contact_presence);
            blockedImage = (ImageView) itemView.findViewById(R.id.blocked_contact);
            titleText = (TextView) itemView.findViewById(R.id.conversation_title); // conversation_title
            memberCountText = (TextView) itemView.findViewById(R.id.conversation_title_member_count);
            timestampText = (TextView) itemView.findViewById(R.id.conversation_timestamp); // conversation_timestamp
            subtitleText = (TextView) itemView.findViewById(R.id.conversation_sub_title); // conversation_sub_title
            attachmentFrame = itemView.findViewById(R.id.conversation_message_attachment);
            attachmentImage = (ImageView) itemView.findViewById(R.id.conversation_message_attachment_imageView);
            attachmentGif = (GifImageView) itemView.findViewById(R.id.conversation_message_attachment_gifView);
            nonSelectedImage = (ImageView) itemView.findViewById(R.id.non_selected_imageView);
            selectedImage = (ImageView) itemView.findViewById(R.id.selected_imageView);
            typingAnimationImage = itemView.findViewById(R.id.typing_animation);
        }
    }

    /**
     * Add Conversation.
     *
     * @param conversation The conversation object.
     */
    public void addTypingConversation(Conversation conversation) {
        // Duplicates are ignored, and the whole list is refreshed only when the set actually
        // grows, so repeated typing events for the same conversation cause no redraw.
        if (!typingConversations.contains(conversation)) {
            typingConversations.add(conversation);
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the given conversations into the mergedList.
     *
     * @param data - List of all conversations
     */
    private void calculateItemViewTypes(List<Conversation> data) {
        // Clearing first makes the copy hold exactly the new list; addAll copies the element
        // references, not the conversations themselves.
        mergedList.clear();
        mergedList.addAll(data);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the default type, so onCreateViewHolder inflates the same layout for any
        // viewType.
        return VIEW_TYPE_DEFAULT;
    }

    /**
     * Get a conversation from the data array.
     *
     * @param position The index position of the conversation.
     */
    public Conversation getItem(int position) {
        // Returns null for a negative position or one at or past the end, e.g. position 5 in a
        // 5-item list, so handlers bound to a stale position get null instead of an exception.
        if (mergedList != null && position < mergedList.size() && position >= 0) {
            return mergedList.get(position);
        } else {
            return null;
        }
    }

    public Conversation getConversation(int position) {
        // Unlike getItem there is no bounds check, so an out-of-range position throws
        // IndexOutOfBoundsException.
        return mergedList.get(position);
    }

    /**
     * Counts the selected conversations.
     *
     * @return - number of selected conversations
     */
    public int getSelectedCount() {
        // Counts over the list given to swapConversations; mergedList holds the same Conversation
        // objects, so these are the flags the rows show.
        int counter = 0;
        for (Conversation instance : conversations) {
            if (instance.isSelected()) {
                counter++;
            }
        }
        return counter;
    }

    public void removeTypingConversation(Conversation conversation) {
        // Removes only an existing entry and refreshes only then, mirroring addTypingConversation.
        if (typingConversations.contains(conversation)) {
            typingConversations.remove(conversation);
            notifyDataSetChanged();
        }
    }

    /**
     * Set the if the adapter is in Action Mode or not
     *
     * @param actionMode True if is in Action mode, otherwise false.
     */
    public void setActionMode(final boolean actionMode) {
        // A fresh array drops every checked position from the previous mode; no refresh is
        // triggered here, so the selection markers in visible rows change on the next rebind.
        checkedItems = new SparseBooleanArray();
        isActionMode = actionMode;
    }

    public void setItemChecked(int position, boolean checked) {
        // append is cheapest when positions arrive in increasing order and otherwise behaves like
        // put, overwriting an earlier value for the same position.
        checkedItems.append(position, checked);
    }

    public void setListener(ConversationClickListener convoClickListener) {
        listener = convoClickListener;
    }

    public void setOnItemLongClickListener(ConversationLongClickListener convoLongClickListener) {
        longListener = convoLongClickListener;
    }

    public void swapConversations(List<Conversation> conversations) {
        previousHash = conversations.hashCode();
        // Keeps the caller's list itself; getSelectedCount and unSelectElements walk this list,
        // while the rows are drawn from the copy made next.
        this.conversations = conversations;
        calculateItemViewTypes(conversations);
        notifyDataSetChanged();
    }

    /**
     * Selects the conversation in action mode, or deselects it when it was selected.
     */
    public void toggleSelection(Conversation conversation) {
        // The flag lives on the Conversation object, so it survives swaps that pass the same
        // objects; the whole list is redrawn to update the markers.
        conversation.setSelected(!conversation.isSelected());
        notifyDataSetChanged();
    }

    /**
     * Uncheck all conversation for disable action mode.
     */
    public void unSelectElements() {
        // Only clears the flags; the caller must refresh the list for the markers to disappear.
        for (Conversation instance : conversations) {
            instance.setSelected(false);
        }
    }


    public SparseBooleanArray getCheckedItemPositions() {
        // the selection is kept on the conversations (toggleSelection); their rows are the checked ones
        for (int position = 0; position < getItemCount(); position++) {
            Conversation conversation = getItem(position);
            if (conversation != null && conversation.isSelected()) {
                // Only true entries are written here; a false entry from setItemChecked can become
                // true, but nothing in this method sets a position back to false, and the array is
                // replaced only by setActionMode.
                checkedItems.put(position, true);
            }
        }
        return checkedItems;
    }

    public boolean isActionMode() {
        return isActionMode;
    }

    public boolean isConversationTyping(Conversation conversation) {
        return typingConversations.contains(conversation);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an id names a slot in the list rather than a particular
        // conversation.
        return position;
    }

    @Override
    public int getItemCount() {
        // Counts the copied list, so the count changes only through swapConversations.
        return mergedList.size();
    }


    /**
     * Method that feeds and updates the UI.
     *
     * @param holder   The view holder that holds the references for the views in the conversations_list_item layout.
     * @param position The current coordinate where are we populating the data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates ConversationViewHolder, so this check passes for every
        // row. The steps below fill the title, avatar, timestamp, subtitle, selection and unread
        // styling, typing dots and attachment in that order, and later steps may overwrite the
        // subtitle set earlier.
        if (holder instanceof ConversationViewHolder) {
            ConversationViewHolder viewHolder = (ConversationViewHolder) holder;

            String subTitle = "";
            // Get the current Conversation Objectz
            final Conversation conversation = getItem(position);
            // These defaults apply when getItem returns null: type 0 matches neither title branch,
            // and no last message leaves the subtitle empty.
            List<Message> conversationMessages = null;
            String currentTitle = null;
            int currentConversationType = 0;
            String currentConversationId = null;
            long currentTimestamp = 0;
            Message lastMessageObject = null;
            boolean isSelected = false;
            int unreadNumber = 0;

            if (conversation != null) {
                conversationMessages = conversation.getMessages();
                currentTitle = conversation.getTopic();
                currentConversationType = conversation.getType();
                currentConversationId = conversation.getId();
                currentTimestamp = conversation.getLastActivityTimestamp();
                isSelected = conversation.isSelected();
                unreadNumber = conversation.getNrOfUnreadConversationMessages();
            }
            int conversationSize = 0;
            if (conversationMessages != null) {
                conversationSize = conversationMessages.size();
            }
            // The preview uses the last element of the message list; for 3 messages that is index
            // 2.
            if (conversationSize > 0) {
                try {
                    lastMessageObject = conversationMessages.get(conversationSize - 1);
                } catch (IndexOutOfBoundsException ie) {
                    LogHelper.logError();
                }
            }

            String unknownContactString = context.getString(R.string.unknown_contact);

            // Type 1 titles are rebuilt on each bind with getConversationTitle and compared with
            // the stored topic. When the topic is null, empty, the unknown-contact string or
            // different from the rebuilt one, the rebuilt title is saved through the conversation
            // controller, so the next bind can take the else branch.
            if (currentConversationType == 1) {
                String contactsString = MessageDisplayUtils.getConversationTitle(conversation, unknownContactString);
                if (currentTitle == null || currentTitle.length() == 0 || currentTitle.equalsIgnoreCase(context.getString(R.string.unknown_contact)) || !currentTitle.equals(contactsString)) {
                    ((ConversationController) gartaBexApi.getConversationController()).updateTopic(conversation, contactsString);
                    currentTitle = contactsString;
                    viewHolder.titleText.setText(contactsString);

                    // A title that is still the unknown-contact string marks this position as
                    // waiting for contact data; any other title clears the mark.
                    if (currentTitle.equalsIgnoreCase(unknownContactString)) {
                        increaseLoadingContact(position);
                    } else {
                        removeLoadingContact(position);
                    }

                } else {
                    viewHolder.titleText.setText(currentTitle);
                    removeLoadingContact(position);
                }
            } else if (currentConversationType == 2) {
                // Type 2 topics are kept while they look complete. A null, empty or unknown topic,
                // the text "null", or one containing "null," or ",null", e.g. "A,null", is rebuilt
                // by getConversationTopicName and saved.
                if (currentTitle == null || currentTitle.length() == 0 || currentTitle.equalsIgnoreCase(context.getString(R.string.unknown_contact)) || currentTitle.equals("null") || currentTitle.contains("null,") || currentTitle.contains(",null")) {
                    // When the group topic is missing or incomplete it is rebuilt and stored.
                    currentTitle = MessageDisplayUtils.getConversationTopicName(conversation, unknownContactString, gartaBexApi);
                    viewHolder.titleText.setText(currentTitle);
                    ((ConversationController) gartaBexApi.getConversationController()).updateTopic(conversation, currentTitle);

                    if (currentTitle.equalsIgnoreCase(unknownContactString)) {
                        increaseLoadingContact(position);
                    } else {
                        removeLoadingContact(position);
                    }
                } else {
                    viewHolder.titleText.setText(currentTitle);
                    removeLoadingContact(position);
                }
            }
            // Both markers start hidden on every bind, because a recycled holder may still show
            // them from its previous conversation; only the type 1 path below can show them again.
            viewHolder.presenceImage.setVisibility(View.INVISIBLE);
            viewHolder.blockedImage.setVisibility(View.INVISIBLE);
            // Handling the title (topic), presence dot, and the avatar
            if (currentConversationType == 1) {
                // Checking the presence of the dot.
                viewHolder.memberCountText.setVisibility(View.GONE);
                // The dot defaults to the offline drawable and becomes visible only when the other
                // party is a Contact reached through a JID contact method that is not blocked; it
                // then shows online or offline according to the contact service.
                viewHolder.presenceImage.setImageResource(offlineMark);
                ContactMethod contactMethod = null;
                // Without a logged-in user there is no recipient, so contactMethod stays null and
                // no presence dot is shown.
                if (gartaBexApi.getUserService().isLoggedIn()) {
                    contactMethod = ContactMethodUtil.getRecipient(conversation, gartaBexApi.getUserService().getLoggedInUser().getCurrentPersona());
                }
                // The persona drawn for the row comes from the first contact method outside the
                // logged user's current persona; see getThirdParty.
                Persona persona = getThirdParty(conversation.getContactMethods());
                if (persona instanceof Contact) {
                    Contact contact = (Contact) persona;
                    if (contactMethod != null && contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID) {
                        if (!((ContactBlockManager) gartaBexApi.getContactBlockManager()).isBlocked(contactMethod)) {
                            viewHolder.presenceImage.setVisibility(View.VISIBLE);
                            viewHolder.presenceImage.setImageResource(((ContactManager) gartaBexApi.getContactService()).isPersonaOnline(contact) ? onlineMark : offlineMark);
                        }
                    }
                }
                // Placeholder built from the title, shown until the avatar loads or instead of it.
                CharacterDrawable defaultDrawable = KeyboardUtils.createCharacterDrawable(currentTitle, context, true);

                // A non-null tag equal to the persona's avatar URL means this view already shows
                // that avatar, so nothing is reloaded. onViewRecycled clears the tag, so a
                // recycled holder takes the reload branch. With a tag but no persona, the
                // placeholder is set directly.
                if (viewHolder.avatarImage.getTag() != null && (persona == null || viewHolder.avatarImage.getTag().equals(persona.getAvatarUrl()))) {
                    if (persona == null) {
                        LogHelper.logDebug();
                        viewHolder.avatarImage.setImageDrawable(defaultDrawable);
                    }
                } else {
                    // The placeholder goes in first, so the previous avatar of a recycled row is
                    // not shown while the load runs, or at all when the contact is blocked.
                    viewHolder.avatarImage.setImageDrawable(defaultDrawable);
                    // Load the avatar only if the contact is not blocked
                    if (!((ContactBlockManager) gartaBexApi.getContactBlockManager()).isBlocked(contactMethod)) {
                        ImageLoaderService imageLoaderService = gartaBexApi.getImageLoaderService();
                        List<String> avatarURLs = KeyboardUtils.getAvatarUrls(persona);
                        ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(avatarURLs, defaultDrawable, viewHolder.avatarImage,
                                (int) context.getResources().getDimension(R.dimen.message_list_avatar),
                                (int) context.getResources().getDimension(R.dimen.message_list_avatar));
                    }
                }

                // Uses the same blocked check as the avatar load, so a blocked contact gets the
                // placeholder avatar together with the badge.
                if (((ContactBlockManager) gartaBexApi.getContactBlockManager()).isBlocked(contactMethod)) {
                    viewHolder.blockedImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.blockedImage.setVisibility(View.INVISIBLE);
                }

            } else if (currentConversationType == 2) {
                // Type 2 rows use the contact method count for both the member label and the
                // placeholder text, e.g. 4 contact methods give a placeholder reading "4"; the
                // placeholder color comes from the conversation id.
                if (conversation != null && conversation.getContactMethods() != null && conversation.getContactMethods().size() > 0) {
                    viewHolder.memberCountText.setVisibility(View.VISIBLE);
                    viewHolder.memberCountText.setText(String.format(context.getString(R.string.label_conversation_member_count), conversation.getContactMethods().size()));
                    CharacterDrawable defaultDrawable = new CharacterDrawable(context, String.valueOf(conversation.getContactMethods().size()), KeyboardUtils.getColorForId(context, currentConversationId), true);

                    // Draw client_group_avatar
                    if (TextUtils.isEmpty(conversation.getGroupConversationAvatarUrl())) {
                        viewHolder.avatarImage.setImageDrawable(defaultDrawable);
                    } else {
                        ArrayList<String> avatarURLs = new ArrayList<>();
                        avatarURLs.add(conversation.getGroupConversationAvatarUrl());
                        List<String> avatarURLsConverted = avatarURLs;
                        LogHelper.logDebug();
                        // Comparing the tag with the group avatar URL skips reloading an avatar
                        // that is already shown.
                        if (viewHolder.avatarImage.getTag() == null || !viewHolder.avatarImage.getTag().equals(conversation.getGroupConversationAvatarUrl())) {
                            // Show the default drawable first, then load the group avatar
                            viewHolder.avatarImage.setImageDrawable(defaultDrawable);
                            ImageLoaderService imageLoaderService = gartaBexApi.getImageLoaderService();
                            ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(avatarURLsConverted, defaultDrawable, viewHolder.avatarImage,
                                    (int) context.getResources().getDimension(R.dimen.message_list_avatar),
                                    (int) context.getResources().getDimension(R.dimen.message_list_avatar));
                        }
                    }
                } else {
                    // With no contact methods, the placeholder shows the title's first character,
                    // or '?' when the title is null or empty.
                    char firstChar = '?';
                    if (currentTitle != null && currentTitle.length() > 0) {
                        firstChar = currentTitle.charAt(0);
                    }
                    CharacterDrawable charDrawable = new CharacterDrawable(context, String.valueOf(firstChar), KeyboardUtils.getColorForId(context, currentConversationId), true);
                    viewHolder.avatarImage.setImageDrawable(charDrawable);
                }
            }

            viewHolder.timestampText.setText(DateFormatter.formatTimestamp(context, currentTimestamp));

            // Handling the content part of the message
            // Subtitle and message attachments such as thumbnails for videos / photos and MIME types
            if (lastMessageObject != null) {
                // NpConvoMessage previews prefer their inbox message. Every other message, and an
                // NpConvoMessage without an inbox message, shows the content text, falling back to
                // the empty subTitle.
                if (lastMessageObject instanceof NpConvoMessage) {
                    NpConvoMessage npConvoMessage = (NpConvoMessage) lastMessageObject;

                    if (!TextUtils.isEmpty(npConvoMessage.getInboxMessage())) {
                        viewHolder.subtitleText.setText(npConvoMessage.getInboxMessage());
                    } else {
                        viewHolder.subtitleText.setText(!StringUtils.isEmpty(lastMessageObject.getContent().getText()) ? lastMessageObject.getContent().getText() : subTitle);
                    }
                } else {
                    viewHolder.subtitleText.setText(!StringUtils.isEmpty(lastMessageObject.getContent().getText()) ? lastMessageObject.getContent().getText() : subTitle);
                }
            } else {
                viewHolder.subtitleText.setText(subTitle);
            }

            // Handling the selected/unselected state in the conversation list
            if (!isActionMode) {
                // Outside action mode both markers are hidden; inside it, exactly one of them is
                // visible, chosen by the conversation's selected flag.
                viewHolder.selectedImage.setVisibility(View.GONE);
                viewHolder.nonSelectedImage.setVisibility(View.GONE);
            } else {
                if (isSelected) {
                    viewHolder.selectedImage.setVisibility(View.VISIBLE);
                    viewHolder.nonSelectedImage.setVisibility(View.GONE);
                } else {
                    viewHolder.selectedImage.setVisibility(View.GONE);
                    viewHolder.nonSelectedImage.setVisibility(View.VISIBLE);
                }
            }

            // Handling the unread state of a conversation list entry
            if (unreadNumber > 0) {
                // Any unread message switches the row to the unread styles. The fonts are applied
                // after setTextAppearance so the style's own typeface attributes do not replace
                // them.
                viewHolder.titleText.setTextAppearance(context, R.style.inbox_title_unread);
                viewHolder.subtitleText.setTextAppearance(context, R.style.inbox_subtitle_unread);
                viewHolder.timestampText.setTextAppearance(context, R.style.inbox_timestamp_unread);
                KeyboardUtils.setFont(viewHolder.timestampText, context, "Roboto-Medium.ttf");
                KeyboardUtils.setFont(viewHolder.subtitleText, context, "Roboto-Medium.ttf");
                KeyboardUtils.setFont(viewHolder.titleText, context, "Roboto-Bold.ttf");
            } else {
                viewHolder.titleText.setTextAppearance(context, R.style.inbox_title_read);
                viewHolder.subtitleText.setTextAppearance(context, R.style.inbox_subtitle_read);
                viewHolder.timestampText.setTextAppearance(context, R.style.inbox_timestamp_read);
                KeyboardUtils.setFont(viewHolder.timestampText, context, "Roboto-Light.ttf");
                KeyboardUtils.setFont(viewHolder.subtitleText, context, "Roboto-Light.ttf");
                KeyboardUtils.setFont(viewHolder.titleText, context, "Roboto-Light.ttf");
            }

            // Check if the conversation is being typed and trigger the typing animation
            if (typingConversations.contains(conversation)) {
                // The view is made visible before the animation starts, and on the other path the
                // animation is stopped before the view is hidden, so a recycled row does not keep
                // animating.
                viewHolder.typingAnimationImage.setVisibility(View.VISIBLE);
                showTypingAnimationDots(viewHolder.typingAnimationImage, true);
            } else {
                showTypingAnimationDots(viewHolder.typingAnimationImage, false);
                viewHolder.typingAnimationImage.setVisibility(View.GONE);
            }

            // findViewById returns null when the layout has no view with that id; in that case
            // only the status icon is updated.
            if (viewHolder.attachmentFrame != null) {
                if (lastMessageObject instanceof MultiMediaMessage) {
                    int defaultContactMethodType = MediaUtils.NONE;
                    boolean isValidOrValidLinkType;
                    // Only supported media types (gif, sticker, walkie talkie, image, video) are shown as attachments
                    if (lastMessageObject.getContent() != null) {
                        int noMediaType = MediaUtils.NONE;
                        if (lastMessageObject instanceof MultiMediaMessage) {
                            if (lastMessageObject instanceof GameMessage) {
                                isValidOrValidLinkType = false;
                            } else if (MediaUtils.isGifMessage(lastMessageObject)) {
                                String appInfoValue = AppInfo.value;
                                isValidOrValidLinkType = true;
                            } else if (!MediaUtils.isStickerMessage(lastMessageObject)
                                    && !MediaUtils.isWalkieTalkieMessage(lastMessageObject)
                                    && !MediaUtils.isImageMessage(lastMessageObject)) {
                                isValidOrValidLinkType = MediaUtils.isVideoMessage(lastMessageObject);
                            } else {
                                isValidOrValidLinkType = true;
                            }
                        } else {
                            isValidOrValidLinkType = !(lastMessageObject instanceof GameMessage);
                        }
                    } else {
                        isValidOrValidLinkType = !(lastMessageObject instanceof GameMessage);
                    }
                    // Unsupported multimedia hides both attachment views and replaces the
                    // subtitle: the SMS asset text when it is non-empty, otherwise an outgoing or
                    // incoming unsupported-media string.
                    if (!isValidOrValidLinkType) {
                        viewHolder.attachmentGif.setVisibility(View.GONE);
                        viewHolder.attachmentImage.setVisibility(View.GONE);

                        String authorJid = JidUtil.toJid(lastMessageObject.getAuthor());
                        String loggedUserJid = JidUtil.toJid(loggedUser.getCurrentPersona().getJidContactMethod());

                        // The row counts as outgoing when the author's JID equals the logged
                        // user's JID, ignoring case.
                        boolean showOutgoingUnsupportedString = authorJid.equalsIgnoreCase(loggedUserJid);
                        if ((((MultiMediaMessage) lastMessageObject).getSmsAsset() != null) && (((MultiMediaMessage) lastMessageObject).getSmsAsset().length() != 0)) {
                            viewHolder.subtitleText.setText(((MultiMediaMessage) lastMessageObject).getSmsAsset());
                        } else {
                            if (showOutgoingUnsupportedString) {
                                viewHolder.subtitleText.setText(context.getString(R.string.unsupported_media_type_outgoing_string));

                            } else {
                                viewHolder.subtitleText.setText(context.getString(R.string.unsupported_media_type_string));
                            }
                        }
                    } else {
                        // A message with status 3 is not loaded; populateStatusRow shows its text
                        // and status icon instead.
                        if (lastMessageObject.getMessageStatus() != 3) {
                            populateMultiMediaRow(lastMessageObject, viewHolder);
                        } else {
                            populateStatusRow(lastMessageObject, viewHolder);
                        }
                    }
                } else if (lastMessageObject instanceof GameMessage) {
                    // A GameMessage that reaches this branch is not a MultiMediaMessage, so
                    // populateStatusRow keeps this text and only sets the status icon.
                    viewHolder.subtitleText.setText(context.getString(R.string.unsupported_attachment_string));
                    populateStatusRow(lastMessageObject, viewHolder);
                    viewHolder.attachmentGif.setVisibility(View.GONE);
                    viewHolder.attachmentImage.setVisibility(View.GONE);
                } else if (lastMessageObject instanceof NpConvoMessage) {
                    // The inbox or text subtitle set above stays in place; only the picture is
                    // handled.
                    populateNpConvoMessageRow(lastMessageObject, viewHolder);
                } else {
                    // Other messages get the status icon and no attachment.
                    populateStatusRow(lastMessageObject, viewHolder);
                    viewHolder.attachmentGif.setVisibility(View.GONE);
                    viewHolder.attachmentImage.setVisibility(View.GONE);
                }
            } else {
                // Also reached when lastMessageObject is null, in which case populateStatusRow
                // clears the subtitle's status icon.
                populateStatusRow(lastMessageObject, viewHolder);
            }

            // The handlers are reattached on every bind and look the conversation up again when
            // they fire, so a position that is no longer in the list yields null and the event is
            // dropped.
            viewHolder.rootItemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The list fragment starts the action mode and selects the long pressed
                    // conversation.
                    Conversation selectedConversation = getItem(position);
                    // Returning false leaves the press unhandled when nothing is listening or the
                    // row is gone.
                    if (longListener == null || selectedConversation == null) {
                        return false;
                    }
                    longListener.onLongClick(selectedConversation, position);
                    return true;
                }
            });
            viewHolder.rootItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list fragment opens the conversation screen, or toggles the selection
                    // in action mode.
                    Conversation selectedConversation = getItem(position);
                    if (listener != null && selectedConversation != null) {
                        listener.onClick(selectedConversation);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = layoutInflater.inflate(R.layout.conversations_list_item, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the avatar tag makes the next bind of this holder set a placeholder and reload,
        // since the tag checks in onBindViewHolder treat a null tag as not loaded.
        if (holder instanceof ConversationViewHolder) {
            ((ConversationViewHolder) holder).avatarImage.setTag(null);
        }
    }

    /**
     * Fills the subtitle and attachment for a multimedia message that onBindViewHolder judged
     * supported and not in status 3. Walkie-talkie, image, gif, sticker and video messages take
     * one of four paths: gif, audio MIME type, video, or still image. Any other message gets an
     * unsupported placeholder.
     */
    private void populateMultiMediaRow(Message message, final ConversationViewHolder viewHolder) {
        MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;

        if (MediaUtils.isWalkieTalkieMessage((MultiMediaMessage) message)
                || MediaUtils.isImageMessage(multiMediaMessage)
                || MediaUtils.isGifMessage(multiMediaMessage)
                || MediaUtils.isStickerMessage(multiMediaMessage)
                || MediaUtils.isVideoMessage(multiMediaMessage)) {
            // Gif rows show the frame at once and load the file into the GifImageView.
            if (MediaUtils.isGifMessage(multiMediaMessage)) {
                viewHolder.attachmentGif.setVisibility(View.VISIBLE);
                viewHolder.attachmentImage.setVisibility(View.GONE);

                if (multiMediaMessage.getContent() != null && !TextUtils.isEmpty(multiMediaMessage.getContent().getText())) {
                    viewHolder.subtitleText.setText(multiMediaMessage.getContent().getText());
                } else {
                    viewHolder.subtitleText.setText(this.context.getResources().getString(R.string.picture_attachment));
                }

                String appInfoValue = AppInfo.value;

                viewHolder.attachmentFrame.setVisibility(View.VISIBLE);

                // A tag for a different media URL means the view still holds an earlier gif, so it
                // is cleared, and the null drawable then triggers a new load below. A null tag
                // with a drawable already set does not reload.
                if (viewHolder.attachmentGif.getTag() != null && !viewHolder.attachmentGif.getTag().equals(multiMediaMessage.getMediaUrl())) {
                    viewHolder.attachmentGif.setImageDrawable(null);
                }

                if (viewHolder.attachmentGif.getDrawable() == null) {
                    ImageLoaderService imageLoaderService = gartaBexApi.getImageLoaderService();

                    GifLoadCallback callback = new GifLoadCallback() {
                        @Override
                        public void onSuccess(File gifFile) {
                            try {
                                // The tag is set only after the drawable is built, so the URL
                                // marks a successful load; an IOException leaves both the drawable
                                // and the tag unchanged.
                                viewHolder.attachmentGif.setImageDrawable(new GifDrawable(gifFile));
                                viewHolder.attachmentGif.setTag(((MultiMediaMessage) message).getMediaUrl());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                            try {
                                // On failure a bundled gif placeholder is shown, and no tag is
                                // set.
                                viewHolder.attachmentGif.setImageDrawable(new GifDrawable(context.getResources(), R.drawable.ic_gif_attachment));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    ((ImageLoaderWrapperImpl) imageLoaderService).loadGif(multiMediaMessage, callback);
                }
            } else if (multiMediaMessage.getMimeType().startsWith("audio")) {
                // Audio MIME types show no thumbnail, only the text or the audio label; the
                // frame's visibility is not changed on this path.
                viewHolder.attachmentGif.setVisibility(View.GONE);
                viewHolder.attachmentImage.setVisibility(View.GONE);

                if (multiMediaMessage.getContent() != null && !TextUtils.isEmpty(multiMediaMessage.getContent().getText())) {
                    viewHolder.subtitleText.setText(multiMediaMessage.getContent().getText());
                } else {
                    viewHolder.subtitleText.setText(this.context.getResources().getString(R.string.audio_attachment));
                }
            } else if (MediaUtils.isVideoMessage(multiMediaMessage)) {

                // A video clears the old thumbnail and loads a new one only when the tag does not
                // match the media URL; MediaAttachmentCallback shows or hides the frame when the
                // load ends.
                viewHolder.attachmentGif.setVisibility(View.GONE);
                viewHolder.attachmentImage.setVisibility(View.VISIBLE);

                if (multiMediaMessage.getContent() != null && !TextUtils.isEmpty(multiMediaMessage.getContent().getText())) {
                    viewHolder.subtitleText.setText(multiMediaMessage.getContent().getText());
                } else {
                    viewHolder.subtitleText.setText(this.context.getResources().getString(R.string.video_attachment));
                }

                String appInfoValue = AppInfo.value;

                if (viewHolder.attachmentImage.getTag() == null || !viewHolder.attachmentImage.getTag().equals(multiMediaMessage.getMediaUrl())) {
                    viewHolder.attachmentImage.setImageBitmap(null);
                    MediaAttachmentCallback callback = new MediaAttachmentCallback(viewHolder.attachmentImage, multiMediaMessage, viewHolder);
                    ImageLoaderService imageLoaderService = gartaBexApi.getImageLoaderService();
                    ((ImageLoaderWrapperImpl) imageLoaderService).loadVideo(multiMediaMessage, callback);
                }
            } else {
                viewHolder.attachmentGif.setVisibility(View.GONE);
                viewHolder.attachmentImage.setVisibility(View.VISIBLE);

                if (multiMediaMessage.getContent() != null && !TextUtils.isEmpty(multiMediaMessage.getContent().getText())) {
                    viewHolder.subtitleText.setText(multiMediaMessage.getContent().getText());
                } else {
                    viewHolder.subtitleText.setText(this.context.getResources().getString(R.string.picture_attachment));
                }

                String appInfoValue = AppInfo.value;

                // A still image whose tag already equals the media URL is shown as it is.
                // Otherwise loadMultiMedia fills the view, and VideoLoadCallback shows the frame
                // and tags the view with the media URL, or hides the frame on error.
                if (viewHolder.attachmentImage.getTag() != null && viewHolder.attachmentImage.getTag().equals(multiMediaMessage.getMediaUrl())) {
                    viewHolder.attachmentGif.setVisibility(View.GONE);
                    viewHolder.attachmentImage.setVisibility(View.VISIBLE);
                } else {

                    ImageLoaderService imageLoaderService = gartaBexApi.getImageLoaderService();
                    VideoLoadCallback callback = new VideoLoadCallback(viewHolder, multiMediaMessage);
                    ((ImageLoaderWrapperImpl) imageLoaderService).loadMultiMedia(context, multiMediaMessage, viewHolder.attachmentImage, callback);
                }
            }
        } else {
            // Other multimedia keeps the frame visible with both views hidden and shows the SMS
            // asset text, or the unsupported-attachment string when that text is empty.
            viewHolder.attachmentFrame.setVisibility(View.VISIBLE);

            viewHolder.attachmentGif.setVisibility(View.GONE);
            viewHolder.attachmentImage.setVisibility(View.GONE);

            if (multiMediaMessage.getSmsAsset() != null && !TextUtils.isEmpty(multiMediaMessage.getSmsAsset())) {
                viewHolder.subtitleText.setText(multiMediaMessage.getSmsAsset());
            } else {
                viewHolder.subtitleText.setText(context.getString(R.string.unsupported_attachment_string));
            }
        }
    }

    /**
     * Shows an NpConvoMessage's picture; when the message has neither an image URL nor an icon
     * URL, both views are hidden.
     */
    private void populateNpConvoMessageRow(final Message message, final ConversationViewHolder viewHolder) {
        LogHelper.logDebug();
        NpConvoMessage npConvoMessage = (NpConvoMessage) message;
        if (TextUtils.isEmpty(npConvoMessage.getImageUrl()) && TextUtils.isEmpty(npConvoMessage.getIconImageUrl())) {
            viewHolder.attachmentGif.setVisibility(View.GONE);
            viewHolder.attachmentImage.setVisibility(View.GONE);
        } else {
            viewHolder.attachmentGif.setVisibility(View.GONE);
            viewHolder.attachmentImage.setVisibility(View.VISIBLE);
            // The tag check uses the image URL when present, while the load below prefers the icon
            // URL, and ImageLoadCallback tags the view with the value checked here. Example: image
            // "a" and icon "b" loads "b" and tags "a", so the next bind of the same message finds
            // "a" and skips the load.
            String npConvoImageUrl;
            if (!TextUtils.isEmpty(npConvoMessage.getImageUrl())) {
                npConvoImageUrl = npConvoMessage.getImageUrl();
            } else {
                npConvoImageUrl = npConvoMessage.getIconImageUrl();
            }
            LogHelper.logDebug();
            if (viewHolder.attachmentImage.getTag() != null && viewHolder.attachmentImage.getTag().equals(npConvoImageUrl)) {
                viewHolder.attachmentGif.setVisibility(View.GONE);
                viewHolder.attachmentImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.attachmentImage.setVisibility(View.VISIBLE);
                ImageLoaderService imageLoaderService = gartaBexApi.getImageLoaderService();
                ImageLoadCallback callback = new ImageLoadCallback(viewHolder, npConvoImageUrl);
                // The load runs only when the image loader wrapper has a delegate, which must be
                // an AvatarImageLoader whose config is a MediaApiClient, or the casts throw
                // ClassCastException; without a delegate nothing is loaded.
                ImageLoaderDelegate imageLoaderWrapper = ((ImageLoaderWrapperImpl) imageLoaderService).delegate;
                if (imageLoaderWrapper != null) {
                    AvatarImageLoader imageLoaderWrapperImpl = (AvatarImageLoader) imageLoaderWrapper;
                    if (!(context instanceof Context) || !(viewHolder.attachmentImage instanceof ImageView)) {
                        throw new IllegalArgumentException("[ImageLoaderWrapperImpl]Error trying ro retreive the multimedia message");
                    }
                    npConvoMessage.toString();
                    LogHelper.logDebug();
                    npConvoMessage.getIconImageUrl();
                    LogHelper.logDebug();
                    TextUtils.isEmpty(npConvoMessage.getIconImageUrl());
                    LogHelper.logDebug();
                    ApiConnection imageDownloader = imageLoaderWrapperImpl.config;
                    // The icon image is loaded first when present
                    String loadUrl = !TextUtils.isEmpty(npConvoMessage.getIconImageUrl()) ? npConvoMessage.getIconImageUrl()
                            : npConvoMessage.getImageUrl();
                    ((MediaApiClient) imageDownloader).loadImage(context, loadUrl, viewHolder.attachmentImage, null, callback, imageLoaderWrapperImpl.dataSource);
                }
            }
        }
    }

    /**
     * Hides both attachment views and sets the subtitle's trailing status icon. For a
     * MultiMediaMessage it also sets the subtitle to its text or the picture label, replacing what
     * the caller set.
     */
    private void populateStatusRow(Message message, final ConversationViewHolder viewHolder) {
        viewHolder.attachmentGif.setVisibility(View.GONE);
        viewHolder.attachmentImage.setVisibility(View.GONE);

        if (message instanceof MultiMediaMessage) {
            MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
            if (multiMediaMessage.getContent() != null && !TextUtils.isEmpty(multiMediaMessage.getContent().getText())) {
                viewHolder.subtitleText.setText(multiMediaMessage.getContent().getText());
            } else {
                viewHolder.subtitleText.setText(this.context.getResources().getString(R.string.picture_attachment));
            }
        }

        // The icon is shown only for messages authored by the logged-in user's current persona
        // JID. A null message or author, no logged-in user, or another author clears all compound
        // drawables.
        if (message != null && message.getAuthor() != null && gartaBexApi.getUserService().getLoggedInUser() != null) {
            if (message.getAuthor().equals(gartaBexApi.getUserService().getLoggedInUser().getCurrentPersona().getJidContactMethod())) {
                // Statuses 1, 8, 10 and 3 each pick their own icon at the end of the subtitle; any
                // other status leaves the current compound drawables as they are.
                switch (message.getMessageStatus()) {
                    case 1:
                        viewHolder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_inbox_sent, 0);
                        break;
                    case 8:
                        viewHolder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_inbox_read, 0);
                        break;
                    case 10:
                        viewHolder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_inbox_unsent, 0);
                        break;
                    case 3:
                        viewHolder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_inbox_error, 0);
                        break;
                    default:
                        break;
                }
            } else {
                viewHolder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            viewHolder.subtitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Returns the other party: the first contact method that the logged user's current persona
     * does not own, as its Contact when it has one, otherwise as its Persona. A null or empty
     * list, or one where every method is the user's own, falls back to Shorthands.currentPersona.
     */
    private Persona getThirdParty(List<ContactMethod> contactMethodList) {
        if ((contactMethodList == null) || contactMethodList.size() < 1) {
            return androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexApi);
        }

        for (ContactMethod contactMethod : contactMethodList) {
            if (!loggedUser.getCurrentPersona().getContactMethods().contains(contactMethod)) {
                if (contactMethod.getContact() != null) {
                    return contactMethod.getContact();
                }
                return contactMethod.getPersona();
            }
        }
        return androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexApi);
    }

    /**
     * Adds a position only once and creates the list on first use.
     */
    private void increaseLoadingContact(int position) {
        LogHelper.logDebug();
        if (loadingContacts == null) {
            loadingContacts = new ArrayList<>();
        }

        if (!loadingContacts.contains(position)) {
            loadingContacts.add(position);
        }
    }

    private void removeLoadingContact(int position) {
        if (loadingContacts != null && !loadingContacts.isEmpty() && loadingContacts.contains(position)) {
            // The Integer cast selects remove(Object). Passing the int directly would remove by
            // index instead, e.g. remove(3) would drop the fourth entry rather than the value 3.
            loadingContacts.remove((Integer) position);
        }
    }

    /**
     * Reads the theme's offline and online drawable attributes, falling back to the bundled
     * ic_np_offline and ic_np_online when the theme leaves them unset; each TypedArray is recycled
     * after reading.
     */
    private void setupOnlineStatusIconTheme() {
        int[] attrs = new int[]{R.attr.npOfflineBig};
        int[] attrs1 = new int[]{R.attr.npOnlineBig};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        TypedArray typedArray1 = context.obtainStyledAttributes(attrs1);
        offlineMark = typedArray.getResourceId(0, R.drawable.ic_np_offline);
        onlineMark = typedArray1.getResourceId(0, R.drawable.ic_np_online);
        typedArray.recycle();
        typedArray1.recycle();
    }

    private void showTypingAnimationDots(ImageView typingAnimationImage, boolean show) {
        // The typing_animation view must hold an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable) typingAnimationImage.getDrawable();
        // start is skipped while the animation is already running, so rebinding a typing row does
        // not restart the dots; stop is called whenever the dots are hidden.
        if (show && !frameAnimation.isRunning()) {
            frameAnimation.start();
        } else if (!show) {
            frameAnimation.stop();
        }
    }

    /**
     * Creates the list on demand and returns the adapter's own instance, so callers see later
     * binding updates and their edits change the adapter's state.
     */
    public ArrayList<Integer> getLoadingContacts() {
        if (loadingContacts == null) {
            loadingContacts = new ArrayList<>();
        }
        return loadingContacts;
    }
}
