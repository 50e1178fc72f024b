package app.contacts;

import static app.contacts.ContactsTabTest.await;
import static app.contacts.ContactsTabTest.next;
import static app.contacts.ContactsTabTest.tab;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.HomeActivity;
import com.google.android.material.tabs.TabLayout;
import com.lorlavel.textplus.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.AccountEndpoints;

/**
 * The screens that pick from the contacts: More → Invite, and the dial pad's contacts button.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPickersTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AccountEndpoints accounts = AppHost.backend.module(AccountEndpoints.class);
        ContactsTabTest.number(accounts.addAccount("ines", "secret4"), "+12025550190");
        ContactsTabTest.number(accounts.addAccount("gus", "secret4"), "+12025550192");
    }

    private HomeActivity home;

    @Before
    public void signIn() {
        DeviceContacts.install()
                .add(1, "lk-ivy", "Ivy Ink", "+12025550191", null)
                .add(2, "lk-gus", "Gus Gray", "+12025550192", null)
                .add(3, "lk-hal", "Hal Hart", "+12025550193", null);
        home = AppHost.signIn("ines", "secret4");
    }

    @Test
    public void moreInviteListsAndSearchesTheContactsOffTheAppAndAsksForTheMessage() {
        ContactManager contacts = (ContactManager) AppHost.app().appComponents.getContactService();
        ContactsTabTest.openContactsTab(home);
        await(() -> contacts.getContactByLookupKey("lk-gus").isGartaBexContact());

        tab(home, HomeActivity.TAB_MORE);
        AppHost.tap(home.findViewById(R.id.more_invite));
        Activity invite = next(home);
        await(() -> AppHost.texts(invite).containsAll(Arrays.asList("Hal Hart", "Ivy Ink")));
        assertFalse(AppHost.texts(invite).contains("Gus Gray"));

        MenuItem search = shadowOf(invite).getOptionsMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ivy", false);
        await(() -> !AppHost.texts(invite).contains("Hal Hart"));
        assertTrue(AppHost.texts(invite).contains("Ivy Ink"));

        AppHost.tap(((RecyclerView) invite.findViewById(R.id.invite_list_view)).getChildAt(0));
        View send = invite.findViewById(R.id.send_invites_imageButton);
        await(send::isShown);
        AppHost.tap(send);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.findViewById(R.id.dialog_invite_positive_button).isShown());
    }

    @Test
    public void theDialPadsContactsButtonOpensTheContactsToCall() {
        tab(home, HomeActivity.TAB_COMMUNICATIONS);
        TabLayout subTabs = home.findViewById(R.id.communication_tabs);
        subTabs.getTabAt(1).select();
        AppHost.tap(home.findViewById(R.id.home_floating_action_button));
        Activity dialer = next(home);

        shadowOf(dialer).getOptionsMenu().performIdentifierAction(R.id.contacts, 0);
        Activity picker = next(dialer);
        await(() -> AppHost.texts(picker).containsAll(Arrays.asList("Gus Gray", "Ivy Ink")));
    }
}
