/*
 * Hosts the conversation screen. onCreate reads the conversation id and display extras from the
 * launching intent, attaches a ConversationFragment, and sets up an interstitial request and a
 * rewarded-video callback listener. Back and home actions end in handleBackNavigation, which may
 * show the interstitial before returning to the conversations tab. When remote config and settings
 * allow, scheduleRewardedVideoOverlay starts a one-shot timer that preloads a rewarded video, and
 * a registered listener then shows an overlay in the fragment whose button opens a full-screen
 * upsell dialog. Accepting records engagement and checks video availability, while choosing later
 * postpones the next prompt by a day.
 */
package com.gartabex.android.activity;

import app.notification.NotificationHelper;
import android.content.Intent;
import app.session.SessionHolder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorlavel.textplus.R;
import com.google.android.play.core.assetpacks.h2_2;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.ConversationFragment;
import com.gartabex.android.fragment.FullScreenDialog;

import app.ads3.NativeAds;
import ads.EarningService;
import app.ads4.EmptyEarningListener;
import app.ads4.KeyboardUtils;
import app.ads.EarningCallbackListener;
import app.ads.interstitial.InterstitialAdCookie;
import overlay.OverlayAnimationListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for the conversation.
 */
public class ConversationActivity extends BaseStoreActivity {

    private static final String TAG = "com.gartabex.android.activity.ConversationActivity";


    /**
     * Intent extra keys; onCreate reads all five, and onResume reads the conversation id again.
     */
    public static final String BUNDLE_FAILED_NPTN_DISPLAY_STRING =
            "com.gartabex.android.activity.BUNDLE_FAILED_NPTN_DISPLAY_STRING";
    public static final String BUNDLE_NAVIGATE_MESSAGE_ID = "com.gartabex.android.activity.BUNDLE_NAVIGATE_MESSAGE_ID";
    public static final String BUNDLE_CONVERSATION_ID = "com.gartabex.android.activity.BUNDLE_CONVERSATION_ID";
    public static final String BUNDLE_NAVIGATION = "com.gartabex.android.activity.BUNDLE_NAVIGATION";
    public static final String BUNDLE_IS_TYPING = "com.gartabex.android.activity.BUNDLE_IS_TYPING";

    /**
     * Static, so these describe the most recently resumed conversation screen: true and set to its
     * id between onResume and onPause, then false and "".
     */
    public static boolean isActive;
    public static String conversationId = "";

    private ConversationFragment conversationFragment;

    /**
     * Replaced on each scheduling, because a Timer cannot schedule new tasks once cancelled.
     */
    private Timer rewardedPromptTimer;
    /**
     * Non-null only while the upsell dialog is open; showRewardedVideoUpsell uses it to avoid
     * opening a second dialog.
     */
    private FullScreenDialog rewardedVideoPrompt;
    public EarningCallbackListener earningCookie; //instantiate in onCreate

    //keys for stored values
    public final String rewardedUpsellStorageKey = "has_engaged_chat_rewarded_upsell";
    /**
     * Holds an epoch-millisecond time before which no overlay is scheduled; the default 0 means no
     * wait.
     */
    public final String nextUpsellTimestampStorageKey = "next_chat_rewarded_upsell_timestamp";


    public InterstitialAdCookie interstitialAdCookie;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();

        super.onCreate(savedInstanceState);

        // When true, onCreate stops before any view, fragment, ad request or listener is created.
        if (isRelogNeeded()) {
            return;
        }

        setContentView(R.layout.activity_conversation);
        setWindowContentOverlayCompat();

        conversationId = (String) getIntent().getSerializableExtra(BUNDLE_CONVERSATION_ID);
        boolean isTyping = getIntent().getBooleanExtra(BUNDLE_IS_TYPING, false);
        String failedNePtnDisplayString = getIntent().getStringExtra(BUNDLE_FAILED_NPTN_DISPLAY_STRING);
        String messageIdToHighlight = getIntent().getStringExtra(BUNDLE_NAVIGATE_MESSAGE_ID);

        // The returned fragment is kept, because back presses, activity results and the overlay
        // all go through it.
        conversationFragment = (ConversationFragment) addFragmentIfNeeded(R.id.layout_conversation_fragment_container,
                conversationFragment = ConversationFragment.newInstance(conversationId, isTyping,
                        failedNePtnDisplayString, messageIdToHighlight), ConversationFragment.TAG);


        interstitialAdCookie = ((GartaBexApplication) getApplication()).appStateTracker
                .createRequest(getApplicationContext(), this);
        // When the check on the logged-in user returns false, the interstitial request is closed
        // right after it is created.
        if(!h2_2.f(gartaBexAPI.getUserService().getLoggedInUser())) ((EarningService) gartaBexAPI.getEarningService()).closeAd(interstitialAdCookie);

        earningCookie = new EarningCallbackListener(this.getApplicationContext(), this);
        scheduleRewardedVideoOverlay();
    }

    @Override
    public void onBackPressed() {
        // If the fragment consumes the back press, the activity neither finishes nor navigates.
        if (conversationFragment.onBackPress()) {
            return;
        }
        super.onBackPressed();
        // Runs after super.onBackPressed, so the timer is cancelled and the interstitial or home
        // navigation still follows.
        handleBackNavigation();
    }


    @Override
    public void onDestroy() {
        cancelRewardedVideoTimer();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (conversationFragment != null) {
            // Posting defers the fragment's callback to a later main-thread message, so it runs
            // after super.onActivityResult has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    conversationFragment.onActivityResult(requestCode, resultCode, data);
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                // The up arrow follows the same path as back; the item is still passed on to super
                // afterwards.
                handleBackNavigation();
                break;

            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        conversationId = "";

        EditText editText = findViewById(R.id.messageInput);
        if (editText != null) {
            KeyboardUtils.setKeyboardVisible(this.getApplicationContext(), editText, false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        isActive = true;
        // Read again from the intent because onPause cleared the static field.
        conversationId = (String) getIntent().getSerializableExtra(BUNDLE_CONVERSATION_ID);
        if (!TextUtils.isEmpty(conversationId)) {
            ((NotificationHelper) gartaBexAPI.getNotificationService()).clearMessageNotifications(conversationId);
        }
        ((NotificationHelper) gartaBexAPI.getNotificationService()).clearMissedCalls();
    }

    private void handleBackNavigation() {
        cancelRewardedVideoTimer();
        // Only a screen opened with BUNDLE_NAVIGATION set may show the interstitial, and a shown
        // ad takes the place of navigating home.
        if (getIntent() != null && getIntent().getBooleanExtra(BUNDLE_NAVIGATION, false)) {
            if (((EarningService) gartaBexAPI.getEarningService()).isReady(interstitialAdCookie)) {
                ((EarningService) gartaBexAPI.getEarningService()).showAd(interstitialAdCookie);
            } else {
                navigateHomeScreen(HomeActivity.TAB_CONVERSATIONS);
            }
        } else {
            navigateHomeScreen(HomeActivity.TAB_CONVERSATIONS);
        }
    }

    public void scheduleRewardedVideoOverlay() {
        if (!gartaBexAPI.getRemoteConfigService().isRewardedChatOverlayEnabled()) return;
        if (!gartaBexAPI.getSettingsStore().isInChatRewardedPrompt()) return;

        long expiresAt = gartaBexAPI.getSettingsStore().getLong(nextUpsellTimestampStorageKey, 0);
        // If the stored time is, say, one hour ahead of now, nothing is scheduled; a value of 0 or
        // a past time lets scheduling go on.
        if (expiresAt > 0 && new Date().before(new Date(expiresAt))) return;

        // loads a rewarded video after the delay; the earning listener then shows the overlay
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                initEarning();
                ((EarningService) gartaBexAPI.getEarningService()).preload(earningCookie);
                // Marks the task as finished so it cannot run again.
                cancel();
            }
        };

        // Cancelling first stops any earlier timer and removes the listener, so the addListener
        // call below never leaves it registered twice.
        cancelRewardedVideoTimer();

        ((EarningService) gartaBexAPI.getEarningService()).addListener(earningServiceListener);

        // The config value is in seconds, so a delay of 15 becomes 15000 ms.
        long delayMs = gartaBexAPI.getRemoteConfigService().getRewardedChatOverlayDelay() * 1000;
        rewardedPromptTimer = new Timer("rewardedPromptTimer");
        rewardedPromptTimer.schedule(timerTask, delayMs);

    }

    /**
     * Only the rewarded-load callback is overridden, and it is registered only from scheduling
     * until cancelRewardedVideoTimer.
     */
    private final EmptyEarningListener earningServiceListener = new EmptyEarningListener() {
        @Override
        public void onRewardedVideoLoaded(NativeAds earningAdCookie) {
            showRewardedVideoActionOverlay();
        }
    };

    /**
     * Shows the rewarded video overlay on the conversation screen.
     */
    public void showRewardedVideoActionOverlay() {

        // onRewardedVideoLoaded may arrive off the main thread, and views must only be touched on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View overlay = conversationFragment.getRewardedPromptLayout();
                // Skipping a missing or already visible overlay avoids a second analytics event
                // and a restarted animation.
                if (overlay == null) return;
                if (overlay.getVisibility() == View.VISIBLE) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("screenname", conversationFragment.getScreenName());
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .trackEvent("RewardedChatOverlayDisplayed", map);

                overlay.setVisibility(View.VISIBLE);
                View button = overlay.findViewById(R.id.overlay_action_button);
                // The overlay is hidden before the dialog opens, so the two are not shown
                // together.
                button.setOnClickListener(v -> {
                    overlay.setVisibility(View.GONE);
                    showRewardedVideoUpsell();
                });
                Animation animation = AnimationUtils.loadAnimation(ConversationActivity.this, R.anim.wiggle);
                animation.setAnimationListener(new OverlayAnimationListener(button));
                button.startAnimation(animation);

            }
        });
    }

    private void onRewardedUpsellAccept(View view) {
        // The engagement flag is stored before the availability check, even if no video turns out
        // to be available.
        gartaBexAPI.getSettingsStore().putBoolean(rewardedUpsellStorageKey, true);
        showVideoHelper();
        // Clearing the reference after dismissing lets showRewardedVideoUpsell open a new dialog
        // later.
        rewardedVideoPrompt.dismiss();
        rewardedVideoPrompt = null;
    }

    private void onRewardedUpsellLater(View view) {
        // Choosing later does not set the engagement flag; it only pushes back the next prompt
        // time.
        updateNextPromptTimestampHelper();
        rewardedVideoPrompt.dismiss();
        rewardedVideoPrompt = null;
    }

    /**
     * Tracks the engagement with the fragment's screen name, then asks the earning service to
     * check video availability through earningCookie.
     */
    final void showVideoHelper() {
        HashMap<String, String> map = new HashMap<>();
        map.put("screenname", conversationFragment.getScreenName());
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                .trackEvent("RewardedChatPromptEngagement", map);

        ((EarningService) gartaBexAPI.getEarningService()).checkAvailability(earningCookie);
    }

    private void updateNextPromptTimestampHelper() {
        Calendar cal = Calendar.getInstance();
        // 86400 seconds is 24 hours, so the stored time is now plus 86,400,000 ms, and
        // scheduleRewardedVideoOverlay skips scheduling until then.
        cal.add(Calendar.SECOND, 86400);
        gartaBexAPI.getSettingsStore().putLong(nextUpsellTimestampStorageKey, cal.getTimeInMillis());
    }

    public void showRewardedVideoUpsell() {
        if (rewardedVideoPrompt != null) { //if null, then we should display the prompt
            return;
        }
        // The accept and later callbacks each dismiss the dialog and clear this field.
        rewardedVideoPrompt = new FullScreenDialog(R.layout.rewarded_video_upsell_overlay,
                view -> onRewardedUpsellAccept(view),
                view -> onRewardedUpsellLater(view));
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        rewardedVideoPrompt.show(transaction, FullScreenDialog.TAG);
    }

    public void cancelRewardedVideoTimer() {
        // The timer is null before the first scheduling, but the listener is removed either way.
        if (rewardedPromptTimer != null) rewardedPromptTimer.cancel();
        ((EarningService) gartaBexAPI.getEarningService()).removeListener(earningServiceListener);
    }
}
