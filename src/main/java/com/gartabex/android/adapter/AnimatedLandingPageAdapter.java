/*
 * Builds the onboarding pager pages, choosing page count and content from the country code and a
 * remote config flag. When the country is US and NP Go activation is enabled, there are six pages,
 * with the fifth layout added at index 4. Otherwise there are five, and the sign-up page moves to
 * index 4. The first and second pages use GB strings for UK or GB. The last page opens
 * registration or login and logs an analytics event for each tap.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neovisionaries.i18n.CountryCode;
import com.lorlavel.textplus.R;
import com.gartabex.android.activity.LoginActivity;
import com.gartabex.android.activity.RegisterActivity;
import com.gartabex.android.activity.SettingsActivity;
import com.gartabex.android.util.GeneralUtil;
import app.services.AppServices;

import java.util.HashMap;

/*
 * Adapter which builds the pages of the landing page.
 */
public class AnimatedLandingPageAdapter extends SparkleMotionViewPagerAdapter {
    private static String TAG = AnimatedLandingPageAdapter.class.getSimpleName();
    private Context context;
    private CountryCode countryCode;
    private AppServices gartaBexAPI;

    /**
     * The stored context is used only by the debug settings shortcut on the first page; the other
     * pages use the pager's own context.
     */
    public AnimatedLandingPageAdapter(final CountryCode countryCode, final AppServices gartaBexAPI, final Context context) {
        this.countryCode = countryCode;
        this.gartaBexAPI = gartaBexAPI;
        this.context = context;
    }

    @Override
    public View getView(final int i, final ViewGroup viewGroup) {
        final View pageView;
        // This condition must match the one in getCount, so that every position below the count
        // maps to a real page rather than the empty fallback.
        if(countryCode == CountryCode.US && gartaBexAPI.getRemoteConfigService().isNPGoActivationEnabled()){
            switch (i) {
                case 0:
                    pageView = this.buildFirstPage(viewGroup);
                    break;
                case 1:
                    pageView = this.buildSecondPage(viewGroup);
                    break;
                case 2:
                    pageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_3, viewGroup, false);
                    break;
                case 3:
                    pageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_4, viewGroup, false);
                    break;
                case 4:
                    pageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_5, viewGroup, false);
                    break;
                case 5:
                    // With the flag on, index 4 is landing layout 5 and index 5 is the sign-up
                    // page; the sixth layout always ends the pager.
                    pageView = this.buildSixthPage(viewGroup);
                    break;
                default:
                    // Positions past the known pages get an empty View instead of failing.
                    pageView = new View(viewGroup.getContext());
                    break;
            }
        } else {
            switch (i) {
                case 0:
                    pageView = this.buildFirstPage(viewGroup);
                    break;
                case 1:
                    pageView = this.buildSecondPage(viewGroup);
                    break;
                case 2:
                    pageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_3, viewGroup, false);
                    break;
                case 3:
                    pageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_4, viewGroup, false);
                    break;
                case 4:
                    // Without the US flag the fifth layout is skipped, so the sign-up page moves
                    // up to index 4.
                    pageView = this.buildSixthPage(viewGroup);
                    break;
                default:
                    pageView = new View(viewGroup.getContext());
                    break;
            }
        }


        return pageView;
    }

    @Override
    public int getCount() {
        // Six pages when the US flag case holds, five otherwise; for example, a GB user always
        // gets five, the last being sign-up.
        if(countryCode == CountryCode.US && gartaBexAPI.getRemoteConfigService().isNPGoActivationEnabled()){
            return 6;
        } else {
            return 5;
        }

    }

    private View buildFirstPage(ViewGroup viewGroup) {
        final View pageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_1, viewGroup, false);
        TextView titleText = (TextView) pageView.findViewById(R.id.landing_page_1_title);
        ImageView imageView = (ImageView) pageView.findViewById(R.id.landing_page_1_gartabex_image);
        // Only when the debug override is set does tapping the logo open settings, using the
        // adapter's stored context.
        if ( GeneralUtil.shouldOverrideDebug ) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SettingsActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        // UK and GB both take the GB title; US and every other country share the default title
        // through fall-through.
        switch (countryCode) {
            case UK:
            case GB:
                titleText.setText(viewGroup.getContext().getString(R.string.onboarding_screen_one_title_gb));
                break;
            case US:
            default:
                titleText.setText(viewGroup.getContext().getString(R.string.onboarding_screen_one_title));
                break;

        }
        
        return pageView;
    }

    private View buildSixthPage(ViewGroup viewGroup) {
        final View pageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_6, viewGroup, false);
        // This local shadows the field so the click handlers start activities from the pager's
        // context.
        final Context context = viewGroup.getContext();
        pageView.findViewById(R.id.landing_page_6_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RegisterActivity.class);
                context.startActivity(intent);

                // The event is logged after the activity starts. Both buttons report screen name
                // signInPrompt and differ by button id and event name.
                HashMap<String, String> eventInfo = new HashMap<>();
                eventInfo.put("screenname", "signInPrompt");
                eventInfo.put("buttonid", "signInPrompt");
                gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("signUpTap", eventInfo);
            }
        });
        pageView.findViewById(R.id.landing_page_6_login_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                HashMap<String, String> eventInfo = new HashMap<>();
                eventInfo.put("screenname", "signInPrompt");
                eventInfo.put("buttonid", "logInPrompt");
                gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("loginTap", eventInfo);

            }
        });
        return pageView;
    }

    private View buildSecondPage(ViewGroup viewGroup) {
        final View pageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_animated_landing_page_2, viewGroup, false);
        TextView titleText = (TextView) pageView.findViewById(R.id.landing_page_2_title);
        TextView secondaryText = (TextView) pageView.findViewById(R.id.landing_page_2_text);
        // As on the first page, UK and GB take the GB title and body, and all other countries the
        // default pair.
        switch (countryCode) {
            case UK:
            case GB:
                titleText.setText(viewGroup.getContext().getString(R.string.onboarding_screen_two_title_gb));
                secondaryText.setText(viewGroup.getContext().getString(R.string.onboarding_screen_two_text_gb));
                break;
            case US:
            default:
                titleText.setText(viewGroup.getContext().getString(R.string.onboarding_screen_two_title));
                secondaryText.setText(viewGroup.getContext().getString(R.string.onboarding_screen_two_text));
                break;

        }
        return pageView;
    }
}
