package com.gartabex.android.activity;

import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ContactManager;
import app.conversations.ConversationController;

import backend.BackendServer;
import backend.TestBackend;

import com.gartabex.android.AppHost;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * The photo game's screens launched by explicit intents: the game picker hands back the photo
 * game, and the game screen opens on a conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskyPicActivityTest {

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
    public void pickingACardHandsBackThePhotoGame() {
        GamePickerActivity picker = Robolectric.buildActivity(GamePickerActivity.class).setup().get();
        RecyclerView cards = picker.findViewById(R.id.recycler_view);
        AppHost.idleUntil(() -> cards.getChildCount() > 0, 10000);
        AppHost.tap(cards.getChildAt(0));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(RiskyPicActivity.class.getName(), shadowOf(picker).getResultIntent().getAction());
    }

    @Test
    public void theGameOpensOnAConversationAndSaysWhenTheDeviceHasNoPictures() {
        TestBackend.accounts(server).addAccount("gina", "secret7");
        TestBackend.signIn("gina", "secret7");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContactMethod friend = ((ContactManager) hub().getContactService())
                .getOrCreateContactMethod(null, "+12025550188", ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
        Conversation conversation = ((ConversationController) hub().getConversationController()).getOrCreateConversation(friend);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiskyPicActivity.class)
                .putExtra(RiskyPicActivity.CONVERSATION_ID, conversation.getId());
        RiskyPicActivity game = Robolectric.buildActivity(RiskyPicActivity.class, intent).setup().get();

        assertFalse(game.isFinishing());
        assertEquals(View.VISIBLE, game.findViewById(R.id.risky_pic_error_message).getVisibility());
    }
}
