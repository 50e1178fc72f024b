/*
 * Shows conversation rows in a ListView, using separate create, featured, more and thread cell
 * layouts. updateWithData installs an adapter over the caller's items on first use and afterwards
 * only tells that adapter to refresh. The adapter picks a layout per item type, reuses row views
 * through tag holders, and binds thread rows in updateData. updateData also fetches contact
 * avatars asynchronously and caches them on the item.
 */
package com.lorlavel.tplib.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.ConvoTableCellData;
import com.lorlavel.tplib.data.PhoneNumber;

import java.util.List;

public class ConvoTableList extends ListView
{
    public ConvoTableList(Context context)
    {
        super(context);
    }

    public ConvoTableList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ConvoTableList(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The items list and click listener are taken only when no adapter exists yet; later calls
     * reuse the adapter built then, which holds that first list, so new rows only show if they
     * were put into that same list before calling.
     */
    public void updateWithData(List<ConvoTableCellData> items, AdapterView.OnItemClickListener onCellClickListener, String pictureMessageUrl)
    {
        ListAdapter rootAdapter = getAdapter();
        TableAdapter adapter = null;
        if (rootAdapter != null)
        {
            // ListView wraps the adapter when it has header or footer views, so the inner adapter
            // is unwrapped before checking whether one is already installed.
            if (rootAdapter instanceof WrapperListAdapter)
                adapter = (TableAdapter) ((WrapperListAdapter) rootAdapter).getWrappedAdapter();
            else if (rootAdapter instanceof TableAdapter)
                adapter = (TableAdapter) rootAdapter;
        }
        if (adapter == null)
        {
            setAdapter(new TableAdapter(getContext(), items, pictureMessageUrl));
            setOnItemClickListener(onCellClickListener);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Backed directly by the given list; the resource id of 0 passed to ArrayAdapter is not used
     * for inflation because getView builds every row itself.
     */
    private class TableAdapter extends ArrayAdapter<ConvoTableCellData>
    {
        /**
         * These are the view-type ids ListView uses to recycle rows; they must stay within 0 to
         * TYPE_MAX_COUNT - 1, so adding a type means raising TYPE_MAX_COUNT.
         */
        private static final int TYPE_THREAD = 0;
        private static final int TYPE_CREATE = 1;
        private static final int TYPE_FEATURED = 2;
        private static final int TYPE_MORE = 3;
        private static final int TYPE_MAX_COUNT = TYPE_MORE + 1;

        LayoutInflater mLayoutInflater;
        BaseApp app;
        String pictureMessageUrl;

        public TableAdapter(Context context, List<ConvoTableCellData> items, String pictureMessageUrl)
        {
            super(context, 0, items);

            mLayoutInflater = LayoutInflater.from(context);
            app = BaseApp.from(context);
            this.pictureMessageUrl = pictureMessageUrl;
        }

        @Override
        public int getItemViewType(int position) {
            ConvoTableCellData dataItem = getItem(position);
            // Order matters: only MESSAGE items tagged "$MORE" become the more row, while other
            // MESSAGE items and any unlisted type fall to the thread layout.
            if (dataItem.getType() == ConvoTableCellData.ConvoType.CREATE)
                return TYPE_CREATE;
            else if (dataItem.getType() == ConvoTableCellData.ConvoType.FEATURED_COMMUNITY
                    || dataItem.getType() == ConvoTableCellData.ConvoType.FEATURED_COMMUNITY_CATEGORY)
                return TYPE_FEATURED;
            else if (dataItem.getType() == ConvoTableCellData.ConvoType.MESSAGE
                    && "$MORE".equals(dataItem.getTag()))
                return TYPE_MORE;
            else
                return TYPE_THREAD;
        }

        /**
         * Must match the four ids above, or ListView could hand a row built for one layout to
         * another type.
         */
        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // ListView only passes a convertView that came from the same view type, which is why
            // each case can cast its own tag without checking.
            int type = getItemViewType(position);
            switch (type)
            {
                case TYPE_CREATE:
                    // The create row keeps no holder and looks up its text view on every bind.
                    if (convertView == null)
                    {
                        convertView = mLayoutInflater.inflate(R.layout.convo_table_create_cell, parent, false);
                    }
                    TextView text = (TextView) convertView.findViewById(R.id.convo_table_create_cell_text);
                    text.setText(getItem(position).getTitle());
                    return convertView;
                case TYPE_FEATURED:
                    TextView featuredText;

                    if (convertView == null)
                    {
                        convertView = mLayoutInflater.inflate(R.layout.user_details_community, parent, false);
                        featuredText = (TextView) convertView.findViewById(R.id.user_details_community_name);
                        // The featured row stores the text view itself as the tag instead of a
                        // holder object.
                        convertView.setTag(featuredText);
                    }
                    else
                    {
                        featuredText = (TextView) convertView.getTag();
                    }

                    ConvoTableCellData data = getItem(position);
                    featuredText.setText(data.getTitle());

                    return convertView;

                case TYPE_MORE:
                    MoreViewHolder moreViewHolder;
                    if (convertView == null)
                    {
                        convertView = mLayoutInflater.inflate(R.layout.convo_table_more_cell, parent, false);
                        moreViewHolder = new MoreViewHolder();
                        moreViewHolder.text = (TextView) convertView.findViewById(R.id.convo_table_more_cell_text);
                        convertView.setTag(moreViewHolder);
                    }
                    else
                    {
                        moreViewHolder = (MoreViewHolder) convertView.getTag();
                    }

                    ConvoTableCellData moreData = getItem(position);
                    setMoreText(moreViewHolder, moreData);
                    return convertView;

                case TYPE_THREAD:
                default:
                    ViewHolder viewHolder;
                    // Thread rows cache all nine child views in a ViewHolder so rebinding a
                    // recycled row skips the lookups.
                    if (convertView == null)
                    {
                        convertView = mLayoutInflater.inflate(R.layout.convo_table_cell, parent, false);
                        viewHolder = new ViewHolder();
                        viewHolder.badge = (TextView) convertView.findViewById(R.id.badge);
                        viewHolder.avatarFrame = (FrameLayout) convertView.findViewById(R.id.avatar_frame);
                        viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                        viewHolder.avatarMask = (ImageView) convertView.findViewById(R.id.avatar_mask);
                        viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                        viewHolder.message = (TextView) convertView.findViewById(R.id.message);
                        viewHolder.info = (TextView) convertView.findViewById(R.id.info);
                        viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                        viewHolder.attachment = (ImageView) convertView.findViewById(R.id.attachment);
                        convertView.setTag(viewHolder);
                    }
                    else
                    {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    // No return here; control falls through to the final return with the bound
                    // row.
                    updateData(convertView, viewHolder, getItem(position));
            }

            return convertView;
        }

        private void setMoreText(MoreViewHolder viewHolder, ConvoTableCellData convo)
        {
            viewHolder.text.setText(convo.getTitle());
        }

        private void updateBadgeWithCount(ViewHolder viewHolder, int numPosts)
        {
            // Zero or negative counts hide the badge but keep its space; counts above 99 are
            // capped, e.g. 150 shows "99".
            if (numPosts > 0)
            {
                String text = numPosts > 99 ? "99" : Integer.toString(numPosts);
                viewHolder.badge.setText(text);
                viewHolder.badge.setVisibility(View.VISIBLE);
                // Right padding follows the UI scale, e.g. 6 × 2.0 = 12 px. Clearing compound
                // drawables removes the invitation icon that a recycled row may still carry from
                // updateBadgeWithInvite.
                viewHolder.badge.setPadding(0, 0, (int) (6 * app.getUIScale()), 0);
                viewHolder.badge.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else
            {
                viewHolder.badge.setVisibility(View.INVISIBLE);
            }
        }

        private void updateBadgeWithInvite(ViewHolder viewHolder)
        {
            // An invite badge shows only the invitation icon, padded on the left instead, e.g.
            // (int)(1.5 × 2.0) = 3 px.
            viewHolder.badge.setText("");
            viewHolder.badge.setVisibility(View.VISIBLE);
            viewHolder.badge.setPadding((int) (1.5 * app.getUIScale()), 0, 0, 0);
            viewHolder.badge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_invitation, 0, 0, 0);
        }

        public void updateData(View convertView, final ViewHolder viewHolder, final ConvoTableCellData data)
        {
            // The avatar callback compares against the item recorded here.
            viewHolder.tag = data;
            viewHolder.name.setText(data.getTitle());
            viewHolder.timestamp.setText(data.getTimestamp());

            ConvoTableCellData.ConvoType dataType = data.getType();

            // Only these four types show an avatar; for the rest the frame is removed and the
            // image cleared, so a recycled row shows none.
            if (dataType == ConvoTableCellData.ConvoType.SOLO ||
                    dataType == ConvoTableCellData.ConvoType.GROUP ||
                    dataType == ConvoTableCellData.ConvoType.INVITE ||
                    dataType == ConvoTableCellData.ConvoType.EMPTY)
            {
                viewHolder.avatarFrame.setVisibility(View.VISIBLE);
                viewHolder.avatarMask.setTag(data);

                // A drawable cached on the item by an earlier fetch is reused without another
                // contact lookup.
                if (data.getAvatar() != null)
                {
                    viewHolder.avatar.setImageDrawable(data.getAvatar());
                }
                else
                {
                    // The old image is cleared first so a reused row doesn't show the previous
                    // item's avatar while the new one loads.
                    viewHolder.avatar.setImageDrawable(null);
                    LorlavelMember lorlavelMember = new LorlavelMember(data.getMemberId());
                    lorlavelMember.setAvatarURL(data.getAvatarURL());

                    // Only one-to-one rows get a phone number, parsed from the post sender and
                    // passed with the member to the contact image lookup.
                    if (dataType == ConvoTableCellData.ConvoType.SOLO)
                       lorlavelMember.setPhone(PhoneNumber.parse(data.getPostFrom()));

                    // The lookup can return a bitmap right away and can also report one later
                    // through the listener; both paths cache the drawable on the item.
                    Bitmap avatar = app.getContacts().getContactImage(lorlavelMember, BaseContacts.ContactImageSize.SMALL, new BaseContacts.ContactImageListener() {
                        @Override
                        public void contactImageDownloaded(Uri id, Bitmap image, Result result) {

                            // Anything other than a non-null image with NEW_IMAGE_SUCCESS is
                            // ignored, leaving the current image in place.
                            if ((image == null) || (result != Result.NEW_IMAGE_SUCCESS)) {
                                return;
                            }

                            Drawable avatar = app.createDrawable(image);
                            // Cached even if the row has since moved on, so the item shows this
                            // avatar the next time it is bound.
                            data.setAvatar(avatar);

                            // Only apply if the row hasn't been recycled for another item
                            if (data.equals(viewHolder.tag))
                                viewHolder.avatar.setImageDrawable(avatar);

                        }
                    });

                    if (avatar != null) {
                        Drawable avatarDrawable = app.createDrawable(avatar);
                        viewHolder.avatar.setImageDrawable(avatarDrawable);
                        data.setAvatar(avatarDrawable);
                    }

                }
                }
            else
            {
                viewHolder.avatarFrame.setVisibility(View.GONE);
                viewHolder.avatar.setImageResource(0);
            }
            String message = data.getPost();

            // A null post gets no attachment icon, and the null message is passed on to the text
            // set below.
            if (message != null)
            {
                // A non-negative result is taken as the start of a picture-message reference in
                // the post, which is cut out and replaced by an attachment icon.
                int startPos = Post.getMediaPos(message, pictureMessageUrl, false);
                if (startPos >= 0)
                {
                    int endPos = Post.getMediaSpace(message, startPos);

                    // When an end index inside the text is found, characters from startPos through
                    // endPos inclusive are removed; otherwise everything from startPos on goes.
                    // String.replace drops every occurrence of that piece, not just the one at
                    // startPos.
                    if (endPos > 0 && message.length() > endPos)
                        message = message.replace(message.substring(startPos, endPos + 1), "");
                    else
                        message = message.replace(message.substring(startPos), "");

                    viewHolder.attachment.setVisibility(View.VISIBLE);
                    viewHolder.attachment.setImageResource(R.drawable.ic_attachment);
                }
                else
                {
                    viewHolder.attachment.setVisibility(View.GONE);
                    viewHolder.attachment.setImageResource(0);
                }
            }
            else
            {
                viewHolder.attachment.setVisibility(View.GONE);
                viewHolder.attachment.setImageResource(0);
            }

            // from is read only for INVITE rows; postFrom prefixes the message for EMPTY and GROUP
            // rows and follows the community_from string for INVITE_COMMUNITY.
            String from = data.getFrom();
            String postFrom = data.getPostFrom();

            // Each case sets badge, line count, message and info visibility itself, since the row
            // may still hold another type's settings.
            switch (data.getType())
            {
                case EMPTY:
                    updateBadgeWithCount(viewHolder, data.getNumPosts());

                    viewHolder.message.setLines(2);

                    // An EMPTY row prefixes the sender only when one is known.
                    if (postFrom != null)
                        viewHolder.message.setText(postFrom + ": " + message);
                    else
                        viewHolder.message.setText(message);

                    viewHolder.info.setVisibility(View.GONE);
                    break;
                case SOLO:
                    updateBadgeWithCount(viewHolder, data.getNumPosts());

                    viewHolder.message.setLines(2);
                    viewHolder.message.setText(message);
                    viewHolder.info.setVisibility(View.GONE);
                    break;
                case GROUP:
                    updateBadgeWithCount(viewHolder, data.getNumPosts());

                    viewHolder.message.setLines(1);
                    viewHolder.message.setText(postFrom + ": " + message);

                    viewHolder.info.setVisibility(View.VISIBLE);
                    viewHolder.info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_members, 0, 0, 0);
                    // Each visible info line sets its own icon and color, so a recycled group
                    // row's styling doesn't carry over into invite rows.
                    viewHolder.info.setTextColor(0xff22a0dc);
                    // -1 marks a member count not yet known and shows the loading string instead
                    // of a number.
                    if (data.getNumMembers() == -1)
                        viewHolder.info.setText(app.getString(R.string.members_loading));
                    else
                        viewHolder.info.setText(formatPeopleCounts(app, data.getNumMembers(), data.getNumPending()));
                    break;
                case MESSAGE:
                case CREATE:
                    viewHolder.badge.setVisibility(View.INVISIBLE);

                    viewHolder.message.setLines(2);
                    viewHolder.message.setText(message);
                    viewHolder.info.setVisibility(View.GONE);
                    break;
                case COMMUNITY:
                    updateBadgeWithCount(viewHolder, data.getNumPosts());

                    viewHolder.message.setLines(2);
                    viewHolder.message.setText(message);
                    viewHolder.info.setVisibility(View.GONE);
                    break;
                case COMMUNITY_SEARCH_RESULT:
                    viewHolder.message.setLines(2);
                    viewHolder.message.setText(message);
                    viewHolder.badge.setVisibility(View.INVISIBLE);
                    String count = "";
                    int members = data.getNumMembers();
                    // Search results replace the timestamp with occupancy out of 100: 42 members
                    // shows "42/100", while 100 or more shows "FULL".
                    if (members >= 100)
                        count = "FULL";
                    else
                        count = members + "/100";
                    viewHolder.timestamp.setText(count);
                    viewHolder.info.setVisibility(View.GONE);
                    break;
                case INVITE_COMMUNITY:
                    updateBadgeWithInvite(viewHolder);

                    viewHolder.message.setLines(1);

                    viewHolder.message.setText(app.getString(R.string.community_from) + " " + postFrom);

                    viewHolder.info.setVisibility(View.VISIBLE);
                    viewHolder.info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    viewHolder.info.setTextColor(0xff666666);
                    viewHolder.info.setText(message);
                    break;
                case INVITE:
                    updateBadgeWithInvite(viewHolder);

                    viewHolder.message.setLines(1);

                    viewHolder.message.setText(app.getString(R.string.convo_from) + " " + from);

                    viewHolder.info.setVisibility(View.VISIBLE);
                    viewHolder.info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    viewHolder.info.setTextColor(0xff666666);
                    viewHolder.info.setText(app.getString(R.string.convo_to) + " " + data.getTo());
                    break;
            }
        }

        private String formatPeopleCounts(Context context, int members, int pending)
        {
            String subtitle;
            // A member count of exactly 1 shows only the pending number, e.g. members 1 and
            // pending 3 gives "3 " plus the pending string.
            if (members == 1)
            {
                String membersText = context.getString(R.string.convo_pending_no_members);
                subtitle = pending + " " + membersText;
            }
            else
            {
                // Otherwise the member count leads, with pending in parentheses only when
                // non-zero: 5 and 0 gives "5 " plus the members string, and 5 and 2 adds " (2 "
                // plus the pending string and ")".
                if (pending == 0)
                {
                    // Since members is already known not to be 1 here, this test picks the
                    // singular string only for negative counts; 0 and 2 upward get the plural.
                    String membersText = context.getString(members != 0 && members <= 1 ? R.string.convo_member : R.string.convo_members);
                    subtitle = members + " " + membersText;
                }
                else
                {
                    String membersText = context.getString(members != 0 && members <= 1 ? R.string.convo_member : R.string.convo_members);
                    String pendingText = context.getString(R.string.convo_pending_no_members);
                    subtitle = members + " " + membersText + " (" + pending + " " + pendingText + ")";
                }
            }
            return subtitle;
        }

        class ViewHolder {
            TextView badge;
            FrameLayout avatarFrame;
            ImageView avatar;
            ImageView avatarMask;
            TextView name;
            TextView message;
            TextView info;
            TextView timestamp;
            ImageView attachment;
            /**
             * The item this row was last bound to, checked by the avatar callback before it
             * applies a late image.
             */
            Object tag;
        }

        /**
         * Holder for the more row, whose layout has only the one text view.
         */
        class MoreViewHolder {
            TextView text;
        }
    }
}
