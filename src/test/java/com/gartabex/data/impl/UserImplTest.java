package com.gartabex.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartabex.data.Balance;
import com.gartabex.util.EntitlementUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.ServerClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import ads.AdsLogSink;
import app.ads4.SessionConfig;

/**
 * Entitlements are judged by the server's clock, and balances are looked up by type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserImplTest {

    private static final long SERVER_NOW = 1_700_000_000_000L;

    private UserImpl user;

    @Before
    public void setUp() {
        LogHelper.sink = new AdsLogSink() {
        };
        ServerClock.source = new SessionConfig();
        ServerClock.setServerTime(SERVER_NOW);
        user = new UserImpl("u1", 0L, "US", new ArrayList<>(), 0, "en_US", 0L);
    }

    @Test
    public void entitlementCountsUntilItsExpiryByServerTime() {
        user.addEntitlement(new EntitlementImpl(EntitlementUtil.AD_FREE, "Remove ads", "remove_ads_monthly",
                0L, 0L, SERVER_NOW + 60_000L));

        assertTrue(user.hasEntitlement(EntitlementUtil.AD_FREE));
        assertTrue(EntitlementUtil.hasAdFree(user));

        // The device clock does not matter; only the server time moves the entitlement out.
        ServerClock.setServerTime(SERVER_NOW + 60_001L);
        assertFalse(user.hasEntitlement(EntitlementUtil.AD_FREE));
        assertFalse(EntitlementUtil.hasAdFree(user));
        assertTrue(user.getValidEntitlements().isEmpty());
        assertTrue(user.hasEntitlement(EntitlementUtil.AD_FREE, false));
    }

    @Test
    public void adsComeBackWhenTheAdFreeEntitlementExpires() {
        user.addEntitlement(new EntitlementImpl(EntitlementUtil.AD_FREE, "Remove ads", "remove_ads_monthly",
                0L, 0L, SERVER_NOW + 60_000L));
        assertTrue(com.google.android.play.core.assetpacks.h2_2.e(user));

        ServerClock.setServerTime(SERVER_NOW + 60_001L);
        assertFalse(com.google.android.play.core.assetpacks.h2_2.e(user));
        assertFalse(com.google.android.play.core.assetpacks.h2_2.f(user));
    }

    @Test
    public void balanceIsFoundByItsType() {
        user.addBalance(new BalanceImpl("CREDIT", "USD", 0L, 0L, 2.5, "CREDIT"));
        user.addBalance(new BalanceImpl("TPTN", "USD", 0L, 0L, 3.0, Balance.BalanceType.NUM_NPTN_CHANGED.name()));

        assertEquals(3.0, user.getBalanceForType(Balance.BalanceType.NUM_NPTN_CHANGED), 0.0);
        assertEquals(0.0, user.getBalanceForType(Balance.BalanceType.IN_APP_ACTION), 0.0);
    }

    @Test
    public void newerValueOfTheSameBalanceReplacesTheOlder() {
        user.setCurrency("USD");
        user.addBalance(new BalanceImpl("CREDIT", "USD", 0L, 0L, 1.239, "CREDIT"));
        user.addBalance(new BalanceImpl("CREDIT", "USD", 0L, 1L, 2.005, "CREDIT"));
        user.addBalance(new BalanceImpl("CREDIT", "EUR", 0L, 0L, 9.0, "CREDIT"));

        // Only USD and CAD count, each cut (not rounded) to cents.
        assertEquals(2.0, user.getBalance(), 0.0);
    }
}
