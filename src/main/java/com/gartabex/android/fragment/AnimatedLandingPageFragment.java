/*
 * Shows the landing screen: a swipeable pager of intro pages with sign-up and log-in buttons, plus
 * analytics events tagged with the current page's screen name. The pager needs a country code,
 * which comes either from the settings store or from a background fetch. If the code is fetched,
 * the progress bar stays visible until onCountryCodeRetrieved builds the pager. Either button
 * first checks location permissions and may show a rationale dialog and a permission request. The
 * granted and denied callbacks both continue to register or log in. The fragment registers itself
 * with the account service in onCreate and unregisters in onDestroy, and closes its activity once
 * login succeeds.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.elnezo.cuebiqsdk.ElnezoSDK;
import com.lorlavel.textplus.R;
import com.neovisionaries.i18n.CountryCode;
import com.gartabex.android.activity.LoginActivity;
import com.gartabex.android.activity.RegisterActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.view.CirclePageIndicator;
import com.gartabex.data.User;

import com.gartabex.android.adapter.AnimatedLandingPageAdapter;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.util.Logger;
import optional.Maybe;
import app.session.SessionHolder;
import shared.core.ui.fragment.LandingPageChangeListener;
import shared.core.ui.fragment.BaseLoginFragment;
import app.contacts.ContactManager;
import app.accounts.Account;
import app.accounts.CountryCodeFetcher;
import location.CountryCodeListener;
import app.auth.AuthListener;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.HashMap;
import java.util.List;

public class AnimatedLandingPageFragment extends BaseLoginFragment implements
        View.OnClickListener, CountryCodeListener, EasyPermissions.PermissionCallbacks, AuthListener {


    public static String TAG = "AnimatedLandingPageFragment";
    /**
     * Null until read from settings or fetched; it is passed to the pager adapter and decides the
     * screen name of page 4.
     */
    public CountryCode countryCode;

    public CirclePageIndicator indicator;
    public Button signUpButton;
    public Button logInButton;
    public ViewPager viewPager;
    public ProgressBar progressBar;
    /**
     * Holds a reference to this fragment; it is added in onCreateView and removed in onDestroy.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new LandingPageChangeListener(this);

    /**
     * Maps a pager index to an analytics screen name. Because default shares case 0, any index
     * outside 1 to 5 gives "landingPage". For index 4, a US code gives "mvnoCo"; any other code,
     * including null, gives "signInPrompt", the same name as index 5.
     */
    public final String getScreenName(int position) {
        switch (position) {
            case 0:
            default:
                return "landingPage";
            case 1:
                return "freePhoneCo";
            case 2:
                return "funPhoneCo";
            case 3:
                return "cloudPhoneCo";
            case 4:
                return countryCode == CountryCode.US ? "mvnoCo" : "signInPrompt";
            case 5:
                return "signInPrompt";
        }
    }

    //region Public methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here, after super, lets login callbacks such as onLoginSuccess reach this
        // fragment until onDestroy removes it.
        super.onCreate(savedInstanceState);
        ((Account) appComponent.getAccountService()).addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root returns the layout unattached, and the fragment framework attaches the
        // returned view.
        View fragmentView = inflater.inflate(R.layout.fragment_animated_landing_page_main, null);

        indicator = fragmentView.findViewById(R.id.indicator);
        signUpButton = fragmentView.findViewById(R.id.sign_up_button);
        logInButton = fragmentView.findViewById(R.id.log_in_button);
        viewPager = fragmentView.findViewById(R.id.main_view_pager);

        progressBar = fragmentView.findViewById(R.id.landing_progressbar);

        countryCode = appComponent.getSettingsStore().getCountryCode(appComponent.getUserService());
        if (countryCode == null) {
            // No stored country code yet: look it up in the background, the result arrives in onCountryCodeReceived
            Account countryCodeLoader = (Account) appComponent.getAccountService();
            countryCodeLoader.executor.execute(new CountryCodeFetcher(countryCodeLoader));
        } else {
            progressBar.setVisibility(View.GONE);
            buildViewPager2();
        }

        // Without an adapter the pager still reports item 0, so this screen view is sent even
        // while the country code is being fetched, and it is named "landingPage".
        if (viewPager.getCurrentItem() == 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("screenname", getScreenName(viewPager.getCurrentItem()));
            ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback)
                    .trackEvent("screenView", map);
        }
        signUpButton.setOnClickListener(this);
        logInButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(pageChangeListener);

        return fragmentView;
    }

    /**
     * Called from onCreateView when the code is already known and from onCountryCodeRetrieved
     * after a fetch. The null check skips the work if the view has not been created. Each call
     * installs a new adapter, binds the indicator to the pager and hides the progress bar.
     */
    public final void buildViewPager2() {
        if (viewPager != null) {
            Logger.debug(TAG, "buildViewPager() -> countryCode: " + countryCode);
            viewPager.setAdapter(new AnimatedLandingPageAdapter(countryCode, appComponent, getActivity()));
            indicator.setViewPager(viewPager);
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy()");
        System.gc();
        // These views are set in onCreateView, so clearing them here assumes that method ran.
        signUpButton.setOnClickListener(null);
        logInButton.setOnClickListener(null);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        ((Account) appComponent.getAccountService()).removeListener(this);
    }

    //endregion

    //region Listeners methods

    // Permission request codes: 1337 for sign up, 1338 for log in
    @Override
    public void onClick(View view) {
        // Both buttons follow the same path. With location permissions they go straight on.
        // Otherwise the rationale dialog's action requests the permissions under the button's
        // code, and the result comes back through onRequestPermissionsResult.
        switch (view.getId()) {
            case R.id.sign_up_button:
                if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.LOCATION_PERMISSIONS)) {
                    startRegisterActivity();
                } else {
                    PermissionsUtil.showRationale(getActivity(),
                            getString(R.string.location_rationale), true,
                            (dialog, which) -> EasyPermissions.requestPermissions(this, null, 1337, PermissionsUtil.LOCATION_PERMISSIONS));
                }
                break;
            case R.id.log_in_button:
                if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.LOCATION_PERMISSIONS)) {
                    startLoginActivity();
                } else {
                    PermissionsUtil.showRationale(getActivity(),
                            getString(R.string.location_rationale), true,
                            (dialog, which) -> EasyPermissions.requestPermissions(this, null, 1338, PermissionsUtil.LOCATION_PERMISSIONS));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions dispatches to onPermissionsGranted or onPermissionsDenied. After that
        // the SDK is told about the result, and the settings store records that the location
        // prompt was shown, which is skipped if appComponent is null.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        ElnezoSDK.onRequestPermissionsResult(getActivity());
        Maybe.ofNullable(appComponent).ifPresent(component -> component.getSettingsStore().putBoolean("com.gartabex.android.LOCATION_USAGE_PROMPT", true));
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only code 1337 means sign up; any other code is treated as log in. Contacts are synced
        // only when sign-up permissions are granted.
        if (requestCode == 1337) {
            ((ContactManager) appComponent.getContactService()).syncContacts(true, true);
            startRegisterActivity();
        } else {
            startLoginActivity();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial does not block the flow; the chosen screen still opens, just without location
        // access.
        if (requestCode == 1337) {
            startRegisterActivity();
        } else {
            startLoginActivity();
        }
    }

    /**
     * Opens the log-in screen, then reports "loginTap" with the name of the page the user was on,
     * e.g. "funPhoneCo" for index 2.
     */
    public final void startLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        if (viewPager != null && viewPager.getCurrentItem() >= 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("screenname", getScreenName(viewPager.getCurrentItem()));
            ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback)
                    .trackEvent("loginTap", map);
        }
    }

    /**
     * Same as startLoginActivity but opens registration and reports "signUpTap".
     */
    public final void startRegisterActivity() {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        startActivity(intent);
        if (viewPager != null && viewPager.getCurrentItem() >= 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("screenname", getScreenName(viewPager.getCurrentItem()));
            ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder()).callback)
                    .trackEvent("signUpTap", map);
        }

    }

    //endregion

    //region Auth Listener interface implementation

    @Override
    public void onCountryCodeRetrieved(String isoCode) {
        // valueOf needs the exact enum constant name, such as "US". A null or unknown string
        // throws, and the code falls back to US, so the pager is always built.
        try {
            countryCode = CountryCode.valueOf(isoCode);
        } catch (Exception ex) {
            Logger.error("LandingPageFragment", ex);
            countryCode = CountryCode.valueOf("US");
        }
        buildViewPager2();
    }

    //endregion

    @Override
    public void onLoginSuccess(User user, boolean wasThereUserRegistration, boolean wasUserMigrated) {
        Logger.debug(TAG, "onLoginSuccess");
        // getActivity returns null when the fragment is detached, so finishing is skipped in that
        // case.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onLoginComplete(User loggedInUser, int loginStartActionId) {

    }

    public void onLoginCancelled() {
    }

    public void onLoginError(int errorCode, int loginStartActionId) {
    }

    @Override
    public void onLoginFailed(int errorCode, int reason) {
        // A failure is only logged; the landing screen stays as it is.
        Logger.debug(TAG, "onLoginFailed: " + errorCode);
    }

}
