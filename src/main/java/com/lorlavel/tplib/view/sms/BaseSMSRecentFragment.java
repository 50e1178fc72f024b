/*
 * Shows the call log newest first with one row per distinct parsed phone number, and returns the
 * tapped number's contact to the compose screen. Loader 0 queries the call log sorted by date
 * descending; every cursor passed through swapCursor rebuilds mIndex, which maps list positions to
 * the first cursor row for each number, and getItem and getCount both work through that map.
 * Binding resolves each number through the app's SMSContacts into a name, formatted address and
 * photo, with a late-arriving image applied only if the cell still shows the same number.
 */
package com.lorlavel.tplib.view.sms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.CursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.model.BaseContacts;
import com.lorlavel.tplib.model.sms.SMSContacts;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.textplus.view.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class BaseSMSRecentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecentAdapter mAdapter;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.sms_recent, container, false);
        mListView = (ListView) v.findViewById(R.id.sms_recent_list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mAdapter == null) {
            // The adapter is built on the app object rather than the activity.
            mAdapter = new RecentAdapter(app);
        }

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem translates the list position through mIndex and leaves the cursor on
                // that row.
                Cursor cursor = mAdapter.getItem(position);
                if (cursor != null) {
                    String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
                    SMSContacts.SMSContact contact = app.getSMSContacts().getSMSContactForPhoneOrEmail(number, null);
                    // The contact looked up from the raw call-log number supplies the address,
                    // name and label passed back to compose.
                    popActivity(BaseSMSComposeFragment.getRecentContactsExtras(contact.getAddress(), contact.getName(), contact.getLabel(getActivity())));
                }
            }
        });

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection or selection, so all call rows are returned; newest-first order matters
        // because setupIndexer keeps the first row per number, i.e. the most recent call.
        return new CursorLoader(getActivity(), android.provider.CallLog.Calls.CONTENT_URI, null, null, null, android.provider.CallLog.Calls.DATE + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    private static class RecentAdapter extends CursorAdapter {

        private LayoutInflater mLayoutInflater;
        /**
         * Key is the list position, value is the cursor row it displays.
         */
        private LinkedHashMap<Integer, Integer> mIndex;
        private BaseApp app;

        public RecentAdapter(BaseApp app) {
            super(app, null, 0);
            this.app = app;
            mLayoutInflater = LayoutInflater.from(app);
            mIndex = new LinkedHashMap<Integer, Integer>();
        }

        @Override
        public void notifyDataSetChanged() {
            Cursor cursor = getCursor();
            setupIndexer(cursor);
            super.notifyDataSetChanged();
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            setupIndexer(newCursor);
            return super.swapCursor(newCursor);
        }

        // Maps list positions to cursor rows, keeping only the first call per number
        private void setupIndexer(Cursor cursor) {
            // A null cursor leaves the previous map in place; getCount still reports 0 because the
            // base count is 0 with no cursor.
            if (cursor != null) {
                mIndex.clear();
                int i = 0;
                int row = 0;
                ArrayList<String> lookups = new ArrayList<String>();
                if (cursor.moveToFirst()) {
                    do {
                        PhoneNumber number = PhoneNumber.parse(cursor.getString(cursor.getColumnIndex(Calls.NUMBER)));
                        // Numbers whose parse returns null are skipped, and duplicates are
                        // compared by the parsed number's string form, so rows A, B, A,
                        // unparseable, C give {0→0, 1→1, 2→4}.
                        if (number != null && !lookups.contains(Objects.toString(number))) {
                            mIndex.put(i++, row);
                            lookups.add(Objects.toString(number));
                        }
                        row++;
                    } while (cursor.moveToNext());
                }
            }
        }

        @Override
        public Cursor getItem(int position) {
            Cursor cursor = getCursor();
            if (cursor != null) {
                // position must be a key of mIndex, that is, below getCount.
                cursor.moveToPosition(mIndex.get(position));
            }
            return cursor;
        }

        @Override
        public int getCount() {
            // The count is the number of distinct numbers; the base-count check makes it 0 for a
            // missing or empty cursor even if mIndex still holds older entries.
            return (super.getCount() > 0 ? mIndex.size() : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = newView(mContext, getItem(position), parent);
                // The holder is stored as the tag before bindView runs, since bindView reads it
                // from the tag.
                ViewHolder holder = new ViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.sms_contact_cell_photo);
                holder.name = (TextView) convertView.findViewById(R.id.sms_contact_cell_name);
                holder.number = (TextView) convertView.findViewById(R.id.sms_contact_cell_number);
                convertView.setTag(holder);
            }

            bindView(convertView, mContext, getItem(position));
            return convertView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();

            final String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
            SMSContacts.SMSContact contact = app.getSMSContacts().getSMSContactForPhoneOrEmail(number, null);
            holder.name.setText(contact.getName());
            holder.number.setText(PhoneNumberUtils.formatNumber(contact.getAddress()));
            // The tag records which number this cell now shows, so a late image callback can tell
            // whether the cell has since been rebound.
            holder.tag = number;

            Bitmap photo = app.getSMSContacts().getContactImage(contact, BaseContacts.ContactImageSize.SMALL, new BaseContacts.ContactImageListener() {
                @Override
                public void contactImageDownloaded(Uri uri, Bitmap image, Result result) {
                    // An image is applied only when it is non-null, reports NEW_IMAGE_SUCCESS and
                    // the cell still shows this number.
                    if (Objects.equals(number, holder.tag) && image != null && result == Result.NEW_IMAGE_SUCCESS) {
                        holder.photo.setImageBitmap(image);
                    }
                }
            });

            // With no image available now, the placeholder is shown until the listener supplies
            // one.
            if (photo == null) {
                holder.photo.setImageResource(R.drawable.placeholder_small);
            }
            else {
                holder.photo.setImageBitmap(photo);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mLayoutInflater.inflate(R.layout.sms_contact_cell, parent, false);
        }

        static class ViewHolder {
            ImageView photo;
            TextView name;
            TextView number;
            Object tag;
        }
    }
}
