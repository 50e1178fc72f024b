package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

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

import app.contacts.ContactManager;
import app.contacts.DeviceContacts;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class RiskyPixAddPlayersActivityTest {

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
    public void pickingAContactStartsTheGameWithThem() {
        DeviceContacts.install().add(4, "lk-lou", "Lou Lane", "+12025550144", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestBackend.accounts(server).addAccount("liam", "secret4");
        TestBackend.signIn("liam", "secret4");
        ContactManager contacts = (ContactManager) hub().getContactService();
        RiskyPixAddPlayersActivity activity = Robolectric.buildActivity(RiskyPixAddPlayersActivity.class).setup().get();
        await(contacts::isContactsLoaded);
        RecyclerView list = activity.findViewById(R.id.list);
        await(() -> !ContactsAddFavoritesActivityTest.methodRows(list).isEmpty());

        AppHost.tap(ContactsAddFavoritesActivityTest.methodRows(list).get(0));

        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(RiskyPicActivity.class.getName(), game.getComponent().getClassName());
        assertNotNull(game.getStringExtra(RiskyPicActivity.CONVERSATION_ID));
    }
}
