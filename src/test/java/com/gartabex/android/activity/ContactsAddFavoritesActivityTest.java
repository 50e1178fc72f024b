package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.gartabex.data.ContactMethod;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.contacts.ContactManager;
import app.contacts.DeviceContacts;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ContactsAddFavoritesActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** The method rows the contact list shows on the screen. */
    static List<View> methodRows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        collect(list, rows);
        return rows;
    }

    private static void collect(View view, List<View> rows) {
        if (view.getId() == R.id.contact_method_container) {
            ViewGroup container = (ViewGroup) view;
            for (int i = 0; i < container.getChildCount(); i++) {
                rows.add(container.getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    @Test
    public void aPhoneContactsNumberIsAddedToTheFavorites() {
        DeviceContacts.install().add(3, "lk-kim", "Kim Key", "+12025550133", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestBackend.accounts(server).addAccount("kate", "secret3");
        TestBackend.signIn("kate", "secret3");
        ContactManager contacts = (ContactManager) hub().getContactService();
        ContactsAddFavoritesActivity activity = Robolectric.buildActivity(ContactsAddFavoritesActivity.class).setup().get();
        await(contacts::isContactsLoaded);
        RecyclerView list = activity.findViewById(R.id.list);
        await(() -> !methodRows(list).isEmpty());

        AppHost.tap(methodRows(list).get(0));

        ContactMethod kim = contacts.findContactMethod("+12025550133");
        await(() -> contacts.isFavorite(kim));
        // The favourite is stored: a forced sync replaces the favourites with the database's.
        synchronized (contacts.dataLock) {
            contacts.favorites.clear();
        }
        await(() -> !contacts.isSyncing());
        contacts.syncContacts(true, false);
        await(() -> contacts.isFavorite(contacts.findContactMethod("+12025550133")));
    }
}
