/*
 * Runs the no-balance flow in one container, showing either an information fragment or an options
 * fragment and swapping between them as the hosted fragments report back through
 * NoBalanceInterface. onCreate logs a screen-view event and picks the first fragment from the
 * settings store. The two callbacks then reuse the fragment manager captured there, so they rely
 * on onCreate having run first.
 */
package com.gartabex.android.activity;

import app.session.SessionHolder;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorlavel.textplus.R;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.NoBalanceInfoFragment;
import com.gartabex.android.fragment.NoBalanceOptionsFragment;
import com.gartabex.util.LogHelper;

import java.util.HashMap;

import nobalance.NoBalanceInterface;

public class NoBalanceActivity extends BaseActivity implements NoBalanceInterface {

    private static final String TAG = "NoBalanceActivity";

    /**
     * Captured in onCreate and reused by both callbacks, each of which starts a fresh transaction
     * from it.
     */
    private FragmentManager fragmentManager;
    /**
     * Holds only the latest transaction. A committed transaction cannot be reused, so every swap
     * assigns a new one here.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.ad_free_status_bar_color));

        setContentView(R.layout.activity_no_balance);

        // The screen-view event is sent on every onCreate, including when the activity is
        // recreated after a configuration change.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("screenname", "NoBalanceFlow");
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("screenView", params);

        fragmentManager = getSupportFragmentManager();

        // Fragments are added only on a first launch. After recreation the fragment manager
        // restores the fragment that was showing, and adding another would stack a second one in
        // the container.
        if (savedInstanceState == null) {

            fragmentTransaction = fragmentManager.beginTransaction();
            // Users who have not yet seen the information page get it first; everyone else goes
            // straight to the options.
            if (gartaBexAPI.getSettingsStore().hasSeenNoBalanceInfo() == false) {
                fragmentTransaction.add(R.id.no_balance_container, NoBalanceInfoFragment.getInstance(), NoBalanceInfoFragment.TAG);
                fragmentTransaction.commit();
            }
            else {
                fragmentTransaction.add(R.id.no_balance_container, NoBalanceOptionsFragment.getInstance(), NoBalanceOptionsFragment.TAG);
                fragmentTransaction.commit();
            }

        }

    }

    @Override
    public void onNoBalanceInformationAccepted() {
        LogHelper.logDebug();
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whichever fragment is in the container, so accepting the information
        // moves the flow on to the options.
        fragmentTransaction.replace(R.id.no_balance_container, NoBalanceOptionsFragment.getInstance(), NoBalanceOptionsFragment.TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        LogHelper.logDebug();
        if (fragmentManager.getFragments() != null) {
            fragmentManager.getFragments().size();
            LogHelper.logDebug();
        }
    }

    @Override
    public void onShowNoBalanceInformationPressed() {
        LogHelper.logDebug();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The reverse swap, which lets the user reopen the information page from the options.
        fragmentTransaction.replace(R.id.no_balance_container, NoBalanceInfoFragment.getInstance(), NoBalanceInfoFragment.TAG);
        fragmentTransaction.commit();
    }

}
