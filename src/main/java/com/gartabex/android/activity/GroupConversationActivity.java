/*
 * Hosts a group conversation fragment and keeps static state about which conversation is on
 * screen. onCreate reads the conversation id, typing flag and failed-number string from the
 * intent, attaches the fragment and creates an interstitial ad request. onResume and onPause
 * toggle isActive and conversationId, and onResume also clears that conversation's message
 * notifications and the missed calls. Back presses go to the fragment first. Only when the
 * fragment declines does the default handling run, followed by handleBackNavigation, which shows
 * the ad when it is ready or opens the conversations tab.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.lorlavel.textplus.R;
import com.google.android.play.core.assetpacks.h2_2;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.fragment.GroupConversationFragment;
import com.gartabex.util.LogHelper;

import ads.EarningService;
import app.ads.interstitial.InterstitialAdCookie;
import app.notification.NotificationHelper;
import app.ads4.KeyboardUtils;

public class GroupConversationActivity extends BaseStoreActivity {

    public static final String BUNDLE_CONVERSATION_ID = "com.gartabex.android.activity.BUNDLE_CONVERSATION_ID";
    public static final String BUNDLE_IS_TYPING = "com.gartabex.android.activity.BUNDLE_IS_TYPING";
    public static final String BUNDLE_FAILED_NPTN_DISPLAY_STRING = "com.gartabex.android.activity.BUNDLE_FAILED_NPTN_DISPLAY_STRING";

    /**
     * Static, so it is shared across instances. It is set from the intent in onCreate and onResume
     * and reset to empty in onPause, so it is empty whenever no conversation screen is resumed.
     */
    public static String conversationId = "";

    private static final String TAG = "GroupConversationActivity";

    /**
     * Ad request created in onCreate and passed to the earning service for the readiness check,
     * showing and closing.
     */
    public InterstitialAdCookie interstitialAdCookie;

    private GroupConversationFragment groupConversationFragment;

    /**
     * True between onResume and onPause of the latest instance.
     */
    public static boolean isActive;

    // When opened from navigation, shows the interstitial ad if it is ready; otherwise returns to the home screen.
    private void handleBackNavigation() {
        if (getIntent() != null && getIntent().getBooleanExtra("com.gartabex.android.activity.BUNDLE_NAVIGATION", false)) {

            if (((EarningService) gartaBexAPI.getEarningService()).isReady(interstitialAdCookie)) {
                ((EarningService) gartaBexAPI.getEarningService()).showAd(interstitialAdCookie);
            } else {
                navigateHomeScreen(HomeActivity.TAB_CONVERSATIONS);
            }

        } else {
            navigateHomeScreen(HomeActivity.TAB_CONVERSATIONS);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LogHelper.logDebug();
        if (groupConversationFragment != null) {
            // The fragment's result handling is posted to the main looper, so it runs only after
            // this method and super.onActivityResult have returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    groupConversationFragment.onActivityResult(requestCode, resultCode, data);
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; a true return means it consumed the press and the
        // activity stays.
        if (!groupConversationFragment.onBackPress()) {
            super.onBackPressed();
            // Runs after the default back handling, so the ad or the home screen opens as this
            // screen closes.
            handleBackNavigation();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);

        // Returns before any layout or fragment setup when the base class requires a new login, so
        // groupConversationFragment stays null.
        if (isRelogNeeded()) return;

        setContentView(com.lorlavel.textplus.R.layout.activity_conversation);

        setWindowContentOverlayCompat();

        conversationId = (String) getIntent().getSerializableExtra(BUNDLE_CONVERSATION_ID);
        final boolean isTyping = getIntent().getBooleanExtra(BUNDLE_IS_TYPING, false);
        final String failedNPTN = getIntent().getStringExtra(BUNDLE_FAILED_NPTN_DISPLAY_STRING);

        groupConversationFragment = GroupConversationFragment.newInstance(conversationId, isTyping, failedNPTN);
        // The field keeps whatever instance addFragmentIfNeeded returns for the tag, not
        // necessarily the one just built.
        groupConversationFragment = (GroupConversationFragment) addFragmentIfNeeded(
                com.lorlavel.textplus.R.id.layout_conversation_fragment_container,
                groupConversationFragment,
                GroupConversationFragment.TAG);

        interstitialAdCookie = ((GartaBexApplication) getApplication()).appStateTracker.createRequest(this.getApplicationContext(), this);

        // When h2_2.f returns false for the current user, the ad request is closed right after it
        // is created.
        if (!h2_2.f(gartaBexAPI.getUserService().getUser())) {
            ((EarningService) gartaBexAPI.getEarningService()).closeAd(interstitialAdCookie);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up navigation also runs the ad-or-home routine, then still falls through to the
            // default handling.
            handleBackNavigation();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        // Cleared so that code reading the static field does not treat this conversation as on
        // screen while it is paused.
        conversationId = "";

        EditText editText = (EditText) findViewById(com.lorlavel.textplus.R.id.messageInput);
        if (editText != null) {
            KeyboardUtils.setKeyboardVisible(getApplicationContext(), editText, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        conversationId = (String) getIntent().getSerializableExtra(BUNDLE_CONVERSATION_ID);

        // Only the conversation notifications need the id; missed-call notifications are cleared
        // on every resume.
        if (!TextUtils.isEmpty(conversationId)) {
            ((NotificationHelper) gartaBexAPI.getNotificationService()).clearMessageNotifications(conversationId);
        }

        ((NotificationHelper) gartaBexAPI.getNotificationService()).clearMissedCalls();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
