package com.gartabex.android.inbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.AccountEndpoints;
import com.gartabex.android.AppHost;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.data.impl.ConversationImpl;
import com.lorlavel.textplus.R;

/** The conversation menu's customize screen: a picked background comes back to the conversation. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeConversationTest {

    private static final String DEE = "dee.custom@app.example";
    private static final String ELI = "eli.custom@app.example";
    private static final String ID = ConversationImpl.sortAndGenerateConversationIdFromJids(new ArrayList<>(Arrays.asList(DEE, ELI)));

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("dee.custom", "secret1");
    }

    @Test
    public void aPickedBackgroundComesBackToTheConversation() throws Exception {
        HomeActivity home = AppHost.signIn("dee.custom", "secret1");
        InboxTest.text(ELI, DEE, "nice chat");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(home).contains("nice chat"), 30000));
        AppHost.tap(((RecyclerView) home.findViewById(R.id.list)).getChildAt(0));
        Activity conversation = AppHost.follow(home, 3000);

        shadowOf(conversation).clickMenuItem(R.id.menu_customize);
        Activity customize = AppHost.follow(conversation, 3000);
        assertTrue(AppHost.texts(customize).contains("Choose background"));
        AppHost.tap(customize.findViewById(R.id.customize_background_button));
        ShadowActivity.IntentForResult[] picker = {null};
        assertTrue(AppHost.idleUntil(() -> (picker[0] = shadowOf(customize).getNextStartedActivityForResult()) != null
                && Intent.ACTION_GET_CONTENT.equals(picker[0].intent.getAction()), 5000));
        // a screenshot in the gallery: a PNG of the phone's full screen
        File picture = new File(AppHost.app().getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(customize).receiveResult(picker[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(AppHost.idleUntil(() -> customize.findViewById(R.id.customize_background_overlay).getVisibility() == View.VISIBLE, 30000));
        AppHost.tap(customize.findViewById(R.id.customize_done_button));
        Activity[] shown = {customize};
        assertTrue(AppHost.idleUntil(() -> (shown[0] = AppHost.follow(shown[0], 100)) == conversation, 5000));
        assertTrue(AppHost.idleUntil(() -> conversation.findViewById(R.id.conversation_background_overlay).getVisibility() == View.VISIBLE, 30000));
        String chosen = shadowOf(customize).getResultIntent().getStringExtra("new_background_image_uri");
        assertTrue(AppHost.idleUntil(() -> chosen.equals(AppHost.app().appComponents.messagingService.findConversationById(ID).getBackgroundImageUri()), 30000));
    }
}
