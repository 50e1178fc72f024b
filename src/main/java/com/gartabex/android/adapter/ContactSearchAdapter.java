/*
 * Shows a sorted contact list that narrows as the user types and highlights the typed text in each
 * shown name. The constructor sorts the given list in place and uses it as both the full and the
 * visible list. ContactFilter builds a subset from allContacts, and publishResults swaps in
 * visibleContacts and stores filterText, which getView then reads to place the highlight spans.
 * Count, item and view all read visibleContacts, so both fields change together in publishResults.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.Contact;
import com.gartabex.multimedia.ImageLoaderService;

import app.ads4.KeyboardUtils;
import app.elretec.ImageLoaderWrapperImpl;
import app.services.AppServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the adapter class used to populate a contacts list view, filtered by the contacts' display strings.
 */
public final class ContactSearchAdapter extends ArrayAdapter<Contact> {

    /**
     * Context.
     */
    public final Context context;
    /**
     * List of all contacts.
     */
    public List<Contact> allContacts = new ArrayList<>();
    /**
     * List of currently visible contacts.
     */
    public List<Contact> visibleContacts = new ArrayList<>();
    /**
     * Input filter.
     */
    public String filterText;
    /**
     * Layout inflater.
     */
    public final LayoutInflater inflater;
    /**
     * Color for the parts of a name that match the filter.
     */
    public final int highlightColor;
    /**
     * Object that manages application services.
     */
    public final AppServices services;

    /**
     * Creates a new ContactSearchAdapter.
     * @param context Current context.
     * @param contacts List of contacts.
     * @param services Object that handles application  services.
     */
    public ContactSearchAdapter(final Context context, final List<Contact> contacts, final AppServices services) {
        // Passing -1 as the layout works because getView and getDropDownView are overridden and
        // inflate contact_list_item themselves.
        super(context, -1);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allContacts = contacts;
        // The caller's own list is sorted by lower-cased display name, falling back to first and
        // then last name, so the caller sees the new order too.
        Collections.sort(contacts, new ContactComparator());
        this.visibleContacts = contacts;
        this.services = services;
        this.highlightColor = Color.parseColor("#262729");
    }

    @Override
    public Contact getItem(final int position) {
        // With no contacts at all the adapter reports one row (see getCount) and returns null for
        // it, so callers of getItem must handle null.
        if (visibleContacts.isEmpty() && allContacts.isEmpty()) {
            return null;
        }

        return visibleContacts.get(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        ContactHolder holder;
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.contact_list_item, parent, false);
            holder = new ContactHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.contactAvatar);
            holder.nameView = (TextView) view.findViewById(R.id.contactName);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ContactHolder) view.getTag();
        }

        // The bounds check covers the single placeholder row shown when both lists are empty:
        // position 0 is not below size 0, so that row stays blank.
        if (position < visibleContacts.size() && visibleContacts.get(position) != null) {
            Contact contact = visibleContacts.get(position);
            holder.nameView.setTextColor(Color.parseColor("#71767A"));
            getContext();
            String displayString = contact.getDisplayString();
            CharSequence nameText = displayString;
            // Bold and color every case-insensitive occurrence of the filter text.
            if (!TextUtils.isEmpty(nameText) && !TextUtils.isEmpty(filterText)) {
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
                int filterLength = filterText.length();
                SpannableString highlighted = null;
                // Each search resumes right after the previous match, so matches never overlap;
                // for "Anna Banana" and filter "an" the loop finds starts 0, 6 and 8, then ends
                // because the next window would pass the end of the string.
                int searchStart = 0;
                while (true) {
                    int matchStart = indexOfIgnoreCase(displayString, filterText, searchStart);
                    if (matchStart < 0) {
                        break;
                    }
                    // The SpannableString is created only at the first match, so names with no
                    // match keep the plain String.
                    if (highlighted == null) {
                        highlighted = new SpannableString(nameText);
                        nameText = highlighted;
                    }
                    searchStart = matchStart + filterLength;
                    highlighted.setSpan(colorSpan, matchStart, searchStart, 0);
                    highlighted.setSpan(boldSpan, matchStart, searchStart, 0);
                }
            }
            holder.nameView.setText(nameText);

            List<String> avatarUrl = KeyboardUtils.getAvatarUrls(contact);

            ImageView imageView = holder.avatarView;

            if (imageView == null || !imageView.equals(avatarUrl)) {
                CharacterDrawable drawable = KeyboardUtils.createAvatarDrawable(contact, this.context, true);

                // The loader is cast to ImageLoaderWrapperImpl to reach loadCircleAvatar, so any
                // other ImageLoaderService implementation makes this throw ClassCastException.
                ImageLoaderService imageLoaderService = services.getImageLoaderService();
                ImageView avatarView = holder.avatarView;
                // Width and height come from the same dimension, giving a square avatar size,
                // truncated to whole pixels.
                int width = (int) this.context.getResources().getDimension(R.dimen.contacts_list_avatar_size);
                int height = (int) this.context.getResources().getDimension(R.dimen.contacts_list_avatar_size);
                ((ImageLoaderWrapperImpl) imageLoaderService).loadCircleAvatar(avatarUrl, drawable, avatarView, width, height);
            }
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return new ContactFilter();
    }

    /**
     * A single view type, matching the constant 0 from getItemViewType, lets any recycled row be
     * reused for any position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // Drop-down rows reuse the same layout, avatar and highlighting as the main list.
        return getView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        // The count is visibleContacts.size() except when both lists are empty, where it is 1 for
        // a blank placeholder row; an empty filter result while contacts exist gives 0.
        return (visibleContacts.isEmpty() && allContacts.isEmpty()) ? 1 : visibleContacts.size();
    }

    @Override
    public int getItemViewType(final int position) {
        final int result = 0;

        return result;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private static int indexOfIgnoreCase(final String text, final String part, final int from) {
        // The loop stops once fewer than part.length() characters remain from i, so a part longer
        // than the text returns -1 at once; regionMatches with true compares case-insensitively.
        for (int i = from; i + part.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, part, 0, part.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Filter over the contacts' display strings.
     */
    public final class ContactFilter extends Filter {

        @Override
        public FilterResults performFiltering(final CharSequence filterSequence) {
            final FilterResults filterResults = new FilterResults();
            // An empty or null constraint restores the full list object itself rather than a copy.
            if (!TextUtils.isEmpty(filterSequence)) {
                // Both the constraint and each display string are lower-cased, making this a
                // case-insensitive substring match anywhere in the name, so "ann" matches
                // "Joanne".
                final String contactString = filterSequence.toString().toLowerCase();
                final List<Contact> filteredContacts = new ArrayList<>();
                for (Contact contact : allContacts) {
                    if (contact.getDisplayString().toLowerCase().contains(contactString)) {
                        filteredContacts.add(contact);
                    }
                }
                filterResults.values = filteredContacts;
                filterResults.count = filteredContacts.size();
            } else {
                filterResults.values = allContacts;
                filterResults.count = allContacts.size();
            }
            return filterResults;
        }

        @Override
        public void publishResults(final CharSequence constraint, final FilterResults filterResults) {
            // filterText is stored together with the new list so the next getView pass highlights
            // the same text that selected the rows.
            visibleContacts = (List<Contact>) filterResults.values;
            filterText = (constraint == null ? null : constraint.toString());

            notifyDataSetChanged();
        }
    }

    /**
     * This class is used to hold the ContactList Item's data.
     */
    public final class ContactHolder {

        /**
         * TextView displays contact's name.
         */
        public TextView nameView;
        /**
         * ImageView displays contact's avatar.
         */
        public ImageView avatarView;
    }
}
