package rewards.earning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gartabex.ads.EarningServiceListener;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.Entitlement;
import com.gartabex.data.User;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.ads.EarningCallbackListener;
import app.ads.RewardedAdController;
import app.ads.RewardedInterstitialManager;
import app.ads.banner.BannerAdAdapterImpl;
import app.ads.interstitial.AdsListenerRegistry;
import app.ads.interstitial.InterstitialAdCookie;
import app.ads3.InterstitialAds;
import app.services.AppServices;
import app.services.TaskExecutor;
import backend.store.StoreLedger;
import startup.LogSink;
import testsupport.Fakes;

/**
 * Earning credits with a rewarded video, the interstitial between screens, and the ad-free rule.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningServiceImplTest {

    private Activity activity;

    @Before
    public void setUp() {
        LogHelper.sink = new LogSink();
        StoreLedger.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aWatchedRewardedVideoIsForwardedAndTheBalanceRefreshed() {
        Fakes.Calls userCalls = new Fakes.Calls();
        Fakes.Calls events = new Fakes.Calls();
        EarningServiceImpl earning = new EarningServiceImpl(null, inline(), Fakes.of(RemoteConfigService.class, null),
                Fakes.of(UserService.class, userCalls, answer("getUser", user("user-7"))));
        earning.addListener(Fakes.of(EarningServiceListener.class, events, null));
        RewardedInterstitialManager pool = new RewardedInterstitialManager();
        pool.listener = earning.getDispatcher();
        pool.adapters = Collections.synchronizedList(new ArrayList<>());
        pool.adapters.add(new RewardedAdController("user-7", "rewarded-unit", activity, pool));
        earning.setRewardedAdapter(pool);

        pool.startLoading();
        shadowOf(Looper.getMainLooper()).idle();
        earning.checkAvailability(new EarningCallbackListener(RuntimeEnvironment.getApplication(), activity));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.count("onRewardEarned"));
        // The backend granted the credit (server-side verification); the app only refreshes.
        assertEquals(1.0, StoreLedger.balance("user-7"), 0.0);
        assertEquals(1, userCalls.count("syncUserData"));
        // The watched ad is gone: asking again finds no video instead of replaying it.
        earning.checkAvailability(new EarningCallbackListener(RuntimeEnvironment.getApplication(), activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.count("onRewardEarned"));
        assertEquals(1, events.count("onRewardedVideoShowFailed"));
    }

    @Test
    public void anInterstitialLoadedForItsPlacementIsShown() {
        AdsListenerRegistry registry = new AdsListenerRegistry();
        registry.setReady(true);
        Fakes.Calls events = new Fakes.Calls();
        registry.getListeners().add(Fakes.of(InterstitialAds.InterstitialListener.class, events, null));
        EarningServiceImpl earning = new EarningServiceImpl(registry, inline(), Fakes.of(RemoteConfigService.class, null),
                Fakes.of(UserService.class, answer("getUser", user("user-8"))));
        InterstitialAdCookie cookie = new InterstitialAdCookie(RuntimeEnvironment.getApplication(), activity, "list-return-unit", "list_return");

        earning.closeAd(cookie);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(earning.isReady(cookie));
        earning.showAd(cookie);

        assertEquals(1, events.count("onInterstitialShown"));
        assertEquals(1, events.count("onInterstitialDismissed"));
        assertFalse(earning.isReady(cookie));
    }

    @Test
    public void anAdFreeUserSeesNoAd() {
        User adFree = user("user-9", Fakes.of(Entitlement.class, answer("getCode", "AD_FREE")));
        UserService userService = Fakes.of(UserService.class, answer("getUser", adFree));
        AdsListenerRegistry registry = new AdsListenerRegistry();
        registry.setReady(true);
        EarningServiceImpl earning = new EarningServiceImpl(registry, inline(), Fakes.of(RemoteConfigService.class, null), userService);
        InterstitialAdCookie cookie = new InterstitialAdCookie(RuntimeEnvironment.getApplication(), activity, "list-return-unit", "list_return");
        BannerAdAdapterImpl banner = new BannerAdAdapterImpl(activity,
                Fakes.of(AppServices.class, answer("getUserService", userService)), "list_view");

        earning.closeAd(cookie);
        banner.load();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(earning.isReady(cookie));
        assertTrue(registry.getMaxAds().isEmpty());
        assertNull(banner.getAdView());
    }

    private static User user(String userId, Entitlement... entitlements) {
        Map<String, Object> answers = new HashMap<>();
        answers.put("getUserId", userId);
        answers.put("getEntitlements", new ArrayList<>(java.util.Arrays.asList(entitlements)));
        answers.put("getValidEntitlements", new ArrayList<>(java.util.Arrays.asList(entitlements)));
        answers.put("getCountry", "US");
        return Fakes.of(User.class, answers);
    }

    private static Map<String, Object> answer(String name, Object value) {
        Map<String, Object> answers = new HashMap<>();
        answers.put(name, value);
        return answers;
    }

    private static TaskExecutor inline() {
        return new TaskExecutor() {
            @Override
            public void post(Runnable command) {
                command.run();
            }

            @Override
            public void postDelayed(Runnable command, long delay) {
                command.run();
            }
        };
    }
}
