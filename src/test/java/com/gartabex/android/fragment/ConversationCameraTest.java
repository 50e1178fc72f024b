package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import java.io.OutputStream;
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
import com.gartabex.android.activity.HomeActivity;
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
        // the user opens the conversation bob started from the inbox
        ConversationFragment screen = ChatSession.openFromInbox(home, bob, "bob@app.example", "ann@app.example", "send me a photo");
        Activity activity = screen.requireActivity();

        AppHost.tap(screen.attachmentButton);
        ChatSession.await(() -> activity.findViewById(R.id.multimedia_message_gridView) != null);
        GridView tray = activity.findViewById(R.id.multimedia_message_gridView);
        assertEquals(activity.getString(R.string.take_photo), ((TextView) tray.getChildAt(0).findViewById(R.id.multimedia_item_textView)).getText().toString());
        AppHost.tap(tray.getChildAt(0));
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
