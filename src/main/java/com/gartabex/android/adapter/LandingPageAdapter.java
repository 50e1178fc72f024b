/*
 * Builds the onboarding pager's pages, one view per position, choosing texts by country and the
 * page set by a remote flag. When the country is US and isFreeRnrEnabled returns true there are
 * six pages. Otherwise there are five: layout 5 is dropped and the sign-in page moves up to
 * position 4. getCount and getView test the same condition, so both must change together. Only the
 * first two pages get country-specific text, with GB and UK sharing one set. The last page wires a
 * sign-up listener and a login link that opens LoginActivity and logs an analytics event.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.neovisionaries.i18n.CountryCode;
import app.ads4.AppInfo;
import app.services.AppServices;
import app.session.SessionHolder;
import com.gartabex.android.activity.LoginActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;

import java.util.HashMap;

public class LandingPageAdapter extends SparkleMotionViewPagerAdapter {

    private static final String TAG = "LandingPageAdapter";
    /**
     * Decides the page texts and, together with the remote flag, the page count.
     */
    private final CountryCode countryCode;
    private final AppServices gartaBexAPI;
    private final Context context;

    public LandingPageAdapter(final CountryCode countryCode, final AppServices gartaBexAPI, final Context context) {
        this.countryCode = countryCode;
        this.gartaBexAPI = gartaBexAPI;
        this.context = context;
    }

    private View buildFirstPage(final ViewGroup viewGroup) {
        // Inflated from the pager's group without attaching to it.
        final View page = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_1, viewGroup, false);
        final TextView title = (TextView) page.findViewById(R.id.landing_page_1_title);
        final ImageView frontDaysImageView = (ImageView) page.findViewById(R.id.landing_page_1_gartabex_image);

        // GB and UK share the British title; any other code, US included, takes the default title.
        switch (countryCode) {
            case GB:
            case UK:
                title.setText(viewGroup.getContext().getString(R.string.onboarding_screen_one_title_gb));
                break;
            default:
                title.setText(viewGroup.getContext().getString(R.string.onboarding_screen_one_title));
                break;
        }
        return page;
    }


    private View buildSecondPage(final ViewGroup viewGroup) {
        final View page = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_2, viewGroup, false);
        final TextView title = (TextView) page.findViewById(R.id.landing_page_2_title);
        final TextView text = (TextView) page.findViewById(R.id.landing_page_2_text);
        // Title and body switch on the same country rule as the first page.
        switch (countryCode) {
            case GB:
            case UK:
                title.setText(viewGroup.getContext().getString(R.string.onboarding_screen_two_title_gb));
                text.setText(viewGroup.getContext().getString(R.string.onboarding_screen_two_text_gb));
                break;
            default:
                title.setText(viewGroup.getContext().getString(R.string.onboarding_screen_two_title));
                text.setText(viewGroup.getContext().getString(R.string.onboarding_screen_two_text));
                break;
        }

        return page;
    }


    private View buildSixthPage(final ViewGroup viewGroup) {
        final View page = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_6, viewGroup, false);
        // The login click handler captures this context and uses it to start LoginActivity.
        final Context pageContext = viewGroup.getContext();


        final View signUpButton = page.findViewById(R.id.landing_page_6_sign_up);
        // A fresh SignUpClickListener is attached each time this page is built.
        signUpButton.setOnClickListener(new SignUpClickListener());

        final View loginView = page.findViewById(R.id.landing_page_6_login_view);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(pageContext, LoginActivity.class);
                pageContext.startActivity(loginIntent);
                // The properties name the prompt screen and the button; the event is logged after
                // the activity start is requested.
                final HashMap<String, String> properties = new HashMap<>();
                properties.put("screenname", "signInPrompt");
                properties.put("buttonid", "logInPrompt");
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("loginTap", properties);
            }
        });
        return page;
    }

    @Override
    public View getView(final int position, final ViewGroup viewGroup) {

        // The remote flag is read on every call, so a flag change between calls can change which
        // page a position gives; getCount reads it the same way.
        if (countryCode == CountryCode.US && gartaBexAPI.getRemoteConfigService().isFreeRnrEnabled()) {
            switch (position) {
                case 0:
                    return buildFirstPage(viewGroup);
                case 1:
                    return buildSecondPage(viewGroup);
                case 2:
                    return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_3, viewGroup, false);
                case 3:
                    return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_4, viewGroup, false);
                case 4:
                    return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_5, viewGroup, false);
                case 5:
                    return buildSixthPage(viewGroup);
                default:
                    // Positions outside 0 to 5 get an empty view instead of an error.
                    return new View(viewGroup.getContext());
            }
        } else {
            switch (position) {
                case 0:
                    return buildFirstPage(viewGroup);
                case 1:
                    return buildSecondPage(viewGroup);
                case 2:
                    return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_3, viewGroup, false);
                case 3:
                    return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_4, viewGroup, false);
                case 4:
                    // Without the extra page the sign-in page sits at position 4, so a non-US
                    // user's fifth page is the login page.
                    return buildSixthPage(viewGroup);
                default:
                    // Positions outside 0 to 4 get an empty view.
                    return new View(viewGroup.getContext());
            }
        }
    }

    @Override
    public int getCount() {

        // Page count under the same condition getView uses: six pages (0 to 5) or five (0 to 4).
        if (countryCode == CountryCode.US && gartaBexAPI.getRemoteConfigService().isFreeRnrEnabled()) {
            return 6;
        } else {
            return 5;
        }
    }
}
