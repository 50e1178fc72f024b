package com.gartabex.network.responses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gartabex.network.requests.DeviceGartabexRequest;
import com.gartabex.network.requests.GartabexRequest;
import com.gartabex.network.requests.TicketGartabexRequest;
import com.gartabex.network.requests.TicketGrantingGartabexRequest;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import backend.AccountEndpoints;
import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The request bodies and reply classes of the account calls, against the backend replacement on
 * loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountRepliesTest {

    private final Gson gson = new Gson();
    private final OkHttpClient http = new OkHttpClient();
    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer().start();
        server.module(AccountEndpoints.class).addAccount("ann@mail.example", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends the request as the app's REST client does (JSON body, request headers) and parses
     * the reply into the response's body class.
     */
    private <R extends Response<?>> R send(GartabexRequest<?> request, R response) throws IOException {
        Object body = request.getRequestBody();
        String json = body instanceof String ? (String) body : gson.toJson(body);
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (GartabexRequest.Header header : request.getHeaders()) {
            builder.header(header.getKey(), header.getValue());
        }
        builder.method(request.getMethod(), "GET".equals(request.getMethod()) ? null
                : RequestBody.create(json, MediaType.get("application/json; charset=utf-8")));
        try (okhttp3.Response reply = http.newCall(builder.build()).execute()) {
            String text = reply.body().string();
            response.setResponseCode(reply.code());
            response.setRawResponseBody(text);
            if (!text.isEmpty()) {
                response.setResponseBody(gson.fromJson(text, response.getResponseBodyClass()));
            }
        }
        return response;
    }

    private String serviceTicket() throws IOException {
        TicketResponseV2 granting = send(new TicketGrantingGartabexRequest(server.baseUrl() + "cas/v2/ticket/ticketgranting/user",
                "POST", "ann@mail.example", "secret1"), new TicketResponseV2());
        TicketResponseV2 service = send(new TicketGartabexRequest(server.baseUrl() + "cas/v2/ticket/service", "POST",
                granting.getResponseBody().getTicket(), "gartabex"), new TicketResponseV2());
        return service.getResponseBody().getTicket();
    }

    @Test
    public void signsInAndReadsBackTheRegisteredDevice() throws IOException {
        String ticket = serviceTicket();
        assertTrue(ticket.startsWith("ST-"));

        DeviceListResponse.Device device = new DeviceListResponse.Device("textplus", "9.1", "install-1", true, "push-1",
                "udid-1", server.baseUrl() + "users/1", "android", "Pixel", 3, "15");
        DeviceGartabexRequest register = new DeviceGartabexRequest(server.baseUrl() + "api/v2/devices", "POST",
                new DeviceGartabexRequest.DevicePostOrPatch(device));
        register.addHeaders(new GartabexRequest.Header(GartabexRequest.Header.KEY_AUTHORIZATION, "CASST " + ticket));
        assertTrue(send(register, new DeviceResponse()).isSuccess());

        GartabexRequest<Void> list = new GartabexRequest<Void>(server.baseUrl() + "api/users/1001/devices", "GET") {
        };
        list.addHeaders(new GartabexRequest.Header(GartabexRequest.Header.KEY_AUTHORIZATION, "CASST " + ticket));
        DeviceListResponse devices = send(list, new DeviceListResponse());

        DeviceListResponse.Device stored = devices.getResponseBody().getData().getDevices()[0];
        assertEquals("udid-1", stored.getDeviceID());
        assertEquals("push-1", stored.getPushToken());
        assertEquals("15", stored.getAndroidOSVersion());
        assertEquals("install-1", stored.getDeviceIdentifier());
        assertEquals(3, stored.getAppVersionCode());
    }

    @Test
    public void wrongPasswordAsksForNoTicketRefreshButAnExpiredTicketDoes() throws IOException {
        TicketResponseV2 refused = send(new TicketGrantingGartabexRequest(server.baseUrl() + "cas/v2/ticket/ticketgranting/user",
                "POST", "ann@mail.example", "wrong"), new TicketResponseV2());
        assertFalse(refused.isSuccess());

        GartabexRequest<Void> me = new GartabexRequest<Void>(server.baseUrl() + "api/me", "GET") {
        };
        me.addHeaders(new GartabexRequest.Header(GartabexRequest.Header.KEY_AUTHORIZATION, "CASST ST-unknown"));
        assertTrue(send(me, new DeviceResponse()).requiresAuthenticationRefresh());
    }

    @Test
    public void matchablesCarryTheirSelfLink() throws IOException {
        AccountEndpoints.Verification email = new AccountEndpoints.Verification();
        email.id = "v1";
        email.value = "ann@mail.example";
        email.verificationType = "EMAIL";
        email.verified = true;
        server.module(AccountEndpoints.class).account("ann@mail.example").verifications.add(email);
        String ticket = serviceTicket();

        GartabexRequest<Void> request = new GartabexRequest<Void>(server.baseUrl() + "api/users/1001/matchables", "GET") {
        };
        request.addHeaders(new GartabexRequest.Header(GartabexRequest.Header.KEY_AUTHORIZATION, "CASST " + ticket));
        UserMatchableResponse response = send(request, new UserMatchableResponse());

        UserMatchableResponse.Matchable matchable = response.getResponseBody().getMatchables().getMatchables()[0];
        assertEquals("ann@mail.example", matchable.getValue());
        assertNotNull(matchable.getLinks().getSelf().getReference());
        assertTrue(matchable.getLinks().getSelf().getReference().contains("matchables/v1"));
    }

    @Test
    public void userCarriesTheStoreLedgersBalanceAndEntitlementWithItsExpiry() throws IOException {
        backend.store.StoreCatalogue.markPaid("token-1", "remove_ads_monthly");
        assertTrue(backend.store.StoreLedger.registerPurchase("1001", "token-1"));
        backend.store.StoreLedger.credit("1001", "PAID", 100);
        String ticket = serviceTicket();

        GartabexRequest<Void> me = new GartabexRequest<Void>(server.baseUrl() + "api/me", "GET") {
        };
        me.addHeaders(new GartabexRequest.Header(GartabexRequest.Header.KEY_AUTHORIZATION, "CASST " + ticket));
        UserWithPersonasResponse.User user = send(me, new UserWithPersonasResponse()).getResponseBody();
        backend.store.StoreLedger.reset();

        UserWithPersonasResponse.Entitlement adFree = user.getEntitlements()[0];
        assertEquals("AD_FREE", adFree.getCode());
        assertEquals(AccountEndpoints.ENTITLEMENT_MILLIS, adFree.getExpirationDate() - adFree.getCreatedDate());
        assertEquals("CREDIT", user.getBalances()[0].getBalanceType());
        assertEquals(100.0, user.getBalances()[0].getValue(), 0);
        assertEquals("NUM_NPTN_CHANGED", user.getBalances()[1].getBalanceType());
    }

    @Test
    public void personaIsFoundByItsJid() throws IOException {
        String ticket = serviceTicket();
        GartabexRequest<Void> request = new GartabexRequest<Void>(server.baseUrl()
                + "ums/personas/search/findOneByJid?jid=ann@mail.example@app.example&projection=inline", "GET") {
        };
        request.addHeaders(new GartabexRequest.Header(GartabexRequest.Header.KEY_AUTHORIZATION, "CASST " + ticket));
        GetPersonaByJidResponse response = send(request, new GetPersonaByJidResponse());

        assertEquals("ann@mail.example@app.example", response.getResponseBody().getPersona().getJid());
    }
}
