/*
 * Sends the user toward getting more minutes. On the default market it shows a two-button dialog:
 * one button opens the offer wall and the other opens the purchase screen. On any other market it
 * opens the offer wall at once and leaves the screen. In both cases the member id is set as the
 * offer wall user id right before showOffers.
 */
package com.lorlavel.tplib.view.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.tapjoy.TapjoyConnect;

public abstract class BaseGetMinutesFragment extends BaseFragment {
    /**
     * Dialog id passed to showDialog. onCreateDialog builds the same dialog whatever id it
     * receives.
     */
    public static final int GET_MINUTES_DIALOG = 1000;

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.buy_minutes_dialog_title);
        builder.setPositiveButton(R.string.earn_minutes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling first runs the cancel listener below, which pops this screen before
                // the offer wall is shown.
                dialog.cancel();
                TapjoyConnect.getTapjoyConnectInstance().setUserID(app.getUserPrefs().getMemberId());
                TapjoyConnect.getTapjoyConnectInstance().showOffers();
            }
        });
        builder.setNegativeButton(R.string.buy_minutes_dialog, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The cancel also runs popActivity, so this screen is popped before the purchase
                // screen is pushed.
                dialog.cancel();
                pushActivity(app.getPurchaseActivityClass());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                popActivity();
            }
        });

        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the default market gets the choice. Any other market skips the dialog and goes
        // straight to offers.
        if (app.getMarket() == BaseApp.AndroidMarket.DEFAULT) {
            showDialog(GET_MINUTES_DIALOG);
        } else {
            TapjoyConnect.getTapjoyConnectInstance().setUserID(app.getUserPrefs().getMemberId());
            TapjoyConnect.getTapjoyConnectInstance().showOffers();
            popActivity();
        }
    }
}
