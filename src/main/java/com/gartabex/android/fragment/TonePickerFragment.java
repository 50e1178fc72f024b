/*
 * Builds a list of notification sounds (a "none" entry, the app's bundled raw sounds and the
 * device's notification sounds) and returns the tapped one to the calling activity. onCreateView
 * wires the list, starts queryRingtones and sets up the action bar. A background task collects and
 * sorts the entries while a progress dialog shows, then installs the adapter on the main thread.
 * onPause cancels that task, and onResume starts a fresh one if the cancelled task never filled
 * the list. A tap logs an analytics event, plays the sound, puts the choice into the result Intent
 * and finishes the activity.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.ContentResolver;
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

/**
 * Fragment responsible for choosing the tone to use for notifications.
 */
public class TonePickerFragment extends BaseFragment {

    /** The list view containing the sounds */
    private ListView listView;

    /** The adapter for the list view */
    private ArrayAdapter<Ringtones> adapter;

    /** background task used to query the built in ringtones */
    private AsyncTask<Void, Void, ArrayList<Ringtones>> getRintonesTask;

    /**
     * One list entry: the display title and the sound's URI as a string, or null for the "none"
     * entry. It is Serializable so the click handler can put the whole object into the result
     * Intent as an extra.
     */
    public static class Ringtones implements Serializable {
        public String title;
        public String uri;

        public Ringtones(String title, Uri uri) {
            this.title = title;
            // Keeping a String rather than a Uri keeps the object serializable, since Uri is not
            // Serializable. A null here marks the "none" choice, which the click handler does not
            // try to play.
            if (uri != null) {
                this.uri = uri.toString();
            } else {
                this.uri = null;
            }
        }

        /**
         * ArrayAdapter renders each row with toString, so the title is what the list shows and
         * what the analytics event records as "tone".
         */
        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Used for querying the sounds on the device to play, get both the title of the ringtone and the URI so we can
     * create a ringtone object to play later, run a background thread when grabbing the sounds
     */
    private void queryRingtones() {
        // The task is kept in a field so that onPause can cancel it and onResume can ask whether
        // it was cancelled.
        getRintonesTask = new AsyncTask<Void, Void, ArrayList<Ringtones>>() {

            @Override
            protected ArrayList<Ringtones> doInBackground(Void... params) {
                // The "none" entry goes in first with a null URI.
                ArrayList<Ringtones> ringtones = new ArrayList<>();
                // get all of the sounds that are built in the app first
                ringtones.add(new Ringtones(getResources().getString(R.string.ringtone_none), null));
                ringtones.add(new Ringtones(getString(R.string.ringtone_bicycle_bell),
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + R.raw.bicycle_bell)));
                ringtones.add(new Ringtones(getString(R.string.ringtone_boing),
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + R.raw.boing)));
                ringtones.add(new Ringtones(getString(R.string.ringtone_circuitry),
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + R.raw.circuitry)));
                ringtones.add(new Ringtones(getString(R.string.ringtone_garrison),
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + R.raw.garrison)));
                ringtones.add(new Ringtones(getString(R.string.ringtone_lorlavel),
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + R.raw.gartabex)));
                ringtones.add(new Ringtones(getString(R.string.ringtone_gong),
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + R.raw.gong)));
                ringtones.add(new Ringtones(getString(R.string.ringtone_network),
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + R.raw.network)));
                ringtones.add(new Ringtones(getString(R.string.ringtone_sitar),
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + R.raw.sitar)));
                ringtones.add(new Ringtones(getString(R.string.ringtone_sonar),
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + R.raw.sonar)));
                ringtones.add(new Ringtones(getString(R.string.ringtone_xylophone),
                        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + R.raw.xylophone)));

                // then get cursor containing all of the ringtones on the phone
                final RingtoneManager mRingtoneManager = new RingtoneManager(getActivity());
                // Limiting the manager to TYPE_NOTIFICATION makes its cursor list only
                // notification sounds, not ringtones or alarms.
                mRingtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
                Cursor cursor = null;
                // If the cursor cannot be obtained, the error is logged and the list keeps only
                // the "none" entry and the bundled sounds.
                try{
                    cursor = mRingtoneManager.getCursor();
                }catch (Exception e){
                    LogHelper.logError();
                }


                if (cursor != null && cursor.getCount() > 0) {
                    // get all of the ringtones from the cursor
                    for (int i = 0; i < cursor.getCount(); i++) {
                        // The same position i is passed to both lookups, so the title and URI come
                        // from the same cursor row. Rows where either lookup returns null are
                        // dropped.
                        Ringtone ringtone = mRingtoneManager.getRingtone(i);
                        Uri uri = mRingtoneManager.getRingtoneUri(i);
                        if ((uri != null) && (ringtone != null)) {
                            ringtones.add(new Ringtones(ringtone.getTitle(getActivity()), uri));
                        }
                    }
                }

                // sort the ringtones
                Collections.sort(ringtones, new TonePickerTitleComparator());

                // The returned list holds both sources merged into one list, "none" entry
                // included, in the order set by TonePickerTitleComparator.
                return ringtones;
            }

            // This runs on the main thread, so it is where the views are touched. AsyncTask skips
            // it for a cancelled task, which is why onResume dismisses the dialog itself.
            @Override
            protected void onPostExecute(final ArrayList<Ringtones> result) {
                super.onPostExecute(result);
                dismissProgressDialog();
                // Creating the adapter here is what makes the adapter field non-null. Until then
                // the list has no rows, so no item click can read it.
                adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, result);
                listView.setAdapter(adapter);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog stays up until onPostExecute dismisses it, or until
                // onResume does for a query that onPause cancelled.
                showProgressDialog("");
            }
        };
        // An AsyncTask can be executed only once, so each call builds a new task before starting
        // it.
        getRintonesTask.execute();
    }

    /**
     * Set up the {@link ActionBar}.
     */
    private void setActionBar() {
        setHasOptionsMenu(false);

        // Both casts assume the host activity is an AppCompatActivity and also a BaseActivity.
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        ((BaseActivity)activity).setHomeButtonVisibility(true, true);

        ActionBar actionBar = activity.getSupportActionBar();
        View customView = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_single_line, null);
        final TextView actionBarTitle = customView.findViewById(R.id.actionbar_title);

        // A left-aligned, vertically centred custom view replaces the built-in title, which is
        // hidden below.
        actionBar.setCustomView(customView, new androidx.appcompat.app.ActionBar.LayoutParams(androidx.appcompat.app.ActionBar.LayoutParams.WRAP_CONTENT,
                androidx.appcompat.app.ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBarTitle.setText(R.string.title_activity_tone_picker);
        actionBar.setElevation(0);

        actionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title acts like Up: it navigates to the parent activity declared for
                // this activity, then plays the back transition.
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                if (getActivity() != null) {
                    NavUtils.navigateUpTo(getActivity(), upIntent);
                    doBackTransition(getActivity());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tone_picker, container, false);

        listView = (ListView) rootView.findViewById(R.id.tone_picker_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                HashMap<String, String> attributes = new HashMap<>();
                // The tapped Ringtones object supplies both the analytics value (its title) and
                // the sound to play.
                attributes.put("tone", adapter.getItem(position).toString());
                attributes.put("screenname", "ToneSelectView");
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("toneSelectTap", attributes);
                // play the sound once it is tapped
                if (adapter.getItem(position).uri != null) {
                    // The sound is rebuilt from the stored string, so bundled android.resource
                    // URIs and URIs from the device cursor are handled the same way.
                    final Ringtone ring = RingtoneManager.getRingtone(getActivity().getApplicationContext(),
                            Uri.parse(adapter.getItem(position).uri));
                    ring.play();
                }
                // The "none" entry is recognised by its title, compared case-insensitively. For it
                // the result holds a plain String rather than a Ringtones object, so the receiver
                // can get either type under RESULT_TONE_URI.
                if (!adapter.getItem(position).title.equalsIgnoreCase(getResources().getString(R.string.ringtone_none))) {
                    // now put the selected tone into the result
                    data.putExtra(NotificationSettingsActivity.RESULT_TONE_URI, adapter.getItem(position));
                } else {
                    data.putExtra(NotificationSettingsActivity.RESULT_TONE_URI, getResources().getString(R.string.ringtone_none));
                }

                // return the tone that was selected to the previous screen
                getActivity().setResult(Activity.RESULT_OK, data);
                // Finishing right after setResult delivers RESULT_OK and the Intent to the screen
                // that started this one.
                getActivity().finish();
            }
        });

        // queryRingtones runs after listView is assigned, because onPostExecute sets the adapter
        // on it.
        queryRingtones();
        setActionBar();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background query when the fragment leaves the screen. If
        // the task has already finished, this has no effect, isCancelled stays false, and onResume
        // does not query again.
        getRintonesTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Query again if the earlier query was cancelled before it filled the list.
        if (adapter == null && getRintonesTask != null && getRintonesTask.isCancelled()) {
            // A cancelled task never reaches onPostExecute, so the dialog shown by its
            // onPreExecute is closed here before the new query shows its own.
            dismissProgressDialog();
            queryRingtones();
        }
    }

    /**
     * Gets a new instance of {@link TonePickerFragment}.
     * @return a new instance of {@link TonePickerFragment}
     */
    public static TonePickerFragment newInstance() {
        // The fragment takes no arguments, so no Bundle is attached.
        return new TonePickerFragment();
    }
}
