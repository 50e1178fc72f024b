package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.adapter.FavoritesCardViewAdapter;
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

import app.contacts.ContactManager;
import app.contacts.DeviceContacts;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static int positionOf(FavoritesCardViewAdapter adapter, ContactMethod method) {
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // by its number: a later contact sync gives the list new objects for the same contact
            if (!adapter.isHeader(i) && method.getAddress().equals(adapter.getItem(i).getAddress())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void swipingAFavouriteAwayUnfavouritesItAndUndoBringsItBack() {
        DeviceContacts.install().add(8, "lk-ola", "Ola Oak", "+12025550188", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
        TestBackend.accounts(server).addAccount("olga", "secret8");
        TestBackend.signIn("olga", "secret8");
        ContactManager contacts = (ContactManager) hub().getAlarmService();
        // the app reads the address book once signed in; a favourite added while that sync runs
        // (on another thread of its pool) would be replaced by the favourites the sync read before
        await(() -> contacts.isContactsLoaded() && !contacts.isSyncing() && contacts.findContactMethod("+12025550188") != null);
        ContactMethod ola = contacts.findContactMethod("+12025550188");
        contacts.addFavorite(ola);
        await(() -> contacts.isFavorite(ola));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(HomeActivity.GARTABEX_INT_NAVIGATE, HomeActivity.TAB_CONTACTS)
                .putExtra(HomeActivity.GARTABEX_IS_FAVORITES, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        await(() -> home.findViewById(R.id.favorites_recycler_view) != null);
        RecyclerView favorites = home.findViewById(R.id.favorites_recycler_view);
        FavoritesCardViewAdapter cards = (FavoritesCardViewAdapter) favorites.getAdapter();
        int[] row = {-1};
        await(() -> (row[0] = positionOf(cards, ola)) > 0);

        // What the list's swipe callback does with the swiped row: its own item at its position.
        cards.deleteElement(cards.getItem(row[0]), row[0]);
        await(() -> !contacts.isFavorite(ola));

        await(() -> home.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        AppHost.tap(home.findViewById(com.google.android.material.R.id.snackbar_action));
        await(() -> contacts.isFavorite(ola));
    }
}
