package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.ads4.FileCipher;
import app.contacts.ContactManager;
import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import backend.MediaEndpoints;
import com.gartabex.android.DeviceSettingsShadow;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.data.Conversation;

/** The media jobs run from ann's open conversation with bob; bob's chat connection receives them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSettingsShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationMediaTest {

    private final List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
    private XmppMessageWrapper bob;
    private ConversationFragment screen;

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    @Before
    public void openConversation() {
        ChatSession.signIn("ann");
        bob = ChatSession.peer("bob@app.example", bobCalls);
        Conversation conversation = ChatSession.controller().getOrCreateConversation(
                ((ContactManager) ChatSession.app().appComponents.configStore).getContactMethod("bob@app.example"));
        Intent intent = new Intent(ChatSession.app(), ConversationActivity.class)
                .putExtra(ConversationActivity.BUNDLE_CONVERSATION_ID, conversation.getId());
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ChatSession.nameNetworks(activity.getBaseContext());
        screen = (ConversationFragment) activity.getSupportFragmentManager().findFragmentByTag(ConversationFragment.TAG);
    }

    @After
    public void closeBob() {
        bob.disconnectClient();
    }

    /** Job 1: a photo picked in the gallery is sent from the screen; bob gets it and it decrypts. */
    @Test
    public void aGalleryPhotoReachesThePeerAndDecrypts() throws Exception {
        File photo = new File(ChatSession.app().getFilesDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.attachmentButton.performClick();
        ChatSession.await(() -> screen.getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG) != null);

        screen.onActivityResult(MultiMediaMenuFragment.REQUEST_SELECT_A_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ChatSession.await(() -> screen.multiMediaMessages != null && !screen.multiMediaMessages.isEmpty());
        screen.sendButton.performClick();

        Object[] received = media();
        assertEquals("image/jpeg", received[8]);
        byte[] jpeg = FileCipher.decrypt((String) received[10], ChatSession.backend.module(MediaEndpoints.class).bytes((String) received[6]));
        Bitmap shown = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(shown);
        assertEquals(12, shown.getWidth());
    }

    private Object[] media() {
        ChatSession.await(() -> bobCalls.stream().anyMatch(c -> c[0].equals("onMultiMediaMessageReceived")));
        return bobCalls.stream().filter(c -> c[0].equals("onMultiMediaMessageReceived")).findFirst().get();
    }
}
