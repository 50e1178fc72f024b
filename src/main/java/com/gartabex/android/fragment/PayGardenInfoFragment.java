/*
 * Shows a PayGarden info screen with two buttons. The positive button finishes the host activity,
 * then builds a PayGarden URL and opens it in Chrome. That URL has a country base, query
 * parameters for account ID, primary email and platform, and a debug suffix outside production.
 * The negative button only finishes the activity. Each button tracks an analytics event. Click
 * listeners are attached in onCreateView and detached in onDestroy.
 */
package com.gartabex.android.fragment;

import app.session.SessionHolder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.Matchable;
import com.gartabex.network.UrlHelper;
import com.gartabex.util.Pair;

import app.gartabex.GartabexApiClient;
import app.network.ServiceUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayGardenInfoFragment extends BaseFragment implements View.OnClickListener {

    private Button positiveButton;
    private Button negativeButton;

    public static String TAG = PayGardenInfoFragment.class.getSimpleName();

    public static Fragment getInstance() {
        return new PayGardenInfoFragment();
    }

    private void binUIElements(View view) {
        positiveButton = (Button) view.findViewById(R.id.pay_garden_positive_button);
        negativeButton = (Button) view.findViewById(R.id.pay_garden_negative_button);
    }

    private void addListeners() {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    private void removeListeners() {
        positiveButton.setOnClickListener(null);
        negativeButton.setOnClickListener(null);
    }

    /**
     * Only "CA", in any case, yields "CA". Every other country, an empty country or no logged-in
     * user yields the default "US"; for example, "GB" gives "US".
     */
    private String getUserLocale () {

        String locale = "US";
        if (gartaBexAPI != null && gartaBexAPI.getUserService() != null &&
                gartaBexAPI.getUserService().isLoggedIn() && gartaBexAPI.getUserService().getLoggedInUser() != null) {

            String country = gartaBexAPI.getUserService().getLoggedInUser().getCountry();
            if (!TextUtils.isEmpty(country)) {
                if (!country.equalsIgnoreCase("US")) {
                    if (country.equalsIgnoreCase("CA")) {
                        locale = "CA";
                    }
                }
            }
        }
        return locale;
    }

    private String getUserID() {
        // Stays empty when no user is logged in, and then the account-id parameter is omitted.
        String userID = "";
        if (gartaBexAPI != null && gartaBexAPI.getUserService() != null &&
                gartaBexAPI.getUserService().isLoggedIn() && gartaBexAPI.getUserService().getLoggedInUser() != null) {
            userID = gartaBexAPI.getUserService().getLoggedInUser().getUserId();
        }
        return userID;
    }

    private String getPlatform() {
        String platform = "";
        platform = getString(R.string.paygarden_platform_key);

        return platform;
    }

    private String getEmailID() {
        String emailID = "";
        if (gartaBexAPI != null && gartaBexAPI.getUserService() != null &&
                gartaBexAPI.getUserService().isLoggedIn() && gartaBexAPI.getUserService().getLoggedInUser() != null) {

            List<Matchable> matchables = gartaBexAPI.getUserService().getLoggedInUser().getMatchables();
            if(matchables != null && matchables.size() > 0) {
                // If several primary-email matchables exist, the last one in the list wins. If
                // there is none, the result stays empty.
                for(Matchable matchable : matchables) {
                    if(matchable != null && matchable.getType() == Matchable.MatchableType.EMAIL_PRIMARY) {
                        emailID = matchable.getValue();
                    }
                }
            }
        }
        return emailID;
    }

    /*
         * UI interface click listener.
         */
    @Override
    public void onClick(final View view) {
        // Both tap events share this screenname field.
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("screenname", "PayGardenInfoScreen");
        switch (view.getId()) {
            case R.id.pay_garden_positive_button:{
                if(getActivity() != null) {
                    // The rest of this branch still runs after finish is requested.
                    getActivity().finish();
                }
                ServiceUrlBuilder urlBuilder = (ServiceUrlBuilder) ((GartabexApiClient) gartaBexAPI.getApiClient()).urlHelper;
                String countryLocale = "";
                countryLocale = getUserLocale();
                String  userID = getUserID();
                String emailID = getEmailID();
                String platform = getPlatform();
                ArrayList<Pair> params = new ArrayList<>();
                // Each parameter is added only when non-empty, so missing values are left out of
                // the query string. The order is account-id, email, platform.
                if (userID != null && userID.length() > 0) {
                    params.add(new Pair("account-id", userID));
                }
                if (emailID != null && emailID.length() > 0) {
                    params.add(new Pair("email", emailID));
                }
                if (platform != null && platform.length() > 0) {
                    params.add(new Pair("platform", platform));
                }
                // The full address is the locale-specific base URL followed by the query string
                // built from params.
                String baseUrl = urlBuilder.getPayGardenBaseUrl(countryLocale)
                        + urlBuilder.buildQueryString(params);
                // Outside production the environment suffix is appended
                String paygardenUrl = gartaBexAPI.getSettingsStore().getEnvironment() != UrlHelper.Environments.PRD
                        ? baseUrl + urlBuilder.getDebugSuffix() : baseUrl;
                displayWebPageInChrome(paygardenUrl);
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("letsGoTap", fields);
            }
                break;

            case R.id.pay_garden_negative_button:
                if(getActivity() != null) {
                    getActivity().finish();
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("noThanksTap", fields);
                break;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_garden_info, container, false);
        // Listeners are attached when the view is created and stay active until onDestroy,
        // including while paused.
        binUIElements(view);
        addListeners();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeListeners();
    }
}
