/*
 * Gives the app's fragments shared behaviour. On creation each fragment registers as a contact
 * listener, sizes an ad banner to the screen, may log a screen view and records the installer
 * package. On destroy it disposes the collected Rx subscriptions and unregisters the listener.
 * Dialogs are shown and dismissed by tag through the child fragment manager, and onCreateDialog
 * maps a tag to a dialog that subclasses can extend. A progress dialog keeps its tag and message
 * in fields between show and dismiss. Connectivity checks, offerwall and web page launching and a
 * scroll-driven action bar fade are helpers, and most listener callbacks are empty hooks.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fyber.requesters.RequestError;
import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.WebActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.customize.CustomizeConversationFragment;
import com.gartabex.android.view.CallbackScrollView;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.util.LogHelper;

import app.ads3.RewardedAds;
import app.contacts.ContactManager;
import app.services.AppServices;
import optional.Maybe;
import app.contacts.api.ContactListener;
import app.core.ClientSessionManager;
import dialogs.NextPlusCustomDialogFragmentInterface;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import offerwall.OfferwallCallback;
import offerwall.OfferwallRequestBuilder;
import offerwall.OfferwallRequest;

import app.ads.EarningCallbackListener;
import app.ads.TapjoyOfferWall;

import app.session.SessionHolder;

/**
 * Implements the contact, error-dialog and custom-dialog callback interfaces with defaults, so a
 * subclass overrides only the callbacks it needs.
 */
public class BaseFragment extends Fragment implements ContactListener, ErrorDialogFragment.ErrorDialogListener, NextPlusCustomDialogFragmentInterface {

    private static final String TAG = "BaseFragment";
    
    /** PROGRESS FRAGMENT TAGS **/
    public static final String FRAGMENT_TAG_PROGRESS_ONLY = "com.gartabex.android.fragment.FRAGMENT_TAG_PROGRESS";

    public static final String FRAGMENT_TAG_ERROR = "com.gartabex.android.fragment.FRAGMENT_TAG_ERROR";

    /**
     * Request code that onCreateDialog hands to both progress dialog variants.
     */
    private static final int ID_DIALOG_PROGRESS = 1;
    /**
     * Banner sizes are in dp and are compared with the screen width by canFit. prepareMillenial
     * tries the leaderboard first, then the medium banner, and otherwise keeps the 360x50
     * defaults.
     */
    private static final int MED_BANNER_WIDTH = 480;
    private static final int MED_BANNER_HEIGHT = 60;
    private static final int IAB_LEADERBOARD_WIDTH = 800;
    private static final int IAB_LEADERBOARD_HEIGHT = 90;

    private static final int BANNER_AD_WIDTH = 360;

    private static final int BANNER_AD_HEIGHT = 50;

    public static final String NO_CONNECTIVITY_DIALOG_ID = "no_connectivity";

    public static final String FRAGMENT_TAG_PROGRESS_WITH_TEXT = "com.gartabex.android.fragment.FRAGMENT_TAG_PROGRESS_WITH_TEXT";
    /**
     * Tag of the progress dialog now shown, kept so that dismissProgressDialog can find it; null
     * when none is shown.
     */
    private String currentProgressFragment = null;
    /**
     * onCreateDialog reads this while it builds a progress dialog, so it must be set before
     * showDialog runs.
     */
    private String progressDialogMessage = null;

    /**
     * Created lazily by addToDisposables, so it stays null if nothing was ever added.
     */
    private CompositeDisposable compositeDisposable;
    // Ad banner size, adjusted to the screen in prepareMillenial()
    public int placementWidth = BANNER_AD_WIDTH;

    public int placementHeight = BANNER_AD_HEIGHT;

    /**
     * Assigned in onCreate, and every service lookup goes through it, so methods that use it
     * depend on onCreate having run.
     */
    public AppServices gartaBexAPI;

    /**
     * Static, so it is shared by all instances: onResume adds one and onPause takes one away,
     * which gives the number of resumed BaseFragment instances.
     */
    private static int fgBaseFragmentCount = 0;

    private static final int REQUEST_CODE = 1000;

    /**
     * Installer package name of the app, or the literal string "null" when none is reported.
     */
    private String installerSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
        // Needs an attached activity whose application is GartaBexApplication; onCreate runs while
        // attached.
        ClientSessionManager appComponents = ((GartaBexApplication) getActivity().getApplicationContext()).appComponents;
        gartaBexAPI = appComponents;

        // Paired with removeListener in onDestroy; contact callbacks arrive from here on.
        appComponents.contactManager.addListener(this);
        // Runs before any subclass code that reads placementWidth or placementHeight, and it needs
        // resources, which are available while attached.
        prepareMillenial();
        // Every subclass except the types excluded in shouldReportScreenView sends a "screenView"
        // event whose screenname is getScreenName(), by default the simple class name.
        if (shouldReportScreenView()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("screenname", getScreenName());
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("screenView", params);
        }

        installerSource = ((GartaBexApplication) getContext().getApplicationContext()).getInstallerPackage();
        if (installerSource == null) {
            installerSource = "null";//store a non-null placeholder value
        }
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        //To be implemented in subclasses
    }

    @Override
    public void onContactsUpdated(List<Contact> contacts) {
        //To be implemented in subclasses
    }

    @Override
    public void onContactUpdated(Contact contact) {
        //To be implemented in subclasses
    }

    public void onContactsMatchCompleted() {
        needsPresencePolling();
    }

    public void onContactMatchCompleted(Contact contact) {
        //to b implemented by subclasses
    }

    @Override
    public void onContactMethodUpdated(ContactMethod contactMethod) {
        //to b implemented by subclasses
    }

    @Override
    public void onFavoritesContactsLoaded(List<ContactMethod> favoriteContacts) {
        //to b implemented by subclasses
    }

    @Override
    public void onFavoritesUpdated() {
        //to b implemented by subclasses
    }

    @Override
    public void onFrequentPeopleLoaded(List<ContactMethod> frequentPeople) {
        //to b implemented by subclasses
    }

    @Override
    public void onPersonasLoaded(List<Persona> personas) {
        //to b implemented by subclasses
    }

    @Override
    public void onSearchFinished(Persona persona, ContactMethod matchedNumber) {
        //to b implemented by subclasses
    }

    /**
     * Dismisses with state loss allowed, so it still works after the state is saved. It returns
     * quietly when the fragment is detached or the tag is null.
     */
    public void dismissDialog(String tag) {
        if (getActivity() == null || !isAdded()) return;

        Fragment fragmentToRemove = null;
        FragmentManager fm = getChildFragmentManager();
        if (fm == null || tag == null) return;
        fragmentToRemove = fm.findFragmentByTag(tag);

        // The cast expects anything added under a dialog tag to be a DialogFragment.
        if (fragmentToRemove != null) {
            ((DialogFragment) fragmentToRemove).dismissAllowingStateLoss();
        }
    }

    /**
     * Removes any dialog under the same tag and adds the new one from onCreateDialog in one
     * transaction. An unknown tag only removes the old dialog, because onCreateDialog then returns
     * null. An IllegalStateException, such as one from a nested executePendingTransactions, is
     * logged and swallowed.
     */
    public void showDialog(String fragmentTag) {
        try {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();

                // If there is an existing fragment with same tag, remove it
                Fragment existingFragment = null;
                FragmentManager frm = fm;
                if (frm != null && frm.findFragmentByTag(fragmentTag) != null) {
                    existingFragment = frm.findFragmentByTag(fragmentTag);
                }

                if (existingFragment != null) {
                    ft.remove(existingFragment);
                }

                // Create the fragment based in tag
                DialogFragment fragment = onCreateDialog(fragmentTag);

                // Add this back stack if there is fragment was successfully
                // created
                if (fragment != null) {
                    // The dialog is added without a container, under its tag, so dismissDialog and
                    // findFragmentByTag can locate it later.
                    ft.add(fragment, fragmentTag);
                }

                // Allowing state loss lets a dialog be requested after onSaveInstanceState without
                // a crash.
                ft.commitAllowingStateLoss();
                // Running the transaction at once means a findFragmentByTag or dismissDialog that
                // follows straight away already sees the new dialog.
                fm.executePendingTransactions();
            }
        } catch (IllegalStateException ise) {
            LogHelper.logError();
        }
    }

    /**
     * Returns null for any tag not listed here, NO_CONNECTIVITY_DIALOG_ID included. Subclasses
     * that override this and call super must check for null before returning their own dialog.
     */
    public DialogFragment onCreateDialog(String fragmentTag) {
        DialogFragment fragment = null;

        if (FRAGMENT_TAG_PROGRESS_ONLY.equals(fragmentTag) || FRAGMENT_TAG_PROGRESS_WITH_TEXT.equals(fragmentTag)) {
            // Progress dialog
            final boolean cancelable = true;
            int requestCode = ID_DIALOG_PROGRESS;
            // Both progress tags build the same dialog; they differ only in the message that
            // showProgressDialog stored, which is empty or null for the progress-only tag.
            fragment = GartaBexCustomDialogFragment.newInstance(requestCode, progressDialogMessage, false, cancelable);
        } else if ("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN".equals(fragmentTag)) {

            // Uses the variant with title, message, neutral label and positive label; the request
            // code goes along with the dialog.
            int requestCode = 111001;
            String title = getString(R.string.complete_action_number_needed);
            String message = getString(R.string.phone_number_required);
            String neutralButtonText = getString(R.string.btn_not_now);
            String positiveButtonText = getString(R.string.get_a_number);

            fragment = GartaBexCustomDialogFragment.newInstance(requestCode, title, message, neutralButtonText,
                    positiveButtonText);

        } else if ("com.gartabex.android.ExceedsFraudScore".equals(fragmentTag)) {

            // Uses the variant with title, message and a single positive label.
            int requestCode = 123123;
            String title = getString(R.string.version_unsupported);
            String message = getString(R.string.title_error);
            String positiveButton = getString(R.string.ok);

            fragment = GartaBexCustomDialogFragment.newInstance(requestCode, title, message, positiveButton);

        }

        // If fragment is null here, then nothing to add to backstack
        // in your subclasses, make sure you check for fragment == null before
        // returning it to the caller
        return fragment;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. For example, showProgressDialog("") picks
     * FRAGMENT_TAG_PROGRESS_ONLY and stores "", while showProgressDialog("Saving") picks
     * FRAGMENT_TAG_PROGRESS_WITH_TEXT.
     */
    public void showProgressDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            currentProgressFragment = FRAGMENT_TAG_PROGRESS_ONLY;
        } else {
            currentProgressFragment = FRAGMENT_TAG_PROGRESS_WITH_TEXT;
        }

        progressDialogMessage = message;
        // The message field is set first because onCreateDialog reads it during this call.
        showDialog(currentProgressFragment);
    }

    public void dismissProgressDialog() {
        // When no progress dialog is shown, the tag is null and dismissDialog returns early, so
        // calling this twice is harmless.
        dismissDialog(currentProgressFragment);
        currentProgressFragment = null;
        progressDialogMessage = null;
    }

    /**
     * Show error message.
     * 
     * @param title
     *        The title of the dialog.
     * @param message
     *        The message to show.
     */
    public void showErrorDialog(final String title, final String message) {

        // avoid multiple dialog
        Fragment existingFragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG_ERROR);
        // The error dialog lives in the parent fragment manager, not the child one that showDialog
        // uses. While one is present, later calls are ignored even if their title or message
        // differs.
        if (existingFragment == null) {

            ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(title, message);

            // Open the error dialog with tag
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.add(fragment, FRAGMENT_TAG_ERROR);
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Dismisses the error dialog.
     */
    public void dismissErrorDialog(String tag) {
        // Works for any tag in the parent fragment manager and skips fragments that are not
        // dialogs.
        Fragment activeFragment = getFragmentManager().findFragmentByTag(tag);
        if (activeFragment != null && activeFragment instanceof DialogFragment) {
            ((DialogFragment) activeFragment).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPositiveButtonClicked() {
        // getFragmentManager is null once the fragment is detached, and dismissErrorDialog would
        // then fail.
        if (getFragmentManager() != null) {
            dismissErrorDialog(FRAGMENT_TAG_ERROR);
        }
    }

    @Override
    public void onNegativeButtonClicked() {
        //implement in subclasses
    }

    @Override
    public void onNeutralButtonClicked() {
        //implement in subclasses
    }

    @Override
    public void onResume() {
        super.onResume();

        // Counts resumes; onPause undoes it.
        fgBaseFragmentCount++;

        // Always false in this class, so only subclasses that override needsPresencePolling reach
        // the debug log.
        if (needsPresencePolling()) {
            LogHelper.logDebug();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        fgBaseFragmentCount--;
        LogHelper.logDebug();
        
        needsPresencePolling();
    }

    @Override
    public void onDestroy() {
        // The Maybe wrapper yields null when addToDisposables was never called. dispose cancels
        // every subscription added so far.
        Object disposables = Maybe.ofNullable(compositeDisposable).value;
        if (disposables != null) {
            ((CompositeDisposable) disposables).dispose();
        }

        super.onDestroy();
        ((ContactManager) gartaBexAPI.getContactService()).removeListener(this);
    }

    /**
     * Subscriptions gathered here are cancelled together in onDestroy. In RxJava, a Disposable
     * added to an already disposed CompositeDisposable is disposed at once.
     */
    public void addToDisposables(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * Default hook for subclasses to override when they need presence polling.
     */
    public boolean needsPresencePolling() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The settings item is consumed with no action here; returning true stops further
            // dispatch of the menu event.
            case R.id.menu_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 
     * @param activity
     *            - transition inside this activity
     */
    public void doBackTransition(Activity activity) {
        // Swaps the activity's pending transition for the slide-close animations, so it must be
        // called right after finish or startActivity to take effect.
        activity.overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
    }

    /**
     * Calls the hidden getMobileDataEnabled method by reflection on the manager's runtime class.
     * Any exception, such as a missing method or denied access, is logged and the result defaults
     * to true, so a failed lookup counts as enabled.
     */
    @SuppressWarnings("deprecation")
    public boolean isMobileDataEnabled() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> conmanClass = Class.forName(conMgr.getClass().getName());
            Method getMobileDataEnabledMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
            // The method may not be public, so access is forced before invoke.
            getMobileDataEnabledMethod.setAccessible(true);

            return (Boolean) getMobileDataEnabledMethod.invoke(conMgr);
        } catch (Exception ex) {
            LogHelper.logError();
        }
        return true;
    }

    /**
     * Returns true when any network is connected over Wi-Fi or mobile. On devices whose
     * manufacturer string contains the checked name, mobile counts only if isMobileDataEnabled
     * agrees. For example, a connected mobile network on such a device with mobile data reported
     * off and no Wi-Fi gives false.
     */
    public boolean getNetworkState() {
        boolean isConnected = false;
        boolean isWifiConn = false;
        boolean isMobileConn = false;
        ConnectivityManager mgr = (ConnectivityManager) getActivity().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, this reports offline.
        if (mgr == null) {
            return false;
        }
        // Lower-casing both sides makes the manufacturer match case-insensitive.
        Boolean isSamsungDevice = Build.MANUFACTURER.toLowerCase().contains("Samsung".toLowerCase());
        
        Network[] mNetworks = mgr.getAllNetworks();
        for (Network n : mNetworks) {
            NetworkInfo netinfo = mgr.getNetworkInfo(n);
            
            if (netinfo != null) {
                if (netinfo.isConnected()) {
                    switch (netinfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            isWifiConn = true;
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            // Once a mobile connection is found, later mobile networks are
                            // skipped, which avoids repeating the reflective check.
                            if (isMobileConn) {
                                break;
                            }
                            if (isSamsungDevice) {
                                if (isMobileDataEnabled()) {
                                    isMobileConn = true;
                                }
                            } else {
                                isMobileConn = true;
                            }
                            break;
                        // Other connected types, such as Ethernet, are only logged and do not
                        // count as connected.
                        default:
                            netinfo.toString();
                            LogHelper.logInfo();
                            break;
                    }
                }
            }
        }

        if (isWifiConn || isMobileConn) {
            isConnected = true;
        }
        return isConnected;
    }

    /**
     * Static and independent of the fragment; it hides the keyboard for the window that holds the
     * given view.
     */
    public static void hideKeyboard(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment fragment, int which) {
        // The dialog is found only if it was added through the child fragment manager, as
        // showDialog does.
        String dialogTag = fragment.getTag();
        dismissDialog(dialogTag);
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment fragment, int which) {
        String dialogTag = fragment.getTag();
        dismissDialog(dialogTag);
    }

    /**
     * Cancelling leaves the dialog to close on its own; nothing is dismissed by tag here.
     */
    @Override
    public void onCancel(GartaBexCustomDialogFragment fragment, int which) {
    }

    @Override
    public void setUpGartaBexDialog(GartaBexCustomDialogFragment fragment) {
        // for subclasses to override
    }

    /**
     * Reads the theme attribute fading_actionbar_background and falls back to the green action bar
     * drawable. The bar starts fully transparent, and ScrollFadeListener raises its alpha as
     * scrollview moves relative to scrollViewParent.
     */
    public void setFadingActionBarBackground(ActionBar actionBar, CallbackScrollView scrollview, View scrollViewParent) {

        View viewToFade = scrollViewParent;

        Drawable drawable = null;
        int[] attrs = {R.attr.fading_actionbar_background};
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
        int backgroundId = typedArray.getResourceId(0, R.drawable.action_bar_background_green);
        drawable = getResources().getDrawable(backgroundId);
        // Alpha 0 keeps the bar transparent until the first scroll callback.
        drawable.setAlpha(0);
        actionBar.setBackgroundDrawable(drawable);

        // watch when the user scrolls to fade in the actionbar background
        scrollview.setOnScrollListener(new ScrollFadeListener(viewToFade, actionBar,drawable));
        // When we use TypedArray we must recycle it afterwards
        typedArray.recycle();
    }

    /*
     * Launch the Fyber or the Tapjoy offerwall
     */
    public void launchOfferwall() {

        // The secondary provider is used only when it is enabled and the remote setting selects
        // provider 1; every other case falls back to launchTapjoyOfferwall.
        if (gartaBexAPI.getRemoteConfigService().isFyberOfferwallEnabled() && gartaBexAPI.getRemoteConfigService().secondaryOfferwallProvider() == 1) {
            launchFyberOfferwall();
        } else {
            launchTapjoyOfferwall();
        }

    }

    /**
     * A country of "CA", in any case, selects the CAD_OFFERWALL placement; every other country
     * uses "Default". The progress dialog is closed on both error and success.
     */
    public void launchFyberOfferwall() {

        String placementId = "Default";
        String country = gartaBexAPI.getUserService().getUser().getCountry();
        if (country.equalsIgnoreCase("CA")) {
            placementId = "CAD_OFFERWALL";
        }

        OfferwallCallback offerwallCallback = new OfferwallCallback() {

            @Override
            public void onRequestError(RequestError requestError) {

                // Errors are acted on only while the fragment is visible. A connection error
                // requests NO_CONNECTIVITY_DIALOG_ID, which only a subclass's onCreateDialog can
                // build.
                if(getUserVisibleHint() == true) {
                    requestError.getDescription();
                    LogHelper.logDebug();

                    switch(requestError) {
                        case CONNECTION_ERROR:
                            showDialog(NO_CONNECTIVITY_DIALOG_ID);
                            break;
                        default:
                            break;
                    }
                }

                dismissProgressDialog();
            }

            @Override
            public void onOfferwallReady(Intent intent) {
                // The progress dialog is closed before the offerwall activity opens.
                dismissProgressDialog();

                startActivity(intent);
            }
        };

        OfferwallRequest offerwallRequestBuilder = new OfferwallRequestBuilder(offerwallCallback);


        // CLOSE_ON_REDIRECT is sent to the offerwall with the value true.
        offerwallRequestBuilder.parameters.put("CLOSE_ON_REDIRECT", Boolean.TRUE);
        offerwallRequestBuilder.parameters.placementId = placementId;


        // The request runs against the host activity, and the outcome comes back through
        // offerwallCallback.
        offerwallRequestBuilder.request(getActivity());
    }

    /*
     * Launch the Tapjoy offerwall
     */
    public void launchTapjoyOfferwall() {

        // With no offer wall, none is requested.
        if(gartaBexAPI.getOfferWall() != null) {
            // The result is cast to the concrete offer wall type to request it. The listener gets
            // both the application context and the activity, and the placement name comes from a
            // string resource.
            RewardedAds rewardedAds = gartaBexAPI.getOfferWall();
            EarningCallbackListener offerWallListener = new EarningCallbackListener(getActivity().getApplicationContext(),getActivity());
            String placementName = getString(R.string.tapjoy_offerwall_placement_string);
            ((TapjoyOfferWall) rewardedAds).requestOfferWall(offerWallListener, placementName);
        }
    }

    public String getScreenName() {
        // For a subclass named FooFragment, this returns "FooFragment"; it is used as the
        // screenname in onCreate.
        return getClass().getSimpleName();
    }

    /**
     * Example: a screen 1600 px wide at density 2.0 fits 800 dp (1600 px) and gets 800x90. At
     * density 2.625 and 1080 px, 800 dp is 2100 px and 480 dp is 1260 px, so neither fits and
     * 360x50 stays.
     */
    private void prepareMillenial() {

        if (canFit(IAB_LEADERBOARD_WIDTH)) {
            placementWidth = IAB_LEADERBOARD_WIDTH;
            placementHeight = IAB_LEADERBOARD_HEIGHT;
        }
        else if (canFit(MED_BANNER_WIDTH)) {
            placementWidth = MED_BANNER_WIDTH;
            placementHeight = MED_BANNER_HEIGHT;
        }

        LogHelper.logDebug();
    }

    /**
     * applyDimension converts dp to pixels with the display density, and the cast truncates. The
     * comparison uses >=, so an exact fit counts; at density 2.0, 480 dp is 960 px and fits a 960
     * px screen.
     */
    public boolean canFit(int maxAdWidth) {
        // Turn maxAdWidth (dp) into pixels.
        int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                maxAdWidth,
                getResources().getDisplayMetrics());

        // Get phone's screen dimensions & metrics.
        DisplayMetrics screenMetrics = getResources().getDisplayMetrics();

        return screenMetrics.widthPixels >= widthInPixels;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds nothing beyond the default menu creation, which matches setHasOptionsMenu(false) in
        // onCreate.
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void displayWebPage(int titleStringId, String webUrl) {
        // The title travels as a string resource id, not as text, under WebActivity.EXTRA_TITLE.
        Intent intent = new Intent(getActivity(),WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_TITLE, titleStringId);
        intent.putExtra(WebActivity.EXTRA_WEB_URL, webUrl);
        startActivity(intent);
    }

    /**
     * Empty hook; subclasses supply the behaviour.
     */
    public void displayMvnoWebPage(int titleStringId, String webUrl) {
    }

    // to launch webpages in browser
    public void displayWebPageInChrome(final String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Clearing the package lets any installed handler of ACTION_VIEW open the URL.
            intent.setPackage(null);
            startActivity(intent);
        } catch (Exception ex) {
            LogHelper.logError();
            Toast toast = Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.show();
        }
    }

    // Boolean method using mobile data only
    public boolean isMobileNetwork() {
        // Walks the deprecated per-type network list and stops at the first connected entry. That
        // entry decides the result: mobile gives true, while Wi-Fi or any other type gives false.
        // With no connected entry the result is false.
        boolean isMobileConn = false;
        ConnectivityManager mgr = (ConnectivityManager) getActivity().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mgr == null) return false;
        for (NetworkInfo netinfo : mgr.getAllNetworkInfo()) {
            if (netinfo != null) {
                if (netinfo.isConnected()) {
                    netinfo.getTypeName();
                    netinfo.getSubtypeName();
                    Objects.toString(netinfo.getDetailedState());

                    LogHelper.logDebug();

                    int typeInt = netinfo.getType();
                    if (typeInt == ConnectivityManager.TYPE_MOBILE) {
                        isMobileConn = true;
                    } else if (typeInt == ConnectivityManager.TYPE_WIFI) {
                        isMobileConn = false;
                    }
                    break;
                }
            }
        }
        return isMobileConn;
    }
    /**
     * Boolean to check if activity needs to be stopped.
     * If the User object is missing, the activity is finished.
     *
     * @return - True if user is null. False if Valid.
     */
    public boolean isUserMissing() {
        // Finishing the host activity is a side effect, so callers should stop their own work when
        // this returns true.
        if (gartaBexAPI.getUserService().getUser() == null) {
            LogHelper.logDebug();
            getActivity().finish();

            return true;
        }

        return false;
    }

    /**
     * instanceof also excludes subclasses of the listed types, so none of them sends the automatic
     * screen view from onCreate.
     */
    private boolean shouldReportScreenView() {
        return !(this instanceof LandingPageFragment) && !(this instanceof ConversationListFragment)
                && !(this instanceof CallHistoryFragment) && !(this instanceof ContactsFragment)
                && !(this instanceof MoreFragment) && !(this instanceof TopUpFragments)
                && !(this instanceof CustomizeConversationFragment);
    }
}
