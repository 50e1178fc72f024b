package com.gartabex.android.fragment;

import static backend.TestBackend.await;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.DownloadMyDataActivity;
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
public class DownloadMyDataFragmentTest {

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
    public void aDownloadOfMyDataIsRequested() {
        AccountEndpoints.Account kim = TestBackend.accounts(server).addAccount("kim", "secret10");
        TestBackend.signIn("kim", "secret10");
        DownloadMyDataActivity activity = Robolectric.buildActivity(DownloadMyDataActivity.class).setup().get();

        AppHost.tap(activity.findViewById(R.id.request_download_data_button));

        await(() -> kim.dataRequested);
    }
}
