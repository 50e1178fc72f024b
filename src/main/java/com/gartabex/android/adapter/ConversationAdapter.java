/*
 * Binds a newest-first list of chat messages to RecyclerView rows: text, images, GIFs, stickers,
 * voice notes, videos, unsupported items and promotional NpConvoMessage cards. Two extra rows can
 * appear: a typing row at position 0 and a loading row just after the last message.
 * getItemViewType picks a layout from the author, the content type and whether the message groups
 * with the row above. onCreateViewHolder inflates that layout, and onBindViewHolder fills the
 * type-specific content, then the status, avatar, bubble and menus every message row shares. The
 * isOutgoing field is written by getItemViewType and read when the bubble is chosen, so binding
 * depends on that call order.
 */
package com.gartabex.android.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionHolder;

import app.services.AppServices;

import app.account.ContactBlockManager;

import com.lorlavel.textplus.R;
import com.jakewharton.rxrelay2.PublishRelay;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.ItemClickRouter;
import com.gartabex.android.activity.SingleImageGalleryActivity;
import com.gartabex.android.activity.WebActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.android.view.MediaProgressBar;
import com.gartabex.android.view.NPVideoView;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.GameMessage;
import com.gartabex.data.Message;
import com.gartabex.data.MessageContent;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.data.NpConvoMessage;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;

import app.contacts.ContactManager;

import app.conversations.ConversationController;

import app.elretec.ImageLoaderWrapperImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import listeners.ConversationClickListener;
import listeners.ConversationEventListener;

import app.media.CallbackLoadListener;
import app.media.GifMessageCallback;
import app.media.ImageCache;
import app.media.MediaLoadStateView;
import app.media.ImageMessageCallback;

import optional.Maybe;

import pl.droidsonroids.gif.GifImageView;

import io.reactivex.Observable;

import app.ads4.DateFormatter;
import app.ads4.KeyboardUtils;
import app.ads4.MediaUtils;
import app.ads4.MessageDisplayUtils;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.MessageViewHolder> {
  private static final String TAG = "tp/" + ConversationAdapter.class.getSimpleName();
  /**
   * Matched as a substring of the action URI's authority in getNpConvoIntent, so any authority
   * containing this text qualifies.
   */
  private static final String GARTABEX_AUTHORITY = "gartabex.me";
  /**
   * Query parameter that must equal 1, ignoring case, before an action URI opens inside
   * WebActivity instead of an ACTION_VIEW intent.
   */
  private static final String GARTABEX_WEB_PARAMETER = "npweb";

  private final Context context;
  private final LayoutInflater inflater;
  private final ConversationClickListener conversationClickListener;
  private final User user;
  /**
   * Display density read in the constructor; GIF rows multiply dp sizes by it to get pixels.
   */
  private final float viewScale;
  /**
   * Relay behind getMessageClickedObservable; onMessageClicked pushes into it and subscribers
   * receive each clicked message.
   */
  private final PublishRelay<Message> messageClickedObservable = PublishRelay.create();
  /**
   * When true, incoming rows use the group layouts, show the author name at group starts, and keep
   * hidden avatars' space so bubbles stay aligned.
   */
  private final boolean shouldShowMessageAuthorText;
  @Nullable
  private Persona footerPersona;
  /**
   * Bubble drawable ids resolved from the theme by setThemes, each with a built-in fallback; the
   * carrot variants mark the first bubble of a group, the plain ones its continuations.
   */
  private int outgoingMessageBubbleMark;
  private int incomingMessageBubbleMark;
  private int outgoingMessageBubbleWithCarrotMark;
  private int incomingMessageBubbleWithCarrotMark;
  /**
   * Color from the inboxSubtitleRead theme attribute, used for status, timestamp and author texts.
   */
  private int messageSubtitleColor;
  /**
   * Presence icon ids chosen between in bindAvatarPresence by whether the persona is online.
   */
  private int offlineMark;
  private int onlineMark;
  /**
   * Messages newest first: index 0 is the most recent. While the typing row is shown, adapter
   * position equals index plus one.
   */
  private final List<Message> messages = new ArrayList<>();
  private final AppServices gartaBexApi;
  /**
   * For image and GIF media, the AVATAR variants are used when the row starts a group and the
   * plain ones when it continues the previous sender's group; text, sticker, audio and video types
   * do not vary with grouping.
   */
  private static final int VIEW_TYPE_OUTGOING = 0;
  private static final int VIEW_TYPE_INCOMING = 1;
  private static final int VIEW_TYPE_OUTGOING_MEDIA = 2;
  private static final int VIEW_TYPE_OUTGOING_MEDIA_AVATAR = 3;
  private static final int VIEW_TYPE_INCOMING_MEDIA = 4;
  private static final int VIEW_TYPE_INCOMING_MEDIA_AVATAR = 5;
  private static final int VIEW_TYPE_OUTGOING_MEDIA_GIF = 6;
  private static final int VIEW_TYPE_OUTGOING_MEDIA_GIF_AVATAR = 7;
  private static final int VIEW_TYPE_INCOMING_MEDIA_GIF = 8;
  private static final int VIEW_TYPE_INCOMING_MEDIA_GIF_AVATAR = 9;
  private static final int VIEW_TYPE_INCOMING_STICKER = 10;
  private static final int VIEW_TYPE_OUTGOING_STICKER = 11;
  private static final int VIEW_TYPE_OUTGOING_AUDIO = 12;
  private static final int VIEW_TYPE_INCOMING_AUDIO = 13;
  private static final int VIEW_TYPE_UNKNOWN_MESSAGE_INCOMING = 14;
  private static final int VIEW_TYPE_UNKNOWN_MESSAGE_OUTGOING = 15;
  private static final int VIEW_TYPE_OUTGOING_VIDEO = 16;
  private static final int VIEW_TYPE_INCOMING_VIDEO = 17;
  private static final int VIEW_TYPE_NP_CONVO = 18;
  private static final int VIEW_TYPE_NP_CONVO_AVATAR = 19;
  /**
   * Negative ids for the two rows that carry no message: the typing row at position 0 and the
   * loading row after the last message.
   */
  private static final int VIEW_TYPE_FOOTER = -1;
  private static final int VIEW_TYPE_HEADER = -2;
  /**
   * 600,000 ms; two messages by the same author less than this apart are drawn as one group.
   */
  private static final long TEN_MINUTES = 1000 * 60 * 10;
  /**
   * Replaced with a fresh map each time a media context menu opens, then read through
   * getMediaToBeSaved by whoever handles the menu item.
   */
  private HashMap<String, Object> mediaToBeSaved = new HashMap<>();
  /**
   * Text of the row whose text context menu was opened last, read through
   * getTextToBeCopiedOrSaved.
   */
  private String textToBeCopiedOrSaved;
  private boolean showTypingAnimation;
  private boolean showLoadingAnimation;
  private final ConversationEventListener conversationInterface;
  /**
   * Direction of the row passed most recently to getItemViewType. updateBubbleBackground reads it,
   * which matches the bound row because onBindViewHolder calls getItemViewType for the same
   * position first.
   */
  private boolean isOutgoing;

  public ConversationAdapter(@NonNull Context context, User user,
      AppServices gartaBexApi,
      ConversationClickListener conversationClickListener,
      ConversationEventListener conversationInterface,
      boolean shouldShowMessageAuthorText) {
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.user = user;
    this.gartaBexApi = gartaBexApi;
    this.conversationClickListener = conversationClickListener;
    this.conversationInterface = conversationInterface;
    this.shouldShowMessageAuthorText = shouldShowMessageAuthorText;
    viewScale = context.getResources().getDisplayMetrics().density;
    // Bubble, presence and subtitle values are read during binding, so the theme must be resolved
    // before the first row is bound.
    setThemes();
  }

  /**
   * Exposed as an Observable so callers can only listen, not push messages.
   */
  public @NonNull Observable<Message> getMessageClickedObservable() {
    return messageClickedObservable;
  }

  /**
   * Maps each view type to a layout and holder. The second holder argument is 0 for incoming and 1
   * for outgoing rows, and later code reads it to pick status views, author visibility and error
   * overlay handling.
   */
  @NonNull @Override public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view;
    switch (viewType) {
      case VIEW_TYPE_OUTGOING:
        view = inflater.inflate(R.layout.conversation_msg_outgoing_avatar, parent, false);
        return new TextViewHolder(view, 1);
      case VIEW_TYPE_OUTGOING_MEDIA_GIF:
      case VIEW_TYPE_OUTGOING_MEDIA_GIF_AVATAR:
      case VIEW_TYPE_INCOMING_MEDIA_GIF:
      case VIEW_TYPE_INCOMING_MEDIA_GIF_AVATAR:
        // GIF types share the image layouts; only the two incoming GIF ids use the incoming
        // layout.
        int layoutId = viewType ==
            VIEW_TYPE_INCOMING_MEDIA_GIF_AVATAR || viewType == VIEW_TYPE_INCOMING_MEDIA_GIF
            ? R.layout.conversation_image_msg_incoming_avatar
            : R.layout.conversation_image_msg_outgoing_avatar;
        // Derived from the chosen layout, so GIF rows get the same 0/1 direction as the other
        // image rows.
        int direction = layoutId == R.layout.conversation_image_msg_incoming_avatar
            ? 0 :
            1;

        view = inflater.inflate(layoutId, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view, direction);
        // Rounds dp to pixels: at density 2.0, 180 dp gives 360 px and 280 dp gives 560 px. The
        // second call sets the minimum that remains on the placeholder.
        holder.messagePlaceholderLayout.setMinimumWidth((int) (180 * viewScale + 0.5f));
        holder.messagePlaceholderLayout.setMinimumWidth((int) (280 * viewScale + 0.5f));
        // Only GIF rows stretch the content frame to MATCH_PARENT in both directions; plain image
        // rows keep the sizes from their layout.
        holder.bubbleContentFrame.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
        holder.bubbleContentFrame.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
        return holder;
      case VIEW_TYPE_OUTGOING_MEDIA:
      case VIEW_TYPE_OUTGOING_MEDIA_AVATAR:
        view = inflater.inflate(R.layout.conversation_image_msg_outgoing_avatar, parent, false);
        return new ImageViewHolder(view, 1);
      case VIEW_TYPE_INCOMING_MEDIA:
      case VIEW_TYPE_INCOMING_MEDIA_AVATAR:
        view = inflater.inflate(R.layout.conversation_image_msg_incoming_avatar, parent, false);
        return new ImageViewHolder(view, 0);
      case VIEW_TYPE_INCOMING:
        // Group conversations use layouts that include an author text view; one-to-one chats use
        // the plain layout.
        if (shouldShowMessageAuthorText) {
          view = inflater.inflate(R.layout.group_conversation_msg_incoming_avatar, parent, false);
        } else {
          view = inflater.inflate(R.layout.conversation_msg_incoming_avatar, parent, false);
        }
        return new TextViewHolder(view, 0);
      // The typing row and the loading row have their own holders and carry no message.
      case VIEW_TYPE_FOOTER:
        view = inflater.inflate(R.layout.list_item_typing, parent, false);
        return new TypingViewHolder(view);
      case VIEW_TYPE_HEADER:
        view = inflater.inflate(R.layout.list_loading_layout, parent, false);
        return new LoadingViewHolder(view);
      case VIEW_TYPE_INCOMING_STICKER:
        if (shouldShowMessageAuthorText) {
          view = inflater.inflate(R.layout.group_conversation_sticker_incoming, parent, false);
        } else {
          view = inflater.inflate(R.layout.conversation_sticker_incoming, parent, false);
        }
        return new StickerViewHolder(view, 0);
      case VIEW_TYPE_OUTGOING_STICKER:
        if (shouldShowMessageAuthorText) {
          view = inflater.inflate(R.layout.group_conversation_sticker_outgoing, parent, false);
        } else {
          view = inflater.inflate(R.layout.conversation_sticker_outgoing, parent, false);
        }
        return new StickerViewHolder(view, 1);
      case VIEW_TYPE_OUTGOING_AUDIO:
        if (shouldShowMessageAuthorText) {
          view = inflater.inflate(R.layout.group_conversation_audio_msg_outgoing, parent, false);
        } else {
          view = inflater.inflate(R.layout.conversation_audio_msg_outgoing, parent, false);
        }
        return new AudioViewHolder(view, 1);
      case VIEW_TYPE_INCOMING_AUDIO:
        if (shouldShowMessageAuthorText) {
          view = inflater.inflate(R.layout.group_conversation_audio_msg_incoming, parent, false);
        } else {
          view = inflater.inflate(R.layout.conversation_audio_msg_incoming, parent, false);
        }
        return new AudioViewHolder(view, 0);
      case VIEW_TYPE_UNKNOWN_MESSAGE_INCOMING:
        if (shouldShowMessageAuthorText) {
          view = inflater.inflate(R.layout.group_conversation_msg_incoming_avatar, parent, false);
        } else {
          view = inflater.inflate(R.layout.conversation_msg_incoming_avatar, parent, false);
        }
        // The holder constructor marks itself outgoing (1), so incoming unknown rows reset
        // viewType to 0; the game-message binding reads it to pick the incoming or outgoing
        // notice.
        UnknownMessageViewHolder unknownHolder = new UnknownMessageViewHolder(view);
        unknownHolder.viewType = 0;
        return unknownHolder;
      case VIEW_TYPE_UNKNOWN_MESSAGE_OUTGOING:
        if (shouldShowMessageAuthorText) {
          view = inflater.inflate(R.layout.group_conversation_msg_outgoing_avatar, parent, false);
        } else {
          view = inflater.inflate(R.layout.conversation_msg_outgoing_avatar, parent, false);
        }
        return new UnknownMessageViewHolder(view);
      case VIEW_TYPE_OUTGOING_VIDEO:
      case VIEW_TYPE_INCOMING_VIDEO:
        // Video rows reuse the image layouts; the holder direction follows the view type, 1 for
        // outgoing and 0 for incoming.
        if (viewType == VIEW_TYPE_OUTGOING_VIDEO) {
          view = inflater.inflate(R.layout.conversation_image_msg_outgoing_avatar, parent, false);
        } else {
          view = inflater.inflate(R.layout.conversation_image_msg_incoming_avatar, parent, false);
        }
        return new VideoViewHolder(view, viewType == VIEW_TYPE_OUTGOING_VIDEO ? 1 : 0);

      // NpConvo rows always use incoming layouts; the boolean tells the holder whether its layout
      // has an avatar.
      case VIEW_TYPE_NP_CONVO:
        view = inflater.inflate(R.layout.conversation_npconvo_incoming, parent, false);
        return new NpConvoViewHolder(view, false);

      case VIEW_TYPE_NP_CONVO_AVATAR:
        view = inflater.inflate(R.layout.conversation_npconvo_incoming_avatar, parent, false);
        return new NpConvoViewHolder(view, true);

      default:
        // Reached only if getItemViewType returns an id without a case here.
        throw new RuntimeException("Unknown view type encountered");
    }
  }

  /**
   * Resolves the message for the position, decides whether it continues the group of the row
   * above, binds the type-specific content, then applies the error overlay, status fields, avatar,
   * context menus, bubble and row click that every message row shares. Typing and loading rows
   * stop after their own binding.
   */
  @Override public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
    final int viewType = getItemViewType(position);
    boolean shouldHideCommonFields = false;
    Message currentMessage = null;
    if (viewType != VIEW_TYPE_HEADER && viewType != VIEW_TYPE_FOOTER) {
      // The typing row shifts every message down by one: with it shown, position 3 holds
      // messages[2].
      int indexPosition = showTypingAnimation ? position - 1 : position;
      currentMessage = messages.get(indexPosition);
    }
    final Message previousMessage;
    // Index of the row above, which is the next-newer message: position 3 gives index 1 with the
    // typing row and index 2 without it.
    int previousPosition = showTypingAnimation ? position - 2 : position - 1;
    // The newest message row has no neighbour above: position 0 without typing, or position 1 with
    // typing, where previousPosition is -1.
    if (viewType != VIEW_TYPE_HEADER && viewType != VIEW_TYPE_FOOTER &&
        (position != 0 || showTypingAnimation) && previousPosition >= 0) {
      previousMessage = messages.get(previousPosition);
      shouldHideCommonFields = hideCommonFields(currentMessage, previousMessage);
    }
    switch (viewType) {
      case VIEW_TYPE_OUTGOING:
      case VIEW_TYPE_INCOMING:
        //noinspection ConstantConditions
        bindViewHolder(currentMessage, (TextViewHolder) holder);
        break;
      case VIEW_TYPE_INCOMING_MEDIA_GIF:
      case VIEW_TYPE_OUTGOING_MEDIA_GIF:
      case VIEW_TYPE_INCOMING_MEDIA_GIF_AVATAR:
      case VIEW_TYPE_OUTGOING_MEDIA_GIF_AVATAR:
      case VIEW_TYPE_OUTGOING_MEDIA:
      case VIEW_TYPE_OUTGOING_MEDIA_AVATAR:
      case VIEW_TYPE_INCOMING_MEDIA:
      case VIEW_TYPE_INCOMING_MEDIA_AVATAR:
        //noinspection ConstantConditions
        bindViewHolder(position, (MultiMediaMessage) currentMessage, (ImageViewHolder) holder);
        break;
      case VIEW_TYPE_INCOMING_STICKER:
      case VIEW_TYPE_OUTGOING_STICKER:
        //noinspection ConstantConditions
        bindViewHolder(position, (MultiMediaMessage) currentMessage, (StickerViewHolder) holder);
        break;
      case VIEW_TYPE_INCOMING_AUDIO:
      case VIEW_TYPE_OUTGOING_AUDIO:
        //noinspection ConstantConditions
        bindViewHolder((MultiMediaMessage) currentMessage, (AudioViewHolder) holder);
        break;
      case VIEW_TYPE_FOOTER:
        bindViewHolder((TypingViewHolder) holder);
        break;
      case VIEW_TYPE_OUTGOING_VIDEO:
      case VIEW_TYPE_INCOMING_VIDEO:
        bindViewHolder(position, (MultiMediaMessage) currentMessage, (VideoViewHolder) holder);
        break;
      case VIEW_TYPE_UNKNOWN_MESSAGE_INCOMING:
      case VIEW_TYPE_UNKNOWN_MESSAGE_OUTGOING:
        bindViewHolder(currentMessage, (UnknownMessageViewHolder) holder);
        break;
      case VIEW_TYPE_NP_CONVO:
      case VIEW_TYPE_NP_CONVO_AVATAR:
        bindViewHolder((NpConvoMessage) currentMessage, (NpConvoViewHolder) holder);
        break;
      default:
        break;
    }
    // Typing and loading rows have no message, so the shared message decoration below is skipped
    // for them.
    if (null == currentMessage) {
      return;
    }
    // Copied into final locals so the lambdas below can capture them.
    final Message boundMessage = currentMessage;
    final boolean isInSameGroup = shouldHideCommonFields;
    //updating error overlay image on any message
    holder.updateErrorOverlay(boundMessage, shouldShowMessageAuthorText);
    //showing or hiding extra fields on any message
    showHideCommonFields(isInSameGroup, position, holder, boundMessage);
    //set up avatar on any message
    setUpAvatar(isInSameGroup, position, holder, boundMessage);
    //register the context menu for the message text
    Maybe.of(holder.messageTextView)
        .ifPresent(this::registerContextMenu);

    // NpConvo rows keep their layout's own background; every other row with a placeholder gets the
    // plain or carrot bubble.
    Maybe.of(holder.messagePlaceholderLayout)
        .filter(messagePlaceholderLayout -> shouldShowBottomLayout(boundMessage,
            messagePlaceholderLayout))
        .ifPresent(
            messagePlaceholderLayout -> updateBubbleBackground(isInSameGroup, holder,
                messagePlaceholderLayout));

    // Only rows whose layout contains message_media_imageView get the save-media context menu.
    Maybe.of(holder.itemView.findViewById(R.id.message_media_imageView))
        .map(item -> (View) item)
        .ifPresent(view -> setMediaContextMenu(holder, boundMessage, view));

    // A tap anywhere on the row goes to ItemClickRouter with this adapter, the bound message and
    // 1.
    holder.itemView.setOnClickListener(new ItemClickRouter(this, boundMessage, 1));
  }

  /**
   * Opening the menu replaces mediaToBeSaved with the media type and the cache path resolved from
   * the media or promo image URL, plus URL and MIME type for videos, so the menu handler can save
   * the file. Copy and forward are removed because they apply to text.
   */
  private void setMediaContextMenu(MessageViewHolder holder, Message message, View messageImageIncomingImageView) {
    messageImageIncomingImageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
      @Override public void onCreateContextMenu(ContextMenu contextMenu, View view,
          ContextMenu.ContextMenuInfo contextMenuInfo) {
        if (context == null) return;

        HashMap<String, Object> data = new HashMap<>();
        if (holder instanceof ImageViewHolder) {
          data.put("mediaType", MediaUtils.isGifMessage(message) ? "gif" : "image");
          final MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
          data.put("localPath", ((ImageCache) gartaBexApi.getCaching()).resolvePath(multiMediaMessage.getMediaUrl()));
        } else if (holder instanceof VideoViewHolder) {
          data.put("mediaType", "video");
          final MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
          data.put("mediaUrl", multiMediaMessage.getMediaUrl());
          data.put("mediaMimeType", multiMediaMessage.getMimeType());
          data.put("localPath", ((ImageCache) gartaBexApi.getCaching()).resolvePath(multiMediaMessage.getMediaUrl()));
        } else if (holder instanceof NpConvoViewHolder) {
          data.put("mediaType", "image");
          final NpConvoMessage npConvoMessage = (NpConvoMessage) message;
          data.put("localPath", ((ImageCache) gartaBexApi.getCaching()).resolvePath(npConvoMessage.getImageUrl()));
        }

        setMediaToBeSaved(data);
        // The menu is inflated through context cast to Activity, so the adapter must be built with
        // an Activity for context menus to open.
        contextMenu.setHeaderTitle(context.getString(R.string.message_options));
        ((Activity) context).getMenuInflater().inflate(R.menu.message_select_menu, contextMenu);
        contextMenu.removeItem(R.id.action_copy_message);
        contextMenu.removeItem(R.id.action_forward_message);
      }
    });
  }

  /**
   * Returns false only for NpConvoMessage rows, which keep the background their layout gives them.
   */
  private static boolean shouldShowBottomLayout(Message currentMessage, LinearLayout
      messagePlaceholderLayout) {
    return !(currentMessage instanceof NpConvoMessage);
  }

  /**
   * Besides returning the layout id, sets isOutgoing by comparing the author's JID with the
   * current persona's JID, ignoring case. Media types are tested in the order sticker, GIF, voice
   * note, video, then still image, and grouping only changes the GIF and still-image choices.
   */
  @Override public int getItemViewType(int position) {
    // The typing row is at position 0 whenever it is shown.
    if (showTypingAnimation && position == 0) {
      return VIEW_TYPE_FOOTER;
    }
    // The position just past the last message is the loading row: 5 messages with the typing row
    // shown puts it at position 6.
    if (position == messages.size() + (showTypingAnimation ? 1 : 0)
    ) {
      return VIEW_TYPE_HEADER;
    }
    int messagePosition = position - (showTypingAnimation ? 1 : 0);

    Message message = messages.get(messagePosition);
    final String authorJid = JidUtil.toJid(message.getAuthor());
    final String userJid = JidUtil.toJid(user.getCurrentPersona().getJidContactMethod());
    // Both JIDs are needed to decide the direction; if either is null the call throws rather than
    // guessing.
    if (authorJid == null || userJid == null) {
      throw new RuntimeException("Author JID or User JID was null, something is broken as "
          + "these should not be null. AuthorJID" + " == null? " + (authorJid == null)
          + ", UserJID" + " == null" + (userJid == null));
    }

    // Distance from this position to the previous message's index: 1 without the typing row, 2
    // with it.
    int shift = 1 + (showTypingAnimation ? 1 : 0);
    boolean shouldHideCommonFields = false;
    if (position != 0 || showTypingAnimation) {
      int previousPosition = position - shift;
      shouldHideCommonFields = previousPosition >= 0
          && hideCommonFields(message, messages.get(previousPosition));
    }

    isOutgoing = authorJid.equalsIgnoreCase(userJid);

    // A media message with null content skips this block and is typed by the checks below.
    if (message.getContent() != null && message instanceof MultiMediaMessage) {
      if (MediaUtils.isStickerMessage(message)) {
        return isOutgoing ? VIEW_TYPE_OUTGOING_STICKER : VIEW_TYPE_INCOMING_STICKER;
      } else if (MediaUtils.isGifMessage(message)) {
        if (isOutgoing) {
          return shouldHideCommonFields ? VIEW_TYPE_OUTGOING_MEDIA_GIF
              : VIEW_TYPE_OUTGOING_MEDIA_GIF_AVATAR;
        } else {
          return shouldHideCommonFields ? VIEW_TYPE_INCOMING_MEDIA_GIF
              : VIEW_TYPE_INCOMING_MEDIA_GIF_AVATAR;
        }
      } else if (MediaUtils.isWalkieTalkieMessage(message)) {
        return isOutgoing ? VIEW_TYPE_OUTGOING_AUDIO : VIEW_TYPE_INCOMING_AUDIO;
      } else if (MediaUtils.isVideoMessage(message)) {
        return isOutgoing ? VIEW_TYPE_OUTGOING_VIDEO : VIEW_TYPE_INCOMING_VIDEO;
      } else {
        // Group start gets the AVATAR variant: an outgoing grouped image gives
        // VIEW_TYPE_OUTGOING_MEDIA, an incoming ungrouped one gives
        // VIEW_TYPE_INCOMING_MEDIA_AVATAR.
        return isOutgoing ? shouldHideCommonFields ? VIEW_TYPE_OUTGOING_MEDIA
            : VIEW_TYPE_OUTGOING_MEDIA_AVATAR : shouldHideCommonFields ? VIEW_TYPE_INCOMING_MEDIA
            : VIEW_TYPE_INCOMING_MEDIA_AVATAR;
      }
    }
    // Game messages are drawn as text rows carrying an unsupported notice.
    if (message instanceof GameMessage) {
      return isOutgoing ? VIEW_TYPE_UNKNOWN_MESSAGE_OUTGOING : VIEW_TYPE_UNKNOWN_MESSAGE_INCOMING;
    }

    // NpConvo rows never depend on direction. Empty text gives the avatar layout; text with a main
    // or footer image gives the layout without avatar; text alone gives the avatar layout.
    if (message instanceof NpConvoMessage) {
      if (TextUtils.isEmpty(message.getContent().getText())) {
        return VIEW_TYPE_NP_CONVO_AVATAR;
      }
      NpConvoMessage npConvoMessage = (NpConvoMessage) message;
      if (!TextUtils.isEmpty(npConvoMessage.getImageUrl()) || !TextUtils.isEmpty(npConvoMessage.getFooterImageUrl())) {
        return VIEW_TYPE_NP_CONVO;
      }
      return VIEW_TYPE_NP_CONVO_AVATAR;
    }
    return isOutgoing ? VIEW_TYPE_OUTGOING : VIEW_TYPE_INCOMING;
  }

  /**
   * Message count plus one for each shown extra row: 4 messages with typing and loading both shown
   * gives 6.
   */
  @Override public int getItemCount() {
    int itemCount = messages.size();
    if (showTypingAnimation) {
      itemCount++;
    }
    if (showLoadingAnimation) {
      itemCount++;
    }
    return itemCount;
  }

  /**
   * Shows or hides the typing row at position 0, shifting every message row by one. A call with
   * the current value posts no notification.
   */
  public void animateTyping(boolean show) {
    if (showTypingAnimation == show) {
      return;
    }

    showTypingAnimation = show;
    if (show) {
      notifyItemInserted(0);
    } else {
      // With no messages and no loading row the list becomes empty, so a full refresh is posted
      // instead of a single removal.
      if (messages.isEmpty() && !showLoadingAnimation) {
        notifyDataSetChanged();
      } else {
        notifyItemRemoved(0);
      }
    }
  }

  /**
   * The loading row sits after the last message, so its position depends on the typing row: 5
   * messages plus typing gives position 6.
   */
  public void showLoadingAnimation(boolean show) {
    if (showLoadingAnimation == show) {
      return;
    }

    showLoadingAnimation = show;
    if (show) {
      notifyItemInserted(messages.size() + (showTypingAnimation ? 1 : 0));
    } else {
      // With no messages a full refresh replaces the single-item removal.
      if (messages.isEmpty()) {
        notifyDataSetChanged();
      } else {
        notifyItemRemoved(messages.size() + (showTypingAnimation ? 1 : 0));
      }
    }
  }

  /**
   * This method sets up a new list of messages in reverse order.
   *
   * @param newMessages The new messages that have been arrived.
   * @return false if the list has the same size and the same first message as before.
   */
  public boolean setMessages(List<Message> newMessages) {
    final int oldItemCount = messages.size();
    // Collections.reverse works in place, so the caller's list is left newest first as well.
    Collections.reverse(newMessages);
    boolean swapped = false;
    // Same count, an equal newest message and the same status on it count as unchanged: nothing is
    // notified and false is returned.
    if (oldItemCount == newMessages.size()) {
      if (0 != oldItemCount) {
        if (messages.get(0).equals(newMessages.get(0))
            && messages.get(0).getMessageStatus() == newMessages.get(0).getMessageStatus()) {
          return false;
        }
      }
    }
    // the new first message is newer than the current first message
    if (!newMessages.isEmpty() && !messages.isEmpty()) {
      Message newMessage = newMessages.get(0);
      Message lastMessage = messages.get(0);
      // A strictly newer first message means new messages arrived at the top of the list.
      if (newMessage.getTimestamp() > lastMessage.getTimestamp()) {
        swapped = true;
      }
    }
    // addAll copies the element references into the adapter's own list, so later adds or removes
    // on newMessages do not reach the adapter.
    messages.clear();
    messages.addAll(newMessages);
    // Newer head and no fewer items: the top two rows are refreshed and the added count inserted
    // at the top (old 5, new 7 inserts 2 at 0). More items without a newer head are inserted at
    // the end (old 5, new 7 inserts 2 at 5). Equal counts refresh row 0 only; fewer items refresh
    // everything.
    if (swapped && messages.size() >= oldItemCount) {
      notifyItemRangeChanged(0, 2);
      notifyItemRangeInserted(0, messages.size() - oldItemCount);
    } else if (oldItemCount < messages.size()) {
      notifyItemRangeInserted(oldItemCount, messages.size() - oldItemCount);
    } else if (oldItemCount == messages.size()) {
      notifyItemChanged(0);
    } else {
      notifyDataSetChanged();
    }
    return true;
  }

  /**
   * No notification is posted, so a typing row already on screen keeps its old avatar until it is
   * bound again.
   */
  public void setFooterPersona(@NonNull Persona footerPersona) {
    this.footerPersona = footerPersona;
  }

  /**
   * Returns the newest message's text only when it forms an incoming plain text row; outgoing,
   * media, game and NpConvo rows give null. The getItemViewType call also rewrites isOutgoing.
   */
  public String getLastReceivedMessage() {
    if (messages.isEmpty()) {
      return null;
    }
    Message message = messages.get(0);
    int viewType = getItemViewType(0 + (showTypingAnimation ? 1 : 0));
    if (viewType == VIEW_TYPE_INCOMING) {
      return message.getContent().getText();
    }
    return null;
  }

  /**
   * Up to ten newest messages as a subList view backed by the adapter's list, not a copy; null
   * when there are no messages.
   */
  public List<Message> getLastMessages() {
    if (messages.isEmpty()) {
      return null;
    }
    return messages.subList(0, Math.min(10, messages.size()));
  }

  public int getMessageCount() {
    return messages.size();
  }

  /**
   * The map built by the last opened media context menu; an empty map until one opens.
   */
  public HashMap<String, Object> getMediaToBeSaved() {
    return mediaToBeSaved;
  }

  public boolean getShowLoadingAnimation() {
    return showLoadingAnimation;
  }

  public boolean getShowTypingAnimation() {
    return showTypingAnimation;
  }

  /**
   * Draws footerPersona's character avatar at once, then asks the loader for its circular remote
   * image at the conversation avatar size, passing the character drawable along with the URLs.
   */
  private void bindFooterAvatar(TypingViewHolder viewHolder, Persona persona) {
    CharacterDrawable avatarDrawable =
        KeyboardUtils.createAvatarDrawable(footerPersona, context, true);
    viewHolder.avatarImageView.setImageDrawable(avatarDrawable);
    ImageLoaderService imageLoaderService = gartaBexApi.getImageLoaderService();
    List<String> avatarUrls = KeyboardUtils.getAvatarUrls(footerPersona);
    ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(avatarUrls, avatarDrawable,
        viewHolder.avatarImageView,
        (int) context.getResources().getDimension(R.dimen.conversation_avatar_width),
        (int) context.getResources().getDimension(R.dimen.conversation_avatar_height));
  }

  /**
   * Status 3 uses the error overlay and anything else the warning overlay; tapping the overlay
   * goes to MultiActionClickListener with mode 1.
   */
  private void bindErrorOverlay(boolean isError, Message message, ImageView errorOverlayImageView) {
    int resId = isError ? R.drawable.message_error_overlay : R.drawable.message_warning_overlay;
    errorOverlayImageView.setBackground(context.getResources().getDrawable(resId));
    errorOverlayImageView.setVisibility(View.VISIBLE);
    errorOverlayImageView.setOnClickListener(new MultiActionClickListener(this, message, 1));
  }

  /**
   * Called by showError for statuses 3 and 10 only. Status 3 gets the error color and error
   * overlay, 10 the hint color and warning overlay; tapping the label reports the message through
   * onErrorMessageClicked.
   */
  private void bindErrorStatus(Message message, MessageViewHolder holder, TextView statusTextView) {
    statusTextView.setVisibility(View.VISIBLE);
    boolean isError = message.getMessageStatus() == 3;
    int colorRes = isError ? R.color.message_status_error
        : R.color.more_gartabex_hint;
    statusTextView.setTextColor(context.getResources().getColor(colorRes));
    String messageStatusLabel = String.valueOf(MessageDisplayUtils.getMessageStatusLabel(message, context));
    statusTextView.setText(messageStatusLabel);
    statusTextView.setOnClickListener(v -> onRetryClicked(message, v));
    Maybe.of(holder.errorOverlayImageView)
        .ifPresent(imageView -> bindErrorOverlay(isError, message, imageView));
  }

  /**
   * Null content or null text shows an empty string, so a recycled row never keeps the previous
   * message's text.
   */
  private void bindViewHolder(Message message, TextViewHolder viewHolder) {
    String messageContentText = message.getContent() != null && message.getContent().getText() != null? message.getContent().getText(): "";
    viewHolder.messageTextView.setText(messageContentText);
    addLinksToMessage(viewHolder.messageTextView);
  }

  /**
   * Presence shows only beside a visible avatar of a JID author that is not the current persona.
   * The contact's online state is used, falling back to the author's persona when no contact is
   * known.
   */
  private void bindAvatarPresence(MessageViewHolder viewHolder, boolean isJidUser,
      boolean isCurrentUser, Contact contact, Persona persona, ImageView contactPresenceImageView) {
    if (viewHolder.avatarImageView.getVisibility() == View.VISIBLE && isJidUser && !isCurrentUser) {
      //Load contact presence
      contactPresenceImageView.setVisibility(View.VISIBLE);
      //contact is not available so we show online status based on persona online status
      Persona presencePersona = contact == null ? persona : contact;
      contactPresenceImageView.setImageResource(
          ((ContactManager) gartaBexApi.getContactService()).isPersonaOnline(presencePersona) ? onlineMark : offlineMark);
      return;
    }
    contactPresenceImageView.setVisibility(View.GONE);
  }

  /**
   * Holders are recycled, so the caption, drawable, play icon and error layout are reset and the
   * spinner is shown before loading. GIFs always go through loadGif. Other media is requested only
   * when isLocalUri reports false.
   */
  private void bindViewHolder(int position, MultiMediaMessage message,
      ImageViewHolder viewHolder) {
    viewHolder.messageTextView.setVisibility(View.GONE);
    Maybe.of(message.getContent())
        .map(MessageContent::getText)
        .filter(Objects::nonNull)
        .map(Object::toString)
        .ifPresent(text -> setFooterText(viewHolder, text));
    final String mediaUrl = message.getMediaUrl();
    viewHolder.mediaUrl = mediaUrl;
    viewHolder.mediaGifImageView.setImageDrawable(null);
    viewHolder.playGifImageView.setVisibility(View.GONE);
    viewHolder.errorPictureLayout.setVisibility(View.GONE);
    viewHolder.progressBar.setVisibility(View.VISIBLE);
    // Two callbacks are prepared: MediaLoadStateView for non-GIF loads and GifMessageCallback for
    // GIFs, each given the spinner, error layout and image view to update. The retry handler below
    // reuses the same objects.
    MediaLoadStateView mediaLoadStateListener = new MediaLoadStateView(
        viewHolder.progressBar,
        viewHolder.errorPictureLayout,
        viewHolder.mediaGifImageView,
        message,
        viewHolder.playGifImageView);
    GifMessageCallback gifMessageCallback = new GifMessageCallback(
        viewHolder.progressBar,
        viewHolder.errorPictureLayout,
        viewHolder.mediaGifImageView,
        message);
    if (MediaUtils.isGifMessage(message)) {
      ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService()).loadGif(message, gifMessageCallback);
    } else if (!((GartaBexApplication) context.getApplicationContext()).urlConfig.isLocalUri(message.getMediaUrl())) {
      ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService())
          .loadMultiMedia(context, message, viewHolder.mediaGifImageView, mediaLoadStateListener);
    }
    viewHolder.mediaGifImageView.setOnClickListener(v -> openMediaGallery(message, v));
    // Retry: for any status other than 3 the cached file is deleted, the spinner shown and the
    // same load started again; a status-3 message goes to onErrorMessageClicked instead.
    viewHolder.errorPictureLayout.setOnClickListener(v -> {
      if (message.getMessageStatus() != 3) {
        String url = message.getMediaUrl();
        ((ImageCache) gartaBexApi.getCaching()).removeFile(url);
        viewHolder.errorPictureLayout.setVisibility(View.GONE);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        if (MediaUtils.isGifMessage(message)) {
          ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService()).loadGif(message, gifMessageCallback);
        } else {
          ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService())
              .loadMultiMedia(context, message, viewHolder.mediaGifImageView,
                  mediaLoadStateListener);
        }
      } else {
        conversationInterface.onErrorMessageClicked(message);
      }
    });
  }

  /**
   * Stickers are requested only when isLocalUri reports false; otherwise the placeholder drawable
   * is shown with the spinner visible and no load starts. Taps on the sticker open the gallery,
   * and taps on the avatar go through bindAuthorClick.
   */
  private void bindViewHolder(int position, MultiMediaMessage message,
      StickerViewHolder viewHolder) {
    viewHolder.mediaUrl = message.getMediaUrl();
    // When a non-GIF sticker finishes loading, updateItem runs for this position; it only writes a
    // debug log.
    CallbackLoadListener stickerLoadListener = new CallbackLoadListener(() -> this.updateItem(position));
    boolean isStickerCached = ((GartaBexApplication) context.getApplicationContext()).urlConfig
        .isLocalUri(message.getMediaUrl());
    if (!isStickerCached) {
      if (null != viewHolder.imageProgressBar) {
        viewHolder.imageProgressBar.setVisibility(View.INVISIBLE);
      }
      if(MediaUtils.isGifMessage(message)) {
        GifMessageCallback callback = new GifMessageCallback(
            viewHolder.imageProgressBar,
            viewHolder.errorPictureLayout,
            viewHolder.mediaGifImageView,
            message);
        ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService()).loadGif(message, callback);
      } else {
        ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService())
            .loadMultiMedia(context, message, viewHolder.mediaGifImageView, stickerLoadListener);
      }
    } else {
      if (null != viewHolder.imageProgressBar) {
        viewHolder.imageProgressBar.setVisibility(View.VISIBLE);
      }
      viewHolder.mediaGifImageView.setImageDrawable(
          this.context.getResources().getDrawable(R.drawable.ic_stickers_placeholder));
    }
    // True when an active persona exists and the author's persona is the current persona, compared
    // by reference.
    final boolean isIncomingUser =
        gartaBexApi.getUserService().hasActivePersona() && message.getAuthor().getPersona() ==
        androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexApi);
    Maybe.of(viewHolder.avatarImageView)
        .ifPresent(imageView -> bindAuthorClick(message, position, isIncomingUser, imageView));
    viewHolder.mediaGifImageView.setOnClickListener(v -> openMediaGallery(message, v));
  }

  /**
   * Statuses 3 and 10 report the message as an error instead of opening the author.
   */
  private void bindAuthorClick(MultiMediaMessage message, int position, boolean isIncomingUser,
      ImageView imageView) {
    imageView.setOnClickListener(v -> {
      if (message.getMessageStatus() == 3
          || message.getMessageStatus() == 10) {
        conversationInterface.onErrorMessageClicked(message);
        return;
      }
      conversationClickListener.onClick(isIncomingUser, message.getAuthor());
    });
  }

  /**
   * Each bind starts with play disabled, the spinner shown and the overlay hidden.
   * VoiceNoteCallback enables playback once the file resolves for this holder's mediaUrl, or shows
   * the overlay if loading fails.
   */
  private void bindViewHolder(MultiMediaMessage message, AudioViewHolder viewHolder) {
    viewHolder.mediaUrl = message.getMediaUrl();
    viewHolder.voiceNoteProgressBar.reset();
    viewHolder.playButton.setEnabled(false);
    viewHolder.imageProgressBar.setVisibility(View.VISIBLE);
    viewHolder.errorOverlayImageView.setVisibility(View.GONE);
    viewHolder.playButton.setOnClickListener(v -> togglePlayback(viewHolder, v));
    viewHolder.voiceNoteProgressBar
        .setMediaProgressBarListener(new MediaProgressListener(viewHolder));
    ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService())
        .loadMediaFile(message, new VoiceNoteCallback(viewHolder));
  }

  /**
   * Media rows show the SMS asset text when present, otherwise an HTML-formatted unsupported
   * notice with links; game rows pick the outgoing or incoming notice from the holder's viewType.
   */
  private void bindViewHolder(Message message, UnknownMessageViewHolder viewHolder) {
    if (message instanceof MultiMediaMessage) {
      if (!TextUtils.isEmpty(((MultiMediaMessage) message).getSmsAsset())) {
        viewHolder.messageTextView.setText(((MultiMediaMessage) message).getSmsAsset());
      } else {
        String unsupportedMessage =
            context.getString(R.string.unsupported_media_type_string);
        viewHolder.messageTextView.setText(Html.fromHtml(unsupportedMessage));
      }
      addLinksToMessage(viewHolder.messageTextView);
    } else if (message instanceof GameMessage) {
      String unsupportedMessage =
          viewHolder.viewType == 1 ? context
              .getString(R.string.unsupported_media_type_outgoing_string)
              : context.getString(R.string.unsupported_media_type_string);
      viewHolder.messageTextView.setText(Html.fromHtml(unsupportedMessage));
    }
  }

  /**
   * A caption is shown only when it is non-empty. The thumbnail is reset because holders are
   * recycled. The video is requested only when isLocalUri reports false.
   */
  private void bindViewHolder(int position, final MultiMediaMessage message,
      VideoViewHolder viewHolder) {
    viewHolder.messageTextView.setVisibility(View.GONE);
    Maybe.of(message.getContent())
        .map(MessageContent::getText)
        .filter(Objects::nonNull)
        .map(Object::toString)
        .filter(ConversationAdapter::isNotEmpty)
        .ifPresent(caption -> setVideoCaption(viewHolder, caption));
    viewHolder.mediaUrl = message.getMediaUrl();
    viewHolder.mediaImageView.setImageDrawable(null);
    viewHolder.playGifImageView.setVisibility(View.GONE);
    viewHolder.errorPictureLayout.setVisibility(View.GONE);
    viewHolder.videoProgressBar.setVisibility(View.VISIBLE);
    ImageMessageCallback videoMessageCallback = new ImageMessageCallback(viewHolder.mediaImageView, message,
        viewHolder.videoDurationTextView, viewHolder.videoProgressBar, viewHolder.errorPictureLayout,
        viewHolder.playGifImageView);
    if (!((GartaBexApplication) context.getApplicationContext()).urlConfig.isLocalUri(message.getMediaUrl())) {
      ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService()).loadVideo(message, videoMessageCallback);
    }

    viewHolder.mediaImageView.setOnClickListener(
        item -> openMediaGallery(message, item)
    );

    // Plays from the cached file: the thumbnail is hidden, the video view takes the thumbnail's
    // current size, starts once prepared and gives the slot back to the thumbnail on completion.
    viewHolder.playGifImageView.setOnClickListener( v -> {
      String localUrl = ((ImageCache) gartaBexApi.getCaching()).resolvePath(message.getMediaUrl());
      File file = new File(localUrl);
      viewHolder.mediaImageView.setVisibility(View.GONE);
      viewHolder.videoView.setVisibility(View.VISIBLE);
      viewHolder.videoView.getLayoutParams().height = viewHolder.mediaImageView.getHeight();
      viewHolder.videoView.getLayoutParams().width = viewHolder.mediaImageView.getWidth();
      viewHolder.videoView.setVideoPath(file.getPath());
      viewHolder.videoView.setOnPreparedListener(mp -> viewHolder.videoView.start());
      viewHolder.videoView.setOnCompletionListener(mp -> {
        viewHolder.mediaImageView.setVisibility(View.VISIBLE);
        viewHolder.videoView.setVisibility(View.GONE);
      });
    });

    // Retry follows the image path: clear the cached file and reload the video unless the status
    // is 3, which goes to onErrorMessageClicked.
    viewHolder.errorPictureLayout.setOnClickListener(v -> {
      if (message.getMessageStatus() != 3) {
        String url = message.getMediaUrl();
        ((ImageCache) gartaBexApi.getCaching()).removeFile(url);
        viewHolder.errorPictureLayout.setVisibility(View.GONE);
        viewHolder.videoProgressBar.setVisibility(View.VISIBLE);
        ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService()).loadVideo(message, videoMessageCallback);
      } else {
        conversationInterface.onErrorMessageClicked(message);
      }
    });
  }

  /**
   * Only writes a debug log; no item is refreshed.
   */
  private void updateItem(int position) {
    LogHelper.logDebug();
  }

  /**
   * Wires the text, main image and footer image independently, each shown and clickable only when
   * its value is non-empty. An action URI turns taps into PromoClickListener launches; without one
   * the main image and bubble go to MultiActionClickListener with mode 0 and the footer opens the
   * gallery.
   */
  private void bindViewHolder(NpConvoMessage message, NpConvoViewHolder viewHolder) {
    if (!TextUtils.isEmpty(message.getContent().getText())) {
      viewHolder.messageTextView.setText(message.getContent().getText());
      if (!TextUtils.isEmpty(message.getActionUri())) {
        Intent btnIntent = getNpConvoIntent(message);
        viewHolder.messagePlaceholderLayout.setOnClickListener(
            new PromoClickListener(message.getCampaignId(), gartaBexApi, btnIntent, context));
        viewHolder.messageTextView.setOnClickListener(
            new PromoClickListener(message.getCampaignId(), gartaBexApi, btnIntent, context));
      } else {
        viewHolder.messageTextView.setOnClickListener(null);
      }
    } else {
      viewHolder.messagePlaceholderLayout.setOnClickListener(null);
      viewHolder.messageTextView.setOnClickListener(null);
    }
    if (!TextUtils.isEmpty(message.getImageUrl())) {
      viewHolder.mediaImageView.setVisibility(View.VISIBLE);
      viewHolder.mediaUrl = message.getImageUrl();
      if (!TextUtils.isEmpty(message.getImageUrl())) {
        ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService())
            .loadImage(message.getImageUrl(), viewHolder.mediaImageView);
      }
      if(!TextUtils.isEmpty(message.getActionUri())) {
        Intent btnIntent = getNpConvoIntent(message);
        viewHolder.mediaImageView.setOnClickListener(new PromoClickListener(message.getCampaignId(), gartaBexApi, btnIntent, context));
        // Records the campaign id in the controller's promoNotes stack, created on first use, only
        // for messages listed in promoMessages; the contains check stops a rebind from pushing the
        // same id twice.
        ConversationController conversationController = (ConversationController) gartaBexApi.getConversationController();
        if(conversationController.promoNotes == null) {
          conversationController.promoNotes = new Stack<>();
        }
        if(conversationController.promoMessages != null && !conversationController.promoMessages.isEmpty()) {
          if(conversationController.promoMessages.contains(message)) {
            if(!conversationController.promoNotes.contains(message.getCampaignId())) {
              conversationController.promoNotes.push(message.getCampaignId());
            }
          }
        }
      } else {
        viewHolder.messagePlaceholderLayout.setOnClickListener(new MultiActionClickListener(this, message, 0));
        viewHolder.mediaImageView.setOnClickListener(new MultiActionClickListener(this, message, 0));
      }
    } else {
      viewHolder.mediaImageView.setVisibility(View.GONE);
      viewHolder.mediaImageView.setOnClickListener(null);
    }

    if (!TextUtils.isEmpty(message.getFooterImageUrl())) {
      viewHolder.footerImageView.setVisibility(View.VISIBLE);
      ((ImageLoaderWrapperImpl) gartaBexApi.getImageLoaderService())
          .loadImage(message.getFooterImageUrl(), viewHolder.footerImageView);
      if (!TextUtils.isEmpty(message.getActionUri())) {
        Intent btnIntent = getNpConvoIntent(message);
        viewHolder.footerImageView.setOnClickListener(new PromoClickListener(message.getCampaignId(), gartaBexApi, btnIntent, context));
      } else {
        viewHolder.footerImageView.setOnClickListener(v -> openNpFooterGallery(message, v));
      }
    } else {
      viewHolder.footerImageView.setVisibility(View.GONE);
      viewHolder.footerImageView.setOnClickListener(null);
    }
  }

  /**
   * An authority containing gartabex.me together with npweb=1 opens inside WebActivity. Every
   * other URI becomes a plain ACTION_VIEW intent, resolved only when started.
   */
  private Intent getNpConvoIntent(NpConvoMessage message) {
    Uri uri = Uri.parse(message.getActionUri());

    if (uri != null && uri.getAuthority() != null && uri.getAuthority().contains(GARTABEX_AUTHORITY)) {
      String npWebParameter = uri.getQueryParameter(GARTABEX_WEB_PARAMETER);
      if (npWebParameter != null && npWebParameter.equalsIgnoreCase("1")) {
        return new Intent(context, WebActivity.class).putExtra(WebActivity.EXTRA_WEB_URL, uri.toString());
      }
    }

    Intent intent = new Intent(Intent.ACTION_VIEW);
    try {
      intent.setData(uri);
    } catch (ActivityNotFoundException e) {
      LogHelper.logError();
    }

    return intent;
  }

  private void openNpFooterGallery(NpConvoMessage message, View view) {
    launchGalleryActivity(message.getFooterImageUrl());
  }

  void openNpImageGallery(NpConvoMessage message, View view) {
    launchGalleryActivity(message.getImageUrl());
  }

  /**
   * The typing row shows footerPersona's avatar when one is set and starts the dots animation.
   */
  private void bindViewHolder(TypingViewHolder viewHolder) {
    setupFooterAvatar(viewHolder);
    showTypingAnimationDots(viewHolder.typingAnimationImageView, true);
  }

  /**
   * Decides per row whether the avatar shows. It is hidden for one-to-one chats and grouped rows
   * unless the message has status 3 or the row is audio, while stickers draw one anyway. Shown
   * avatars start as character drawables, load remote images only for the current persona or
   * unblocked authors, and open the author on tap.
   */
  private void setUpAvatar(boolean shouldHideCommonFields, int position, MessageViewHolder viewHolder,
      Message message) {
    if (null == viewHolder.avatarImageView) {
      return;
    }
    final Contact contact = message.getAuthor().getContact();
    final Persona persona = message.getAuthor().getPersona();
    final boolean isIncomingUser = gartaBexApi.getUserService().hasActivePersona() && message
        .getAuthor()
        .getPersona() == androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexApi);
    boolean isJidUser = message.getAuthor().getContactMethodType() == ContactMethod.ContactMethodType.JID;
    Maybe.of(viewHolder.contactPresenceImageView)
        .ifPresent(imageView -> bindAvatarPresence(viewHolder, isJidUser, isIncomingUser, contact, persona, imageView));
    boolean isErrorMessage = message.getMessageStatus() == 3;
    // Hide branch: one-to-one chat or a grouped row, status other than 3, and a non-audio holder.
    // A text row in a one-to-one chat with status other than 3 therefore never shows an avatar.
    if ((!shouldShowMessageAuthorText || shouldHideCommonFields) &&
        !isErrorMessage &&
        !(viewHolder instanceof AudioViewHolder)) {
      if (!(viewHolder instanceof StickerViewHolder)) {
        if (null != viewHolder.contactPresenceImageView) {
          viewHolder.contactPresenceImageView.setVisibility(View.GONE);
        }
        if (null != viewHolder.avatarImageView) {
          // INVISIBLE keeps the avatar's space in group chats so grouped bubbles line up with the
          // group start; GONE drops the space everywhere else.
          viewHolder.avatarImageView.setVisibility(shouldHideCommonFields && shouldShowMessageAuthorText
              ? View.INVISIBLE : View.GONE);
          if (null != viewHolder.contactPresenceImageView) {
            // Presence copies the avatar's visibility so it never shows on its own.
            viewHolder.contactPresenceImageView.setVisibility(viewHolder.avatarImageView.getVisibility());
          }
        }
      } else if (null != viewHolder.avatarImageView) {
        // Current persona for the user's own messages, else the contact, falling back to the
        // author's persona.
        Persona authorPersona = isIncomingUser ? androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexApi) :
                contact == null ? persona : contact;

        boolean shouldShowPicture = authorPersona != null &&
            (isIncomingUser || !((ContactBlockManager) gartaBexApi.getContactBlockManager()).isBlocked(message.getAuthor()));

        CharacterDrawable avatarDrawable =
            KeyboardUtils.createAvatarDrawable(authorPersona, context, true);
        viewHolder.avatarImageView.setImageDrawable(avatarDrawable);

        // Blocked authors keep only the character drawable and no remote image is requested.
        if (!(shouldShowPicture || isIncomingUser)) {
          return;
        }

        ImageLoaderService imageLoaderService = gartaBexApi.getImageLoaderService();
        List<String> avatarUrls = KeyboardUtils.getAvatarUrls(authorPersona);
        ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(avatarUrls, avatarDrawable,
                viewHolder.avatarImageView,
                (int) context.getResources().getDimension(R.dimen.conversation_avatar_width),
                (int) context.getResources().getDimension(R.dimen.conversation_avatar_height));
      }
    } else {
      viewHolder.avatarImageView.setVisibility(View.VISIBLE);
      Persona authorPersona = isIncomingUser ? androidx.appcompat.graphics.drawable.Shorthands.currentPersona(gartaBexApi) :
       contact == null ? persona : contact;

      CharacterDrawable avatarDrawable = null;
      // An author without a persona, while a conversation is active, gets a character drawable
      // built from the conversation topic.
      if (persona == null && ((ConversationController) gartaBexApi.getConversationController()).activeConversation != null) {
        avatarDrawable = KeyboardUtils.createCharacterDrawable(((ConversationController) gartaBexApi.getConversationController()).activeConversation.getTopic(), context, true);
      } else {
        avatarDrawable = KeyboardUtils.createAvatarDrawable(authorPersona, context, true);
      }

      viewHolder.avatarImageView.setImageDrawable(avatarDrawable);

      if (isIncomingUser || (authorPersona != null
          && !((ContactBlockManager) gartaBexApi.getContactBlockManager()).isBlocked(message.getAuthor()))) {
        ImageLoaderService imageLoaderService = gartaBexApi.getImageLoaderService();
        List<String> avatarUrls = KeyboardUtils.getAvatarUrls(authorPersona);
        ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(avatarUrls, avatarDrawable,
                viewHolder.avatarImageView,
                (int) context.getResources().getDimension(R.dimen.conversation_avatar_width),
                (int) context.getResources().getDimension(R.dimen.conversation_avatar_height));
      }
      // Rows with status 3 or 10, and audio rows, get no author click listener here.
      if (message.getMessageStatus() != 3 &&
          message.getMessageStatus() != 10 &&
          !(viewHolder instanceof AudioViewHolder)) {
        viewHolder.avatarImageView
            .setOnClickListener(v -> conversationClickListener.onClick(isIncomingUser,
                message.getAuthor()));
      }
    }
  }

  private void setupFooterAvatar(TypingViewHolder viewHolder) {
    Maybe.of(footerPersona)
        .ifPresent(persona -> bindFooterAvatar(viewHolder, persona));
  }

  /**
   * The image's drawable must be an AnimationDrawable; start is skipped when the animation already
   * runs.
   */
  private void showTypingAnimationDots(ImageView imageView, boolean animate) {
    AnimationDrawable dotsFrameAnimation = (AnimationDrawable) imageView.getDrawable();
    if (animate && !dotsFrameAnimation.isRunning()) {
      dotsFrameAnimation.start();
    } else if (!animate) {
      dotsFrameAnimation.stop();
    }
  }

  /**
   * Reads the theme's bubble_incoming attribute, falling back to the default incoming bubble when
   * the theme lacks it; the TypedArray is recycled as soon as the id is read.
   */
  private void setupIncomingMessageBubbleTheme() {
    int[] attr =
        { R.attr.bubble_incoming };
    TypedArray ta = context.obtainStyledAttributes(attr);
    int themedMessageBubble = ta.getResourceId(0, R.drawable.message_bubble_incoming);
    ta.recycle();
    incomingMessageBubbleMark = themedMessageBubble;
  }

  /**
   * Same lookup for the outgoing bubble, with the default outgoing bubble as fallback.
   */
  private void setupOutgoingMessageBubbleTheme() {
    int[] attr =
        { R.attr.bubble_outgoing };
    TypedArray ta = context.obtainStyledAttributes(attr);
    int themedMessageBubble = ta.getResourceId(0, R.drawable.message_bubble_outgoing);
    ta.recycle();
    outgoingMessageBubbleMark = themedMessageBubble;
  }

  /**
   * Same lookup for the incoming group-start bubble.
   */
  private void setupIncomingMessageBubbleWithCarrotTheme() {
    int[] attr =
        { R.attr.bubble_incoming_carrot };
    TypedArray ta = context.obtainStyledAttributes(attr);
    int themedMessageBubble = ta.getResourceId(0, R.drawable.message_bubble_incoming_carrot);
    ta.recycle();
    incomingMessageBubbleWithCarrotMark = themedMessageBubble;
  }

  /**
   * Same lookup for the outgoing group-start bubble.
   */
  private void setupOutgoingMessageBubbleWithCarrotTheme() {
    int[] attr =
        { R.attr.bubble_outgoing_carrot };
    TypedArray ta = context.obtainStyledAttributes(attr);
    int themedMessageBubble = ta.getResourceId(0, R.drawable.message_bubble_outgoing_carrot);
    ta.recycle();
    outgoingMessageBubbleWithCarrotMark = themedMessageBubble;
  }

  /**
   * Each icon has its own TypedArray with a default drawable; both arrays are recycled before the
   * ids are stored.
   */
  private void setupOnlineStatusIconTheme() {
    int[] attrsOffline =
        { R.attr.npOfflineSmall };
    int[] attrsOnline = { R.attr.npOnlineSmall };
    TypedArray taOffline = context.obtainStyledAttributes(attrsOffline);
    TypedArray taOnline = context.obtainStyledAttributes(attrsOnline);
    int themedOfflineIcon = taOffline.getResourceId(0, R.drawable.ic_np_small_offline);
    int themedOnlineIcon = taOnline.getResourceId(0, R.drawable.ic_np_small_online);
    taOffline.recycle();
    taOnline.recycle();
    offlineMark = themedOfflineIcon;
    onlineMark = themedOnlineIcon;
  }

  /**
   * The color comes from the theme, or from next_plus_subtitle_color when the theme lacks the
   * attribute.
   */
  private void setupMessageStatusTextColorTheme() {
    int[] attrs =
        { R.attr.inboxSubtitleRead };
    TypedArray ta = context.obtainStyledAttributes(attrs);
    int colorStatusFromTheme =
        ta.getColor(0, context.getResources().getColor(R.color.next_plus_subtitle_color));
    ta.recycle();
    messageSubtitleColor = colorStatusFromTheme;
  }

  /**
   * All six theme values are set once, from the constructor; a different theme needs a new
   * adapter.
   */
  private void setThemes() {
    setupMessageStatusTextColorTheme();
    setupOnlineStatusIconTheme();
    setupOutgoingMessageBubbleTheme();
    setupIncomingMessageBubbleTheme();
    setupOutgoingMessageBubbleWithCarrotTheme();
    setupIncomingMessageBubbleWithCarrotTheme();
  }

  /**
   * Rows group when both messages have the same author object, compared by reference, and the
   * newer previous message came less than ten minutes later. Example: previous at 1,540,000 ms and
   * current at 1,000,000 ms differ by 540,000, below 600,000, so they group; a gap of exactly
   * 600,000 does not.
   */
  private boolean hideCommonFields(Message currentMessage, Message previousMessage) {
    boolean shouldShowMessagesAsGroup = messages.indexOf(currentMessage) != messages.size()
        && previousMessage != null;
    if (shouldShowMessagesAsGroup) {
      final Boolean isSameAuthor = currentMessage.getAuthor() == previousMessage.getAuthor();
      final Boolean isTimeDiffLessThanTenMinutes =
          previousMessage.getTimestamp() - currentMessage.getTimestamp() < TEN_MINUTES;
      shouldShowMessagesAsGroup = isSameAuthor && isTimeDiffLessThanTenMinutes;
    }
    return shouldShowMessagesAsGroup;
  }

  /**
   * Grouped rows hide the status bar unless the status is 3 or 10, or the holder has no bar, in
   * which case showError runs. Group-start rows show the bar and timestamp. The status label
   * appears only on the newest message's row, and other rows get empty status text.
   */
  private void showHideCommonFields(boolean shouldHideCommonFields, int position,
      MessageViewHolder viewHolder, Message message) {
    if (shouldHideCommonFields) {
      if (message.getMessageStatus() != 3 && message.getMessageStatus() != 10
          && null != viewHolder.bottomStatusLayout) {
        viewHolder.bottomStatusLayout.setVisibility(View.GONE);
      } else {
        showError(message, viewHolder);
      }
    } else {
      if (message.getMessageStatus() == 3 || message.getMessageStatus() == 10) {
        showError(message, viewHolder);
      } else {
        if (null != viewHolder.bottomStatusLayout) {
          viewHolder.bottomStatusLayout.setVisibility(View.VISIBLE);
        }
        if (null != viewHolder.statusTextView &&
            position == (showTypingAnimation ? 1 : 0)) {
          viewHolder.statusTextView.setVisibility(View.VISIBLE);
          viewHolder.statusTextView.setTextColor(messageSubtitleColor);
          viewHolder.statusTextView
              .setText(MessageDisplayUtils.getMessageStatusLabel(message, context));
        } else {
          if (null != viewHolder.statusTextView) {
            viewHolder.statusTextView.setVisibility(View.VISIBLE);
            viewHolder.statusTextView
                .setTextColor(context.getResources().getColor(R.color.message_status));
            // Other group-start rows keep the status view visible with blank text, replacing any
            // label a recycled holder carried.
            viewHolder.statusTextView.setText("");
          }
        }
        if (null != viewHolder.timestampTextView) {
          viewHolder.timestampTextView.setVisibility(View.VISIBLE);
          viewHolder.timestampTextView.setTextColor(messageSubtitleColor);
          viewHolder.timestampTextView.setText(DateFormatter.formatTimestamp(context, message.getTimestamp()));
        }
        // The author name appears only in group mode, on incoming rows (viewType 0) whose layout
        // has an author view.
        if (!shouldShowMessageAuthorText || (viewHolder.viewType == 1 || null == viewHolder.authorTextView)) {
          if (null != viewHolder.authorTextView) {
            viewHolder.authorTextView.setVisibility(View.GONE);
          }
        } else {
          viewHolder.authorTextView.setVisibility(View.VISIBLE);
          viewHolder.authorTextView.setTextColor(messageSubtitleColor);
          viewHolder.authorTextView.setText(context.getString(R.string.group_convo_author_name,
              message.getAuthor().getDisplayString()));
        }
      }
    }
  }

  /**
   * Shows the status area without timestamp or author. The status label and overlay are bound only
   * for statuses 3 and 10, so a grouped row sent here only because its holder has no status layout
   * gets just the visibility changes.
   */
  private void showError(Message message, MessageViewHolder viewHolder) {
    KeyboardUtils.setVisibility(viewHolder.bottomStatusLayout, View.VISIBLE);
    KeyboardUtils.setVisibility(viewHolder.timestampTextView, View.GONE);
    KeyboardUtils.setVisibility(viewHolder.authorTextView, View.GONE);
    Maybe.of(viewHolder.statusTextView)
        .filter(textView -> message.getMessageStatus() == 3 || message.getMessageStatus() == 10)
        .ifPresent(textView -> bindErrorStatus(message, viewHolder, textView));
  }

  /**
   * Linkify marks URLs, email addresses, phone numbers and map addresses; only texts where
   * something was found get the download click listener.
   */
  private void addLinksToMessage(TextView textView) {
    if (Linkify.addLinks(textView, Linkify.ALL)) {
      textView.setOnClickListener(ConversationDownloadClickListener.CONVERSATION_INSTANCE);
    }
  }

  private void setVideoCaption(VideoViewHolder viewHolder, String text) {
    viewHolder.messageTextView.setVisibility(View.VISIBLE);
    viewHolder.messageTextView.setText(text);
    addLinksToMessage(viewHolder.messageTextView);
  }

  private void setFooterText(ImageViewHolder viewHolder, String messageText) {
    // An empty caption leaves the text view hidden, as bindViewHolder set it; links are scanned
    // either way.
    if (isNotEmpty(messageText)) {
      viewHolder.messageTextView.setVisibility(View.VISIBLE);
      viewHolder.messageTextView.setText(messageText);
    }
    addLinksToMessage(viewHolder.messageTextView);
  }

  /**
   * The argument must be non-null; the Maybe chains that call this filter out nulls first.
   */
  public static boolean isNotEmpty(String messageText) {
    return !messageText.isEmpty();
  }

  /**
   * Group starts get the carrot bubble and continuations the plain one, in the direction held by
   * isOutgoing from the getItemViewType call for this row.
   */
  private void updateBubbleBackground(boolean currentMessageIsInSameGroup,
      MessageViewHolder viewHolder, LinearLayout messagePlaceholderLayout) {
    final int defaultBubble = isOutgoing ? outgoingMessageBubbleMark : incomingMessageBubbleMark;
    int bubbleToBeDisplayed = currentMessageIsInSameGroup ? defaultBubble
        : isOutgoing ? outgoingMessageBubbleWithCarrotMark
            : incomingMessageBubbleWithCarrotMark;
    viewHolder.messagePlaceholderLayout.setBackgroundResource(bubbleToBeDisplayed);
  }

  /**
   * Static entry that lets code holding only the adapter register the text context menu on a view.
   */
  public static void registerContextMenu(ConversationAdapter adapter, TextView textView) {
    adapter.registerContextMenu(textView);
  }

  /**
   * Opening the menu stores the shown text for copy or forward and removes the save-media item,
   * which applies to media rows.
   */
  private void registerContextMenu(TextView textView) {
    textView.setOnCreateContextMenuListener((contextMenu, view, contextMenuInfo) -> {
      if (context == null) return;

      contextMenu.setHeaderTitle(context.getString(R.string.message_options));
      ((Activity) context).getMenuInflater().inflate(R.menu.message_select_menu, contextMenu);
      contextMenu.removeItem(R.id.action_save_media);
      String textContent = textView.getText().toString();
      setTextToBeCopiedOrSaved(textContent);
    });
  }

  /**
   * Emits the message to every subscriber of getMessageClickedObservable.
   */
  public void onMessageClicked(Message message, View view) {
    messageClickedObservable.accept(message);
  }

  private void onRetryClicked(Message message, View item) {
    conversationInterface.onErrorMessageClicked(message);
  }

  void onErrorClicked(Message message, View view) {
    conversationInterface.onErrorMessageClicked(message);
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity.
   */
  private void launchGalleryActivity(String imageUrl) {
    Intent intent = new Intent(context, SingleImageGalleryActivity.class);
    intent.putExtra(SingleImageGalleryActivity.BUNDLE_URLS_IMAGE, imageUrl);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Passes only the message id to the gallery, while the overload above passes an image URL.
   */
  private void launchGalleryActivity(Message message) {
    Intent intent = new Intent(context, SingleImageGalleryActivity.class);
    intent.putExtra(SingleImageGalleryActivity.BUNDLE_MESSAGE_ID, message.getId());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private void openMediaGallery(MultiMediaMessage message, View item) {
    launchGalleryActivity(message);
  }

  /** The media of a message that failed to show opens in the gallery like any other. */
  public static void openErrorMediaGallery(ConversationAdapter adapter, MultiMediaMessage message, View view) {
    adapter.openMediaGallery(message, view);
  }

  /** Once the typing persona is loaded, the footer avatar shows it. */
  public static void onTypingPersonaLoaded(ConversationAdapter adapter, TypingViewHolder viewHolder, Persona persona) {
    adapter.bindFooterAvatar(viewHolder, persona);
  }

  public static String extractText(MessageContent content) {
    return content.getText();
  }

  private void setTextToBeCopiedOrSaved(String textToBeCopiedOrSaved) {
    this.textToBeCopiedOrSaved = textToBeCopiedOrSaved;
  }

  private void setMediaToBeSaved(HashMap<String, Object> mediaToBeSaved) {
    this.mediaToBeSaved = mediaToBeSaved;
  }

  /**
   * The icon shows what the next tap does: pause while playing, play while paused.
   */
  private static void togglePlayback(AudioViewHolder viewHolder, View item) {
    if (!viewHolder.voiceNoteProgressBar.isPlaying()) {
      viewHolder.voiceNoteProgressBar.play();
      viewHolder.playButton.setImageResource(R.drawable.media_player_pause);
    } else {
      viewHolder.voiceNoteProgressBar.pause();
      viewHolder.playButton.setImageResource(R.drawable.media_player_play);
    }
  }

  /**
   * Opens the first URLSpan found in the text, if any; a missing activity for the link is logged
   * instead of thrown.
   */
  static void onLinkClicked(View item) {
    TextView firstTextView = (TextView) item;
    if (firstTextView.getText() instanceof Spanned) {
      Spanned s = (Spanned) firstTextView.getText();
      URLSpan[] urlSpans = s.getSpans(0, s.length() - 1, URLSpan.class);
      int urlSpansSize = urlSpans.length;
      LogHelper.logDebug();
      if (urlSpans.length > 0) {
        try {
          urlSpans[0].onClick(item);
        } catch ( ActivityNotFoundException ex) {
          LogHelper.logError();
        }
      }
    }
  }

  public String getTextToBeCopiedOrSaved() {
    return textToBeCopiedOrSaved;
  }

  /**
   * Logs a promoMessageTapped event whose note is the campaign id, then starts the prepared
   * intent; a missing activity for the URI is logged instead of thrown.
   */
  public static final class PromoClickListener implements View.OnClickListener {

    public final String note;
    public final AppServices api;
    public final Intent intent;
    public final Context context;

    public PromoClickListener(String note, AppServices api, Intent intent, Context context) {
      this.note = note;
      this.api = api;
      this.intent = intent;
      this.context = context;
    }

    @Override public void onClick(View v) {
      HashMap<String, String> eventMap = new HashMap<>();
      eventMap.put("note", note);
      ((NPAnalyticsWrapperImpl) ((SessionHolder) api.getSessionHolder()).callback)
          .trackEvent("promoMessageTapped", eventMap);
      try {
        context.startActivity(intent);
      } catch (ActivityNotFoundException ex) {
        LogHelper.logError();
      }
    }
  }

  /**
   * Base holder for the views most rows share. Each is looked up by id and stays null when the
   * inflated layout lacks it, which is why binding code null-checks them; subclasses add avatar,
   * status layout and text views per layout.
   */
  public static class MessageViewHolder extends RecyclerView.ViewHolder {

    public String mediaUrl;
    public TextView messageTextView;
    public ImageView avatarImageView;
    public LinearLayout bottomStatusLayout;
    // 0 for incoming, 1 for outgoing bubbles
    public int viewType;
    public TextView timestampTextView;
    public TextView statusTextView;
    public TextView authorTextView;
    public ImageView errorOverlayImageView;
    public ImageView contactPresenceImageView;
    public LinearLayout messagePlaceholderLayout;
    public FrameLayout bubbleContentFrame;

    public MessageViewHolder(View itemView, int viewType) {
      super(itemView);
      this.viewType = viewType;
      timestampTextView = (TextView) itemView.findViewById(R.id.message_timestamp_textView);
      statusTextView = (TextView) itemView.findViewById(R.id.message_status_textView);
      authorTextView = (TextView) itemView.findViewById(R.id.message_author_textView);
      errorOverlayImageView = (ImageView) itemView.findViewById(R.id.error_overlay_imageView);
      contactPresenceImageView = (ImageView) itemView.findViewById(R.id.contact_presence);
      messagePlaceholderLayout =
          (LinearLayout) itemView.findViewById(R.id.view_item_message_placeholder);
      bubbleContentFrame =
          (FrameLayout) itemView.findViewById(R.id.bubble_content_frame_layout);
    }

    /**
     * Status 3 or 10 shows the overlay; otherwise incoming rows in group mode keep its space
     * invisible so bubbles line up, and all other rows drop it.
     */
    public void updateErrorOverlay(Message message, Boolean shouldShowMessageAuthorText) {
      if (null == errorOverlayImageView) {
        return;
      }
      if (message.getMessageStatus() == 3 ||
          message.getMessageStatus() == 10) {
        errorOverlayImageView.setVisibility(View.VISIBLE);
      } else if (shouldShowMessageAuthorText && viewType != 1) {
        errorOverlayImageView.setVisibility(View.INVISIBLE);
      } else {
        errorOverlayImageView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Typing row holder whose avatar and dots animation come from list_item_typing.
   */
  public static final class TypingViewHolder extends MessageViewHolder {
    public View typingBubble;
    public ImageView typingAnimationImageView;

    public TypingViewHolder(View itemView) {
      super(itemView, 0);
      avatarImageView = (ImageView) itemView.findViewById(R.id.avatar);
      typingBubble = itemView.findViewById(R.id.typing_bubble);
      typingAnimationImageView = (ImageView) itemView.findViewById(R.id.typing_animation);
    }
  }

  public static final class LoadingViewHolder extends MessageViewHolder {
    public LoadingViewHolder(View itemView) {
      super(itemView, 0);
    }
  }

  /**
   * Incoming and outgoing text layouts use different ids for the status area, and only the
   * incoming one has an avatar.
   */
  public static final class TextViewHolder extends MessageViewHolder {
    public TextViewHolder(View itemView, int viewType) {
      super(itemView, viewType);
      messageTextView = (TextView) itemView.findViewById(R.id.msg_textView);
      if (viewType == 0) {
        avatarImageView = (ImageView) itemView.findViewById(R.id.conv_msg_incoming_avatar_imageView);
        bottomStatusLayout =  (LinearLayout) itemView.findViewById(R.id.bottom_message_linearLayout);
      } else {
        bottomStatusLayout =  (LinearLayout) itemView.findViewById(R.id.bottom_status_linearLayout);
      }
    }
  }

  /**
   * Holder for image and GIF content; only incoming layouts (0) have an avatar view.
   */
  public static final class ImageViewHolder extends MessageViewHolder {
    public ImageView playGifImageView;
    public GifImageView mediaGifImageView;
    public LinearLayout errorPictureLayout;
    public ProgressBar progressBar;

    public ImageViewHolder(View itemView, int viewType) {
      super(itemView, viewType);
      this.messageTextView = (TextView) itemView.findViewById(R.id.msg_textView);
      if (viewType == 0) {
        avatarImageView =
            (ImageView) itemView.findViewById(R.id.conv_msg_media_incoming_avatar_imageView);
      }
      this.bottomStatusLayout = (LinearLayout) itemView.findViewById(R.id.bottom_status_linearLayout);
      playGifImageView = (ImageView) itemView.findViewById(R.id.play_gif_imageView);
      mediaGifImageView =
          (GifImageView) itemView.findViewById(R.id.message_media_imageView);
      errorPictureLayout =
          (LinearLayout) itemView.findViewById(R.id.error_picture_linearLayout);
      progressBar = (ProgressBar) itemView.findViewById(R.id.message_image_progressBar);
    }
  }

  /**
   * Outgoing stickers look up their own avatar id and the status layout; incoming ones look up
   * only the incoming avatar.
   */
  public static final class StickerViewHolder extends MessageViewHolder {
    public GifImageView mediaGifImageView;
    public LinearLayout errorPictureLayout;
    public ProgressBar imageProgressBar;

    public StickerViewHolder(View itemView, int viewType) {
      super(itemView, viewType);
      mediaGifImageView =
          (GifImageView) itemView.findViewById(R.id.message_media_imageView);
      errorPictureLayout =
          (LinearLayout) itemView.findViewById(R.id.error_picture_linearLayout);
      imageProgressBar = (ProgressBar) itemView.findViewById(R.id.message_image_progressBar);
      if (viewType == 0) {
        avatarImageView = (ImageView) itemView.findViewById(R.id.conv_msg_media_incoming_avatar_imageView);
      } else {
        avatarImageView = (ImageView) itemView.findViewById(R.id.conv_msg_outgoing_avatar_imageView);
        bottomStatusLayout = (LinearLayout) itemView.findViewById(R.id.bottom_status_linearLayout);
      }
    }
  }

  /**
   * Play button, progress bar and download spinner that VoiceNoteCallback and
   * MediaProgressListener update after binding.
   */
  public static final class AudioViewHolder extends MessageViewHolder {
    public ImageButton playButton;
    public MediaProgressBar voiceNoteProgressBar;
    public ProgressBar imageProgressBar;

    public AudioViewHolder(View itemView, int viewType) {
      super(itemView, viewType);
      avatarImageView =
          (ImageView) itemView.findViewById(viewType == 0 ? R.id.conv_msg_media_incoming_avatar_imageView : R.id.conv_msg_outgoing_avatar_imageView);
      bottomStatusLayout =  (LinearLayout) itemView.findViewById(R.id.bottom_message_linearLayout);
      playButton =
          (ImageButton) itemView.findViewById(R.id.audio_media_player_imageView);
      voiceNoteProgressBar =
          (MediaProgressBar) itemView.findViewById(R.id.voice_notes_seekBar);
      imageProgressBar = (ProgressBar) itemView.findViewById(R.id.audio_progressBar);
    }

    /**
     * After the base overlay handling, the spinner is hidden for statuses 3 and 10 and for every
     * incoming row.
     */
    @Override
    public void updateErrorOverlay(Message message, Boolean shouldShowMessageAuthorText) {
      super.updateErrorOverlay(message, shouldShowMessageAuthorText);
      if (null == imageProgressBar) return;
      if (message.getMessageStatus() == 3 ||
          message.getMessageStatus() == 10 || (viewType != 1)) {
        imageProgressBar.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * The thumbnail and NPVideoView share one slot; the play icon swaps the thumbnail out and
   * completion swaps it back.
   */
  public static final class VideoViewHolder extends MessageViewHolder {
    public TextView videoDurationTextView;
    public ImageView mediaImageView;
    public ImageView playGifImageView;
    public NPVideoView videoView;
    public LinearLayout errorPictureLayout;
    public ProgressBar videoProgressBar;

    public VideoViewHolder(View itemView, int viewType) {
      super(itemView, viewType);
      messageTextView = (TextView) itemView.findViewById(R.id.msg_textView);
      avatarImageView = (ImageView) itemView.findViewById(R.id.conv_msg_media_incoming_avatar_imageView);
      bottomStatusLayout = (LinearLayout) itemView.findViewById(R.id.bottom_status_linearLayout);
      videoDurationTextView = (TextView) itemView.findViewById(R.id.message_video_duration);
      mediaImageView =
          (ImageView) itemView.findViewById(R.id.message_media_imageView);
      playGifImageView = (ImageView) itemView.findViewById(R.id.play_gif_imageView);
      videoView = (NPVideoView) itemView.findViewById(R.id.message_video_view);
      errorPictureLayout =
          (LinearLayout) itemView.findViewById(R.id.error_picture_linearLayout);
      videoProgressBar = (ProgressBar) itemView.findViewById(R.id.message_image_progressBar);
    }
  }

  /**
   * Starts outgoing (1); onCreateViewHolder resets it to 0 for incoming rows.
   */
  public static final class UnknownMessageViewHolder extends MessageViewHolder {
    public UnknownMessageViewHolder(View itemView) {
      super(itemView, 1);
      messageTextView = (TextView) itemView.findViewById(R.id.msg_textView);
      avatarImageView = (ImageView) itemView.findViewById(R.id.conv_msg_incoming_avatar_imageView);
      bottomStatusLayout =  (LinearLayout) itemView.findViewById(R.id.bottom_message_linearLayout);
    }
  }

  /**
   * Always incoming (0). Avatar layouts get an avatar view; layouts without one look up the
   * timestamp view.
   */
  public static final class NpConvoViewHolder extends MessageViewHolder {
    public ImageView footerImageView;
    public ImageView mediaImageView;

    public NpConvoViewHolder(View itemView, boolean hasAvatar) {
      super(itemView, 0);
      messageTextView = (TextView) itemView.findViewById(R.id.msg_textView);
      bottomStatusLayout =  (LinearLayout) itemView.findViewById(R.id.bottom_message_linearLayout);
      footerImageView = (ImageView) itemView.findViewById(R.id.message_media_bottom_imageView);
      mediaImageView = (ImageView) itemView.findViewById(R.id.message_media_imageView);
      messagePlaceholderLayout = (LinearLayout) itemView.findViewById(R.id.view_item_message_placeholder);

      if (hasAvatar){
        avatarImageView = (ImageView) itemView.findViewById(R.id.conv_msg_media_incoming_avatar_imageView);
        RelativeLayout avatarLayout = (RelativeLayout) itemView.findViewById(R.id.avatar_layout);
        bottomStatusLayout =  (LinearLayout) itemView.findViewById(R.id.bottom_message_linearLayout);
      } else {
        timestampTextView = (TextView) itemView.findViewById(R.id.message_timestamp_textView);
      }
    }
  }
}
