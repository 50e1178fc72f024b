package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.MediaEndpoints;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** A connected mobile network under its type name, which the screens' network check reads. */
    private static void connectMobile() {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).clearAllNetworks();
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(1), mobile);
    }

    @Test
    public void theProfileOpensTheNameEditorAndUploadsAPickedAvatar() throws IOException {
        AccountEndpoints.Account iris = TestBackend.accounts(server).addAccount("iris", "secret5");
        TestBackend.signIn("iris", "secret5");
        connectMobile();
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("iris", ((TextView) activity.findViewById(R.id.user_profile_user_name)).getText().toString());

        AppHost.tap(activity.findViewById(R.id.name_row));
        assertEquals(UpdateNameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AppHost.tap(activity.findViewById(R.id.user_profile_add_avatar));
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        await(() -> choose.getListView().getChildCount() > 1);
        AppHost.tap(choose.getListView().getChildAt(1));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "profile.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(() -> iris.persona.avatarUrl != null);
        assertNotNull(server.module(MediaEndpoints.class).bytes(iris.persona.avatarUrl));
    }
}
