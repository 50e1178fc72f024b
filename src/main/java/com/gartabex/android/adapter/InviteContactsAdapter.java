/*
 * Lists invitable contacts in a RecyclerView with a checkbox per row and a text filter over their
 * display strings. Two lists are kept. listData holds every contact given to updateContacts, and
 * the invite counters and selectAll work on it. filteredData is what the rows show and what
 * getItem and getItemCount read. ContactFilter builds filteredData from listData and remembers the
 * last constraint, so a later updateContacts applies it again. A row click goes through the
 * listener, which must be an InviteContactClickHandler: it flips the contact's invited flag,
 * records the position in the fragment, refreshes the rows, updates the send-invite state from
 * getNumberOfInvites and logs an analytics event.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import app.ads4.KeyboardUtils;
import app.analytics.AnalyticsTracker;
import app.elretec.ImageLoaderWrapperImpl;
import app.services.AppServices;
import app.session.SessionHolder;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.InviteFriendsFragment.InviteContactClickHandler;
import com.gartabex.android.fragment.InviteFriendsFragment;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.Contact;
import com.gartabex.multimedia.ImageLoaderService;

import java.util.ArrayList;
import java.util.List;

public class InviteContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Last constraint published by ContactFilter. It is null until a filter pass publishes, and
     * null again after a pass with a null constraint; updateContacts checks it to decide whether
     * to filter.
     */
    private String filterConstraint;
    private ContactFilter contactFilter;

    private static final int CONTACT_VIEW_TYPE = 0;
    /**
     * All contacts; invited flags are read and set here, so counts and selectAll ignore the
     * current filter.
     */
    private List<Contact> listData;
    /**
     * Rows actually shown: either the same list object as listData or a new list built by the
     * filter.
     */
    private List<Contact> filteredData;
    private final LayoutInflater inflater;
    private final Context context;
    private final AppServices gartaBexAPI;
    /**
     * Null until setOnClickListener; a row click casts it to InviteContactClickHandler, so it must
     * be set with that type before any row is tapped.
     */
    private OnContactClickListener onContactClickListener;

    public InviteContactsAdapter(Context context, AppServices gartaBexAPI) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listData = new ArrayList<>();
        this.filteredData = new ArrayList<>();
        this.gartaBexAPI = gartaBexAPI;
        this.onContactClickListener = null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so an id moves to another contact when filtering changes which
        // contact sits there.
        return position;
    }


    public Object getItem(int position) {
        // Returns null for a position at or past the end of the shown list instead of throwing; a
        // negative position still throws from List.get.
        if (position < filteredData.size()) {
            return filteredData.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        //-- we only have one view type at present
        return CONTACT_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        switch (viewType) {
            case CONTACT_VIEW_TYPE: {
                // Inflated against the parent without attaching, so the parent's layout parameters
                // apply to the row.
                final View view = inflater.inflate(R.layout.invite_list_item, parent, false);
                return new InviteContactViewHolder(view);
            }
            default:
                //-- should never get hit, but let's return null
                //-- and handle this gracefully instead
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof InviteContactViewHolder) {
            InviteContactViewHolder inviteContactViewHolder = (InviteContactViewHolder) viewHolder;
            // Fetches contacts from locally stored values
            final Contact contact = filteredData.get(position);
            inviteContactViewHolder.nameView.setText(contact.getDisplayString());
            // The placeholder is built from the contact and shown at once, then handed to the
            // loader with the contact's avatar URLs.
            final CharacterDrawable placeholder = KeyboardUtils.createAvatarDrawable(contact, context, true);
            inviteContactViewHolder.avatarView.setImageDrawable(placeholder);
            ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();
            List<String> avatarUrls = KeyboardUtils.getAvatarUrls(contact);
            ImageView avatarView = inviteContactViewHolder.avatarView;
            // Both sides use avatar_size, truncated to whole pixels.
            int width = (int) context.getResources().getDimension(R.dimen.avatar_size);
            int height = (int) context.getResources().getDimension(R.dimen.avatar_size);
            ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(avatarUrls, placeholder, avatarView, width, height);
            // Set on every bind so a recycled row shows this contact's flag, not the previous one.
            inviteContactViewHolder.checkedView.setChecked(contact.isInvited());
            inviteContactViewHolder.rootItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteContactClickHandler handler = (InviteContactClickHandler) onContactClickListener;
                    // The contact is fetched again through the fragment's adapter at the position
                    // captured at bind time and flipped in place. filteredData holds the same
                    // Contact objects as listData, so the change reaches the counters.
                    Contact item = (Contact) handler.fragment.inviteContactsAdapter.getItem(position);
                    item.setInvited(!item.isInvited());
                    // The position is added on every tap, whether the contact was just checked or
                    // unchecked.
                    handler.fragment.selected.add(Integer.valueOf(position));
                    // A full refresh rebinds every row so the checkbox matches the flipped flag.
                    handler.fragment.inviteContactsAdapter.notifyDataSetChanged();
                    InviteFriendsFragment fragment = handler.fragment;
                    // The count comes from listData, so invited contacts hidden by the filter
                    // still count: two hidden invited plus one tapped gives 3.
                    fragment.checkSendInvite(fragment.inviteContactsAdapter.getNumberOfInvites());
                    // The session holder's callback serves as the analytics tracker; the event
                    // carries the fragment's shared property map.
                    AnalyticsTracker tracker = ((SessionHolder) handler.fragment.gartaBexAPI.getSessionHolder()).callback;
                    ((NPAnalyticsWrapperImpl) tracker).trackEvent("inviteContactTap", handler.fragment.analyticsEventHashMap);
                }
            });
        }
    }

    public int getNumberOfInvites() {
        // Counts over every contact, shown or not; an empty list gives 0.
        int numberInvites = 0;
        for (Contact contact : listData) {
            if (contact.isInvited()) {
                numberInvites++;
            }
        }
        return numberInvites;
    }

    public List<Contact> getSelected() {
        // Returns a new list, in listData order, holding only invited contacts.
        List<Contact> selected = new ArrayList<>();
        for (Contact contact : listData) {
            if (contact.isInvited()) {
                selected.add(contact);
            }
        }
        return selected;
    }

    public void selectAll(boolean select) {
        // Sets the flag on all contacts, filtered out or not; it does not notify, so the caller
        // must refresh the rows.
        for (Contact contact : listData) {
            contact.setInvited(select);
        }
    }

    /**
     * method for updating the contacts list
     *
     * @param listData : list of new contacts
     */
    public void updateContacts(final List<Contact> listData) {
        // With a stored constraint, the shown list stays as it is until filtering runs
        // asynchronously and publishResults replaces it and notifies. Without one, show the new
        // list and notify now.
        this.listData = listData;
        if (filterConstraint != null) {
            getFilter().filter(filterConstraint);
        } else {
            filteredData = listData;
            notifyDataSetChanged();
        }
    }

    public interface OnContactClickListener {
    }

    public void setOnClickListener(final OnContactClickListener onContactClickListener) {
        this.onContactClickListener = onContactClickListener;
    }

    @Override
    public Filter getFilter() {
        // Every call returns the same filter instance.
        if (contactFilter == null) {
            contactFilter = new ContactFilter();
        }
        return contactFilter;
    }


    /**
     * As with android.widget.Filter, performFiltering runs on a worker thread and publishResults
     * on the main thread.
     */
    public final class ContactFilter extends Filter {
        @Override
        public final FilterResults performFiltering(final CharSequence filterConstraint) {
            FilterResults filterResults = new FilterResults();

            // An empty or null constraint yields listData itself, the same list object, not a
            // copy.
            if (TextUtils.isEmpty(filterConstraint)) {
                filterResults.values = listData;
                filterResults.count = listData.size();
            } else {
                List<Contact> filteredList = new ArrayList<>();
                for (Contact contact : listData) {
                    // Case-insensitive substring match on the display string, so "an" matches both
                    // "Dana" and "ANNE".
                    if (contact.getDisplayString().toLowerCase().contains(filterConstraint.toString().toLowerCase())) {
                        filteredList.add(contact);
                    }
                }

                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
            }

            return filterResults;
        }

        @Override
        public final void publishResults(final CharSequence constraint, final FilterResults filterResults) {
            // Replaces the shown list, then stores the constraint so updateContacts can run it
            // again on new data.
            filteredData = (List<Contact>) filterResults.values;
            filterConstraint = (constraint != null) ? constraint.toString() : null;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Counts shown rows only, not all contacts.
        return filteredData.size();
    }


    /**
     * View holder for a single invitable contact row.
     */
    public static final class InviteContactViewHolder extends RecyclerView.ViewHolder {

        public final ImageView avatarView;
        public final TextView nameView;
        public final CheckBox checkedView;
        public final View rootItemView;

        /**
         * Default constructor for the ViewHolder.
         *
         * @param root root view of the layout
         */
        public InviteContactViewHolder(View root) {
            super(root);
            // Row views are found once here and reused on every bind.
            this.rootItemView = root.findViewById(R.id.root_item_view);
            this.avatarView = (ImageView) root.findViewById(R.id.contactAvatar);
            this.nameView = (TextView) root.findViewById(R.id.contactName);
            this.checkedView = (CheckBox) root.findViewById(R.id.contact_checked);
        }
    }
}
