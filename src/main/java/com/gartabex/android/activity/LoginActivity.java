/*
 * Starts the sign-in screen. It logs an analytics event when the screen was launched from a
 * notification tap, then picks how to build the login fragment from the username and platform
 * extras. It styles the action bar and cancels pending missed-call and message notifications. The
 * fragment arguments carry the prefilled username and the push flag, plus the platform when one is
 * given.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.BaseFragment;
import com.gartabex.android.fragment.LoginFragment;

import app.session.SessionHolder;
import app.notification.NotificationHelper;

public class LoginActivity extends BaseAuthenticationActivity {

    public static final String EXTRA_LOGIN_USERNAME = "com.gartabex.android.activity.EXTRA_LOGIN_USERNAME";

    public static final String EXTRA_LOGIN_PLATFORM = "com.gartabex.android.activity.EXTRA_PLATFORM";

    private static final String FRAGMENT_TAG_SIGN_IN = "com.gartabex.android.activity.FRAGMENT_TAG_SIGN_IN";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        boolean isFromPush = false;
        if (intent != null) {
            // The push flag is logged here and also forwarded to the fragment in either build
            // path.
            isFromPush = intent.getBooleanExtra("com.lorlavel.gartabex.IS_FROM_PUSH", false);
            if (isFromPush) {
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("localNotificationLoginTap", null);
            }
        }

        String username = null;
        if (getIntent() != null && getIntent().getStringExtra(EXTRA_LOGIN_USERNAME) != null) {
            username = getIntent().getStringExtra(EXTRA_LOGIN_USERNAME);
        }

        String platform = null;
        if (getIntent() != null && getIntent().getStringExtra(EXTRA_LOGIN_PLATFORM) != null) {
            platform = getIntent().getStringExtra(EXTRA_LOGIN_PLATFORM);
        }

        Fragment fragment;
        // With both a username and a platform, the fragment is built by hand so the platform can
        // be added. An empty username is left out of the arguments, while the platform is kept.
        if (username != null && platform != null){
            fragment = new LoginFragment();
            Bundle bundle = new Bundle();
            if(!TextUtils.isEmpty(username)){
                bundle.putString("com.gartabex.android.fragment.ARG_LOGIN_USERNAME", username);
            }
            bundle.putBoolean("com.lorlavel.gartabex.IS_FROM_PUSH", isFromPush);
            bundle.putString("com.gartabex.android.fragment.ARG_PLATFORM", platform);
            fragment.setArguments(bundle);
        }
        else{
            // Without a platform the companion factory is used. The two branches differ only in
            // passing the username or null, and the username is already null in the second.
            if (username != null){
                fragment = LoginFragment.Companion.newInstance(username, isFromPush);
            }else {
                fragment = LoginFragment.Companion.newInstance( null, isFromPush);
            }
        }

        // baseFragment, held by the base authentication class, receives the instance that is
        // actually attached.
        baseFragment = (BaseFragment) addFragmentIfNeeded(R.id.layout_fragment_container,
                fragment,
                FRAGMENT_TAG_SIGN_IN);

        setHomeButtonVisibility(false, true);

        // getSupportActionBar returns null when the theme has no action bar; any exception here is
        // printed and setup continues.
        try {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.action_bar_background));;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancels the missed-call and message push notifications by their ids while the login
        // screen is shown.
        NotificationHelper notificationHelper = (NotificationHelper) gartaBexAPI.getNotificationService();
        notificationHelper.notificationManager.cancel(NotificationHelper.PUSH_MISSED_CALL);

        notificationHelper = (NotificationHelper) gartaBexAPI.getNotificationService();
        notificationHelper.notificationManager.cancel(NotificationHelper.PUSH_MESSAGE);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Unlike LearnMoreActivity, this does not return true, so the base class still
            // receives the up event after finish.
            finish();
            overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
        }

        return super.onOptionsItemSelected(item);
    }
}
