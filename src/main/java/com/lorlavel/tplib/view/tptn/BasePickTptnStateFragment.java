/*
 * Loads the regions that have TPTN numbers for one country, lists them by name, and opens the area
 * code picker for the chosen region. onCreateView finds the list view and progress bar.
 * onActivityCreated attaches an empty adapter and starts the asynchronous fetch. The callback
 * hides the progress bar and then either fills regionList and the adapter together or shows an
 * alert that leaves the screen.
 */
package com.lorlavel.tplib.view.tptn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.model.TptnRegion;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.widget.TptnAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BasePickTptnStateFragment extends BaseFragment {

    /**
     * Id handled in onCreateDialog; any other id yields null.
     */
    private static final int NO_TPTN_AVAILABLE_DIALOG = 1;

    /**
     * Regions kept in the same order as the names in regionListAdapter, so one row position
     * indexes both.
     */
    private ArrayList<TptnRegion> regionList;
    private TptnAdapter regionListAdapter;
    private ListView listView;

    private ProgressBar progressBar;

    private String countryCode;

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;

        switch (id) {
            case NO_TPTN_AVAILABLE_DIALOG:
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle(R.string.try_again);
                b.setMessage(R.string.error_tptn_change);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // Cancel fires from the OK button and from a back press, and in both cases the
                // activity then handles a back press, leaving this screen.
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().onBackPressed();
                    }
                });
                dialog = b.create();
                break;
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        regionList = new ArrayList<TptnRegion>();
        // The country is fixed to the two-letter code of Locale.CANADA, so only its regions are
        // requested.
        countryCode = Locale.CANADA.getCountry();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tptn_state_pick, container, false);

        listView = (ListView) root.findViewById(R.id.tptn_state_list);

        progressBar = (ProgressBar) root.findViewById(R.id.state_list_progress);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        regionListAdapter = new TptnAdapter(getActivity(), new ArrayList<String>());
        listView.setAdapter(regionListAdapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on regionList and the adapter being filled in the same loop, so the row
                // position matches the region.
                TptnRegion region = regionList.get(position);
                Intent intent = BasePickTptnAreaCodeFragment.getIntent(getActivity(), countryCode, region.getRegionName(),
                        region.getAreaCodes(), region.getAreaNames());
                pushActivity(intent);
            }
        });

        app.getTextPlusAPI().getTptnRegionsAndAreas(countryCode, new TextPlusAPI.DataCallback<TextPlusAPI.TptnRegionsAndAreas>() {

            @Override
            public void callback(TextPlusAPI.TptnRegionsAndAreas data) {
                progressBar.setVisibility(View.GONE);

                // A null result, a missing region list and an empty one are all treated as no
                // numbers being available.
                if ( data == null || data.tptnRegions == null ||
                     data.tptnRegions.isEmpty() ) {
                    showDialog(NO_TPTN_AVAILABLE_DIALOG);
                } else {
                    for (final TptnRegion region : data.tptnRegions) {
                        final List<String> areaNames = region.getAreaNames();
                        // A region without area names is skipped in both lists at once. With
                        // regions A and C having names and B having none, rows 0 and 1 map to A
                        // and C.
                        if (areaNames != null && !areaNames.isEmpty()) {
                            regionList.add(region);
                            regionListAdapter.add(region.getRegionName());
                        }
                    }
                }
            }
        });
    }

}
