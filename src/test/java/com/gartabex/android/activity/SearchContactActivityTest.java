package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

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
public class SearchContactActivityTest {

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
    public void aTypedNameFindsTheContactAndOpensItsProfile() {
        DeviceContacts.install()
                .add(5, "lk-mia", "Mia Moon", "+12025550155", null)
                .add(6, "lk-ned", "Ned Nash", "+12025550166", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
        TestBackend.accounts(server).addAccount("mona", "secret2");
        TestBackend.signIn("mona", "secret2");
        ContactManager contacts = (ContactManager) hub().getContactService();
        contacts.syncContacts(true, false);
        await(contacts::isContactsLoaded);
        SearchContactActivity activity = Robolectric.buildActivity(SearchContactActivity.class).setup().get();
        AutoCompleteTextView search = activity.findViewById(R.id.search_contact);
        await(() -> search.getAdapter() != null && search.getAdapter().getCount() == 2);

        search.setText("ned");
        await(() -> search.getAdapter().getCount() == 1);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);

        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("lk-ned", profile.getStringExtra("com.gartabex.android.CONTACT_ID"));
    }
}
