/*
 * Renders an SMS/MMS conversation as a scrolling list of chat bubbles. Every constructor calls
 * init, which sets up the BaseApp and SmsTransaction; updateWithData then installs or refills a
 * private BubbleAdapter. The adapter maps each SMSBubbleData to one of six view types: text and
 * image, each in a normal and an alt layout, plus date and alert. It inflates the matching layout
 * only for a fresh row, keeps the child views in a holder stored as the row's tag, and rebinds
 * that holder on every getView call. Avatars and remote images arrive through callbacks that check
 * the holder still shows the same item before touching it.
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
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.SMSBubbleData;
import com.lorlavel.tplib.model.internal.cache.ImageCache;
import com.lorlavel.tplib.model.internal.mmssms.SmsTransaction;
import com.lorlavel.tplib.model.sms.SMSContacts;
import com.lorlavel.tplib.smslib.util.MessageUtil;
import com.lorlavel.tplib.smslib.util.MmsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ListView that shows conversation bubbles. All three constructors end in init, so app and util
 * are set before any adapter binds rows.
 */
public class SMSBubbleList extends ListView {

    /**
     * Used by image bubbles to load MMS picture thumbnails by part id. Created in init.
     */
    SmsTransaction util;
    /**
     * Application object resolved from the view's context. It supplies contact images, drawables,
     * the UI scale and the flagged-URL check used while binding rows.
     */
    BaseApp app;
    /**
     * Non-static inner adapter, so it can reach app, util and getContext of the enclosing list
     * while binding rows.
     */
    private class BubbleAdapter extends ArrayAdapter<SMSBubbleData> {
        /**
         * View type ids returned by getItemViewType. ListView recycles a row only into a position
         * with the same id, so each id must stay in the range 0 to TYPE_MAX_COUNT - 1.
         */
        private static final int TYPE_TEXT = 0;
        private static final int TYPE_TEXT_ALT = 1;
        private static final int TYPE_IMAGE = 2;
        private static final int TYPE_IMAGE_ALT = 3;
        private static final int TYPE_DATE = 4;
        private static final int TYPE_ALERT = 5;
        /**
         * Must equal the number of distinct ids above. getViewTypeCount reports it to ListView,
         * which sizes its recycle pools from it.
         */
        private static final int TYPE_MAX_COUNT = 6;

        private LayoutInflater mLayoutInflater;
        /**
         * Click handler shared by alert rows, error icons, image thumbnails and address-less
         * contact badges. updateWithData replaces it in place, and the next bind picks up the new
         * one.
         */
        private OnClickListener alertClickListener;

        /**
         * Passes resource id 0 because getView inflates its own layouts and never uses
         * ArrayAdapter's default item view.
         */
        public BubbleAdapter(Context context, List<SMSBubbleData> items, OnClickListener alertClickListener) {
            super(context, 0, items);

            mLayoutInflater = LayoutInflater.from(context);
            this.alertClickListener = alertClickListener;
        }

        /**
         * Alert and date styles take priority over media. Otherwise a picture or video media type
         * picks an image row and anything else a text row, and TICK_ALT chooses the alt variant.
         * For example, a TICK_ALT item with media type "v" yields TYPE_IMAGE_ALT (3), and one with
         * a null media type yields TYPE_TEXT_ALT (1).
         */
        @Override
        public int getItemViewType(int position) {
            SMSBubbleData data = getItem(position);
            if (data.getStyle() == SMSBubbleData.SMSBubbleStyle.ALERT)
                return TYPE_ALERT;
            else if (data.getStyle() == SMSBubbleData.SMSBubbleStyle.DATE)
                return TYPE_DATE;
            else
                // picture and video media are shown as image bubbles
                if (data.getMediaType() != null)
                    if (data.getMediaType().equals("p") || data.getMediaType().equals("v"))
                        return data.getStyle() == SMSBubbleData.SMSBubbleStyle.TICK_ALT ? TYPE_IMAGE_ALT : TYPE_IMAGE;
                return data.getStyle() == SMSBubbleData.SMSBubbleStyle.TICK_ALT ? TYPE_TEXT_ALT : TYPE_TEXT;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        /**
         * Each case inflates its layout only when convertView is null. Otherwise the recycled row
         * came from the same view type, so its tag is the matching holder and the cast holds.
         * Holders are rebound in full each time because a recycled row still shows the previous
         * item's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
            case TYPE_TEXT:
                BubbleViewHolder bubbleHolder = null;

                // A fresh holder starts with error and download false, which matches a newly
                // inflated layout with no error icon or download button added yet.
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.sms_bubble_tick, parent, false);
                    bubbleHolder = new BubbleViewHolder();
                    bubbleHolder.error = false;
                    bubbleHolder.download = false;
                    bubbleHolder.layout = (LinearLayout) convertView.findViewById(R.id.sms_bubble_layout);
                    bubbleHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    bubbleHolder.contact = (QuickContactBadge) convertView.findViewById(R.id.contact);
                    bubbleHolder.bubble = (LinearLayout) convertView.findViewById(R.id.bubble);
                    bubbleHolder.name = (TextView) convertView.findViewById(R.id.name);
                    bubbleHolder.text = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(bubbleHolder);

                } else {
                    bubbleHolder = (BubbleViewHolder) convertView.getTag();
                }

                initBubble(bubbleHolder, getItem(position), alertClickListener, false);
                break;
            // Alt text rows inflate their own layout and bind with selfPost true. That leaves the
            // contact badge unclickable when the item has an address.
            case TYPE_TEXT_ALT:
                BubbleViewHolder bubbleHolderAlt = null;

                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.sms_bubble_tick_alt, parent, false);
                    bubbleHolderAlt = new BubbleViewHolder();
                    bubbleHolderAlt.error = false;
                    bubbleHolderAlt.download = false;
                    bubbleHolderAlt.layout = (LinearLayout) convertView.findViewById(R.id.sms_bubble_layout);
                    bubbleHolderAlt.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    bubbleHolderAlt.contact = (QuickContactBadge) convertView.findViewById(R.id.contact);
                    bubbleHolderAlt.bubble = (LinearLayout) convertView.findViewById(R.id.bubble);
                    bubbleHolderAlt.name = (TextView) convertView.findViewById(R.id.name);
                    bubbleHolderAlt.text = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(bubbleHolderAlt);

                } else {
                    bubbleHolderAlt = (BubbleViewHolder) convertView.getTag();
                }

                initBubble(bubbleHolderAlt, getItem(position), alertClickListener, true);
                break;
            case TYPE_IMAGE:
                ImageBubbleViewHolder imageBubbleHolder = null;

                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.sms_bubble_image, parent, false);
                    imageBubbleHolder = new ImageBubbleViewHolder();
                    imageBubbleHolder.error = false;
                    imageBubbleHolder.imageUrl = null;
                    imageBubbleHolder.layout = (LinearLayout) convertView.findViewById(R.id.sms_bubble_layout);
                    imageBubbleHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    imageBubbleHolder.contact = (QuickContactBadge) convertView.findViewById(R.id.contact);
                    imageBubbleHolder.name = (TextView) convertView.findViewById(R.id.name);
                    imageBubbleHolder.bubble = convertView.findViewById(R.id.bubble);
                    imageBubbleHolder.imgPost = (ImageView) convertView.findViewById(R.id.imagepost);
                    imageBubbleHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                    imageBubbleHolder.imgPlay = (ImageView) convertView.findViewById(R.id.play);
                    convertView.setTag(imageBubbleHolder);

                } else {
                    imageBubbleHolder = (ImageBubbleViewHolder) convertView.getTag();
                    // Recycled image rows are cleared first, so the old picture and click target
                    // are not shown while the new image loads.
                    resetImage(imageBubbleHolder);
                }

                initImageBubble(imageBubbleHolder, getItem(position), alertClickListener, false);
                break;
            case TYPE_IMAGE_ALT:
                ImageBubbleViewHolder altImageBubbleHolder = null;

                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.sms_bubble_image_alt, parent, false);
                    altImageBubbleHolder = new ImageBubbleViewHolder();
                    altImageBubbleHolder.error = false;
                    altImageBubbleHolder.imageUrl = null;
                    altImageBubbleHolder.layout = (LinearLayout) convertView.findViewById(R.id.sms_bubble_layout);
                    altImageBubbleHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    altImageBubbleHolder.contact = (QuickContactBadge) convertView.findViewById(R.id.contact);
                    altImageBubbleHolder.name = (TextView) convertView.findViewById(R.id.name);
                    altImageBubbleHolder.bubble = convertView.findViewById(R.id.bubble);
                    altImageBubbleHolder.imgPost = (ImageView) convertView.findViewById(R.id.imagepost);
                    altImageBubbleHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                    altImageBubbleHolder.imgPlay = (ImageView) convertView.findViewById(R.id.play);
                    convertView.setTag(altImageBubbleHolder);
                } else {
                    altImageBubbleHolder = (ImageBubbleViewHolder) convertView.getTag();
                    resetImage(altImageBubbleHolder);
                }

                initImageBubble(altImageBubbleHolder, getItem(position), alertClickListener, true);
                break;
            // Date and alert rows only set text, tags and listeners that every bind overwrites, so
            // they need no reset when recycled.
            case TYPE_DATE:
                DateBubbleViewHolder dateBubbleHolder = null;

                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.sms_bubble_date, parent, false);
                    dateBubbleHolder = new DateBubbleViewHolder();
                    dateBubbleHolder.date = (TextView) convertView.findViewById(R.id.sms_bubble_date);
                    convertView.setTag(dateBubbleHolder);

                } else {
                    dateBubbleHolder = (DateBubbleViewHolder) convertView.getTag();
                }

                initDateBubble(dateBubbleHolder, getItem(position));
                break;
            case TYPE_ALERT:
                AlertBubbleViewHolder alertBubbleHolder = null;

                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.sms_bubble_alert, parent, false);
                    alertBubbleHolder = new AlertBubbleViewHolder();
                    alertBubbleHolder.layout = (LinearLayout) convertView.findViewById(R.id.sms_bubble_layout);
                    alertBubbleHolder.title = (TextView) convertView.findViewById(R.id.sms_bubble_alert_title);
                    convertView.setTag(alertBubbleHolder);

                } else {
                    alertBubbleHolder = (AlertBubbleViewHolder) convertView.getTag();
                }

                initAlertBubble(alertBubbleHolder, getItem(position), alertClickListener);
                break;
            }
            return convertView;
        }

        /**
         * Shows the item's text as the date label with no formatting here.
         */
        private void initDateBubble(DateBubbleViewHolder holder, SMSBubbleData data) {
            holder.date.setText(data.getText());
        }

        /**
         * The alert row is clickable only when the item has a tag. That tag is stored on the
         * layout so the shared listener can tell which alert was tapped.
         */
        private void initAlertBubble(AlertBubbleViewHolder holder, SMSBubbleData data, OnClickListener alertClickListener) {
            if (holder != null) {
                holder.title.setText(data.getText());
            }
            holder.layout.setTag(data.getTag());
            if (data.getTag() == null)
                holder.layout.setOnClickListener(null);
            else
                holder.layout.setOnClickListener(alertClickListener);
        }

        /**
         * Returns an image holder to its loading state: placeholder picture, no click handler,
         * spinner visible and no pending URL. Clearing imageUrl makes a download callback still
         * running for the old item fail its URL check and leave the row alone.
         */
        private void resetImage(ImageBubbleViewHolder holder) {
            holder.imgPost.setImageResource(R.drawable.pic_empty);
            holder.imgPost.setOnClickListener(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imageUrl = null;
        }

        /**
         * Binds an image or video bubble: avatar, contact badge, error icon, then the thumbnail.
         * The thumbnail comes from a cache on the item, a video frame, an MMS part, a content Uri
         * or the shared ImageCache, depending on the item's type and text. getView passes selfPost
         * true for the alt layout.
         */
        private void initImageBubble(final ImageBubbleViewHolder holder, final SMSBubbleData data, OnClickListener alertClickListener, boolean selfPost) {
            // holder.tag records which item the row now shows. The avatar callback compares
            // against it, so a late image is not painted onto a row recycled for another item.
            holder.tag = data;
            boolean errorIcon = false;
            // Folder type 5 is the only condition that turns on the error icon for this row.
            if (data.getFolderType() == 5L)
                errorIcon = true;

            // A drawable already cached on the item is used directly. Otherwise the contact image
            // is requested; it may be returned now, delivered later through the listener, or both.
            Drawable avatarDrawable = data.getAvatar();
            if (avatarDrawable != null) {
                holder.avatar.setImageDrawable(avatarDrawable);

            } else {
                SMSContacts.SMSContact contact = data.getContact();
                Bitmap contactImage = app.getSMSContacts().getContactImage(contact, BaseContacts.ContactImageSize.SMALL, new BaseContacts.ContactImageListener() {
                    @Override
                    public void contactImageDownloaded(Uri contactUri, Bitmap contactImg, Result result) {
                        // Only a newly fetched image is applied. It is cached on the item so later
                        // binds of the same item take the fast path above.
                        if (contactImg != null && result == Result.NEW_IMAGE_SUCCESS) {
                            Drawable avatarDrawable = app.createDrawable(contactImg);
                            data.setAvatar(avatarDrawable);
                            if (data.equals(holder.tag))
                                holder.avatar.setImageDrawable(avatarDrawable);
                        }
                    }
                });
                if (contactImage != null)
                    holder.avatar.setImageDrawable(app.createDrawable(contactImage));
            }


            // Without an address, the badge acts as an alert target carrying the item's tag. For
            // other people's messages it is bound to the email (when the address contains an @) or
            // the phone number, so a tap opens that contact.
            String address = data.getContact().getAddress();
            if (address == null) {
                holder.contact.setTag(data.getTag());
                if (data.getTag() == null)
                    holder.contact.setOnClickListener(null);
                else
                    holder.contact.setOnClickListener(alertClickListener);

            } else if (selfPost) {
                holder.contact.setClickable(false);

            } else {
                if (address.contains("@"))
                    holder.contact.assignContactFromEmail(address, true);
                else
                    holder.contact.assignContactFromPhone(address, true);
                holder.contact.setMode(2);
                holder.contact.setClickable(true);
                // The badge is set as its own click listener, which replaces any listener left
                // from a previous binding with the badge's own contact handling.
                holder.contact.setOnClickListener(holder.contact);
            }

            holder.bubble.setTag(data);

            // The error icon is kept as child 0 of layout, and holder.error records whether it is
            // there, so the icon is added or removed only when the state changes. For example, a
            // recycled row with an icon bound to a non-error item removes child 0. Two error items
            // in a row just retag the existing icon.
            if (holder.error && !errorIcon) {
                holder.error = false;
                holder.layout.removeViewAt(0);
            } else if (!holder.error && errorIcon) {
                holder.error = true;
                ImageView imgError = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,
                        0, (int)(5*app.getUIScale()),0);
                imgError.setImageResource(R.drawable.msg_error_icon);
                imgError.setAdjustViewBounds(true);
                imgError.setLayoutParams(params);
                imgError.setTag(data);
                imgError.setOnClickListener(alertClickListener);
                holder.layout.addView(imgError, 0);
            } else if (holder.error) {
                holder.layout.getChildAt(0).setTag(data);
            }
            // A video thumbnail is built once from the Uri in the item's text, scaled and rounded
            // to 100 by 80, and cached on the item. The play overlay marks the row as video and
            // the spinner is hidden at once.
            if (data.getType().equals(MessageUtil.MESSAGE_TYPE_MMS_VIDEO)){
                Drawable imgPostDrawable = data.getImagePost();
                if (imgPostDrawable == null) {
                    String idd = data.getText();
                    imgPostDrawable = app.createDrawable(SMSContacts.scaleAndRoundCorners(app, 
                        MmsUtil.createVideoThumbnail(getContext(), Uri.parse(idd)),
                        100, 80));
                    data.setImagePost(imgPostDrawable);
                }
                holder.imgPost.setImageDrawable(imgPostDrawable);
                holder.imgPlay.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.imgPost.setOnClickListener(this.alertClickListener);
                holder.imgPost.setTag(data);
            }
            else
            {
                holder.imgPlay.setVisibility(View.INVISIBLE);
                if (data.getText().startsWith("mms://")) {
                    try {
                        Drawable pic = data.getImagePost();
                        if (pic == null) {
                            holder.imageUrl = data.getText();
                            String idd = data.getText().replace("mms://", "");
                            pic = app.createDrawable(util.getMMSPicture(idd, "", "", ImageCache.IMAGE_SIZE.IMAGE_CACHE_THUMB));
                            data.setImagePost(pic);
                        }
                        holder.imgPost.setImageDrawable(pic);     
                        holder.imgPost.setOnClickListener(this.alertClickListener);
                        holder.imgPost.setTag(data);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        holder.imgPost.setImageResource(R.drawable.picloading_removed);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                else if (data.getText().startsWith("content://")) {
                    holder.imageUrl = data.getText();
                    Uri uri = Uri.parse(holder.imageUrl);
                    Bitmap imagePostBitmap = Contacts.scaleAndRoundCorners(app, uri, 100, 80);                            
                    if (imagePostBitmap != null) {
                        holder.imgPost.setImageBitmap(imagePostBitmap);
                        holder.imgPost.setTag(data);
                        holder.imgPost.setOnClickListener(this.alertClickListener);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        holder.imgPost.setImageResource(R.drawable.picloading_removed);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Any other text is treated as a remote image address. A flagged URL is shown
                    // as removed without loading; otherwise ImageCache fetches a thumbnail and
                    // reports back through the listener.
                    holder.imageUrl = data.getText();
                    if (holder.imageUrl != null && app.getTextPlusAPI().isPictureUrlFlagged(holder.imageUrl)) {
                        holder.imgPost.setImageResource(R.drawable.picloading_removed);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        ImageCache imageCache = ImageCache.getExtImageCache(getContext());
                        if (imageCache != null) {
                            imageCache.getMediaImage(holder.imageUrl, ImageCache.IMAGE_SIZE.IMAGE_CACHE_THUMB, new ImageCache.DownloadListener() {
                                @Override
                                public void imageDownloaded(Uri uri, Bitmap bmp, Result result) {
                                    if (holder.imageUrl != null && uri != null && holder.imageUrl.equalsIgnoreCase(uri.toString().replace("https://", ""))) {
                                        if (result == Result.IMAGE_BLOCKED) {
                                            holder.imgPost.setImageResource(R.drawable.picloading_removed);
                                            holder.progressBar.setVisibility(View.INVISIBLE);
                                        } else if (result == Result.NEW_IMAGE_SUCCESS) {
                                            holder.imgPost.setImageBitmap(Contacts.scaleAndRoundCorners(app, bmp, 100, 80));
                                            holder.imgPost.setTag(data);
                                            holder.imgPost.setOnClickListener(alertClickListener);
                                            holder.progressBar.setVisibility(View.INVISIBLE);
                                        } else {
                                            holder.imgPost.setImageResource(R.drawable.picloading_removed);
                                            holder.progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            });
                        } else
                            Log.e(getClass().getSimpleName(), "Failed to get image cache");
                    }
                }
            }
            holder.name.setText(data.getContact().getName());
        }

        /**
         * Binds a text bubble the same way initImageBubble does for avatar, contact badge and
         * error icon. It then fills in the linkified text and, for an MMS not yet downloaded,
         * swaps the text for a download button.
         */
        private void initBubble(final BubbleViewHolder holder, SMSBubbleData data, OnClickListener alertClickListener, boolean selfPost) {
            holder.tag = data;
            boolean errorIcon = false;
            if (data.getFolderType() == 5L)
                errorIcon = true;

            boolean downloadMMS = false;
            // For this message type, the item's text carries the MMS id rather than message text.
            // The download button reads that id when clicked.
            if (data.getType() == SmsTransaction.MESSAGE_TYPE_MMS_NOT_DOWNLOADED)
                downloadMMS = true;

            Drawable avatarDrawable = data.getAvatar();
            if (avatarDrawable != null) {
                holder.avatar.setImageDrawable(avatarDrawable);

            } else {
                SMSContacts.SMSContact contact = data.getContact();
                Bitmap contactImage = app.getSMSContacts().getContactImage(contact, BaseContacts.ContactImageSize.SMALL, new BaseContacts.ContactImageListener() {
                    @Override
                    public void contactImageDownloaded(Uri contactUri, Bitmap contactImg, Result result) {
                        if (contactImg != null && result == Result.NEW_IMAGE_SUCCESS) {
                            Drawable avatarDrawable = app.createDrawable(contactImg);
                            data.setAvatar(avatarDrawable);
                            if (data.equals(holder.tag))
                                holder.avatar.setImageDrawable(avatarDrawable);
                        }
                    }
                });
                if (contactImage != null)
                    holder.avatar.setImageDrawable(app.createDrawable(contactImage));
            }

            String address = data.getContact().getAddress();
            if (address == null) {
                holder.contact.setTag(data.getTag());
                if (data.getTag() == null)
                    holder.contact.setOnClickListener(null);
                else
                    holder.contact.setOnClickListener(alertClickListener);

            } else if (selfPost) {
                holder.contact.setClickable(false);
                
            } else {
                if (address.contains("@"))
                    holder.contact.assignContactFromEmail(address, true);
                else
                    holder.contact.assignContactFromPhone(address, true);
                holder.contact.setMode(2);
                holder.contact.setClickable(true);
                holder.contact.setOnClickListener(holder.contact);
            }

            holder.name.setText(data.getContact().getName());
            // The auto-link mask is cleared before setting the text, so only the two addLinks
            // calls below decide which spans become links.
            holder.text.setAutoLinkMask(0);
            holder.text.setText(data.getText());
            Linkify.addLinks(holder.text, Linkify.ALL);
            Pattern wikiWordMatcher = Pattern.compile("\\b[Tt][Pp]://[A-Za-z0-9/]+");
            String wikiViewURL = "tp://";
            Linkify.addLinks(holder.text, wikiWordMatcher, wikiViewURL, null, new Linkify.TransformFilter() {
                public String transformUrl(final Matcher match, String url) {
                    return match.group();
                }
            });
            holder.bubble.setTag(data);

            // holder.download records whether a download button was appended as the last child of
            // bubble, so the button is added or removed only when the row's state changes.
            // Removing it restores the text and a layout weight of 1; adding it hides the text and
            // sets the weight to 0.
            if (holder.download && !downloadMMS) {
                holder.text.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bubble.getLayoutParams();
                params.weight = 1;
                holder.bubble.setLayoutParams(params);
                holder.bubble.removeViewAt(holder.bubble.getChildCount() - 1);
                holder.download = false;
    
            } else if (!holder.download && downloadMMS) {
                holder.text.setVisibility(View.GONE);
                Button download = new Button(getContext());
                download.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                download.setText(R.string.sms_download_mms);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bubble.getLayoutParams();
                params.weight = 0;
                holder.bubble.setLayoutParams(params);
                holder.bubble.addView(download);
                holder.download = true;
                final String mmsID = data.getText();
                download.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof Button) {
                            Button button = (Button) v;
                            // The button is relabelled and disabled at once, so further taps on it
                            // start no more downloads.
                            button.setText(R.string.sms_downloading_mms);
                            button.setEnabled(false);

                            long id = -1;
                            try {
                                String tempStr = mmsID;
                                if (tempStr != null)
                                    tempStr = tempStr.replace("mms://", "");
                                id = Long.parseLong(tempStr);
                            } catch (Exception e) {
                                //Ignore
                            }
                            if (id > 0) {
                                MmsUtil.downloadMMS(getContext(), id);
                            }
                        }
                    }
                });
            }

            // Same error-icon bookkeeping as in image rows: child 0 of layout is the icon whenever
            // holder.error is true.
            if (holder.error && !errorIcon) {
                holder.error = false;
                holder.layout.removeViewAt(0);
            } else if (!holder.error && errorIcon) {
                holder.error = true;
                ImageView imgError = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,
                        0, (int)(5*app.getUIScale()),0);
                imgError.setImageResource(R.drawable.msg_error_icon);
                imgError.setAdjustViewBounds(true);
                imgError.setLayoutParams(params);
                imgError.setTag(data);
                imgError.setOnClickListener(alertClickListener);
                holder.layout.addView(imgError, 0);
            } else if (holder.error) {
                holder.layout.getChildAt(0).setTag(data);
            }
        }

        /**
         * Child views of a text row plus its per-row state. download and error mirror the extra
         * children added in initBubble, and tag is the item last bound.
         */
        class BubbleViewHolder {
            LinearLayout layout;
            ImageView avatar;
            QuickContactBadge contact;
            LinearLayout bubble;
            TextView name;
            TextView text;
            boolean download;
            boolean error;
            Object tag;
        }

        /**
         * Same role for image rows. imageUrl is the address a pending download must match before
         * it may update the row, and null means none is pending.
         */
        class ImageBubbleViewHolder {
            LinearLayout layout;
            ImageView avatar;
            QuickContactBadge contact;
            TextView name;
            View bubble;
            ImageView imgPost;
            ProgressBar progressBar;
            ImageView imgPlay;
            boolean error;
            Object tag;
            String imageUrl;
        }

        class DateBubbleViewHolder {
            TextView date;
        }

        class AlertBubbleViewHolder {
            LinearLayout layout;
            TextView title;
        }
    }

    public SMSBubbleList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SMSBubbleList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SMSBubbleList(Context context) {
        super(context);
        init(context);
    }

    /**
     * Resolves the app from the context and builds the SmsTransaction that image bubbles use. All
     * three constructors call it before any row can be bound.
     */
    private void init(Context context) {
        this.app = BaseApp.from(context);
        util = new SmsTransaction(app);
    }

    /**
     * The first call wraps the given list in a new adapter. Later calls replace the click
     * listener and the adapter's items with the given list, then refresh. The cast assumes no
     * other adapter was set on this view.
     */
    public void updateWithData(List<SMSBubbleData> data, OnClickListener alertClickListener) {
        BubbleAdapter smsAdapter = (BubbleAdapter) getAdapter();
        if (smsAdapter == null) {
            setAdapter(new BubbleAdapter(getContext(), data, alertClickListener));

        } else {
            // Replacing the field is enough, because getView passes it to the init methods on
            // every bind.
            smsAdapter.alertClickListener = alertClickListener;
            // ArrayAdapter keeps the list it was built with. If the caller passes that same list
            // object again, clear would also empty data, so the items are copied first.
            List<SMSBubbleData> items = new ArrayList<SMSBubbleData>(data);
            // Auto-notify is off during the clear and the adds, so the list redraws once instead
            // of after every change. ArrayAdapter's notifyDataSetChanged turns auto-notify back
            // on.
            smsAdapter.setNotifyOnChange(false);
            smsAdapter.clear();
            for (SMSBubbleData item : items) {
                smsAdapter.add(item);
            }
            smsAdapter.notifyDataSetChanged();
        }
    }
}
