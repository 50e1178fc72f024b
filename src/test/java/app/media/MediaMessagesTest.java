package app.media;

import static backend.TestBackend.await;
import static org.junit.Assert.assertArrayEquals;

import com.gartabex.data.impl.MultiMediaMessageImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import app.ads4.FileCipher;
import app.elretec.ImageLoaderWrapperImpl;
import backend.BackendServer;
import backend.MediaEndpoints;
import backend.TestBackend;
import callbacks.GifLoadCallback;

@RunWith(RobolectricTestRunner.class)
public class MediaMessagesTest {

    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ';'};

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
        TestBackend.accounts(server).addAccount("ann", "secret1");
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Job 1: a received picture is downloaded, decrypted with the message's key and saved. */
    @Test
    public void aReceivedPictureIsDecryptedWithItsKeyAndSaved() throws Exception {
        TestBackend.signIn("ann", "secret1");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        try (OutputStream out = FileCipher.wrapStream("media-key-1", sent)) {
            out.write(GIF);
        }
        String url = server.module(MediaEndpoints.class).store(sent.toByteArray(), "image/gif");
        MultiMediaMessageImpl message = new MultiMediaMessageImpl("msg-1", "conv-1", null, "", false, url, null, "image/gif", "Images", "media-key-1");
        ImageLoaderWrapperImpl loader = TestBackend.hub().imageLoader;
        await(() -> ((AvatarImageLoader) loader.delegate).dataSource.pictureDirectory != null);
        File[] saved = new File[1];

        loader.loadGif(message, new GifLoadCallback() {
            @Override
            public void onSuccess(File gif) {
                saved[0] = gif;
            }

            @Override
            public void onFailure() {
            }
        });

        await(() -> saved[0] != null);
        assertArrayEquals(GIF, Files.readAllBytes(saved[0].toPath()));
    }
}
