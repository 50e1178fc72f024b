/*
 * A main menu screen that shows the user's data balance and a set of account actions. onCreateView
 * builds a custom action bar title, inflates the menu, routes the ten clickable views to the
 * single onClick, and registers the fragment as a data-usage listener with the MVNO service;
 * onDestroy removes it. Each onResume reads the subscription status and picks which cards show,
 * filling the balance labels when the status is not INACTIVE. Tapping refresh spins the button and
 * queues a DataUsageRefreshTask on the service's executor; onDataUsageUpdated stops the spin and
 * posts a RefreshRunnable to the UI thread. Other taps open web pages or the APN settings screen
 * and log an analytics event.
 */
package com.gartabex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import support.dialog.base.BaseDialog;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.ApnSettingsActivity;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import app.remoteconfig.FirebaseRemoteConfigManager;
import com.gartabex.android.util.MvnoUtil;

import app.ads4.DateFormatter;
import shared.core.ui.fragment.BaseLoginFragment;
import shared.core.ui.fragment.DialogConfig;
import core.mobile.ui.fragment.RefreshRunnable;
import core.mobile.ui.fragment.TitleClickListener;
import app.ads4.AppInfo;
import core.mobile.datausage.DataUsageListener;
import com.gartabex.mvno.impl.MvnoServiceImpl;
import core.mobile.datausage.impl.DataUsageRefreshTask;
import app.account.UserServiceImpl;
import core.mobile.subscription.SubscriptionUtils;
import app.session.SessionHolder;

import java.util.HashMap;

/**
 * Main menu of the Gartabex Go flow showing the data balance and the account options.
 */
public class GartabexGoMainMenuFragment extends BaseLoginFragment implements View.OnClickListener, DataUsageListener {

    /**
     * TAG is not final, but TAG_DIALOG_INFO is computed once during class initialisation, so
     * reassigning TAG later does not change the dialog tag.
     */
    public static String TAG = GartabexGoMainMenuFragment.class.getName();
    public static final String TAG_DIALOG_INFO = TAG + "TAG_DIALOG_INFO";
    /**
     * The view fields below are assigned in onCreateView and stay null until it runs, so the
     * refresh methods rely on the normal order in which onCreateView comes before onResume.
     */
    public View rootView;
    public ImageButton infoButton;
    public CardView dataBalanceCard;
    public ImageView refreshButton;
    public TextView dataBalanceLabel;
    public TextView lastUpdatedLabel;
    public TextView lowBalanceNotice;
    public CardView addDataCard;
    public CardView addLineCard;
    public CardView restartCard;
    public View phoneSetupMenu;
    public View addCreditMenu;
    public View manageMenu;
    public View helpMenu;
    public View aboutMenu;
    public ImageView separator;
    public TextView titleView;
    /**
     * Holds the host activity's support action bar, captured in onCreateView when the custom title
     * view is installed.
     */
    public ActionBar actionBar;


    @Override
    public BaseDialog createDialog(String tag) {
        // Only the info tag is built here; any other tag, including null, is passed to the
        // superclass.
        if(TAG_DIALOG_INFO.equals(tag)){
            // Dialog id 1 is what onDialogButtonClicked checks to recognise this info dialog.
            return DialogConfig.newInstance(1, getString(R.string.npgo_dialog_text), getString(R.string.npgo_dialog_title), getString(R.string.btn_ok));
        }
        return super.createDialog(tag);
    }

    @Override
    public void onDataUsageUpdated() {
        // getView() is null before onCreateView and after the view is torn down, while the
        // listener stays registered until onDestroy. This guard keeps a late callback from
        // touching a missing layout.
        if(getView() != null) {
            ImageButton refreshButton = (ImageButton) getView().findViewById(R.id.btn_refresh);
            // The local lookup shadows the refreshButton field but finds the same btn_refresh
            // view. It clears the rotation that onClick started with startAnimation.
            Animation animation = refreshButton.getAnimation();
            if (animation != null) {
                animation.cancel();
                refreshButton.setAnimation(null);
            }
        }
        // The UI refresh is posted only when a user is signed in and the fragment is still
        // attached. runOnUiThread puts it on the main thread, which matters when this callback
        // comes from the executor thread that onClick hands the refresh task to.
        if(((UserServiceImpl) appComponent.getUserService()).currentUser != null && getActivity() != null) {
            getActivity().runOnUiThread(new RefreshRunnable(this));
        }
    }

    @Override
    public void onErrorDialogButtonClicked(DialogConfig config, int dialogId) {
        // Error dialogs are always closed by their own tag, whatever their id.
        dismissDialog(config.getTag());
    }

    @Override
    public void onDialogButtonClicked(DialogConfig config, int dialogId) {
        // Any id other than 1 is dismissed through the tag its config carries. Id 1 is dismissed
        // through the fixed info tag.
        if (dialogId != 1) {
            dismissDialog(config.getTag());
        } else {
            dismissDialog(TAG_DIALOG_INFO);
        }
    }

    /**
     * The UI elements will be updated depending upon subscription status.
     */
    public void refreshSubscriptionViews(){
        // With no user service or no signed-in user, nothing changes and the cards keep
        // their layout defaults.
        if (appComponent.getUserService() != null && ((UserServiceImpl) appComponent.getUserService()).currentUser != null){
            // The status is read again on every call, so a change made while the screen was away
            // is reflected on the next resume.
            MvnoUtil.Status status = MvnoUtil.getStatus(appComponent, getActivity());
            // INACTIVE shows only the restart card. The card_restart click therefore always
            // reports ExpiredGartabexGoView.
            if(status == MvnoUtil.Status.INACTIVE){
                restartCard.setVisibility(View.VISIBLE);
                addDataCard.setVisibility(View.GONE);
                addLineCard.setVisibility(View.GONE);
                dataBalanceCard.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }else{
                // The add-data card is hidden first. refreshDataBalanceViews then shows it again
                // only if the balance is below 1.
                restartCard.setVisibility(View.GONE);
                addDataCard.setVisibility(View.GONE);
                addLineCard.setVisibility(View.VISIBLE);
                dataBalanceCard.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                refreshDataBalanceViews();
            }
        }
    }

    /**
     * Update the UI Data balance elements when we receive a new update
     */
    public void refreshDataBalanceViews(){
        // Update data balance UI
        if(((MvnoServiceImpl) appComponent.getMvnoService()).getDataBalance() < 1){
            // With a balance of 0, the low-balance notice and the add-data card appear and the
            // label turns the warning colour. With 1 or more, the else branch hides both.
            lowBalanceNotice.setVisibility(View.VISIBLE);
            addDataCard.setVisibility(View.VISIBLE);
            dataBalanceLabel.setTextColor(getResources().getColor(R.color.first_record_voicenote));
        }else{
            lowBalanceNotice.setVisibility(View.GONE);
            addDataCard.setVisibility(View.GONE);
            // The normal text colour comes from the theme attribute inboxTitleUnread, falling back
            // to next_plus_text_color when the theme does not define it. recycle() must follow
            // obtainStyledAttributes once the colour has been read.
            TypedArray a = getActivity().obtainStyledAttributes(new int[] { R.attr.inboxTitleUnread });
            int regularColor = a.getColor(0, getResources().getColor(R.color.next_plus_text_color));
            dataBalanceLabel.setTextColor(regularColor);
            a.recycle();
        }
        // The balance is read again here rather than reused from the comparison above, and it is
        // passed straight into the localized format string.
        dataBalanceLabel.setText(String.format(getString(R.string.npgo_menu_data_used), ((MvnoServiceImpl) appComponent.getMvnoService()).getDataBalance()));
        lastUpdatedLabel.setText(String.format(getString(R.string.npgo_menu_last_update), DateFormatter.formatTimestamp(getActivity(), ((MvnoServiceImpl) appComponent.getMvnoService()).getLastUpdateTime())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_refresh:
                // The rotation started here is stopped in onDataUsageUpdated once the service
                // reports new usage.
                refreshButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation));
                // Refresh the data usage in the background
                MvnoServiceImpl usageManager = (MvnoServiceImpl) appComponent.getMvnoService();
                // execute on a shut-down executor would throw, so after shutdown the tap only
                // animates and queues no task.
                if (!usageManager.executorService.isShutdown()) {
                    usageManager.executorService.execute(new DataUsageRefreshTask(usageManager));
                }
                break;
            case R.id.btn_info:
                showDialog(TAG_DIALOG_INFO);
                break;
            // The settings screen is started before the event is built, so a failure while
            // gathering analytics data happens after navigation.
            case R.id.menu_phone_setup:
                startActivity(new Intent(getActivity(), ApnSettingsActivity.class));
                HashMap<String, String> params = new HashMap<>();
                // When the fragment is detached, the event is still sent, but with an empty
                // parameter map.
                if (getActivity() != null) {
                    // screenname depends on whether the current user's subscription is active. The
                    // three menu rows below repeat this same check.
                    if(SubscriptionUtils.isActive(((UserServiceImpl) appComponent.getUserService()).currentUser, true)) {
                        params.put("screenname", "ActiveGartabexGoView");
                    }else{
                        params.put("screenname", "ExpiredGartabexGoView");
                    }

                    TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                    // SIM status, MVNO status and the extra telephony fields are added only when a
                    // TelephonyManager is available.
                    if(manager != null) {
                        int simState = manager.getSimState();
                        params.put("simstatus", AppInfo.getSimStatus(simState));
                        params.put("mvnostatus", MvnoUtil.getAnalyticsMvnoStatusString(getActivity(), appComponent));
                        AppInfo.addTelephonyInfo(getActivity(), params);
                    }
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback).trackEvent("mvnoPhoneSetupTap", params);
                break;
            // About opens its page with a title and, unlike the other rows, logs no analytics
            // event.
            case R.id.menu_about:
                displayWebPage(R.string.npgo_menu_learn_more_body, appComponent.getRemoteConfigService().getMvnoProspectiveUserLearnMoreUrl());
                break;
            // Manage, help and add-credit follow the phone-setup pattern, each with its own URL
            // source and event name. Help uses displayWebPage with a title resource, while the
            // others use displayWebPageInChrome.
            case R.id.menu_manage:
                displayWebPageInChrome(((FirebaseRemoteConfigManager) appComponent.getRemoteConfigService()).getMaManageAccountUrl());

                HashMap<String, String> manageAccountParams = new HashMap<>();
                if (getActivity() != null) {
                    if(SubscriptionUtils.isActive(((UserServiceImpl) appComponent.getUserService()).currentUser, true)) {
                        manageAccountParams.put("screenname", "ActiveGartabexGoView");
                    }else{
                        manageAccountParams.put("screenname", "ExpiredGartabexGoView");
                    }

                    TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                    if(manager != null) {
                        int simState = manager.getSimState();
                        manageAccountParams.put("simstatus", AppInfo.getSimStatus(simState));
                        manageAccountParams.put("mvnostatus", MvnoUtil.getAnalyticsMvnoStatusString(getActivity(), appComponent));
                        AppInfo.addTelephonyInfo(getActivity(), manageAccountParams);
                    }
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback).trackEvent("mvnoManageAccountTap", manageAccountParams);
                break;
            case R.id.menu_help:
                displayWebPage(R.string.npgo_menu_get_help_title, ((FirebaseRemoteConfigManager) appComponent.getRemoteConfigService()).getMaGetHelpUrl());

                HashMap<String, String> getHelpParams = new HashMap<>();
                if (getActivity() != null) {
                    if(SubscriptionUtils.isActive(((UserServiceImpl) appComponent.getUserService()).currentUser, true)) {
                        getHelpParams.put("screenname", "ActiveGartabexGoView");
                    }else{
                        getHelpParams.put("screenname", "ExpiredGartabexGoView");
                    }

                    TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                    if(manager != null) {
                        int simState = manager.getSimState();
                        getHelpParams.put("simstatus", AppInfo.getSimStatus(simState));
                        getHelpParams.put("mvnostatus", MvnoUtil.getAnalyticsMvnoStatusString(getActivity(), appComponent));
                        AppInfo.addTelephonyInfo(getActivity(), getHelpParams);
                    }
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback).trackEvent("mvnoGetHelpTap", getHelpParams);
                break;
            case R.id.menu_add_credit:
                displayWebPageInChrome(((FirebaseRemoteConfigManager) appComponent.getRemoteConfigService()).getMaAddDataUrl());

                HashMap<String, String> addDataOrCreditsParams = new HashMap<>();
                if (getActivity() != null) {
                    if(SubscriptionUtils.isActive(((UserServiceImpl) appComponent.getUserService()).currentUser, true)) {
                        addDataOrCreditsParams.put("screenname", "ActiveGartabexGoView");
                    }else{
                        addDataOrCreditsParams.put("screenname", "ExpiredGartabexGoView");
                    }

                    TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                    if(manager != null) {
                        int simState = manager.getSimState();
                        addDataOrCreditsParams.put("simstatus", AppInfo.getSimStatus(simState));
                        addDataOrCreditsParams.put("mvnostatus", MvnoUtil.getAnalyticsMvnoStatusString(getActivity(), appComponent));
                        AppInfo.addTelephonyInfo(getActivity(), addDataOrCreditsParams);
                    }
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback).trackEvent("mvnoAddDataOrCreditsTap", addDataOrCreditsParams);
                break;
            // Unlike the menu rows, the three cards set screenname to a fixed value without
            // checking the subscription. Add data and add line use the active view, and restart
            // uses the expired one.
            case R.id.card_add_data:
                displayWebPageInChrome(((FirebaseRemoteConfigManager) appComponent.getRemoteConfigService()).getMaAddDataUrl());

                HashMap<String, String> addDataParams = new HashMap<>();
                // screenname is put before the activity check, so even a detached fragment sends
                // it.
                addDataParams.put("screenname", "ActiveGartabexGoView");
                if (getActivity() != null) {
                    TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                    if(manager != null) {
                        int simState = manager.getSimState();
                        addDataParams.put("simstatus", AppInfo.getSimStatus(simState));
                        addDataParams.put("mvnostatus", MvnoUtil.getAnalyticsMvnoStatusString(getActivity(), appComponent));
                        AppInfo.addTelephonyInfo(getActivity(), addDataParams);
                    }
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback).trackEvent("mvnoAddDataTap", addDataParams);
                break;
            case R.id.card_add_line:
                displayWebPageInChrome(((FirebaseRemoteConfigManager) appComponent.getRemoteConfigService()).getMaAddLineUrl());

                HashMap<String, String> addLineParams = new HashMap<>();
                addLineParams.put("screenname", "ActiveGartabexGoView");
                if (getActivity() != null) {
                    TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                    if(manager != null) {
                        int simState = manager.getSimState();
                        addLineParams.put("simstatus", AppInfo.getSimStatus(simState));
                        addLineParams.put("mvnostatus", MvnoUtil.getAnalyticsMvnoStatusString(getActivity(), appComponent));
                        AppInfo.addTelephonyInfo(getActivity(), addLineParams);
                    }
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback).trackEvent("mvnoAddLineTap", addLineParams);
                break;
            case R.id.card_restart:
                displayWebPageInChrome(((FirebaseRemoteConfigManager) appComponent.getRemoteConfigService()).getMaRestartUrl());

                HashMap<String, String> restartParams = new HashMap<>();
                restartParams.put("screenname", "ExpiredGartabexGoView");
                if (getActivity() != null) {
                    TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                    if(manager != null) {
                        int simState = manager.getSimState();
                        restartParams.put("simstatus", AppInfo.getSimStatus(simState));
                        restartParams.put("mvnostatus", MvnoUtil.getAnalyticsMvnoStatusString(getActivity(), appComponent));
                        AppInfo.addTelephonyInfo(getActivity(), restartParams);
                    }
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback).trackEvent("mvnoRestartGartabexGoTap", restartParams);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment adds no options menu items; the action bar shows only the custom title view
        // set up below.
        setHasOptionsMenu(false);

        // Create custom toolbar
        AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
        ((BaseActivity) baseActivity).setHomeButtonVisibility(true, true);
        ActionBar actionBar = this.actionBar = baseActivity.getSupportActionBar();
        // The title view is inflated with a null parent, so its layout params are supplied
        // explicitly at setCustomView, with wrap-content size, left-aligned and vertically
        // centred.
        View v = LayoutInflater.from(baseActivity).inflate(R.layout.actionbar_custom_single_line, null);
        ActionBar.LayoutParams layoutParams =
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(v,layoutParams);
        titleView = (TextView) v.findViewById(R.id.actionbar_title);

        // The custom view replaces the default title, and elevation 0 removes the action bar
        // shadow under it.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0);

        titleView.setText(getText(R.string.nextplusgo));
        titleView.setOnClickListener(new TitleClickListener(this));

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_nextplusgo_menu, container, false);

        // Find UI components
        dataBalanceCard = (CardView) rootView.findViewById(R.id.card_data_balance);
        refreshButton = (ImageView) rootView.findViewById(R.id.btn_refresh);
        infoButton = (ImageButton) rootView.findViewById(R.id.btn_info);
        dataBalanceLabel = (TextView) rootView.findViewById(R.id.label_data_balance);
        lastUpdatedLabel = (TextView) rootView.findViewById(R.id.label_last_updated);
        lowBalanceNotice = (TextView) rootView.findViewById(R.id.label_low_balance_notice);
        addDataCard = (CardView) rootView.findViewById(R.id.card_add_data);
        addLineCard = (CardView) rootView.findViewById(R.id.card_add_line);
        restartCard = (CardView) rootView.findViewById(R.id.card_restart);
        // The menu rows are cast to LinearLayout but stored as plain View, since only click
        // handling is needed on them.
        phoneSetupMenu = (LinearLayout) rootView.findViewById(R.id.menu_phone_setup);
        addCreditMenu = (LinearLayout) rootView.findViewById(R.id.menu_add_credit);
        manageMenu = (LinearLayout) rootView.findViewById(R.id.menu_manage);
        helpMenu = (LinearLayout) rootView.findViewById(R.id.menu_help);
        aboutMenu = (LinearLayout) rootView.findViewById(R.id.menu_about);
        // The id is spelled seperator, matching the layout resource as written.
        separator = (ImageView) rootView.findViewById(R.id.seperator);

        // Set up click listeners
        refreshButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        addDataCard.setOnClickListener(this);
        addLineCard.setOnClickListener(this);
        restartCard.setOnClickListener(this);
        phoneSetupMenu.setOnClickListener(this);
        addCreditMenu.setOnClickListener(this);
        manageMenu.setOnClickListener(this);
        helpMenu.setOnClickListener(this);
        aboutMenu.setOnClickListener(this);

        ((MvnoServiceImpl) appComponent.getMvnoService()).addListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The superclass teardown runs before unregistering. A usage callback arriving in between
        // still finds the fragment and runs its null checks.
        super.onDestroy();
        ((MvnoServiceImpl) appComponent.getMvnoService()).removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the status on each resume picks up changes made on the web pages or the APN
        // settings screen opened from this menu.
        refreshSubscriptionViews();
    }
}
