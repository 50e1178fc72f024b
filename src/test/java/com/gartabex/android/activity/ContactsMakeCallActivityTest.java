package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.calls.CallManager;
import app.contacts.ContactManager;
import app.contacts.DeviceContacts;
import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ContactsMakeCallActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void pickingAContactsNumberCallsIt() {
        DeviceContacts.install().add(4, "lk-lou", "Lou Lane", "+12025550144", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
        AccountEndpoints.Account liam = TestBackend.accounts(server).addAccount("liam", "secret4");
        Map<String, Object> number = new LinkedHashMap<>();
        number.put("id", "t-liam");
        number.put("phoneNumber", "+12025559944");
        number.put("country", "US");
        number.put("status", "ALLOCATED");
        liam.persona.tptns.add(number);
        TestBackend.signIn("liam", "secret4");
        ContactManager contacts = (ContactManager) hub().getContactService();
        ContactsMakeCallActivity activity = Robolectric.buildActivity(ContactsMakeCallActivity.class).setup().get();
        await(contacts::isContactsLoaded);
        RecyclerView list = activity.findViewById(R.id.list);
        await(() -> !ContactsAddFavoritesActivityTest.methodRows(list).isEmpty());

        AppHost.tap(ContactsAddFavoritesActivityTest.methodRows(list).get(0));

        CallManager calls = (CallManager) hub().getCallingService();
        // The call is started to the picked number (no call stack runs here, so only its entry stays).
        await(() -> calls.callsById.containsKey("+12025550144@sms.voice.example"));
    }
}
