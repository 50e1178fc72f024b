package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.fragment.ContactsFragment;
import com.lorlavel.textplus.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.AccountEndpoints;

/**
 * The contacts tab, from the home screen: the address book's contacts, the favourites filter,
 * search, adding a favourite, and the matching of contacts to app users.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AccountEndpoints accounts = AppHost.backend.module(AccountEndpoints.class);
        number(accounts.addAccount("tess", "secret5"), "+12025550170");
        number(accounts.addAccount("zack", "secret6"), "+12025550171");
        number(accounts.addAccount("abby", "secret7"), "+12025550172");
    }

    /** Gives the user an own number, as the number screens do. */
    static void number(AccountEndpoints.Account account, String phoneNumber) {
        Map<String, Object> tptn = new LinkedHashMap<>();
        tptn.put("id", "t-" + account.username);
        tptn.put("phoneNumber", phoneNumber);
        tptn.put("country", "US");
        tptn.put("status", "ALLOCATED");
        account.persona.tptns.add(tptn);
    }

    private HomeActivity home;

    @Before
    public void signIn() {
        // three contacts in the phone's address book, two of them app users
        DeviceContacts.install()
                .add(1, "lk-zack", "Zack Zed", "+12025550171", null)
                .add(2, "lk-abby", "Abby Ant", "+12025550172", "abby@example.com")
                .add(3, "lk-bob", "Bob Bell", "+12025550173", null);
        home = AppHost.signIn("tess", "secret5");
    }

    /** Taps the home screen's contacts tab and waits for its rows. */
    static View openContactsTab(HomeActivity home) {
        tab(home, HomeActivity.TAB_CONTACTS);
        View[] tab = new View[1];
        await(() -> (tab[0] = contactsTab(home)) != null && ((RecyclerView) tab[0].findViewById(R.id.list)).getChildCount() > 0);
        return tab[0];
    }

    /** The contacts tab's view (other home pages hold views of the same ids). */
    private static View contactsTab(HomeActivity home) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof ContactsFragment && page.getView() != null) {
                return page.getView();
            }
        }
        return null;
    }

    static void tab(HomeActivity home, int position) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        AppHost.tap(strip.getChildAt(position));
    }

    static void await(java.util.function.BooleanSupplier condition) {
        assertTrue("timed out", AppHost.idleUntil(condition, 30_000));
    }

    /** Follows the app from the screen to the next one it starts (allowing what it asks). */
    static Activity next(Activity current) {
        Activity[] shown = {current};
        await(() -> (shown[0] = AppHost.follow(current, 200)) != current);
        return shown[0];
    }

    /** The names on the favourites' cards. */
    private static List<String> shownNames(RecyclerView cards) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView name = cards.getChildAt(i).findViewById(R.id.contact_name_textView);
            if (name != null && name.isShown()) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static List<String> names(List<String> texts) {
        List<String> names = new ArrayList<>(texts);
        names.retainAll(Arrays.asList("Abby Ant", "Bob Bell", "Zack Zed"));
        return names;
    }

    @Test
    public void theTabListsTheAddressBookAndFiltersItsFavourites() {
        View tab = openContactsTab(home);
        assertEquals(Arrays.asList("Abby Ant", "Bob Bell", "Zack Zed"), names(AppHost.texts(home)));

        AppHost.tap(tab.findViewById(R.id.button_filter_favorites));
        await(() -> AppHost.texts(home).contains("Add a favorite"));
        assertEquals(new ArrayList<>(), names(AppHost.texts(home)));

        AppHost.tap(tab.findViewById(R.id.button_filter_all));
        await(() -> names(AppHost.texts(home)).size() == 3);
    }

    @Test
    public void theTabsSearchShowsTheContactTyped() {
        openContactsTab(home);
        AppHost.tap(home.findViewById(R.id.home_floating_action_button));
        Activity search = next(home);
        AutoCompleteTextView box = search.findViewById(R.id.search_contact);

        AppHost.tap(box);
        box.setText("bob");
        await(() -> box.isPopupShowing() && box.getAdapter().getCount() == 1);
        ListView dropDown = shadowOf(AppHost.app()).getLatestListPopupWindow().getListView();
        await(() -> dropDown.getChildCount() == 1);
        assertEquals("Bob Bell", ((TextView) dropDown.getChildAt(0).findViewById(R.id.contactName)).getText().toString());
    }

    @Test
    public void aFavouriteIsPickedFromTheContactsSwipedAwayAndUndone() {
        View tab = openContactsTab(home);
        AppHost.tap(tab.findViewById(R.id.button_filter_favorites));
        await(() -> tab.findViewById(R.id.empty_screen_add_favorite).isShown());
        AppHost.tap(tab.findViewById(R.id.empty_screen_add_favorite));
        Activity picker = next(home);
        await(() -> AppHost.texts(picker).containsAll(Arrays.asList("Abby Ant", "Bob Bell", "Zack Zed")));

        RecyclerView list = picker.findViewById(R.id.list);
        ViewGroup bobsMethods = list.getChildAt(1).findViewById(R.id.contact_method_container);
        AppHost.tap(bobsMethods.getChildAt(0));
        ContactManager contacts = (ContactManager) AppHost.app().appComponents.getContactService();
        await(() -> contacts.isFavorite(contacts.findContactMethod("+12025550173")));

        // back on the home screen, the tab shows the new favourite
        assertEquals(home, AppHost.back(picker));
        RecyclerView favourites = tab.findViewById(R.id.favorites_recycler_view);
        await(() -> shownNames(favourites).contains("Bob Bell"));
        assertEquals(Arrays.asList("Bob Bell"), names(shownNames(favourites)));

        // swiping the card away unfavourites it, and the snackbar's undo brings it back
        View card = null;
        for (int i = 0; i < favourites.getChildCount(); i++) {
            TextView name = favourites.getChildAt(i).findViewById(R.id.contact_name_textView);
            card = name != null && "Bob Bell".contentEquals(name.getText()) ? favourites.getChildAt(i) : card;
        }
        AppHost.swipe(card, favourites.getWidth() * 2 / 3f);
        await(() -> !contacts.isFavorite(contacts.findContactMethod("+12025550173")) && !shownNames(favourites).contains("Bob Bell"));
        // with its last favourite gone the tab shows the empty favourites screen, under the snackbar's undo
        await(() -> tab.findViewById(R.id.empty_screen_add_favorite).isShown()
                && home.findViewById(com.google.android.material.R.id.snackbar_action) != null
                && home.findViewById(com.google.android.material.R.id.snackbar_action).isShown());

        AppHost.tap(home.findViewById(com.google.android.material.R.id.snackbar_action));
        await(() -> contacts.isFavorite(contacts.findContactMethod("+12025550173")));
    }

    @Test
    public void contactsWithAnAppUsersNumberGetThatUsersAddress() {
        openContactsTab(home);
        ContactManager contacts = (ContactManager) AppHost.app().appComponents.getContactService();
        await(() -> contacts.getContactByLookupKey("lk-abby").getJidContactMethod() != null
                && contacts.getContactByLookupKey("lk-zack").getJidContactMethod() != null);

        assertEquals("abby@app.example", contacts.getContactByLookupKey("lk-abby").getJidContactMethod().getAddress());
        assertEquals("zack@app.example", contacts.getContactByLookupKey("lk-zack").getJidContactMethod().getAddress());
        assertTrue(contacts.getContactByLookupKey("lk-zack").isGartaBexContact());
        assertNull(contacts.getContactByLookupKey("lk-bob").getJidContactMethod());
        assertFalse(contacts.getContactByLookupKey("lk-bob").isGartaBexContact());
    }
}
