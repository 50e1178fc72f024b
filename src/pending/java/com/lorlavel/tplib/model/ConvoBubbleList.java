/*
 * Shows a conversation as a scrolling list of bubbles, one row per ConvoBubbleData item. Callers
 * push a full snapshot through updateWithData, which creates the adapter on first use and
 * afterwards rewrites its items and listeners in place; reset does the same with empty lists. The
 * inner adapter sorts each item into one of ten row types by style and media type, inflates a
 * layout per type, keeps the child views in a holder stored as the row's tag, and hands that
 * holder to a per-type init method. Avatars and pictures come from contacts and the image cache,
 * and their callbacks check that the row still shows the same item before painting. Fetched
 * drawables are stored back on the item so later binds skip the fetch.
 */
package com.lorlavel.tplib.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.ConvoBubbleData;
import com.lorlavel.tplib.data.ConvoBubbleData.ConvoBubbleStyle;
import com.lorlavel.tplib.model.internal.cache.ImageCache;
import com.lorlavel.tplib.smslib.util.MmsUtil;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.tplib.widget.AudioPlayer;
import com.lorlavel.tplib.widget.MediaController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A ListView for conversation bubbles. Both updateWithData overloads cast getAdapter() to
 * BubbleAdapter, so an adapter set on this list from anywhere else must also be a BubbleAdapter or
 * the cast fails.
 */
public class ConvoBubbleList extends ListView {

    /**
     * The application object, resolved once from the view's context in init. The bind methods use
     * it for contact avatars, drawable creation, the picture flag check, user prefs and the device
     * maker.
     */
    BaseApp app;

    public ConvoBubbleList(Context context) {
        super(context);
        init(context);
    }

    public ConvoBubbleList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConvoBubbleList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors call this, so app is set before any row is bound, whether the list
     * was built in code or inflated from XML.
     */
    private void init(Context context) {
        app = BaseApp.from(context);
    }

    /**
     * This three-listener form leaves messageClickListener unchanged on an existing adapter. A new
     * adapter made here starts with that listener null, so long-presses on bubbles do nothing
     * until the four-argument overload is used. voiceNotes is only read when the adapter is
     * created; on later calls the adapter keeps the list it was built with and ignores this
     * argument.
     */
    public void updateWithData(List<ConvoBubbleData> data, List<AudioPlayer> voiceNotes, View.OnClickListener avatarClickListener) {
        BubbleAdapter smsAdapter = (BubbleAdapter) this.getAdapter();
        if (smsAdapter == null) {
            // ArrayAdapter keeps the given list as its backing store rather than copying it. Later
            // updates therefore clear and refill this same caller-owned list.
            this.setAdapter(new BubbleAdapter(this.getContext(), data, voiceNotes, avatarClickListener));
        } else {
            smsAdapter.avatarClickListener = avatarClickListener;
            // The listener is replaced before the refresh, so the rebinding triggered by
            // notifyDataSetChanged hands the new listener to every visible row.
            replaceItems(smsAdapter, data);
            smsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the adapter's items with data while change events are suppressed. The caller must
     * call notifyDataSetChanged afterwards, and that call also turns automatic notification back
     * on.
     */
    private void replaceItems(BubbleAdapter smsAdapter, List<ConvoBubbleData> data) {
        // Copying first matters when data is the very list the adapter was built on. In that case
        // clear() would empty it and the loop would add nothing. Example: the first call passes
        // list L and a later call passes L again after appending to it; without the copy the
        // bubble list would end up empty.
        List<ConvoBubbleData> items = new ArrayList<ConvoBubbleData>(data);
        // Without this, each add() would fire its own change event and the list would redraw once
        // per item.
        smsAdapter.setNotifyOnChange(false);
        smsAdapter.clear();
        for (ConvoBubbleData item : items) {
            smsAdapter.add(item);
        }
    }

    /**
     * Works like the three-argument form but also installs the long-press listener used on bubble
     * bodies and media thumbnails. That listener is overwritten on every call, including with
     * null.
     */
    public void updateWithData(List<ConvoBubbleData> data, List<AudioPlayer> voiceNotes, View.OnClickListener avatarClickListener, View.OnLongClickListener messageClickListener) {
        BubbleAdapter smsAdapter = (BubbleAdapter) this.getAdapter();
        if (smsAdapter == null) {
            this.setAdapter(new BubbleAdapter(this.getContext(), data, voiceNotes, avatarClickListener, messageClickListener));
        } else {
            smsAdapter.avatarClickListener = avatarClickListener;
            smsAdapter.messageClickListener = messageClickListener;
            replaceItems(smsAdapter, data);
            smsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the list by pushing empty data with no avatar listener. If an adapter already exists,
     * the empty voice-note list is ignored and its long-press listener stays set.
     */
    public void reset() {
        List<ConvoBubbleData> noData = new ArrayList<ConvoBubbleData>();
        List<AudioPlayer> noVoiceNotes = new ArrayList<AudioPlayer>();
        updateWithData(noData, noVoiceNotes, null);
    }

    /**
     * Maps ConvoBubbleData items to rows built from ten layouts. getItemViewType picks the type,
     * getView inflates or recycles the matching layout and its holder, and one init method per
     * type fills it in. Holders record the item they show, so late image callbacks can tell
     * whether their row has since been recycled.
     */
    public class BubbleAdapter extends ArrayAdapter<ConvoBubbleData> {

        /**
         * Row type ids returned by getItemViewType. ListView needs them to run from 0 up to one
         * below getViewTypeCount, so a new type must take the next number and raise
         * TYPE_MAX_COUNT.
         */
        private static final int TYPE_TEXT = 0;
        private static final int TYPE_TEXT_ALT = 1;
        private static final int TYPE_IMAGE = 2;
        private static final int TYPE_IMAGE_ALT = 3;
        private static final int TYPE_VIDEO = 4;
        private static final int TYPE_VIDEO_ALT = 5;
        private static final int TYPE_AUDIO = 6;
        private static final int TYPE_AUDIO_ALT = 7;
        private static final int TYPE_DATE = 8;
        private static final int TYPE_ALERT = 9;
        private static final int TYPE_MAX_COUNT = 10;

        private LayoutInflater mLayoutInflater;
        /**
         * A caller-supplied list that collects every AudioPlayer this adapter inflates. An entry
         * is added once per audio row view created, not once per bind, and the adapter only ever
         * appends to it.
         */
        private List<AudioPlayer> voiceNotes;
        /**
         * These fields are mutable so the outer list can swap listeners on an existing adapter.
         * avatarClickListener handles avatar taps, picture and play taps, and alert taps. The
         * views it is set on carry either the member tag or the ConvoBubbleData as their own tag.
         */
        private View.OnClickListener avatarClickListener;
        private View.OnLongClickListener messageClickListener;

        public BubbleAdapter(Context context, List<ConvoBubbleData> items, List<AudioPlayer> voiceNotes, View.OnClickListener avatarClickListener) {
            // Resource id 0 is passed because getView always inflates its own layouts and never
            // uses ArrayAdapter's default view creation.
            super(context, 0, items);
            this.mLayoutInflater = LayoutInflater.from(context);
            this.voiceNotes = voiceNotes;
            this.avatarClickListener = avatarClickListener;
        }

        public BubbleAdapter(Context context, List<ConvoBubbleData> items, List<AudioPlayer> voiceNotes, View.OnClickListener avatarClickListener, View.OnLongClickListener messageClickListener) {
            super(context, 0, items);
            this.mLayoutInflater = LayoutInflater.from(context);
            this.voiceNotes = voiceNotes;
            this.avatarClickListener = avatarClickListener;
            this.messageClickListener = messageClickListener;
        }

        /**
         * Style is checked first, so ALERT and DATE win over any media type. Media type comes
         * next, compared with the literal first so a null media type falls through to text.
         * TICK_ALT selects the alt layout of each pair and any other style selects the plain one.
         * Example: style TICK_ALT with media type "cv" skips the first three tests and returns
         * TYPE_VIDEO_ALT, which is 5.
         */
        @Override
        public int getItemViewType(int position) {

            ConvoBubbleData data = this.getItem(position);

            if (data.getStyle() == ConvoBubbleStyle.ALERT) {
                return TYPE_ALERT;
            }
            if (data.getStyle() == ConvoBubbleStyle.DATE) {
                return TYPE_DATE;
            }

            if ("p".equals(data.getMediaType())) {
                return data.getStyle() == ConvoBubbleStyle.TICK_ALT ? TYPE_IMAGE_ALT : TYPE_IMAGE;
            }

            if ("v".equals(data.getMediaType()) || "cv".equals(data.getMediaType())) {
                return data.getStyle() == ConvoBubbleStyle.TICK_ALT ? TYPE_VIDEO_ALT : TYPE_VIDEO;
            }

            if ("a".equals(data.getMediaType()) || "ca".equals(data.getMediaType())) {
                return data.getStyle() == ConvoBubbleStyle.TICK_ALT ? TYPE_AUDIO_ALT : TYPE_AUDIO;
            }

            return data.getStyle() == ConvoBubbleStyle.TICK_ALT ? TYPE_TEXT_ALT : TYPE_TEXT;
        }

        /**
         * Tells ListView to keep a separate recycle pool for each type. A convertView handed to
         * getView therefore always came from the same type, and its tag holds the matching holder
         * class.
         */
        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        /**
         * Uses the view-holder pattern. A fresh view is inflated and its children are looked up
         * once, then the holder is stored as the view's tag; a recycled view just reads the holder
         * back. Every branch then rebinds all item-dependent state, because a recycled row still
         * shows its previous item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = this.getItemViewType(position);

            switch (type) {

                case TYPE_TEXT:
                case TYPE_TEXT_ALT:

                    BubbleViewHolder holder;

                    if (convertView == null) {
                        // parent is passed so the row gets the right layout params, while
                        // attachToRoot is false because ListView attaches the returned row itself.
                        convertView = mLayoutInflater.inflate(type == TYPE_TEXT ? R.layout.convo_bubble_tick : R.layout.convo_bubble_tick_alt, parent, false);

                        holder = new BubbleViewHolder();
                        holder.layout = (LinearLayout) convertView.findViewById(R.id.convo_bubble_layout);
                        holder.avatarFrame = (FrameLayout) convertView.findViewById(R.id.avatar_frame);
                        holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                        holder.avatarMask = (ImageView) convertView.findViewById(R.id.avatar_mask);
                        holder.bubble = (LinearLayout) convertView.findViewById(R.id.bubble);
                        holder.name = (TextView) convertView.findViewById(R.id.name);
                        holder.text = (TextView) convertView.findViewById(R.id.text);

                        convertView.setTag(holder);

                    } else {
                        holder = (BubbleViewHolder) convertView.getTag();
                    }

                    initBubble(holder, this.getItem(position), avatarClickListener, messageClickListener);

                    break;

                case TYPE_IMAGE:
                case TYPE_IMAGE_ALT:
                case TYPE_VIDEO:
                case TYPE_VIDEO_ALT:

                    ImageBubbleViewHolder imageHolder;

                    if (convertView == null) {
                        convertView = mLayoutInflater.inflate((type == TYPE_IMAGE || type == TYPE_VIDEO) ? R.layout.convo_bubble_image : R.layout.convo_bubble_image_alt, parent, false);
                        imageHolder = new ImageBubbleViewHolder();
                        imageHolder.imageUrl = null;

                        imageHolder.layout = (LinearLayout) convertView.findViewById(R.id.convo_bubble_layout);
                        imageHolder.avatarFrame = (FrameLayout) convertView.findViewById(R.id.avatar_frame);
                        imageHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                        imageHolder.avatarMask = (ImageView) convertView.findViewById(R.id.avatar_mask);
                        imageHolder.name = (TextView) convertView.findViewById(R.id.name);
                        imageHolder.bubble = convertView.findViewById(R.id.bubble);
                        imageHolder.imgPost = (ImageView) convertView.findViewById(R.id.imagepost);
                        // Image and video rows share a holder class, but the play icon is only
                        // looked up for video types. Because recycling is per type, video rows
                        // always get a holder with imgPlay set and image rows never touch it.
                        if (type == TYPE_VIDEO || type == TYPE_VIDEO_ALT) {
                            // Set optional imgplay
                            imageHolder.imgPlay = (ImageView) convertView.findViewById(R.id.play);
                        }
                        imageHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);

                        convertView.setTag(imageHolder);
                    } else {
                        imageHolder = (ImageBubbleViewHolder) convertView.getTag();
                        // Clears the previous picture, click handler and URL and shows the
                        // spinner, so the row does not flash its old picture while the new one
                        // loads.
                        resetImage(imageHolder);
                    }

                    if (type == TYPE_IMAGE || type == TYPE_IMAGE_ALT) {
                        initImageBubble(imageHolder, this.getItem(position), avatarClickListener, messageClickListener);
                    } else {
                        initVideoBubble(imageHolder, this.getItem(position), avatarClickListener, messageClickListener);
                    }

                    break;

                case TYPE_AUDIO:
                case TYPE_AUDIO_ALT:

                    AudioBubbleViewHolder audioHolder;

                    if (convertView == null) {
                        convertView = mLayoutInflater.inflate(type == TYPE_AUDIO ? R.layout.convo_bubble_audio : R.layout.convo_bubble_audio_alt, parent, false);
                        audioHolder = new AudioBubbleViewHolder();
                        audioHolder.imageUrl = null;

                        audioHolder.layout = (LinearLayout) convertView.findViewById(R.id.convo_bubble_layout);
                        audioHolder.avatarFrame = (FrameLayout) convertView.findViewById(R.id.avatar_frame);
                        audioHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                        audioHolder.avatarMask = (ImageView) convertView.findViewById(R.id.avatar_mask);
                        audioHolder.name = (TextView) convertView.findViewById(R.id.name);
                        audioHolder.bubble = (LinearLayout) convertView.findViewById(R.id.bubble);
                        audioHolder.audioPlayer = (AudioPlayer) convertView.findViewById(R.id.audio_player);
                        audioHolder.audioController = (MediaController) convertView.findViewById(R.id.audio_controller);
                        audioHolder.currentTime = (TextView) audioHolder.audioController.findViewById(R.id.time_current);
                        audioHolder.totalTime = (TextView) audioHolder.audioController.findViewById(R.id.time);

                        // Registering only here, on first inflation, means each AudioPlayer
                        // appears once in voiceNotes however often its row is rebound.
                        voiceNotes.add(audioHolder.audioPlayer);

                        convertView.setTag(audioHolder);
                    } else {
                        audioHolder = (AudioBubbleViewHolder) convertView.getTag();
                    }

                    initAudioBubble(audioHolder, this.getItem(position), avatarClickListener, messageClickListener);

                    break;

                case TYPE_DATE:

                    DateBubbleViewHolder dateHolder;

                    if (convertView == null) {
                        convertView = mLayoutInflater.inflate(R.layout.convo_bubble_date, parent, false);

                        dateHolder = new DateBubbleViewHolder();
                        dateHolder.date = (TextView) convertView.findViewById(R.id.convo_bubble_date);

                        convertView.setTag(dateHolder);

                    } else {
                        dateHolder = (DateBubbleViewHolder) convertView.getTag();
                    }

                    initDateBubble(dateHolder, this.getItem(position));

                    break;

                // Any unknown type value would also fall into the alert layout, though
                // getItemViewType never returns one.
                case TYPE_ALERT:
                default:

                    AlertBubbleViewHolder alertHolder;

                    if (convertView == null) {
                        convertView = mLayoutInflater.inflate(R.layout.convo_bubble_alert, parent, false);

                        alertHolder = new AlertBubbleViewHolder();
                        alertHolder.layout = (FrameLayout) convertView.findViewById(R.id.convo_bubble_layout);
                        alertHolder.title = (TextView) convertView.findViewById(R.id.convo_bubble_alert_title);
                        alertHolder.text = (TextView) convertView.findViewById(R.id.convo_bubble_alert_text);

                        convertView.setTag(alertHolder);

                    } else {
                        alertHolder = (AlertBubbleViewHolder) convertView.getTag();
                    }

                    this.initAlertBubble(alertHolder, this.getItem(position), avatarClickListener);

                    break;
            }

            return convertView;
        }

        /**
         * Date separators show the item's text exactly as given; no formatting happens here.
         */
        private void initDateBubble(DateBubbleViewHolder holder, ConvoBubbleData data) {
            holder.date.setText(data.getText());
        }

        private void setAlertText(TextView textView, String text) {
            //Check if text is empty/null so we can get rid of blank space.
            if (Objects.isNullOrEmpty(text)) {
                // A recycled alert row may have had this view hidden, which is why the other
                // branch must set VISIBLE again.
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }

        /**
         * Fills in the title and body, then makes the whole alert tappable only when the item has
         * a tag. The tag is put on the layout so the shared click listener can read it from the
         * clicked view.
         */
        private void initAlertBubble(AlertBubbleViewHolder holder, ConvoBubbleData data, View.OnClickListener avatarClickListener) {
            if (holder != null) {
                setAlertText(holder.title, data.getTitle());
                setAlertText(holder.text, data.getText());
            }
            holder.layout.setTag(data.getTag());
            if (data.getTag() == null) {
                holder.layout.setOnClickListener(null);
            } else {
                holder.layout.setOnClickListener(avatarClickListener);
            }
        }

        /**
         * Returns a recycled image or video row to its loading look before it is rebound to a new
         * item.
         */
        private void resetImage(ImageBubbleViewHolder holder) {
            holder.imgPost.setImageResource(R.drawable.pic_empty);
            holder.imgPost.setOnClickListener(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imageUrl = null;
        }

        /**
         * Binds an image row in three steps: the avatar, the click targets, then the picture. The
         * picture comes from a local content URI, from the drawable already cached on the item, or
         * from an asynchronous thumbnail download. A failure or a flagged URL shows the
         * removed-picture placeholder and hides the spinner.
         */
        private void initImageBubble(final ImageBubbleViewHolder holder, final ConvoBubbleData data, View.OnClickListener avatarClickListener, View.OnLongClickListener messageClickListener) {

            // Records which item this holder shows. The avatar callback compares against it, so a
            // late download for a recycled row updates only the item's cached avatar and not the
            // row's view.
            holder.tag = data;

            Drawable avatarDrawable = data.getAvatar();

            if (avatarDrawable != null) {
                holder.avatar.setImageDrawable(avatarDrawable);
            } else {
                // With no cached avatar, the item's tag is taken as the member to look up.
                // getContactImage may return a bitmap at once, and may later call the listener
                // when a new image arrives. Both paths store the drawable on the item so the next
                // bind uses it directly.
                LorlavelMember member = (LorlavelMember) data.getTag();
                Bitmap b = app.getContacts().getContactImage(member, BaseContacts.ContactImageSize.SMALL, new BaseContacts.ContactImageListener() {
                    @Override
                    public void contactImageDownloaded(Uri udid, Bitmap bitmap, Result res) {
                        if (bitmap != null && res == Result.NEW_IMAGE_SUCCESS) {
                            Drawable avatar = app.createDrawable(bitmap);
                            data.setAvatar(avatar);
                            // Example: the row showed item A but was scrolled and rebound to B
                            // before A's avatar arrived. holder.tag is now B, so A keeps the
                            // drawable for its next bind and B's row is left alone.
                            if (data.equals(holder.tag)) {
                                holder.avatar.setImageDrawable(avatar);
                            }
                        }
                    }
                });
                if (b != null) {
                    Drawable avatar = app.createDrawable(b);
                    holder.avatar.setImageDrawable(avatar);
                    data.setAvatar(avatar);
                }
            }

            holder.avatarMask.setTag(data.getTag());

            // Avatar taps are enabled only when there is a member tag. The tag on the mask is what
            // the shared listener receives through the clicked view.
            if (data.getTag() == null) {
                holder.avatarMask.setOnClickListener(null);
            } else {
                holder.avatarMask.setOnClickListener(avatarClickListener);
            }

            // The bubble carries the item itself, unlike the avatar mask, so the long-press
            // listener can tell which message was pressed.
            holder.bubble.setTag(data);
            holder.bubble.setOnLongClickListener(messageClickListener);

            // Content may contain a local file URI
            if (data.getText().startsWith("content://")) {
                // Local content is decoded and scaled on this thread, so no download callback is
                // involved and the spinner is hidden right away.
                holder.imageUrl = data.getText();
                Uri imageUri = Uri.parse(holder.imageUrl);
                Bitmap b = Contacts.scaleAndRoundCorners(app, imageUri, 100, 80);
                if (b != null) {
                    holder.imgPost.setImageBitmap(b);
                    holder.imgPost.setTag(data);

                    holder.imgPost.setOnLongClickListener(messageClickListener);
                    holder.imgPost.setOnClickListener(this.avatarClickListener);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.imgPost.setImageResource(R.drawable.picloading_removed);
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else {
                holder.imageUrl = data.getText();

                // The flag check runs before the cache lookup, so in this branch a flagged picture
                // shows the placeholder even if the item already holds a drawable for it.
                if (holder.imageUrl != null && app.getTextPlusAPI().isPictureUrlFlagged(holder.imageUrl)) {
                    holder.imgPost.setImageResource(R.drawable.picloading_removed);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    // A drawable stored by an earlier download is reused, skipping the cache call.
                    Drawable imgPost = data.getImagePost();

                    if (imgPost != null) {
                        holder.imgPost.setImageDrawable(imgPost);
                        holder.imgPost.setTag(data);

                        holder.imgPost.setOnClickListener(avatarClickListener);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        ImageCache ic = ImageCache.getExtImageCache(getContext());
                        if (ic != null) {
                            // Picture rows ask for the thumbnail size; video rows ask for the full
                            // size of their thumbnail URL instead.
                            ic.getMediaImage(holder.imageUrl, ImageCache.IMAGE_SIZE.IMAGE_CACHE_THUMB, new ImageCache.DownloadListener() {
                                @Override
                                public void imageDownloaded(Uri uri, Bitmap bitmap, ImageCache.DownloadListener.Result res) {
                                    if (holder.imageUrl != null && uri != null && holder.imageUrl.equalsIgnoreCase(uri.toString().replace("https://", ""))) {
                                        if (res == ImageCache.DownloadListener.Result.IMAGE_BLOCKED) {
                                            holder.imgPost.setImageResource(R.drawable.picloading_removed);
                                            holder.progressBar.setVisibility(View.GONE);
                                        } else if (res == ImageCache.DownloadListener.Result.NEW_IMAGE_SUCCESS) {
                                            // The downloaded bitmap is scaled and rounded, then
                                            // cached on the item so later binds take the fast path
                                            // above.
                                            Drawable imgPost = app.createDrawable(Contacts.scaleAndRoundCorners(app, bitmap, 100, 80));
                                            data.setImagePost(imgPost);
                                            holder.imgPost.setImageDrawable(imgPost);
                                            holder.imgPost.setTag(data);

                                            holder.imgPost.setOnClickListener(avatarClickListener);
                                            holder.progressBar.setVisibility(View.GONE);
                                        } else {
                                            // Any other result ends with the same placeholder as a
                                            // blocked image.
                                            holder.imgPost.setImageResource(R.drawable.picloading_removed);
                                            holder.progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        } else {
                            // Without a cache nothing further changes the picture, and the spinner
                            // is left showing.
                            Log.e(getClass().getSimpleName(), "Failed to get image cache");
                        }
                    }
                }
            }

            // The sender header is set on every bind, whichever picture path was taken.
            holder.name.setText(data.getLeftHeader());
        }

        /**
         * Follows the same flow as initImageBubble, but shows a video thumbnail in place of the
         * picture with a play icon over it. The icon is shown only once a thumbnail is actually
         * displayed, and is hidden again on a blocked download.
         */
        private void initVideoBubble(final ImageBubbleViewHolder holder, final ConvoBubbleData data, View.OnClickListener avatarClickListener, View.OnLongClickListener messageClickListener) {

            holder.tag = data;
            // Hidden first because a recycled row may still show the icon from its previous video,
            // and the placeholder paths below never turn it back on.
            holder.imgPlay.setVisibility(View.GONE);

            Drawable avatarDrawable = data.getAvatar();

            if (avatarDrawable != null) {
                holder.avatar.setImageDrawable(avatarDrawable);
            } else {
                LorlavelMember member = (LorlavelMember) data.getTag();
                Bitmap b = app.getContacts().getContactImage(member, BaseContacts.ContactImageSize.SMALL, new BaseContacts.ContactImageListener() {
                    @Override
                    public void contactImageDownloaded(Uri udid, Bitmap bitmap, Result res) {
                        if (bitmap != null && res == Result.NEW_IMAGE_SUCCESS) {
                            Drawable avatar = app.createDrawable(bitmap);
                            data.setAvatar(avatar);
                            if (data.equals(holder.tag)) {
                                holder.avatar.setImageDrawable(avatar);
                            }
                        }
                    }
                });
                if (b != null) {
                    Drawable avatar = app.createDrawable(b);
                    holder.avatar.setImageDrawable(avatar);
                    data.setAvatar(avatar);
                }
            }

            holder.avatarMask.setTag(data.getTag());

            if (data.getTag() == null) {
                holder.avatarMask.setOnClickListener(null);
            } else {
                holder.avatarMask.setOnClickListener(avatarClickListener);
            }

            holder.bubble.setTag(data);
            holder.bubble.setOnLongClickListener(messageClickListener);

            // Content may contain a local file URI
            if (data.getText().startsWith("content://")) {
                holder.imageUrl = data.getText();
                Uri imageUri = Uri.parse(holder.imageUrl);
                // The thumbnail is extracted from the local video on this thread. A null result
                // gets the placeholder and no play icon.
                Bitmap b = MmsUtil.createVideoThumbnail(app, imageUri);
                if (b != null) {
                    holder.imgPost.setImageBitmap(b);
                    holder.imgPost.setTag(data);

                    holder.imgPost.setOnLongClickListener(messageClickListener);
                    holder.imgPost.setOnClickListener(avatarClickListener);

                    holder.imgPlay.setVisibility(View.VISIBLE);
                    holder.imgPlay.setTag(data);
                    holder.imgPlay.setOnClickListener(avatarClickListener);

                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.imgPost.setImageResource(R.drawable.picloading_removed);
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else {
                // Remote videos use a separate thumbnail URL rather than the item text, and the
                // download callback matches against this value.
                holder.imageUrl = data.getThumbnailUrl();

                if (holder.imageUrl != null && app.getTextPlusAPI().isPictureUrlFlagged(holder.imageUrl)) {
                    holder.imgPost.setImageResource(R.drawable.picloading_removed);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    Drawable imgPost = data.getImagePost();

                    if (imgPost != null) {
                        holder.imgPost.setImageDrawable(imgPost);
                        holder.imgPost.setTag(data);

                        holder.imgPost.setOnClickListener(avatarClickListener);
                        holder.progressBar.setVisibility(View.GONE);

                        holder.imgPlay.setVisibility(View.VISIBLE);
                        holder.imgPlay.setTag(data);
                        holder.imgPlay.setOnClickListener(avatarClickListener);
                    } else {
                        ImageCache ic = ImageCache.getExtImageCache(getContext());
                        if (ic != null) {
                            // Unlike picture rows, this requests the full-size cached image and
                            // then scales and rounds it.
                            ic.getMediaImage(holder.imageUrl, ImageCache.IMAGE_SIZE.IMAGE_CACHE_FULL, new ImageCache.DownloadListener() {
                                @Override
                                public void imageDownloaded(Uri uri, Bitmap bitmap, ImageCache.DownloadListener.Result res) {
                                    if (holder.imageUrl != null && uri != null && holder.imageUrl.equalsIgnoreCase(uri.toString().replace("https://", ""))) {
                                        if (res == ImageCache.DownloadListener.Result.IMAGE_BLOCKED) {
                                            holder.imgPost.setImageResource(R.drawable.picloading_removed);
                                            holder.progressBar.setVisibility(View.GONE);
                                            holder.imgPlay.setVisibility(View.GONE);
                                        } else if (res == ImageCache.DownloadListener.Result.NEW_IMAGE_SUCCESS) {
                                            Drawable imgPost = app.createDrawable(Contacts.scaleAndRoundCorners(app, bitmap, 100, 80));
                                            data.setImagePost(imgPost);
                                            holder.imgPost.setImageDrawable(imgPost);
                                            holder.imgPost.setTag(data);

                                            holder.imgPost.setOnClickListener(avatarClickListener);
                                            holder.progressBar.setVisibility(View.GONE);

                                            holder.imgPlay.setVisibility(View.VISIBLE);
                                            holder.imgPlay.setTag(data);
                                            holder.imgPlay.setOnClickListener(avatarClickListener);
                                        } else {
                                            holder.imgPost.setImageResource(R.drawable.picloading_removed);
                                            holder.progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        } else {
                            Log.e(getClass().getSimpleName(), "Failed to get image cache");
                        }
                    }
                }
            }

            holder.name.setText(data.getLeftHeader());
        }

        /**
         * Binds an audio row. The avatar and click targets work as in the other bubbles. The row's
         * AudioPlayer is then pointed at a streaming URI built from the item text and the user's
         * credentials, and the time labels are coloured by style.
         */
        private void initAudioBubble(final AudioBubbleViewHolder holder, final ConvoBubbleData data, View.OnClickListener avatarClickListener, View.OnLongClickListener messageClickListener) {

            holder.tag = data;

            Drawable avatarDrawable = data.getAvatar();

            if (avatarDrawable != null) {
                holder.avatar.setImageDrawable(avatarDrawable);
            } else {
                LorlavelMember member = (LorlavelMember) data.getTag();
                Bitmap b = app.getContacts().getContactImage(member, BaseContacts.ContactImageSize.SMALL, new BaseContacts.ContactImageListener() {
                    @Override
                    public void contactImageDownloaded(Uri udid, Bitmap bitmap, Result res) {
                        if (bitmap != null && res == Result.NEW_IMAGE_SUCCESS) {
                            Drawable avatar = app.createDrawable(bitmap);
                            data.setAvatar(avatar);
                            if (data.equals(holder.tag)) {
                                holder.avatar.setImageDrawable(avatar);
                            }
                        }
                    }
                });
                if (b != null) {
                    Drawable avatar = app.createDrawable(b);
                    holder.avatar.setImageDrawable(avatar);
                    data.setAvatar(avatar);
                }
            }

            holder.avatarMask.setTag(data.getTag());

            if (data.getTag() == null) {
                holder.avatarMask.setOnClickListener(null);
            } else {
                holder.avatarMask.setOnClickListener(avatarClickListener);
            }

            holder.bubble.setTag(data);
            holder.bubble.setOnLongClickListener(messageClickListener);
            holder.imageUrl = data.getText();

            holder.name.setText(data.getLeftHeader());

            Uri audioUri = Uri.parse("https://" + data.getText()).buildUpon()
                    .appendQueryParameter("token", app.getUserPrefs().getToken())
                    .appendQueryParameter("udid", app.getUserPrefs().getDeviceId())
                    .appendQueryParameter("dev", app.getUserPrefs().getDeviceName())
                    .appendQueryParameter("mfg", app.getManufacturer())
                    .build();

            // Only a different URI resets the player. Rebinding a row to the same note, as happens
            // on every notifyDataSetChanged, leaves playback and position alone instead of seeking
            // back to 0.
            if (!audioUri.equals(holder.audioPlayer.getAudioUri())) {
                holder.audioPlayer.setMediaController(holder.audioController);
                holder.audioPlayer.setAudioUri(audioUri);
                holder.audioPlayer.seekTo(0);

                // The controller and player are linked both ways before the controller's progress
                // is refreshed.
                holder.audioController.setMediaPlayer(holder.audioPlayer);
                holder.audioController.setProgress();
            }
            // The time labels get one fixed colour for TICK_ALT items and another for every other
            // style.
            if (data.getStyle() == ConvoBubbleStyle.TICK_ALT) {
                holder.currentTime.setTextColor(0xff666f41);
                holder.totalTime.setTextColor(0xff666f41);
            } else {
                holder.currentTime.setTextColor(0x80000000);
                holder.totalTime.setTextColor(0x80000000);
            }
        }

        /**
         * Binds a text bubble. The avatar and its tap target work as in the media rows; then come
         * the header, the message text with links, and the long-press target.
         */
        private void initBubble(final BubbleViewHolder holder, final ConvoBubbleData data, View.OnClickListener avatarClickListener, View.OnLongClickListener messageClickListener) {

            holder.tag = data;

            Drawable avatarDrawable = data.getAvatar();

            if (avatarDrawable != null) {
                holder.avatar.setImageDrawable(avatarDrawable);
            } else {
                LorlavelMember member = (LorlavelMember) data.getTag();
                Bitmap b = app.getContacts().getContactImage(member, BaseContacts.ContactImageSize.SMALL, new BaseContacts.ContactImageListener() {
                    @Override
                    public void contactImageDownloaded(Uri udid, Bitmap bitmap, Result res) {
                        if (bitmap != null && res == Result.NEW_IMAGE_SUCCESS) {
                            Drawable avatar = app.createDrawable(bitmap);
                            data.setAvatar(avatar);
                            if (data.equals(holder.tag)) {
                                holder.avatar.setImageDrawable(avatar);
                            }
                        }
                    }
                });
                if (b != null) {
                    Drawable avatar = app.createDrawable(b);
                    holder.avatar.setImageDrawable(avatar);
                    data.setAvatar(avatar);
                }
            }

            holder.avatarMask.setTag(data.getTag());

            if (data.getTag() == null) {
                holder.avatarMask.setOnClickListener(null);
            } else {
                holder.avatarMask.setOnClickListener(avatarClickListener);
            }

            holder.name.setText(data.getLeftHeader());
            // Turns off the TextView's own auto-linking so setText adds no links itself; the two
            // explicit Linkify passes below decide which links exist.
            holder.text.setAutoLinkMask(0);
            holder.text.setText(data.getText());
            Linkify.addLinks(holder.text, Linkify.ALL);

            Pattern wikiWordMatcher = Pattern.compile("\\b[Tt][Pp]://[A-Za-z0-9/]+");
            String wikiViewURL = "tp://";

            // The transform filter returns the whole match unchanged, so the link target is built
            // from the full matched text, scheme included, rather than a rewritten form.
            Linkify.addLinks(holder.text, wikiWordMatcher, wikiViewURL, null, new Linkify.TransformFilter() {
                public final String transformUrl(final Matcher match, String url) {
                    return match.group();
                }
            });

            holder.bubble.setTag(data);
            holder.bubble.setOnLongClickListener(messageClickListener);
        }

        /**
         * Cached child views of a text row. tag is the item last bound, which the avatar callback
         * compares against.
         */
        class BubbleViewHolder {
            LinearLayout layout;
            FrameLayout avatarFrame;
            ImageView avatar;
            ImageView avatarMask;
            LinearLayout bubble;
            TextView text;
            TextView name;
            Object tag;
        }

        /**
         * Cached child views of an audio row. The two time labels are looked up inside the
         * controller view rather than the row.
         */
        class AudioBubbleViewHolder {
            LinearLayout layout;
            FrameLayout avatarFrame;
            ImageView avatar;
            ImageView avatarMask;
            LinearLayout bubble;
            AudioPlayer audioPlayer;
            TextView currentTime;
            TextView totalTime;
            MediaController audioController;
            TextView name;
            String imageUrl;
            Object tag;
        }

        /**
         * Shared by image and video rows. imageUrl is the URL the row currently waits for, and
         * download callbacks compare against it before painting.
         */
        class ImageBubbleViewHolder {
            LinearLayout layout;
            FrameLayout avatarFrame;
            ImageView avatar;
            ImageView avatarMask;
            View bubble;
            ImageView imgPost;
            ImageView imgPlay; // Optional
            TextView name;
            String imageUrl;
            ProgressBar progressBar;
            Object tag;
        }

        /**
         * Date rows hold only a label, while alert rows below hold a title, a body and the
         * tappable frame.
         */
        class DateBubbleViewHolder {
            TextView date;
        }

        class AlertBubbleViewHolder {
            FrameLayout layout;
            TextView title;
            TextView text;
        }
    }
}
