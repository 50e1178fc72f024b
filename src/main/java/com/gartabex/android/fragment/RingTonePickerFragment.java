/*
 * Shows a list of ringtones and returns the tapped one to the hosting activity as its result. The
 * list holds a "none" entry, a tone bundled with the app and the device's ringtones. onCreateView
 * sets the item click listener, starts the background query and sets a custom action bar whose
 * title navigates up. The adapter stays null until the query finishes, so onPause and onResume
 * treat a null adapter as "not loaded yet" and cancel or rerun the query. A tap sends an analytics
 * event, sets RESULT_OK with the choice under one extra key and finishes the activity.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.NotificationSettingsActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.util.LogHelper;

import app.session.SessionHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

public class RingTonePickerFragment extends BaseFragment {
    private static final String TAG = RingTonePickerFragment.class.getSimpleName();
    private ListView listView;
    private ArrayAdapter<Ringtones> adapter;
    /**
     * Kept so onPause can cancel a running query and onResume can tell whether a cancelled query
     * must run again.
     */
    private AsyncTask<Void, Void, ArrayList<Ringtones>> getRintonesTask;

    private void queryRingtones() {
        getRintonesTask = new AsyncTask<Void, Void, ArrayList<Ringtones>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPostExecute does not run after the task is cancelled, so onPause dismisses
                // the dialog of a query it cancels and onResume runs the query again.
                RingTonePickerFragment.this.showProgressDialog("");
            }

            @Override
            protected ArrayList<Ringtones> doInBackground(Void... params) {
                ArrayList<Ringtones> ringtonesArrayList = new ArrayList<>();
                // This entry has a null uri, so the click handler recognises it by its title
                // rather than by its uri.
                ringtonesArrayList.add(new Ringtones(getResources().getString(R.string.ringtone_none), null));
                // Builds an android.resource URI from the package name and the raw resource id, so
                // the bundled tone is listed alongside the system ringtones.
                String uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.standard_ringtone;
                ringtonesArrayList.add(new Ringtones(getString(R.string.standard_ringtone_label), Uri.parse(uri)));

				/*
                 * Query database for list of ringtones first into cursor then
				 * into ArrayList
				 */
                RingtoneManager ringtoneMgr = new RingtoneManager(
                        getActivity());
                // Retrieve ringtones only
                ringtoneMgr.setType(RingtoneManager.TYPE_RINGTONE);

                Cursor alarmsCursor = null;
                try {
                    alarmsCursor = ringtoneMgr.getCursor();
                } catch (Exception e) {
                    // A failure to get the cursor is only logged, and the list then holds just the
                    // none and standard entries.
                    LogHelper.logError();
                }

                if (alarmsCursor != null && alarmsCursor.getCount() > 0) {

                    // Walks the cursor by position and asks the manager for the Ringtone and URI
                    // at each index; an index where either is null is left out.
                    for (int j = 0; j < alarmsCursor.getCount(); j++) {
                        Ringtone ringtone = ringtoneMgr.getRingtone(j);

                        Uri ringtoneUri = ringtoneMgr.getRingtoneUri(j);
                        if (ringtoneUri != null && ringtone != null) {
                            ringtonesArrayList.add(new Ringtones(ringtone.getTitle(getActivity()), ringtoneUri));
                        }
                    }
                }

                // Sorting runs after the two fixed entries are added, so where they end up depends
                // on the comparator and not on the order they were added.
                Collections.sort(ringtonesArrayList, new RingtoneTitleComparator());

                return ringtonesArrayList;
            }

            @Override
            protected void onPostExecute(ArrayList<Ringtones> result) {
                super.onPostExecute(result);
                RingTonePickerFragment.this.dismissProgressDialog();
                // Setting the adapter here also marks the list as loaded for onPause and onResume;
                // ArrayAdapter shows each row through Ringtones.toString, which is the title.
                adapter = new ArrayAdapter<>(getActivity(),
                        R.layout.simple_list_item, result);
                listView.setAdapter(adapter);

            }
        };
        getRintonesTask.execute();
    }

    private void setActionBar() {
        setHasOptionsMenu(false);
        final AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        ((BaseActivity) parentActivity).setHomeButtonVisibility(true, true);

        final ActionBar actionBar = parentActivity.getSupportActionBar();
        final LayoutInflater inflater = LayoutInflater.from(parentActivity);

        final View inflatedView = inflater.inflate(R.layout.actionbar_custom_single_line, null);

        actionBar.setCustomView(inflatedView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        final TextView actionBarTitle = (TextView) inflatedView.findViewById(R.id.actionbar_title);

        actionBarTitle.setText(R.string.tone_picker_title);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0);

        actionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title works as an up button; getActivity is checked because the fragment may
                // already be detached when the click arrives.
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                if (getActivity() != null) {
                    NavUtils.navigateUpTo(getActivity(), upIntent);
                    doBackTransition(getActivity());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ring_tone_picker, container, false);

        listView = (ListView) view.findViewById(R.id.tone_picker_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Intent i = new Intent();
                HashMap<String, String> eventValues = new HashMap<>();
                eventValues.put("tone", adapter.getItem(position).toString());
                eventValues.put("screenname", "ToneSelectView");
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .trackEvent("toneSelectTap", eventValues);
                Objects.toString(adapter.getItem(position));
                LogHelper.logDebug();
                // The comparison is by title, ignoring case, so any ringtone whose title matches
                // the none label is also returned as the none string.
                if (!adapter.getItem(position).title
                        .equalsIgnoreCase(
                                getResources()
                                        .getString(R.string.ringtone_none))) {
                    // The whole Ringtones object goes in as a Serializable extra, so the receiver
                    // gets both a title and a uri string.
                    i.putExtra(
                            NotificationSettingsActivity.RESULT_RING_TONE_URI,
                            adapter.getItem(position));
                } else {
                    // For the none choice the same key holds a plain String instead, so the
                    // receiver has to check which type the extra holds.
                    i.putExtra(
                            NotificationSettingsActivity.RESULT_RING_TONE_URI,
                            getResources().getString(R.string.ringtone_none));
                }

                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        });
        queryRingtones();
        setActionBar();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) may interrupt doInBackground; a query that has already finished is not
        // affected, and in that case the adapter is already set.
        getRintonesTask.cancel(true);
        if (adapter == null) {
            RingTonePickerFragment.this.dismissProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the query again if it was stopped in onPause before the list was filled.
        if (getRintonesTask != null && getRintonesTask.isCancelled() && adapter == null) {
            queryRingtones();
        }
    }

    public static RingTonePickerFragment newInstance() {
        return new RingTonePickerFragment();
    }

    @SuppressWarnings("serial")
    public static class Ringtones implements Serializable {
        public String title;
        public String uri;

        /**
         * android.net.Uri is not Serializable, so it is stored as a string; a null Uri gives a
         * null string, which is how the none entry is stored.
         */
        public Ringtones(String title, Uri uri) {
            this.title = title;
            if (uri != null)
                this.uri = uri.toString();
            else
                this.uri = null;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
