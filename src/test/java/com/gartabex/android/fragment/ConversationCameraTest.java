package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.ads4.FileCipher;
import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import backend.MediaEndpoints;
import com.gartabex.android.AppHost;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MessageImpl;
import com.lorlavel.textplus.R;

/** Conversation -> attachment tray -> Take photo: the camera's photo reaches the peer as a gallery photo does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationCameraTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    @Test
    public void aPhotoTakenWithTheCameraReachesThePeer() throws Exception {
        HomeActivity home = AppHost.signIn("ann", "secret1");
        List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", bobCalls);
        List<String> jids = new ArrayList<>();
        jids.add("bob@app.example");
        jids.add("ann@app.example");
        String id = ConversationImpl.sortAndGenerateConversationIdFromJids(jids);
        ConversationImpl bobSide = new ConversationImpl(id, 1, null);
        bobSide.addContactMethodToConversation(new ContactMethodImpl("ann@app.example", ContactMethod.ContactMethodType.JID, null, null));
        bob.sendMessage(bobSide, new MessageImpl("bob-c1", id, null, "send me a photo", true), null);

        // the user opens the conversation bob started from the inbox
        RecyclerView inbox = home.findViewById(R.id.list);
        ChatSession.await(() -> inbox.findViewHolderForAdapterPosition(0) != null);
        AppHost.tap(inbox.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_item_view));
        Activity activity = AppHost.follow(home, 2000);
        ConversationFragment screen = (ConversationFragment) ((ConversationActivity) activity).getSupportFragmentManager().findFragmentByTag(ConversationFragment.TAG);

        AppHost.tap(screen.attachmentButton);
        ChatSession.await(() -> activity.findViewById(R.id.multimedia_message_gridView) != null);
        GridView tray = activity.findViewById(R.id.multimedia_message_gridView);
        assertEquals(activity.getString(R.string.take_photo), ((TextView) tray.getChildAt(0).findViewById(R.id.multimedia_item_textView)).getText().toString());
        tray.performItemClick(tray.getChildAt(0), 0, tray.getAdapter().getItemId(0));
        // the user lets the app use the camera when asked
        AppHost.follow(activity, 1000);

        // the camera app's part: it writes the photo where it was asked to and answers OK
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ChatSession.await(() -> screen.multiMediaMessages != null && !screen.multiMediaMessages.isEmpty());
        AppHost.tap(screen.sendButton);

        ChatSession.await(() -> bobCalls.stream().anyMatch(c -> c[0].equals("onMultiMediaMessageReceived")));
        Object[] received = bobCalls.stream().filter(c -> c[0].equals("onMultiMediaMessageReceived")).findFirst().get();
        assertEquals("image/jpeg", received[8]);
        byte[] jpeg = FileCipher.decrypt((String) received[10], ChatSession.backend.module(MediaEndpoints.class).bytes((String) received[6]));
        assertEquals(12, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }
}
