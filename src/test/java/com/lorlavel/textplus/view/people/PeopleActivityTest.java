package com.lorlavel.textplus.view.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.model.TextPlusAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.AccountEndpoints;
import backend.BackendServer;

/**
 * The old app's people screen, launched by explicit intent: its contacts tab lists the device's
 * contacts, the ones who are members first.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleActivityTest {

    /** The device's address book: Bob (a member) and Carol, each with a mobile number. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("phones".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {"5551234567", "Bob", 1L, 2, null});
                cursor.addRow(new Object[] {"5559876543", "Carol", 2L, 2, null});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        AccountEndpoints accounts = server.module(AccountEndpoints.class);
        accounts.addAccount("ann", "secret1");
        accounts.addVerified(accounts.addAccount("bob", "secret2"), "5551234567", "PHONE");
        System.setProperty("gartabex.backend.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("gartabex.backend.url");
        server.stop();
    }

    /** Waits for 30 s of clock time at most, as the phone's time passes. */
    private static void waitFor(BooleanSupplier done) {
        assertTrue(AppHost.idleUntil(done, 30_000));
    }

    @Test
    public void contactsTabListsTheMemberAmongTheDeviceContacts() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        final TextPlusAPI.LoginResult[] login = new TextPlusAPI.LoginResult[1];
        App.from(RuntimeEnvironment.getApplication()).getTextPlusAPI().login("ann", "secret1", result -> login[0] = result);
        waitFor(() -> login[0] != null);
        assertEquals(TextPlusAPI.LoginResult.SUCCESS, login[0]);

        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        AppHost.tap(activity.findViewById(R.id.contacts));
        AppHost.idleMoment();
        final ListView list = (ListView) activity.findViewById(R.id.contact_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        assertEquals(3, list.getAdapter().getCount());
        View friend = list.getAdapter().getView(0, null, list);
        assertEquals("5551234567", ((TextView) friend.findViewById(R.id.tp_contact_address)).getText().toString());
        assertEquals(View.VISIBLE, friend.findViewById(R.id.tp_contact_icon).getVisibility());
        View carol = list.getAdapter().getView(2, null, list);
        assertEquals("Carol", ((TextView) carol.findViewById(R.id.tp_contact_name)).getText().toString());
        assertEquals(View.GONE, carol.findViewById(R.id.tp_contact_icon).getVisibility());
    }

    @Test
    public void typingInTheContactsSearchBoxWhileTheListLoadsKeepsTheScreen() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        final TextPlusAPI.LoginResult[] login = new TextPlusAPI.LoginResult[1];
        App.from(RuntimeEnvironment.getApplication()).getTextPlusAPI().login("ann", "secret1", result -> login[0] = result);
        waitFor(() -> login[0] != null);

        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        AppHost.tap(activity.findViewById(R.id.contacts));
        AppHost.idleMoment();
        final ListView list = (ListView) activity.findViewById(R.id.contact_list);
        ((EditText) activity.findViewById(R.id.search_box)).setText("Car");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }
}
