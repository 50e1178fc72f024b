/*
 * Converts a collection of recipients into a list of their phone numbers, either as PhoneNumber
 * objects or as the plain number strings. Both helpers handle null and empty input the same way.
 */
package com.lorlavel.tplib.util;

import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.model.Recipient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RecipientUtils {
    private RecipientUtils() {
        // no instances
    }

    /**
     * Returns null rather than an empty list when the input is null or empty. Otherwise the list
     * has one entry per recipient in iteration order, so duplicates are kept.
     */
    public static final List<PhoneNumber> getPhoneNumbersAsList(Collection<? extends Recipient> recipients) {
        List<PhoneNumber> pNums = null;
        if(recipients != null && !recipients.isEmpty()) {
            pNums = new ArrayList<PhoneNumber>();
            for(Recipient r : recipients) {
                pNums.add(r.getPhoneNumber());
            }
        }
        return pNums;
    }

    /**
     * Same shape as the method above, but unwraps each PhoneNumber with getNumber(). It also
     * returns null for null or empty input.
     */
    public static final List<String> getPhoneNumbersAsListofStrings(Collection<? extends Recipient> recipients) {
        List<String> pNums = null;
        if(recipients != null && !recipients.isEmpty()) {
            pNums = new ArrayList<String>();
            for(Recipient r : recipients) {
                pNums.add(r.getPhoneNumber().getNumber());
            }
        }
        return pNums;
    }

}
