/*
 * Shows the user's TPTN number and offers to share it through a contacts share activity, a
 * Facebook post or a Twitter post, with a done button to leave. Two flags read from the arguments,
 * share and upgrade, choose the texts and where leaving goes. When either flag is set the screen
 * backs out; otherwise it returns to the home screen's people tab carrying the arguments. A
 * successful share result in share or upgrade mode sets popOnResume, so the back press happens in
 * onResume. Facebook results are handed to the session made in onCreate.
 */
package com.lorlavel.tplib.view.tptn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.analytics.Analytics;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.social.FacebookUtils;
import com.lorlavel.tplib.social.Twitter;
import com.lorlavel.tplib.util.ActivityHelper;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.textplus.view.BaseFragment;

public abstract class BaseTptnFragment extends BaseFragment {

    /**
     * Request codes that onActivityResult uses to tell the share activity's result from the
     * Facebook authorization result.
     */
    private static final int SHARE_REQUEST_CODE = 123;
    private static final int FACEBOOK_REQUEST_CODE = 124;

    /**
     * Argument keys read in onCreate and written by getIntent.
     */
    public static final String INTENT_SHARE = "share";
    public static final String INTENT_UPGRADE = "upgrade";

    private Bundle args;
    private boolean share;
    private boolean upgrade;
    /**
     * Set when the share activity returns OK in share or upgrade mode; onResume then backs out of
     * the screen.
     */
    private boolean popOnResume;
    private Facebook facebook;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.menu_share);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        args = getArguments();
        // With arguments present, a missing share key counts as true and a missing upgrade key as
        // false. Without arguments, both fields keep their default false and an empty bundle is
        // used, so later putExtras calls still get a bundle.
        if (args != null) {
            share = args.getBoolean(INTENT_SHARE, true);
            upgrade = args.getBoolean(INTENT_UPGRADE, false);
        } else {
            args = new Bundle();
        }

        // Recorded only when neither flag is set, for example when no arguments were passed at
        // all.
        if (!(share || upgrade)) {
            app.getAnalytics().record(Analytics.AnalyticsEvent.HERE_IS_YOUR_NUMBER_CONTINUE, null);
        }

        popOnResume = false;
        facebook = FacebookUtils.getFacebookSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tptn, container, false);

        final PhoneNumber tptnPhoneNumber = app.getUserPrefs().getTptnPhoneNumber();
        // With no stored number, the screen leaves at once by the same route as the done button
        // and skips wiring the views.
        if (tptnPhoneNumber == null) {
            if (share || upgrade) {
                getActivity().onBackPressed();
            } else {
                popToActivity(ActivityHelper.getHomeIntent(getActivity(), ActivityHelper.HomeTabTag.PEOPLE_TAB).putExtras(args));
            }
            return root;
        }

        TextView tptnDescription = (TextView) root.findViewById(R.id.tptn_description);

        // Share mode keeps the default title; otherwise the free title and description are shown.
        if (share) {
            tptnDescription.setText(R.string.tptn_share_description);
        } else {
            setTitle(R.string.tptn_free_title);
            tptnDescription.setText(R.string.tptn_free_description);
        }

        if (!share) {
            // On larger UI scales the username is shown in its own view
            if (app.getUIScale() > 1) {
                TextView username = (TextView) root.findViewById(R.id.tptn_username);
                username.setVisibility(View.VISIBLE);
                username.setText(String.format("%1$s,", Objects.toString(app.getUserPrefs().getUsername())));
            }

            // Show the welcome text
            TextView welcome = (TextView) root.findViewById(R.id.tptn_welcome);
            welcome.setVisibility(View.VISIBLE);
        }

        TextView freeTptnNumber = (TextView) root.findViewById(R.id.tptn_number);
        freeTptnNumber.setText(tptnPhoneNumber.getParenthesisFormattedNumber());

        Button shareButton = (Button) root.findViewById(R.id.tptn_share);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                app.getAnalytics().record(Analytics.AnalyticsEvent.SHARE_WITH_CONTACTS_SHARE, null);
                // Started for a result so that onActivityResult can react to SHARE_REQUEST_CODE.
                pushActivity(app.getTptnShareActivityClass(), args, SHARE_REQUEST_CODE);
            }
        });

        ImageButton facebookButton = (ImageButton) root.findViewById(R.id.tptn_facebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.getAnalytics().record(Analytics.AnalyticsEvent.SHARE_PHONE_NUMBER_FACEBOOK, null);

                String marketLink;
                // The store link depends on the market the app reports, with the package name
                // filled into either format.
                switch (app.getMarket()) {
                    case AMAZON:
                        marketLink = String.format("http://www.amazon.com/gp/mas/dl/android/%1$s", app.getPackageName());
                        break;
                    default:
                        marketLink = String.format("https://market.android.com/details?id=%1$s", app.getPackageName());
                        break;
                }

                // The post goes through the session created in onCreate, and FACEBOOK_REQUEST_CODE
                // ties its result to onActivityResult. The voice-enabled setting picks which
                // format string receives the number.
                FacebookUtils.post(facebook,
                                   BaseTptnFragment.this,
                                   FACEBOOK_REQUEST_CODE,
                                   getString(R.string.tptn_facebook_title),
                                   marketLink,
                                   String.format(
                                           app.getUserPrefs().getVoiceEnabled() ? getString(R.string.tptn_facebook_voice_link) : getString(R.string.tptn_facebook_link),
                                           tptnPhoneNumber.getParenthesisFormattedNumber()
                                   ),
                                   "",
                                   getString(R.string.tptn_facebook_description),
                                   "TPTN FacebookUtils Share");
            }
        });

        ImageButton twitter = (ImageButton) root.findViewById(R.id.tptn_twitter);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.getAnalytics().record(Analytics.AnalyticsEvent.SHARE_PHONE_NUMBER_TWITTER, null);
                // The tweet text is formatted with the nickname and the parenthesis-formatted
                // number.
                Twitter.post(getActivity(), String.format(getString(R.string.tptn_twitter_message),
                                                          app.getUserPrefs().getNickname(),
                                                          tptnPhoneNumber.getParenthesisFormattedNumber()),
                             false);
            }
        });

        TextView doneButton = (TextView) root.findViewById(R.id.tptn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                app.getAnalytics().record(Analytics.AnalyticsEvent.SHARE_WITH_CONTACTS_SKIP, null);

                // Backs out when either flag is set; otherwise it jumps to the home people tab,
                // passing args on.
                if (share || upgrade) {
                    getActivity().onBackPressed();
                } else {
                    popToActivity(ActivityHelper.getHomeIntent(getActivity(), ActivityHelper.HomeTabTag.PEOPLE_TAB).putExtras(args));
                }
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Backing out here rather than in onActivityResult waits until the fragment is resumed,
        // which the platform does after delivering the result.
        if (popOnResume) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A share result other than OK leaves the screen open.
        if (requestCode == SHARE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (share || upgrade) {
                popOnResume = true;
            } else {
                popToActivity(ActivityHelper.getHomeIntent(getActivity(), ActivityHelper.HomeTabTag.PEOPLE_TAB).putExtras(args));
            }
        } else if (requestCode == FACEBOOK_REQUEST_CODE) {
            // Facebook results are passed on whatever the result code.
            facebook.authorizeCallback(requestCode, resultCode, data);
        }
    }

    /**
     * Read by BaseTptnActivity to choose how the back key leaves the screen.
     */
    protected boolean getShare() {
        return share;
    }

    /**
     * Builds the launch intent for the app's TPTN activity with both flags. getIntent(context,
     * false, false) gives the mode that records the continue event and ends on the people tab.
     */
    public static Intent getIntent(Context context, boolean share, boolean upgrade) {
        Intent intent = new Intent(context, BaseApp.getBaseApplication().getTptnActivityClass());
        intent.putExtra(INTENT_SHARE, share);
        intent.putExtra(INTENT_UPGRADE, upgrade);
        return intent;
    }

}
