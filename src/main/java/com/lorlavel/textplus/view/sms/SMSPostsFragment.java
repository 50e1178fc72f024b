package com.lorlavel.textplus.view.sms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.data.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS messages exchanged with one address (its thread), oldest first.
 */
public class SMSPostsFragment extends BaseFragment {

    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    private ListView list;
    private String threadId;

    public static Intent getIntentByAddress(Context context, String address, String name, boolean fromNotification) {
        Intent intent = new Intent(context, SMSPostsActivity.class)
                .putExtra(EXTRA_ADDRESS, address)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        return fromNotification ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent;
    }

    public String getReturnAddress() {
        return getArguments() == null ? null : getArguments().getString(EXTRA_ADDRESS);
    }

    /** The thread of the address, "-1" until it is read. */
    public String getThreadId() {
        return threadId == null ? "-1" : threadId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        refresh();
        return list;
    }

    public void refresh() {
        refresh(false);
    }

    /** Reads the thread again; the MMS flag asks for the pictures to be read again too (they are read with it). */
    public void refresh(boolean resetMMSRefresh) {
        if (list == null || getActivity() == null) {
            return;
        }
        String address = PhoneNumber.friendlyFormat(getReturnAddress());
        List<String> rows = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(Telephony.Sms.CONTENT_URI,
                    new String[] {Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY},
                    null, null, Telephony.Sms.DATE + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                if (address != null && address.equals(PhoneNumber.friendlyFormat(cursor.getString(1)))) {
                    threadId = cursor.getString(0);
                    rows.add(cursor.getString(2));
                }
            }
        } catch (RuntimeException e) {
            // no SMS provider or no permission: no messages
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
