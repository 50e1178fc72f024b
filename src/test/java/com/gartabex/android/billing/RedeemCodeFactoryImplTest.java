package com.gartabex.android.billing;

import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import backend.BackendServer;
import backend.MvnoEndpoints;
import backend.TestBackend;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.mvno.impl.MvnoServiceImpl;
import com.gartabex.network.requests.GartabexRequest;
import com.gartabex.network.responses.Response;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** A redeem code becomes the SIM activation request, which the backend replacement answers. */
@RunWith(RobolectricTestRunner.class)
public class RedeemCodeFactoryImplTest {

    private static int sims;

    private String serial;

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void setUp() {
        TestBackend.accounts(server).addAccount("redeem", "secret9");
        TestBackend.signIn("redeem", "secret9");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        serial = "890126000000000777" + (++sims);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(serial);
        server.module(MvnoEndpoints.class).sim(serial).activationCode = "42424" + sims;
    }

    private static int redeem(String code) throws Exception {
        GartaBexApplication app = (GartaBexApplication) RuntimeEnvironment.getApplication();
        GartabexRequest request = new RedeemCodeFactoryImpl(app).getRequestFactory(1, code);
        request.setUrl(app.urlConfig.getMvnoBaseUrl() + "sims/activate");
        Response<MvnoServiceImpl.SimCodeBody> response = hub().engine.execute(request,
                new Response<>(MvnoServiceImpl.SimCodeBody.class));
        return response.getResponseCode();
    }

    @Test
    public void theValidCodeActivatesTheSim() throws Exception {
        assertEquals(200, redeem(server.module(MvnoEndpoints.class).sim(serial).activationCode));
        assertEquals("ACTIVE", server.module(MvnoEndpoints.class).sim(serial).status);
    }

    @Test
    public void anUnknownCodeIsRefused() throws Exception {
        assertEquals(404, redeem("000000"));
        assertEquals("INACTIVE", server.module(MvnoEndpoints.class).sim(serial).status);
    }
}
