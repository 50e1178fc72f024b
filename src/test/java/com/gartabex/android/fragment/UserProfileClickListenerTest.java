package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.CheckEmailVerificationActivity;
import com.gartabex.android.activity.SingleImageGalleryActivity;
import com.gartabex.android.activity.UserProfileActivity;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

/** The profile's avatar and verification rows, whose clicks go through the shared handlers. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileClickListenerTest {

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
    public void theAvatarOpensInTheGalleryAndAnUnverifiedEmailRowOpensItsCheck() {
        AccountEndpoints.Account june = TestBackend.accounts(server).addAccount("june", "secret5");
        june.persona.avatarUrl = server.baseUrl() + "media/june.png";
        AccountEndpoints.Verification email = new AccountEndpoints.Verification();
        email.id = "v-june";
        email.value = "june@example.com";
        email.verificationType = "EMAIL";
        june.verifications.add(email);
        TestBackend.signIn("june", "secret5");

        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // the avatar shows once its image has loaded
        assertTrue(AppHost.idleUntil(() -> activity.findViewById(R.id.user_profile_avatar).isShown(), 10000));

        AppHost.tap(activity.findViewById(R.id.user_profile_avatar));
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(june.persona.avatarUrl, gallery.getStringExtra(SingleImageGalleryActivity.BUNDLE_URL_IMAGE));

        LinearLayout rows = activity.findViewById(R.id.user_profile_email_container);
        View row = rows.getChildAt(0).findViewById(R.id.user_contact_method_container);
        AppHost.tap(row);
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckEmailVerificationActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("june@example.com", check.getStringExtra("com.gartabex.android.AUTHENTICATION"));
    }
}
