package com.lorlavel.tplib.view.sms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.data.SMSTableCellData;
import com.lorlavel.tplib.model.AsyncLoadList;
import com.lorlavel.tplib.model.SMSTableList;
import com.lorlavel.tplib.model.sms.SMSContacts;
import com.lorlavel.textplus.view.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SMS threads of the device, newest first: one row per thread with its contact, last message,
 * time and unread count, read from the SMS provider.
 */
public abstract class BaseSMSListFragment extends BaseFragment {

    public static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    private final List<SMSTableCellData> mThreads = new ArrayList<SMSTableCellData>();
    private SMSTableList mListView;

    public static Intent getIntent(Context context, boolean fromNotification) {
        Intent intent = new Intent(context, BaseApp.from(context).getSMSListActivityClass());
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        if (fromNotification) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sms_list, container, false);
        mListView = (SMSTableList) v.findViewById(R.id.sms_list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    /** Reads the threads again and shows them. */
    public void refresh() {
        final Context context = getActivity().getApplicationContext();
        final SMSContacts contacts = app.getSMSContacts();
        new AsyncLoadList<SMSTableCellData>(new AsyncLoadList.BackgroundTask<SMSTableCellData>() {
            @Override
            public List<SMSTableCellData> getList() {
                return loadThreads(context, contacts);
            }
        }, new AsyncLoadList.Listener<SMSTableCellData>() {
            @Override
            public void listFetched(List<SMSTableCellData> list) {
                if (list == null || mListView == null) {
                    return;
                }
                mThreads.clear();
                mThreads.addAll(list);
                mListView.updateWithData(mThreads, null, null);
            }
        }).execute();
    }

    /** One row per thread: the newest message of each, with the count of its unread messages. */
    static List<SMSTableCellData> loadThreads(Context context, SMSContacts contacts) {
        Map<String, Object[]> threads = new LinkedHashMap<String, Object[]>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                    new String[] {Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY,
                            Telephony.Sms.DATE, Telephony.Sms.READ},
                    null, null, Telephony.Sms.DATE + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String threadId = cursor.getString(0);
                Object[] thread = threads.get(threadId);
                if (thread == null) {
                    thread = new Object[] {cursor.getString(1), cursor.getString(2), cursor.getLong(3), 0L};
                    threads.put(threadId, thread);
                }
                if (cursor.getInt(4) == 0) {
                    thread[3] = (Long) thread[3] + 1;
                }
            }
        } catch (RuntimeException e) {
            // no SMS provider or no permission: no threads
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<SMSTableCellData> rows = new ArrayList<SMSTableCellData>();
        for (Map.Entry<String, Object[]> e : threads.entrySet()) {
            Object[] t = e.getValue();
            rows.add(SMSTableCellData.messageCell(e.getKey(),
                    Collections.singletonList(contacts.getSMSContactForPhoneOrEmail((String) t[0], null)),
                    null, (String) t[1], (Long) t[2], (Long) t[3], false, false));
        }
        return rows;
    }
}
