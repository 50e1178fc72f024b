/*
 * Lets the user pick contact groups from the device's visible, non-deleted contact groups and
 * hands all their members back to the compose screen. onActivityCreated attaches a GroupAdapter
 * and starts loader 0, whose cursors arrive through the loader callbacks and are swapped into the
 * adapter, which resets its per-row check flags for each new cursor. On OK, the checked rows
 * become group IDs, each group's members are fetched through SMSContacts.getGroupMembers, and the
 * combined list is returned through popActivity. Groups with more than GROUP_CONTACTS_LIMIT
 * members are drawn greyed out and cannot be checked.
 */
package com.lorlavel.tplib.view.sms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Groups;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.model.sms.SMSContacts;
import com.lorlavel.textplus.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSMSGroupFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Largest member count a group may have and still be selectable: a group of 40 is enabled, a
     * group of 41 is disabled in bindView.
     */
    public static final int GROUP_CONTACTS_LIMIT = 40;

    private GroupAdapter mAdapter;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.sms_group, container, false);
        mListView = (ListView) v.findViewById(R.id.sms_group_list);

        Button mGroupOk = (Button) v.findViewById(R.id.sms_group_ok);
        mGroupOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // mAdapter is created in onActivityCreated, so this handler depends on that having
                // run first.
                List<Long> checkedGroupIds = mAdapter.getCheckedGroupIds();
                ArrayList<String> groupContacts = new ArrayList<String>();
                for (long groupId : checkedGroupIds) {
                    // Members of all checked groups are appended in order with no de-duplication,
                    // so a contact in two checked groups appears twice.
                    groupContacts.addAll(SMSContacts.getGroupMembers(getActivity(), groupId));
                }
                popActivity(BaseSMSComposeFragment.getGroupsExtras(groupContacts));
            }
        });

        Button mGroupCancel = (Button) v.findViewById(R.id.sms_group_cancel);
        mGroupCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel leaves through the activity's back handling without returning any
                // selection.
                getActivity().onBackPressed();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fragment instance that already has an adapter keeps it, so only the first call builds
        // one.
        if (mAdapter == null) {
            mAdapter = new GroupAdapter(getActivity());
        }

        mListView.setAdapter(mAdapter);

        // initLoader with id 0 reuses an existing loader of that id or creates one through
        // onCreateLoader; results come back in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Keeps rows with GROUP_VISIBLE = 1 and DELETED = 0; the summary URI is used because its
        // rows carry the summ_count member count that bindView reads.
        return new CursorLoader(getActivity(), Groups.CONTENT_SUMMARY_URI, null, Groups.GROUP_VISIBLE + "=? AND " + Groups .DELETED + "=?", new String[] { "1", "0" }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor on reset means the adapter holds no reference to a cursor the loader
        // is releasing.
        mAdapter.swapCursor(null);
    }

    private static class GroupAdapter extends CursorAdapter {

        private LayoutInflater mLayoutInflater;

        private String noContactsString;
        private String singleContactString;
        private String contactsString;

        /**
         * One check flag per cursor row, indexed by cursor position; it starts empty so
         * getCheckedGroupIds returns an empty list before any cursor arrives.
         */
        private boolean[] checked = new boolean[0];

        public GroupAdapter(Context context) {
            super(context, null, 0);

            mLayoutInflater = LayoutInflater.from(context);
            noContactsString = context.getString(R.string.sms_group_no_contacts);
            singleContactString = context.getString(R.string.sms_group_single_contact);
            contactsString = context.getString(R.string.sms_group_contacts);
        }

        @Override
        public void notifyDataSetChanged() {
            Cursor cursor = getCursor();
            // Any data refresh re-runs setupIndexer, which discards every check mark.
            setupIndexer(cursor);
            super.notifyDataSetChanged();
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // The flags are reset before the base class swaps in the new cursor, so selections
            // never carry over to a different result set.
            setupIndexer(newCursor);
            return super.swapCursor(newCursor);
        }

        private void setupIndexer(Cursor group) {
            if (group != null) {
                // A null cursor keeps the old array; with no cursor, getItem returns null and
                // getCheckedGroupIds skips every entry anyway.
                checked = new boolean[group.getCount()];
            }
        }

        @Override
        public Cursor getItem(int position) {
            Cursor group = getCursor();
            if (group != null) {
                // Moves the shared cursor, so callers must read the row before anything else
                // repositions it.
                group.moveToPosition(position);
            }
            return group;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = newView(mContext, getItem(position), parent);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.sms_group_cell_name);
                holder.count = (TextView) convertView.findViewById(R.id.sms_group_cell_count);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.sms_group_checkbox);
                // disabled records the cell's current styling so bindView only recolours when the
                // enabled state actually flips.
                holder.disabled = false;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listeners created in bindView read holder.position when clicked, so a recycled
            // cell always toggles the flag for the row it now shows.
            holder.position = position;
            Cursor group = getItem(position);

            bindView(convertView, mContext, group);
            return convertView;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mLayoutInflater.inflate(R.layout.sms_group_cell, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            String systemId = cursor.getString(cursor.getColumnIndex(Groups.SYSTEM_ID));
            String title = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
            int contactCount = cursor.getInt(cursor.getColumnIndex("summ_count"));
            // SYSTEM_ID is shown when present, otherwise the group's TITLE.
            holder.name.setText((systemId != null ? systemId : title));
            if (contactCount == 0) {
                holder.count.setText(noContactsString);
            }
            else if (contactCount == 1) {
                holder.count.setText(singleContactString);
            }
            else {
                // The count is prefixed directly, e.g. 5 becomes "5" followed by contactsString
                // with no space added here.
                holder.count.setText(contactCount + contactsString);
            }
            // Groups above the limit are shown greyed out and cannot be selected
            if (contactCount <= GROUP_CONTACTS_LIMIT) {
                // Colours and the checkbox are only reset when a previously disabled cell becomes
                // enabled again.
                if (holder.disabled) {
                    holder.disabled = false;
                    holder.name.setTextColor(Color.BLACK);
                    holder.count.setTextColor(0xFF666666);
                    holder.checkBox.setEnabled(true);
                }
                // A tap anywhere on the row flips the flag and mirrors it on the checkbox.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checked[holder.position] = !checked[holder.position];
                        holder.checkBox.setChecked(checked[holder.position]);
                    }
                });
                // The box is set from the flags before the new listener is attached, so it
                // reflects this row's stored state.
                holder.checkBox.setChecked(checked[holder.position]);
                // Tapping the checkbox itself writes its new state straight into the flags.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        checked[holder.position] = b;
                    }
                });
            }
            else {
                if (!holder.disabled) {
                    holder.disabled = true;
                    holder.name.setTextColor(0xFF999999);
                    holder.count.setTextColor(0xFF999999);
                    holder.checkBox.setEnabled(false);
                }
                // Removing the row listener and unchecking the box means a disabled group cannot
                // be toggled from the row.
                view.setOnClickListener(null);
                holder.checkBox.setChecked(false);
            }
        }

        /**
         * Walks the flags, moves the cursor to each checked position and reads its _ID; with no
         * cursor the result is empty.
         */
        public List<Long> getCheckedGroupIds() {
            List<Long> checkedGroups = new ArrayList<Long>();
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    Cursor cursor = getItem(i);
                    if (cursor != null) {
                        checkedGroups.add(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
                    }
                }
            }
            return checkedGroups;
        }

        static class ViewHolder {
            boolean disabled;
            int position;
            TextView name;
            TextView count;
            CheckBox checkBox;
        }
    }
}
