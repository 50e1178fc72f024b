package com.gartabex.android.activity;

import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.ContactMethod;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.gartabex.data.Conversation;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.ads.interstitial.AdsListenerRegistry;
import app.ads3.InterstitialAds;
import app.contacts.ContactManager;
import app.conversations.ConversationController;
import backend.BackendServer;
import backend.TestBackend;
import backend.store.StoreCatalogue;
import backend.store.StoreLedger;
import testsupport.Fakes;

/** Leaving a conversation shows the interstitial, except to an ad-free user. */
@RunWith(RobolectricTestRunner.class)
public class ConversationInterstitialTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        StoreLedger.reset();
    }

    /** The ad networks (AdMob, which the app uses by default, and MAX) have an interstitial to serve. */
    @Before
    public void serveInterstitials() {
        MaxInterstitialAd.setServedForTesting(true);
        InterstitialAd.setServedForTesting(true);
    }

    @After
    public void serveNothing() {
        MaxInterstitialAd.setServedForTesting(false);
        InterstitialAd.setServedForTesting(false);
    }

    /** Signs the user in, lets the ad SDK report ready and leaves a conversation opened from the inbox; returns the ad events. */
    private static Fakes.Calls leaveConversation(String username) {
        TestBackend.signIn(username, "secret7");
        AdsListenerRegistry ads = ((GartaBexApplication) RuntimeEnvironment.getApplication()).configStore;
        ads.setReady(true);
        Fakes.Calls events = new Fakes.Calls();
        ads.getListeners().add(Fakes.of(InterstitialAds.InterstitialListener.class, events, null));
        ContactMethod friend = ((ContactManager) hub().getContactService())
                .getOrCreateContactMethod(null, "friend@chat.example", ContactMethod.ContactMethodType.JID, null, null);
        Conversation conversation = ((ConversationController) hub().getConversationController()).getOrCreateConversation(friend);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra(ConversationActivity.BUNDLE_CONVERSATION_ID, conversation.getId())
                .putExtra(ConversationActivity.BUNDLE_NAVIGATION, true);
        Activity activity = AppHost.show(intent);
        // the user stays on the conversation until its ad is ready (MAX and AdMob tell the listeners,
        // AdMob's is kept), a few seconds at most: an ad-free user's never is
        AppHost.idleUntil(() -> events.count("onInterstitialLoaded") > 0 || !ads.getAdmobAds().isEmpty(), 3000);

        AppHost.back(activity);
        return events;
    }

    @Test
    public void leavingAConversationShowsTheInterstitial() {
        TestBackend.accounts(server).addAccount("lea", "secret7");

        Fakes.Calls events = leaveConversation("lea");

        assertEquals(1, events.count("onInterstitialShown"));
    }

    @Test
    public void aLoadedAdMobInterstitialIsReportedToTheListeners() {
        TestBackend.accounts(server).addAccount("lou", "secret7");
        MaxInterstitialAd.setServedForTesting(false);

        Fakes.Calls events = leaveConversation("lou");

        assertEquals(1, events.count("onInterstitialLoaded"));
    }

    @Test
    public void anAdFreeUserLeavesWithoutAnAd() {
        TestBackend.accounts(server).addAccount("ada", "secret7");
        StoreCatalogue.markPaid("adfree-token-1", "remove_ads_monthly");
        StoreLedger.registerPurchase(TestBackend.accounts(server).account("ada").id, "adfree-token-1");

        Fakes.Calls events = leaveConversation("ada");

        assertEquals(0, events.count("onInterstitialLoaded"));
        assertEquals(0, events.count("onInterstitialShown"));
        assertFalse(((GartaBexApplication) RuntimeEnvironment.getApplication()).configStore.getMaxAds().containsKey("list_return"));
    }
}
