/*
 * Provides the shared lifecycle wiring, dialogs and helpers that the app's screens extend.
 * onCreate binds the activity to the application's session components and registers it for user
 * and network events, and onDestroy removes those registrations. onResume and onPause attach and
 * detach the calling listener and forward the lifecycle to IronSource, while onStart and onStop do
 * the same for Tapjoy. Dialogs are built by id in getDialogById and shown by showFragmentDialog
 * under a tag from getFragmentDialogTag, so subclasses add dialogs by overriding getDialogById.
 * Call events, location permission results and earnings each end in one of these dialogs or in the
 * permission flow; the earning dialog reads the currencySymbol and creditsRewarded fields that
 * onEarn sets just before showing it.
 */
package com.gartabex.android.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorlavel.textplus.R;
import com.ironsource.mediationsdk.IronSource;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.fragment.GartaBexCustomDialogFragment;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.User;
import com.gartabex.util.CurrencyUtil;
import com.gartabex.util.LogHelper;
import com.tapjoy.Tapjoy;

import java.lang.reflect.Method;
import java.util.List;

import dialogs.NextPlusCustomDialogFragmentInterface;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import app.ads3.RewardedAds;

import app.ads4.AppInfo;

import app.auth.AuthListener;
import app.auth.AuthState;
import app.calls.CallManager;
import app.ads.EarningCallbackListener;
import app.core.ClientSessionManager;
import app.dispatch.CallEventListener;
import app.services.AppServices;
import app.theme.ThemeStyleResolver;
import app.ads3.AdComponent;
import rewards.earning.EarningServiceImpl;
import app.accounts.Account;
import optional.Maybe;

/**
 * Implements the auth, network, custom dialog and EasyPermissions callback interfaces with default
 * handling; most auth and network callbacks are empty hooks for subclasses to override.
 */
public class BaseActivity extends AppCompatActivity implements AuthListener , AppServices.NetworkListener , NextPlusCustomDialogFragmentInterface , EasyPermissions.PermissionCallbacks {
    /**
     * Dialog ids passed to showFragmentDialog; each id is also handed to the dialog fragment, so
     * the click callbacks can tell the dialogs apart, and getFragmentDialogTag maps most of them
     * to a tag.
     */
    public static final int ID_DIALOG_ERROR_403 = 403;
    public static final int ID_DIALOG_ALREADY_IN_A_CALL = 409;
    public static final int ID_DIALOG_ALREADY_IN_A_CALL_NATIVE = 410;
    public static final int ID_DIALOG_CONNECTIVITY_ERROR = 102;
    public static final int ID_DIALOG_LOW_CONNECTIVITY = 103;
    public static final int ID_DIALOG_MAINTENANCE_MODE = 104;
    public static final int ID_DIALOG_EARNING = 200;
    /**
     * Private, so only showProgressDialog reaches this id; getFragmentDialogTag has no case for
     * it, so the progress dialog is shown under the empty tag.
     */
    private static final int ID_DIALOG_PROGRESS = 1338;

    /**
     * Fragment manager tags for the dialogs above; code can find a dialog that is showing with
     * findFragmentByTag and these names.
     */
    public static final String TAG_DIALOG_ERROR_403 = "HomeActivityTAG_DIALOG_ERROR_403";
    public static final String TAG_DIALOG_ALREADY_IN_A_CALL = "HomeActivityTAG_DIALOG_ALREADY_IN_A_CALL";
    public static final String TAG_DIALOG_ALREADY_IN_A_CALL_NATIVE = "HomeActivityTAG_DIALOG_ALREADY_IN_A_CALL_NATIVE";
    public static final String TAG_DIALOG_CONNECTIVITY_ERROR = "HomeActivityTAG_DIALOG_CONNECTIVITY_ERROR";
    public static final String TAG_DIALOG_LOW_CONNECTIVITY = "HomeActivityTAG_DIALOG_LOW_CONNECTIVITY";
    public static final String TAG_DIALOG_EARNING = "HomeActivityTAG_DIALOG_EARNING";
    public static final String TAG_DIALOG_MAINTENANCE_MODE = "HomeActivityTAG_DIALOG_MAINTENANCE_MODE";

    private static final String TAG = BaseActivity.class.getName();

    /**
     * Static, so every activity instance shares it: onResume sets it true and onUserLeaveHint sets
     * it false, so it stays true while the user moves between the app's own screens.
     */
    public static boolean QUICK_REPLY_IS_APP_ACTIVE = false;

    /**
     * Holds the progress dialog most recently built by getDialogById; dismissProgressDialog closes
     * only that latest one.
     */
    private GartaBexCustomDialogFragment progressDialog;

    /**
     * Bundle key for isAdVisible, prefixed with the class name so it does not clash with keys that
     * subclasses or the framework write.
     */
    private final static String STATE_IS_AD_VISIBLE
            = TAG + "STATE_IS_AD_VISIBLE";

    //Flag to keep track of Ad visibility, kept across state restores.
    private boolean isAdVisible = false;

    public AppServices gartaBexAPI;
    /**
     * Moves a view from its own position down by its full height (a toYDelta of 1.0 relative to
     * itself); onResume sets the duration to 50 ms.
     */
    public Animation showTranslationAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                                       Animation.RELATIVE_TO_SELF, 0.0f,
                                                                       Animation.RELATIVE_TO_SELF, 0.0f,
                                                                       Animation.RELATIVE_TO_SELF, 1.0f);

    /**
     * The reverse movement: it starts one view height below the view and moves back up to the
     * view's own position.
     */
    public Animation hideTranslationAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                                       Animation.RELATIVE_TO_SELF, 0.0f,
                                                                       Animation.RELATIVE_TO_SELF, 1.0f,
                                                                       Animation.RELATIVE_TO_SELF, 0.0f);

    //temporary variables holding the earning shown in the earning dialog

    private String currencySymbol = "";
    /**
     * onEarn sets this and currencySymbol right before it shows the earning dialog, and
     * getDialogById reads both when it builds that dialog, so the two must be updated together.
     */
    private double creditsRewarded = 0.00;

    /**
     * Request code that ties the location request made by the call listener to
     * onPermissionsGranted and onPermissionsDenied.
     */
    public static final int CALL_REQUIRES_LOCATION_REQUEST = 933;

    /**
     * addToDisposables creates this on first use and onDestroy disposes it; it stays null if
     * nothing was ever added.
     */
    private CompositeDisposable compositeDisposable;


    /**
     * onResume registers this listener with the calling service and onPause removes it, so call
     * events raise dialogs only while this activity is resumed.
     */
    public CallEventListener baseCallingServiceHandler = new CallEventListener() {

        @Override
        public void onSignalStrength(Integer signalStrength) {
            LogHelper.logDebug();
            // Only 1000, 1001, 1005 and 1007 have an effect; any other value passes through the
            // switch unhandled.
            switch (signalStrength) {
                case 1000: {
                    showFragmentDialog(ID_DIALOG_ALREADY_IN_A_CALL);
                    break;
                }
                case 1001: {
                    showFragmentDialog(ID_DIALOG_ALREADY_IN_A_CALL_NATIVE);
                    break;
                }
                case 1005: {
                    //Connectivity error dialog
                    showFragmentDialog(ID_DIALOG_CONNECTIVITY_ERROR);
                    break;
                }
                case 1007: {
                    //Location permission is needed to place the call
                    if (!EasyPermissions.hasPermissions(BaseActivity.this, PermissionsUtil.LOCATION_PERMISSIONS)) {
                        EasyPermissions.requestPermissions(new PermissionRequest.Builder(BaseActivity.this, CALL_REQUIRES_LOCATION_REQUEST, PermissionsUtil.LOCATION_PERMISSIONS)
                                .setRationale(getString(R.string.complete_action_location_needed)).setPositiveButtonText(R.string.enable_location)
                                .setNegativeButtonText(R.string.btn_not_now).build());
                    }
                    break;
                }
            }
        }
    };

    /**
     * Reads the update type from remote config and asks for dialog 1 on a suggested update or
     * dialog 2 on a forced one. The base getDialogById has no case for these ids and returns null
     * for them, so they appear only when a subclass's getDialogById builds them.
     */
    private void handleForceSuggestUpdate() {

        final RemoteConfigService.UpdateType updateType;

        // The instanceof test also turns a null or foreign value into None; for example, a null
        // update type shows no dialog.
        if (gartaBexAPI.getRemoteConfigService().getUpdateType() instanceof RemoteConfigService.UpdateType) {
            updateType = (RemoteConfigService.UpdateType) gartaBexAPI.getRemoteConfigService().getUpdateType();
        } else {
            updateType = RemoteConfigService.UpdateType.None;
        }
        if (updateType == RemoteConfigService.UpdateType.Suggested) {
            showFragmentDialog(1);
        } else if (updateType == RemoteConfigService.UpdateType.Forced) {
            showFragmentDialog(2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logDebug();

        // The application's ClientSessionManager serves as the AppServices instance; the user
        // listener added here is removed in onDestroy.
        ClientSessionManager session = ((GartaBexApplication) getApplication()).appComponents;
        gartaBexAPI = session;
        session.userService.addListener(this);

        // Restores the ad visibility flag saved by onSaveInstanceState; on a fresh start the flag
        // keeps its false default.
        if (savedInstanceState != null) {
            isAdVisible = savedInstanceState.getBoolean(STATE_IS_AD_VISIBLE);
        }
        gartaBexAPI.addNetworkListener(this);

        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

        //Set status bar colors
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.next_plus_color_dark));

        final String className = this.getLocalClassName();
        LogHelper.logDebug();

        // InCallActivity is excluded, so the in-call screen never reaches the device registrar's
        // onActivityCreated.
        if (this instanceof InCallActivity == false) {

            GartaBexApplication app = (GartaBexApplication) this.getApplicationContext();
            // Once the session exists, the consent flow follows the current activity and, on its
            // first activity, fetches the remote flags and reports the app start.
            if (app.deviceRegistrar != null && app.appComponents != null) {
                app.deviceRegistrar.onActivityCreated(app, this);
            }
        }
        // Runs last, after gartaBexAPI is assigned, because it reads remote config through it.
        handleForceSuggestUpdate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_AD_VISIBLE, isAdVisible);
    }

    /**
     * visible controls the home icon, and up turns the home button and the up arrow on or off
     * together. Returns with no change when there is no support action bar, for example under a
     * theme with no action bar.
     */
    public void setHomeButtonVisibility(boolean visible, boolean up) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            LogHelper.logDebug();
            return;
        }
        actionBar.setDisplayShowHomeEnabled(visible);

        if ( up ) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Replaces the title area with the inflated custom layout, whose text comes from
     * actionBarTitle and whose back view navigates up. Expects a support action bar to be present.
     */
    public void setUpActionBar() {

        setHomeButtonVisibility(true, true);
        final ActionBar actionBar = getSupportActionBar();

        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.END);

        final View viewActionBar = getLayoutInflater().inflate(R.layout.actionbar_custom, null);

        if ( viewActionBar != null ) {
           final TextView title = (TextView) viewActionBar.findViewById(R.id.actionbar_title);
            title.setText(actionBarTitle());
            actionBar.setCustomView(viewActionBar, layoutParams);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0.0f);
            viewActionBar.findViewById(R.id.action_bar_extended_back).setOnClickListener(view -> navigateUpFromActionBar(view));
        }
    }

    /**
     * The default title is empty; subclasses return their own title for setUpActionBar.
     */
    public String actionBarTitle() {
        return "";
    }

    /**
     * Builds the up intent from the parent activity declared for this activity, then plays the
     * close animation.
     */
    private void navigateUpFromActionBar(View view) {
        //OnClick of back button on the action bar
        Intent intent = NavUtils.getParentActivityIntent(this);
        NavUtils.navigateUpTo(this, intent);
        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
    }

    /**
     * Each call builds a new progress dialog and shows it under the empty tag;
     * dismissProgressDialog closes it.
     */
    public void showProgressDialog() {
        showFragmentDialog(ID_DIALOG_PROGRESS);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            // dismissAllowingStateLoss lets this run after onSaveInstanceState without an
            // IllegalStateException.
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * For an unknown id, getDialogById returns null and nothing happens. Each call builds and
     * shows a new dialog, so two calls with the same id show two dialogs.
     */
    public void showFragmentDialog(int dialogId) {
        LogHelper.logDebug();

        GartaBexCustomDialogFragment dialog = getDialogById(dialogId);
        if (dialog != null) {
            dialog.show(getSupportFragmentManager(), getFragmentDialogTag(dialogId));
        }
    }

    /**
     * Overridable factory: subclasses handle their own ids and defer to this method for the shared
     * ones. Returns null for any id not listed.
     */
    public GartaBexCustomDialogFragment getDialogById(int dialogId) {
        switch (dialogId) {
            case ID_DIALOG_ALREADY_IN_A_CALL: {
                return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ALREADY_IN_A_CALL, getString(R.string.error_two_calls), getString(R.string.error_title), getString(R.string.btn_ok), true);
            }
            case ID_DIALOG_ALREADY_IN_A_CALL_NATIVE: {
                return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ALREADY_IN_A_CALL_NATIVE, getString(R.string.error_two_calls_native), getString(R.string.error_title), getString(R.string.btn_ok), true);
            }
            case ID_DIALOG_PROGRESS: {
                // Assigns and returns in one step, so progressDialog points at the dialog that is
                // about to be shown.
                return progressDialog = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, "", false, true);
            }
            case ID_DIALOG_CONNECTIVITY_ERROR: {
                return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_CONNECTIVITY_ERROR, getString(R.string.error_no_connection_body), getString(R.string.error_no_connection), getString(R.string.btn_ok), true);
            }
            case ID_DIALOG_LOW_CONNECTIVITY: {
                return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_LOW_CONNECTIVITY, getString(R.string.error_low_connection_body),
                        getString(R.string.error_low_connection_title), getString(R.string.btn_ok),
                        true);
            }
            case ID_DIALOG_MAINTENANCE_MODE: {
                // The title and body come from remote config, not from string resources.
                final String maintenanceTitle = gartaBexAPI.getRemoteConfigService().getMaintenanceTitle();
                return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_MAINTENANCE_MODE, gartaBexAPI.getRemoteConfigService().getMaintenanceBody(),
                        maintenanceTitle, getString(R.string.btn_ok), true);
            }

            case ID_DIALOG_EARNING: {
                String tag = AppInfo.tag;
                // "¢" and "p" amounts are shown as whole numbers. For example, onEarn with the USD
                // symbol and 0.25 stores "¢" and 25, and the text is formatted with
                // Math.round(25.0), which is 25.
                if ( (currencySymbol.equalsIgnoreCase("¢") ) || (currencySymbol.equalsIgnoreCase("p") ) ) {
                    return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING,
                            String.format(getString(R.string.earnings_information_text_less_than_one),
                                    currencySymbol,
                                    Integer.valueOf((int) Math.round(creditsRewarded))),
                            getString(R.string.congratulations_text) + "!",
                            getString(R.string.btn_ok),
                            true);
                } else {
                    // Other symbols use the decimal text with the raw double, for example a stored
                    // symbol with 2.5.
                    return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING,
                            String.format(getString(R.string.earnings_information_text),
                                    currencySymbol,
                                    creditsRewarded),
                            getString(R.string.congratulations_text) + "!",
                            getString(R.string.btn_ok),
                            true);
                }
            }

            // A two-button dialog with "not now" as the negative button and "get a number" as the
            // positive one; getFragmentDialogTag gives it its own tag.
            case 111001: {
                return GartaBexCustomDialogFragment.newInstance(111001,
                        getString(R.string.complete_action_number_needed),
                        getString(R.string.phone_number_required),
                        getString(R.string.btn_not_now),
                        getString(R.string.get_a_number));
            }
        }

        return null;
    }

    /**
     * Static click handler that only dismisses the given dialog.
     */
    static void onDialogDismissClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The default dialog callbacks just close the dialog, with state loss allowed; subclasses
     * override them to act on their own ids.
     */
    @Override
    public void onCancel(final GartaBexCustomDialogFragment dialog, final int id) {
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public void setUpGartaBexDialog(GartaBexCustomDialogFragment fragment) {

    }

    @Override
    public void onNegativeClicked(final GartaBexCustomDialogFragment dialogInterface, final int id) {
        dialogInterface.dismissAllowingStateLoss();
    }

    @Override
    public void onPositiveOrNeutralClicked(final GartaBexCustomDialogFragment dialogInterface, final int id) {
        dialogInterface.dismissAllowingStateLoss();
    }

    /**
     * Returns the tag for each dialog id; ids without a case, including the progress dialog, get
     * the empty tag.
     */
    private String getFragmentDialogTag(int dialogId) {
        switch (dialogId) {
            case ID_DIALOG_ALREADY_IN_A_CALL: {
                return TAG_DIALOG_ALREADY_IN_A_CALL;
            }
            case ID_DIALOG_ALREADY_IN_A_CALL_NATIVE: {
                return TAG_DIALOG_ALREADY_IN_A_CALL_NATIVE;
            }
            case ID_DIALOG_EARNING: {
                return TAG_DIALOG_EARNING;
            }
            case ID_DIALOG_CONNECTIVITY_ERROR: {
                return TAG_DIALOG_CONNECTIVITY_ERROR;
            }
            case ID_DIALOG_LOW_CONNECTIVITY: {
                return TAG_DIALOG_LOW_CONNECTIVITY;
            }
            case 111001: {
                return "com.gartabex.android.TAG_DIALOG_NEEDS_TPTN";
            }
            case ID_DIALOG_MAINTENANCE_MODE: {
                return TAG_DIALOG_MAINTENANCE_MODE;
            }
            default: {
                return "";
            }
        }
    }


    /**
     * Returns to HomeActivity and passes id as the navigate extra. CLEAR_TOP finishes the
     * activities above an existing HomeActivity in the task instead of stacking a new one, and
     * this activity then finishes with the close animation.
     */
    public void navigateHomeScreen(int id) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("com.android.gartabex.NAVIGATE", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
    }

    /**
     * Creates the container on first use; onDestroy disposes everything added to it.
     */
    public void addToDisposables(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * The tag lookup keeps a fragment from being added twice, for example when the fragment
     * manager has already restored it after recreation. In that case the existing fragment is
     * returned and the one passed in is not used. commitAllowingStateLoss allows the add after
     * state is saved, but then the add may be left out of the saved state.
     */
    public Fragment addFragmentIfNeeded(int containerId, Fragment fragment, String tag) {
        Fragment curFragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (curFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(containerId, fragment, tag);
            transaction.commitAllowingStateLoss();
            curFragment = fragment;
        }
        return curFragment;
    }

    @Override
    public void onResume() {

        // The theme is applied before super.onResume; setAppTheme also fills gartaBexAPI from the
        // application if it is still null.
        setAppTheme();
        super.onResume();

        LogHelper.logDebug();
        showTranslationAnimation.setDuration(50);
        hideTranslationAnimation.setDuration(50);

        // Only layouts that contain the no_connection_banner view get the banner, and its
        // visibility follows getNetworkState on each resume.
        View banner = findViewById(R.id.no_connection_banner);

        if (banner != null) {
            if (getNetworkState()) {
                banner.setVisibility(View.GONE);
            } else {
                banner.setVisibility(View.VISIBLE);
            }
        }

        ((CallManager) gartaBexAPI.getCallingService()).addListener(baseCallingServiceHandler);
        QUICK_REPLY_IS_APP_ACTIVE = true;

        //Resume the ad provider
        EarningServiceImpl earning = ((EarningServiceImpl) gartaBexAPI.getEarningService());
        RewardedAds provider = earning.getInterstitialAdapter();

        // The ad SDK is resumed only when the earning service has an ad provider; onPause applies
        // the same check before pausing it.
        if (earning.getAdProvider() != null) {
            IronSource.onResume(this);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        LogHelper.logDebug();

        ((CallManager) gartaBexAPI.getCallingService()).removeListener(baseCallingServiceHandler);

        //Pause the ad provider
        EarningServiceImpl earning = ((EarningServiceImpl) gartaBexAPI.getEarningService());
        RewardedAds provider = earning.getInterstitialAdapter();

        if (earning.getAdProvider() != null) {
            IronSource.onPause(this);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        //Notify Tapjoy of the activity start
        EarningServiceImpl earning = ((EarningServiceImpl) gartaBexAPI.getEarningService());
        RewardedAds provider = earning.getInterstitialAdapter();

        // Start is reported only when the interstitial adapter exists; onStop checks the same
        // condition, so the start and stop calls stay paired.
        if (provider != null) {
            Tapjoy.onActivityStart(this);
        }

    }


    @Override
    public void onStop() {

        //Notify Tapjoy of the activity stop
        EarningServiceImpl earning = ((EarningServiceImpl) gartaBexAPI.getEarningService());
        RewardedAds provider = earning.getInterstitialAdapter();

        if (provider != null) {
            Tapjoy.onActivityStop(this);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        Object disposables = Maybe.wrap(compositeDisposable).value;
        // The subscriptions collected by addToDisposables are disposed before super.onDestroy, so
        // their callbacks stop before the activity is torn down.
        if (disposables != null) {
            ((CompositeDisposable) disposables).dispose();
        }
        super.onDestroy();
        LogHelper.logDebug();

        // Unregisters the user and network listeners added in onCreate.
        gartaBexAPI.getUserService().removeListener(this);
        gartaBexAPI.removeNetworkListener(this);
    }

    @Override
    public void onLoginSuccess(User user) {

    }

    @Override
    public void onLoginFailed(int error, int subError) {

    }

    @Override
    public void onLoggedOut(User user, int reason) {
        // Any logout sends the user to the landing page; NEW_TASK with CLEAR_TASK removes every
        // activity in the task, so the back button cannot return to a signed-in screen.
        Intent intent = new Intent(this, LandingPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

        LogHelper.logDebug();
    }

    @Override
    public void onLogoutFailed(int error, int subError) {

    }

    @Override
    public void onAuthenticationUpdated(AuthState authState) {

    }

    @Override
    public void networkConnected() {

    }

    @Override
    public void networkDisconnected() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home or up button simply finishes this activity with the close animation, unlike
            // the custom action bar back view, which navigates to the declared parent.
            case android.R.id.home: {
                finish();
                overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideSystemUI() {
        // Immersive full screen: the status and navigation bars are hidden, and the layout flags
        // keep content laid out as if the bars were present, so the content does not jump when
        // they reappear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        // An IllegalStateException from the back handling, such as popping fragments after state
        // is saved, is caught and dropped, and the close animation is then not played.
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
        } catch (IllegalStateException e) {
            String tag = AppInfo.tag;
        }
    }

    /**
     * Returns true if any connected network is Wi-Fi, or is mobile and counts as on. For example,
     * a connected MOBILE network on a device whose manufacturer contains "samsung" counts only if
     * isMobileDataEnabled returns true, while a connected WIFI network always counts.
     */
    public boolean getNetworkState() {
        ConnectivityManager conMan = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        Boolean wifiConnected = false;
        Boolean mobileConnected = false;
        if ( conMan != null ) {
            try {
                if (conMan.getAllNetworks() != null) {
                    for (Network tempNetwork : conMan.getAllNetworks()) {
                        NetworkInfo tempNetworkInfo = conMan.getNetworkInfo(tempNetwork);
                        if ( tempNetworkInfo != null && tempNetworkInfo.isConnected()) {
                            if (tempNetworkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                                if ( Build.MANUFACTURER.toLowerCase().contains("Samsung".toLowerCase())) {
                                    mobileConnected = isMobileDataEnabled();
                                } else {
                                    mobileConnected = true;
                                }
                            } else if (tempNetworkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                                wifiConnected = true;
                            }
                        }
                    }
                } else {
                    // When the network list is null, the answer comes from the active network
                    // alone.
                    if ( conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isConnected() ) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception ex) {
                // An exception stops the scan, and the flags set so far decide the result, so a
                // failure before any match gives false.
                LogHelper.logError();
            }
        }

        if (wifiConnected == false && mobileConnected == false) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * If no current user is loaded, sends the user to the splash screen in a cleared task,
     * finishes this activity and returns true; callers should stop their own setup when it returns
     * true.
     */
    public boolean isRelogNeeded() {
        LogHelper.logDebug();
        if (gartaBexAPI.getUserService().getCurrentUser() == null) {
            LogHelper.logDebug();
            Intent splashScreen = new Intent(this, SplashScreenActivity.class);
            splashScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(splashScreen);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Marks the app as no longer active for quick replies when the user leaves it.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        LogHelper.logDebug();
        QUICK_REPLY_IS_APP_ACTIVE = false;
    }

    /**
     * Does nothing until gartaBexAPI is set. Earning callbacks are bound to the application
     * context and this activity.
     */
    public void initEarning() {
        if (gartaBexAPI != null) {

            AdComponent settingService;
            EarningCallbackListener callbackListener;

            settingService = gartaBexAPI.getEarningService();
            callbackListener = new EarningCallbackListener(getApplicationContext(), this);
            ((EarningServiceImpl)settingService).startEarning(callbackListener);
        }
    }

    //This method will tell us whether or not the mobile data is turned on/off
    public boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reflection looks up getMobileDataEnabled on the runtime class. Any failure, such as
            // a missing method or denied access, is logged and leaves the default true, so an
            // error counts as mobile data being on.
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);

            mobileDataEnabled = (Boolean) method.invoke(cm);

        } catch (Exception e) {
            LogHelper.logError();
        }

        return mobileDataEnabled;
    }

    public void setAppTheme() {
        try {
            final int theme;
            final ActivityInfo activityInfo = this.getPackageManager().getActivityInfo(this.getComponentName(),0);

            // HomeActivity takes the application-level theme and other activities take their own
            // manifest theme, which ThemeStyleResolver then maps. Any exception, for example the
            // package manager not finding the component, is logged and the theme stays as it was.
            if ( this instanceof HomeActivity ) {
                theme = activityInfo.applicationInfo.theme;
            } else {
                theme = activityInfo.theme;
            }

            if (gartaBexAPI == null) {
                gartaBexAPI = ((GartaBexApplication) getApplicationContext()).appComponents;
            }

            // Must run before the status bar color and setTaskDescription, because both read the
            // theme set here.
            setTheme(new ThemeStyleResolver(gartaBexAPI, this).resolve(theme));


            //Set status bar colors
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.next_plus_color_dark, getTheme()));

            setTaskDescription();

        } catch (Exception e) {
            e.getLocalizedMessage();
            LogHelper.logInfo();
        }
    }

    /**
     * The color comes from the current theme's task_description_color attribute, so running this
     * before setTheme would pick up the old theme's color. The null label keeps the default label
     * in the recent apps list.
     */
    private void setTaskDescription() {
        final TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.task_description_color, typedValue, true);
        final int color = typedValue.data;

        final Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        final ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null,
                icon, color);

        setTaskDescription(taskDescription);
        icon.recycle();
    }

    /**
     * Sets the theme's windowContentOverlay drawable as the foreground of the content FrameLayout;
     * nothing happens when the content view is not a FrameLayout, the attribute does not resolve,
     * or it resolves to no resource.
     */
    public void setWindowContentOverlayCompat() {
        View contentView = findViewById(android.R.id.content);
        if (contentView instanceof android.widget.FrameLayout) {
            TypedValue tv = new TypedValue();
            android.widget.FrameLayout frameLayout =
                    (android.widget.FrameLayout) contentView;
            if (getTheme().resolveAttribute(android.R.attr.windowContentOverlay,
                    tv, true)) {
                if (tv.resourceId != 0) {
                    frameLayout.setForeground(
                            ContextCompat.getDrawable(this, tv.resourceId));
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {

        // Only the call location request is handled here; the account service is told that
        // location was granted.
        if (requestCode == CALL_REQUIRES_LOCATION_REQUEST) {
                final Account gartaBexAccount = (Account) gartaBexAPI.getAccountService();
                gartaBexAccount.onLocationGranted();
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {

        if (requestCode == CALL_REQUIRES_LOCATION_REQUEST) {
            final BaseActivity activity = this;
            // shouldShowRequestPermissionRationale returns false once the user has chosen not to
            // be asked again, so the dialog offers this app's details screen in system settings,
            // where the permission can be turned on. Only the coarse location permission is
            // checked.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.location_required)
                        .setMessage(R.string.complete_action_location_needed)
                        .setPositiveButton(R.string.enable_location, (dialog, which) -> {
                            final Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.setData(Uri.fromParts( "package", activity.getPackageName(), null));
                            activity.startActivity(settingsIntent);
                        })
                        .setNegativeButton(R.string.btn_not_now, DialogClickRouter.BASE_CLICK)
                        .create()
                        .show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {

        // Passes the result on to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Stores the symbol and amount that the earning dialog shows, then shows the dialog. Amounts
     * above 1.0 keep their symbol and value; amounts up to 1.0 in USD or CAD switch to cents.
     */
    public void onEarn(final String currencySymbol, final double amount) {
        String tag = AppInfo.tag;
        //convert to cents and round to avoid float precision issues
        int cents = (int) Math.round(amount * 100.0);

        // Exactly 1.0 is not above 1.0, so it takes the else branch; with the USD symbol it is
        // stored as "¢" and 100.
        if (amount > 1.0) {
            this.currencySymbol = currencySymbol;
            creditsRewarded = (float) amount;
            LogHelper.logDebug();
            //launch dialog here to show win amount
            showFragmentDialog(ID_DIALOG_EARNING);
        } else {
            //USD and CAD amounts up to one unit are shown in cents
            if ((currencySymbol.equalsIgnoreCase(CurrencyUtil.getSymbol("USD"))) ||
                    (currencySymbol.equalsIgnoreCase(CurrencyUtil.getSymbol("CAD")))) {
                this.currencySymbol = "¢";
                creditsRewarded = cents;
                LogHelper.logDebug();
                //launch dialog here to show win amount
                showFragmentDialog(ID_DIALOG_EARNING);
            } else {
                // Other currencies keep their symbol and raw amount even below one, for example
                // 0.5, which the dialog shows in decimal form unless the symbol is "¢" or "p", in
                // which case the dialog rounds it to a whole number.
                this.currencySymbol = currencySymbol;
                creditsRewarded = (float) amount;
                LogHelper.logDebug();
                //launch dialog here to show win amount
                showFragmentDialog(ID_DIALOG_EARNING);
            }
        }
    }
}
