package com.lorlavel.tplib.view.sms;

import android.os.Bundle;

import com.lorlavel.textplus.view.BaseFragment;

import java.util.ArrayList;

/**
 * The SMS compose screen's side of the pickers: the extras a picker hands back to it (a recent
 * contact, or the numbers of the chosen contact groups).
 */
public abstract class BaseSMSComposeFragment extends BaseFragment {

    public static final String EXTRA_RECENT_ADDRESS = "recentAddress";
    public static final String EXTRA_RECENT_NAME = "recentName";
    public static final String EXTRA_RECENT_LABEL = "recentLabel";
    public static final String EXTRA_GROUP_CONTACTS = "groupContacts";

    public static Bundle getRecentContactsExtras(String address, String name, String label) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_RECENT_ADDRESS, address);
        extras.putString(EXTRA_RECENT_NAME, name);
        extras.putString(EXTRA_RECENT_LABEL, label);
        return extras;
    }

    public static Bundle getGroupsExtras(ArrayList<String> groupContacts) {
        Bundle extras = new Bundle();
        extras.putStringArrayList(EXTRA_GROUP_CONTACTS, groupContacts);
        return extras;
    }
}
