/*
 * Static helpers that turn recipient collections into address lists, returning null rather than an
 * empty list for null or empty input.
 */
package com.lorlavel.tplib.view.sms;

import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.model.Recipient;
import com.lorlavel.tplib.model.SMSRecipient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SMSRecipientUtils {

    private SMSRecipientUtils() { }

    /**
     * Entries follow the collection's iteration order, one phone number per recipient.
     */
    public static final List<PhoneNumber> getAddressesAsList(Collection<? extends Recipient> recipients) {
        List<PhoneNumber> toList = null;
        if (recipients != null && !recipients.isEmpty()) {
            toList = new ArrayList<PhoneNumber>();
            for (Recipient r : recipients) {
                toList.add(r.getPhoneNumber());
            }
        }
        return toList;
    }
    
    public static final List<String> getAddressesAsListofStrings(Collection<? extends SMSRecipient> recipients) {
        List<String> toList = null;
        if (recipients != null && !recipients.isEmpty()) {
            toList = new ArrayList<String>();
            for (SMSRecipient r : recipients) {
            	// Each entry is the recipient's email when set, otherwise the string from its
            	// phone number's getNumber.
            	if(r.getEmail() != null){
            		toList.add(r.getEmail());
            	}else{
            		toList.add((r.getPhoneNumber().getNumber()));
            	}
            }
        }
        return toList;
    }
}
