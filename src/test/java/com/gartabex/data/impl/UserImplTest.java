package com.gartabex.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartabex.data.Balance;
import com.gartabex.util.EntitlementUtil;
import com.gartabex.util.ServerClock;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

import backend.TestBackend;
import tptn.TptnSession;

/**
 * Entitlements are judged by the server's clock (the time the backend's answers carry, counted on
 * by the phone), and balances are looked up by type.
 */
@RunWith(RobolectricTestRunner.class)
public class UserImplTest {

    private UserImpl user;
    private TptnSession session;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() {
        user = new UserImpl("u1", 0L, "US", new ArrayList<>(), 0, "en_US", 0L);
    }

    @After
    public void tearDown() {
        if (session != null) {
            session.close();
        }
    }

    /** Signs in against the backend replacement, whose answers set the server's time; returns that time. */
    private long serverNow() throws Exception {
        session = new TptnSession("clockuser", "secret1");
        return ServerClock.getCurrentTimeMillis();
    }

    /** Time passes, on the phone and at the server. */
    private void later(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        session.backend.passTime(duration);
    }

    @Test
    public void entitlementCountsUntilItsExpiryByServerTime() throws Exception {
        long now = serverNow();
        user.addEntitlement(new EntitlementImpl(EntitlementUtil.AD_FREE, "Remove ads", "remove_ads_monthly",
                0L, 0L, now + 60_000L));

        assertTrue(user.hasEntitlement(EntitlementUtil.AD_FREE));
        assertTrue(EntitlementUtil.hasAdFree(user));

        // Past the expiry by the server's time, the entitlement is out.
        later(Duration.ofMinutes(2));
        assertFalse(user.hasEntitlement(EntitlementUtil.AD_FREE));
        assertFalse(EntitlementUtil.hasAdFree(user));
        assertTrue(user.getValidEntitlements().isEmpty());
        assertTrue(user.hasEntitlement(EntitlementUtil.AD_FREE, false));
    }

    @Test
    public void adsComeBackWhenTheAdFreeEntitlementExpires() throws Exception {
        long now = serverNow();
        user.addEntitlement(new EntitlementImpl(EntitlementUtil.AD_FREE, "Remove ads", "remove_ads_monthly",
                0L, 0L, now + 60_000L));
        assertTrue(com.google.android.play.core.assetpacks.h2_2.e(user));

        later(Duration.ofMinutes(2));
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
