/*
 * Orders contact methods by display string, ignoring case. A null method, or a method with no
 * display string, sorts after every named one, and two nulls compare equal. For example, "bob",
 * null and "Alice" sort to "Alice", "bob", null.
 */
package com.gartabex.android.fragment;

import com.gartabex.data.ContactMethod;

import java.util.Comparator;

/**
 * Compare between two different contact methods
 */
public final class ContactMethodComparator implements Comparator<ContactMethod> {

    /**
     * A negative result puts the first argument earlier; the null checks return 1 or -1 before any
     * string compare.
     */
    @Override
    public int compare(ContactMethod firstContactMethod, ContactMethod secondContactMethod) {
        if (firstContactMethod == null) {
            if (secondContactMethod == null) {
                return 0;
            } else {
                return 1;
            }
        }
        if (secondContactMethod == null) {
            return -1;
        }

        String firstDisplayName = firstContactMethod.getDisplayString();
        String secondDisplayName = secondContactMethod.getDisplayString();

        // Null names are compared the same way as null methods, so compareToIgnoreCase only ever
        // sees two non-null strings.
        if (firstDisplayName == null) {
            if (secondDisplayName == null) {
                return 0;
            } else {
                return 1;
            }
        }
        if (secondDisplayName == null) {
            return -1;
        }

        return firstDisplayName.compareToIgnoreCase(secondDisplayName);
    }
}
