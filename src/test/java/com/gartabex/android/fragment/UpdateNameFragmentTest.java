package com.gartabex.android.fragment;

import static backend.TestBackend.await;

import android.widget.EditText;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.UpdateNameActivity;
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

@RunWith(RobolectricTestRunner.class)
public class UpdateNameFragmentTest {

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
    public void theNameIsSaved() {
        AccountEndpoints.Account hank = TestBackend.accounts(server).addAccount("hank", "secret7");
        TestBackend.signIn("hank", "secret7");
        UpdateNameActivity activity = Robolectric.buildActivity(UpdateNameActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.first_name_editText)).setText("Hank");
        ((EditText) activity.findViewById(R.id.last_name_editText)).setText("Hill");
        AppHost.tap(activity.findViewById(R.id.save_name_button));
        await(() -> "Hank".equals(hank.persona.firstName) && "Hill".equals(hank.persona.lastName));
    }
}
