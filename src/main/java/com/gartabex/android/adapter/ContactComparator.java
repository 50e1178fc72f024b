package com.gartabex.android.adapter;

import com.gartabex.data.Contact;
import com.gartabex.util.StringUtils;

import java.util.Comparator;

/**
 * Comparator for sorting lists of contacts based on their display name (using ignorecase).
 * Falls back to the first name and then the last name when the display name is empty.
 */
public final class ContactComparator implements Comparator {

    /**
     * Each key is the first non-empty of display, first and last name; a null contact or one with
     * none of them uses the empty string and sorts first.
     */
    @Override
    public int compare(final Object object1, final Object object2) {

        final Contact contact1 = (Contact) object1;
        final Contact contact2 = (Contact) object2;

        String name1 = "";
        String name2 = "";


        if (contact1 != null) {
            if (!StringUtils.isEmpty(contact1.getDisplayName())) {
                name1 = contact1.getDisplayName();
            } else if (!StringUtils.isEmpty(contact1.getFirstName())) {
                name1 = contact1.getFirstName();
            } else if (!StringUtils.isEmpty(contact1.getLastName())) {
                name1 = contact1.getLastName();
            }
        }

        if (contact2 != null) {
            if (!StringUtils.isEmpty(contact2.getDisplayName())) {
                name2 = contact2.getDisplayName();
            } else if (!StringUtils.isEmpty(contact2.getFirstName())) {
                name2 = contact2.getFirstName();
            } else if (!StringUtils.isEmpty(contact2.getLastName())) {
                name2 = contact2.getLastName();
            }
        }

        // Both keys are lowercased with the default locale first, so "anna" and "Anna" compare
        // equal.
        return name1.toLowerCase().compareTo(name2.toLowerCase());
    }
}
