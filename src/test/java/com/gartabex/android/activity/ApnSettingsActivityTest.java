package com.gartabex.android.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tptn.TptnSession;

/**
 * The APN help: the first screen shows, and once the user has gone to the phone's APN settings the
 * final settings screen shows on return.
 */
@RunWith(RobolectricTestRunner.class)
public class ApnSettingsActivityTest {

    private TptnSession session;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        session = new TptnSession("apnuser", "secret1");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void showsInitialThenFinalApnHelp() {
        ActivityController<ApnSettingsActivity> controller = Robolectric.buildActivity(ApnSettingsActivity.class).setup();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("InitialApnSettingsFragment"));
        controller.get().callApnSettings();
        controller.pause().resume();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("ApnSettingsFragment"));
    }

    @Test
    public void finalApnHelpStaysWhenTheScreenIsRecreated() {
        ActivityController<ApnSettingsActivity> controller = Robolectric.buildActivity(ApnSettingsActivity.class).setup();
        controller.get().callApnSettings();
        controller.pause().resume();
        // the phone turns, and the screen is built again from its saved state
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved).stop().destroy();
        controller = Robolectric.buildActivity(ApnSettingsActivity.class).setup(saved);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("ApnSettingsFragment"));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("InitialApnSettingsFragment"));
    }
}
