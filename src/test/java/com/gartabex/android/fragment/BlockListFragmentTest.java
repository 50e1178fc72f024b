package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.ContactBlockManager;
import app.contacts.ContactManager;

import backend.BackendServer;
import backend.TestBackend;

import com.gartabex.android.activity.BlockListActivity;
import com.gartabex.data.ContactMethod;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;

/**
 * The block list screen: the blocked numbers, counted against the limit from remote config.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListFragmentTest {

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
    public void theListShowsTheBlockedNumberAgainstTheLimit() {
        TestBackend.accounts(server).addAccount("erin", "secret5");
        TestBackend.signIn("erin", "secret5");
        ContactBlockManager blocks = (ContactBlockManager) hub().getScheduler();
        ContactMethod spammer = ((ContactManager) hub().getAlarmService())
                .getOrCreateContactMethod(null, "+12025550177", ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
        blocks.setContactMethodsBlocked(Collections.singletonList(spammer), hub().getUserService().getUser().getCurrentPersona(), true);
        await(() -> blocks.isBlocked(spammer));

        BlockListActivity activity = Robolectric.buildActivity(BlockListActivity.class).setup().get();

        TextView title = activity.findViewById(R.id.blocked_contacts_title_textview);
        assertEquals("1 of 100 blocked", title.getText().toString());
        RecyclerView list = activity.findViewById(R.id.blocked_contact_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
