package app.contacts;

import static app.contacts.ContactsTabTest.await;
import static app.contacts.ContactsTabTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.ComposeActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.data.ContactMethod;
import com.lorlavel.textplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.calls.CallManager;
import backend.AccountEndpoints;
import backend.contacts.ContactEndpoints;

/**
 * A contact's profile, opened from its row in the contacts tab: favourite, call, message, invite.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactProfileTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        ContactsTabTest.number(AppHost.backend.module(AccountEndpoints.class).addAccount("pia", "secret3"), "+12025550180");
    }

    /** Signs in, taps the contacts tab and the contact's row; returns the profile that shows. */
    private static Activity profileOfRow(int row) {
        HomeActivity home = AppHost.signIn("pia", "secret3");
        RecyclerView list = ContactsTabTest.openContactsTab(home).findViewById(R.id.list);
        AppHost.tap(list.getChildAt(row));
        Activity profile = next(home);
        await(() -> AppHost.texts(profile).contains("+1 202-555-0181"));
        return profile;
    }

    @Test
    public void aContactIsFavouritedCalledAndMessagedFromItsProfile() {
        DeviceContacts.install().add(1, "lk-ned", "Ned Nash", "+12025550181", "ned@example.com");
        Activity profile = profileOfRow(0);
        assertTrue(AppHost.texts(profile).containsAll(Arrays.asList("Ned Nash", "ned@example.com")));
        ContactManager contacts = (ContactManager) AppHost.app().appComponents.getContactService();
        ContactMethod ned = contacts.findContactMethod("+12025550181");

        shadowOf(profile).getOptionsMenu().performIdentifierAction(R.id.menu_profile_favorite, 0);
        ListView methods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(AppHost.idleUntil(() -> methods.getChildCount() > 0, 5000));
        AppHost.tap(methods.getChildAt(0));
        await(() -> contacts.isFavorite(ned));

        AppHost.tap(profile.findViewById(R.id.call_imageButton));
        CallManager calls = (CallManager) AppHost.app().appComponents.getCallingService();
        await(() -> !calls.activeCalls.isEmpty());
        assertEquals("+12025550181@sms.voice.example", calls.activeCalls.peek().getOtherPartyAddress());

        AppHost.tap(profile.findViewById(R.id.compose_imageButton));
        Intent[] compose = new Intent[1];
        await(() -> (compose[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null
                && ComposeActivity.class.getName().equals(compose[0].getComponent().getClassName()));
        assertEquals(ned, compose[0].getSerializableExtra("com.android.gartabex.REAL_CONTACT_METHOD"));
        Activity message = AppHost.show(compose[0]);
        await(() -> AppHost.texts(message).contains("Ned Nash"));
    }

    @Test
    public void aContactOffTheAppIsInvitedFromItsProfile() {
        DeviceContacts.install().add(2, "lk-ora", "Ora Oak", "+12025550181", null);
        Activity profile = profileOfRow(0);

        AppHost.tap(profile.findViewById(R.id.invite_button));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invite_positive_button));

        ContactEndpoints backend = AppHost.backend.module(ContactEndpoints.class);
        await(() -> backend.invites.toString().contains("+12025550181"));
        assertTrue(profile.isFinishing());
    }
}
