/*
 * Lets the user pick an area code within one region and request a TPTN number for it. The country
 * code, the region name and two index-aligned lists of area codes and area names arrive as
 * arguments under the keys getIntent writes. The names fill the list, and the codes are looked up
 * by the same position. Tapping a row stores its position in selectedArea and opens a confirmation
 * dialog, whose positive button calls TextPlusAPI.ownTPTNByAreaCode. Its callback then shows
 * either the success dialog, which returns to the settings activity when closed, or an error
 * alert.
 */
package com.lorlavel.tplib.view.tptn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.widget.TptnAdapter;

import java.util.ArrayList;

public abstract class BasePickTptnAreaCodeFragment extends BaseFragment {

    private static final String INTENT_COUNTRY_CODE = "countryCode";
    private static final String INTENT_REGION = "region";
    private static final String INTENT_AREA_CODES = "areaCodes";
    private static final String INTENT_AREA_NAMES = "areaNames";

    /**
     * Dialog ids given to showDialog and handled in onCreateDialog; onCreateDialog returns null
     * for any other id.
     */
    private static final int CHANGE_TPTN_DIALOG = 1;

    private static final int TPTN_CHANGED_DIALOG = 2;
    private static final int TPTN_CHANGE_ERROR = 3;

    private String countryCode;
    private String region;
    private ArrayList<String> areaCodes;
    private ArrayList<String> areaNames;

    private TptnAdapter areaAdapter;
    private ListView listView;
    /**
     * Position of the tapped row in areaNames, reused as an index into areaCodes; it is -1 until
     * the first tap.
     */
    private int selectedArea = -1;

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case CHANGE_TPTN_DIALOG: {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setMessage(R.string.change_tptn_dialog_message);
                b.setPositiveButton(R.string.change_tptn_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skips the request while no row has been chosen, so areaCodes.get is
                        // never called with -1.
                        if (selectedArea >= 0) {
                            // Tapping position 2 sends areaCodes.get(2), so the code list must
                            // have the same order and length as the name list shown on screen.
                            app.getTextPlusAPI().ownTPTNByAreaCode(countryCode, areaCodes.get(selectedArea), new TextPlusAPI.SimpleCallback() {
                                @Override
                                public void callback(Boolean success) {
                                    if (success) {
                                        showDialog(TPTN_CHANGED_DIALOG);
                                    } else {
                                        showDialog(TPTN_CHANGE_ERROR);
                                    }
                                }
                            });
                        }
                    }
                });
                b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog = b.create();
                break;
            }
            // The number shown is whatever getTptnPhoneNumber returns when this dialog is built,
            // which happens after the successful callback.
            case TPTN_CHANGED_DIALOG:
                dialog = new Dialog(getActivity(), R.style.TextPlusOverlay);
                dialog.setContentView(R.layout.pick_tptn_success_dialog);
                TextView summary = (TextView) dialog.findViewById(R.id.pick_tptn_summary);
                String appName = getString(R.string.app_name);
                summary.setText(String.format(getString(R.string.pick_tptn_success_summary_1), appName));
                String number = app.getUserPrefs().getTptnPhoneNumber().getFriendlyFormattedNumber();
                TextView tptnField = (TextView) dialog.findViewById(R.id.tptn_field);
                tptnField.setText(number);
                Button btnOK = (Button) dialog.findViewById(R.id.btn_pick_tptn_ok);
                // A final copy lets the anonymous OK listener cancel this same dialog.
                final Dialog dialog2 = dialog;
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.cancel();
                    }
                });
                // Both the OK button and a back press cancel the dialog, so either way leads to
                // the settings activity.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        popToActivity(BaseApp.getBaseApplication().getSettingsActivityClass());
                    }
                });
                break;
            case TPTN_CHANGE_ERROR:
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setMessage(R.string.error_tptn_area_list);
                // A null listener makes OK just dismiss the alert with no further action.
                b.setPositiveButton(android.R.string.ok, null);
                dialog = b.create();
                break;
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();

        // Reads the keys written by getIntent; either list is null if its argument is missing.
        countryCode = extras.getString(INTENT_COUNTRY_CODE);
        region = extras.getString(INTENT_REGION);

        areaCodes = extras.getStringArrayList(INTENT_AREA_CODES);
        areaNames = extras.getStringArrayList(INTENT_AREA_NAMES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tptn_area_code_pick, container, false);

        TextView stateView = (TextView) root.findViewById(R.id.tptn_area_code_state);
        stateView.setText(region);

        listView = (ListView) root.findViewById(R.id.tptn_area_code_list);
        // Only the names are shown; the codes stay hidden and are found by row position.
        areaAdapter = new TptnAdapter(getActivity(), areaNames);
        listView.setAdapter(areaAdapter);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedArea = position;
                showDialog(CHANGE_TPTN_DIALOG);
            }
        });

        return root;
    }

    /**
     * Builds the launch intent for the app's area code picker activity, putting the four values
     * under the same keys onCreate reads back. The two lists should match in length and be
     * index-aligned.
     */
    public static Intent getIntent(Context context, String countryCode, String region, ArrayList<String> areaCodes,
                                  ArrayList<String> areaNames) {
        Intent intent = new Intent(context, BaseApp.getBaseApplication().getPickTptnAreaCodeActivityClass());
        intent.putExtra(INTENT_COUNTRY_CODE, countryCode);
        intent.putExtra(INTENT_REGION, region);
        intent.putExtra(INTENT_AREA_CODES, areaCodes);
        intent.putExtra(INTENT_AREA_NAMES, areaNames);
        return intent;
    }

}
