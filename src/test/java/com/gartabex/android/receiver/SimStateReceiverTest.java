package com.gartabex.android.receiver;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import backend.BackendServer;
import backend.MvnoEndpoints;
import backend.TestBackend;

import com.gartabex.mvno.impl.MvnoServiceImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** A SIM put in while signed in: its state is asked of the MVNO service, and an active one's data balance is read. */
@RunWith(RobolectricTestRunner.class)
public class SimStateReceiverTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static void putSim(String serial) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimSerialNumber(serial);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    @Test
    public void anActiveSimGetsItsDataBalance() {
        TestBackend.accounts(server).addAccount("jade", "secret7");
        TestBackend.signIn("jade", "secret7");
        MvnoEndpoints.Sim sim = server.module(MvnoEndpoints.class).sim("8901260000000000001");
        sim.status = "ACTIVE";
        sim.remainingBytes = 5_000_000L;
        putSim("8901260000000000001");

        new SimStateReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("android.intent.action.SIM_STATE_CHANGED"));

        MvnoServiceImpl mvno = (MvnoServiceImpl) hub().getMvnoService();
        await(() -> mvno.dataBalanceBytes == 5_000_000L);
    }

    @Test
    public void nothingIsAskedWhenNobodyIsSignedIn() throws InterruptedException {
        MvnoEndpoints.Sim sim = server.module(MvnoEndpoints.class).sim("8901260000000000002");
        putSim("8901260000000000002");

        // off the main thread the receiver asks inline, so a request would be done after join
        Thread broadcast = new Thread(() -> new SimStateReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("android.intent.action.SIM_STATE_CHANGED")));
        broadcast.start();
        broadcast.join();

        assertEquals(0, sim.statusReads);
    }
}
