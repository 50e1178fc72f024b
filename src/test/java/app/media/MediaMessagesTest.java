package app.media;

import static backend.TestBackend.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;
import android.media.MediaPlayer;
import android.net.Uri;

import com.gartabex.data.Conversation;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.MultiMediaMessageImpl;
import com.gartabex.data.impl.PendingMultiMediaMessage;
import com.gartabex.multimedia.ImageLoaderService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ads4.FileCipher;
import app.elretec.ImageLoaderWrapperImpl;
import backend.BackendServer;
import backend.MediaEndpoints;
import backend.TestBackend;
import callbacks.AudioDownloadCallback;
import callbacks.GifLoadCallback;
import callbacks.ImageCallback;
import app.conversations.ConversationController;

@RunWith(RobolectricTestRunner.class)
public class MediaMessagesTest {

    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ';'};

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
        TestBackend.accounts(server).addAccount("ann", "secret1");
        Map<String, Object> tptn = new LinkedHashMap<>();
        tptn.put("id", "t-ann");
        tptn.put("phoneNumber", "+12125550100");
        tptn.put("country", "US");
        tptn.put("status", "ALLOCATED");
        TestBackend.accounts(server).account("ann").persona.tptns.add(tptn);
        TestBackend.accounts(server).addAccount("bob", "secret2");
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(server);
    }

    /** A received picture is downloaded, decrypted with the message's key and saved. */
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

    /** A photo sent in a conversation goes up encrypted; the recipient's message shows it and saves it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSentPhotoIsUploadedEncryptedAndTheRecipientShowsAndSavesIt() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MultiMediaMessage sent = send(Uri.fromFile(photo).toString(), ImageLoaderService.MultiMediaAssetType.Message, "image/jpeg");
        byte[] picture = FileCipher.decrypt(sent.getKey(), server.module(MediaEndpoints.class).bytes(sent.getMediaUrl()));
        assertEquals(8, BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());

        // the recipient's message names the same URL and key
        MultiMediaMessageImpl received = new MultiMediaMessageImpl("in-1", "conv-1", null, "", false, sent.getMediaUrl(),
                sent.getSmsAsset(), "image/jpeg", "Message", sent.getKey());
        ImageView shown = new ImageView(RuntimeEnvironment.getApplication());
        boolean[] showing = new boolean[1];
        TestBackend.hub().imageLoader.loadMultiMedia(RuntimeEnvironment.getApplication(), received, shown, new ImageCallback() {
            @Override
            public void onSuccess() {
                showing[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        await(() -> showing[0]);
        // faded in over the placeholder
        LayerDrawable layers = (LayerDrawable) shown.getDrawable();
        assertEquals(8, ((BitmapDrawable) layers.getDrawable(layers.getNumberOfLayers() - 1)).getBitmap().getWidth());

        File[] saved = new File[1];
        TestBackend.hub().imageLoader.loadGif(received, new GifLoadCallback() {
            @Override
            public void onSuccess(File file) {
                saved[0] = file;
            }

            @Override
            public void onFailure() {
            }
        });
        await(() -> saved[0] != null);
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
    }

    /** A recorded voice note goes up encrypted; the recipient's copy downloads and plays. */
    @Test
    public void aSentVoiceNoteIsUploadedAndPlaysForTheRecipient() throws Exception {
        File note = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.m4a");
        byte[] recorded = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};
        Files.write(note.toPath(), recorded);
        MultiMediaMessage sent = send(Uri.fromFile(note).toString(), ImageLoaderService.MultiMediaAssetType.WalkieTalkie, "audio/mp4");
        assertArrayEquals(recorded, FileCipher.decrypt(sent.getKey(), server.module(MediaEndpoints.class).bytes(sent.getMediaUrl())));

        MultiMediaMessageImpl received = new MultiMediaMessageImpl("in-2", "conv-1", null, "", false, sent.getMediaUrl(),
                sent.getSmsAsset(), "audio/mp4", "WalkieTalkie", sent.getKey());
        String[] path = new String[1];
        TestBackend.hub().imageLoader.loadMediaFile(received, new AudioDownloadCallback() {
            @Override
            public void onDownloaded(String url, String file) {
                path[0] = file;
            }

            @Override
            public void onFailure() {
            }
        });
        await(() -> path[0] != null);
        assertArrayEquals(recorded, Files.readAllBytes(new File(path[0]).toPath()));
        assertTrue(plays(path[0]));
    }

    /** Plays the file with MediaPlayer (Robolectric's shadow gives it a one-second length). */
    private static boolean plays(String path) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        player.start();
        return player.isPlaying();
    }

    /** A video of 1 MB or more is refused before it goes up: the message is marked failed and nothing is uploaded. */
    @Test
    public void aVideoOfOneMegabyteOrMoreIsRefused() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "long.mp4");
        Files.write(video.toPath(), new byte[1048576]);
        TestBackend.signIn("ann", "secret1");
        ConversationController controller = TestBackend.hub().messagingService;
        Conversation conversation = controller.getOrCreateConversation(new ContactMethodImpl(
                TestBackend.accounts(server).account("bob").persona.jid, ContactMethod.ContactMethodType.JID, null, null));

        controller.sendMultiMediaMessages(conversation, List.of(new PendingMultiMediaMessage(video.getPath(),
                ImageLoaderService.MultiMediaAssetType.Video, "video/mp4")), "", null);

        await(() -> !conversation.getMessages().isEmpty() && conversation.getMessages().get(0).getMessageStatus() == 3);
        MultiMediaMessage refused = (MultiMediaMessage) conversation.getMessages().get(0);
        assertNull(refused.getKey());
        assertEquals(video.getPath(), refused.getMediaUrl());
    }

    /** A video or voice note the media server fails to take (it answers 500) is reported failed and stays on the phone. */
    @Test
    public void aVideoOrVoiceNoteTheServerFailsToTakeStaysOnThePhone() throws Exception {
        server.route("POST", "uploadAssetDown", call -> BackendServer.Reply.json(500, "{\"error\":\"down\"}"));
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[16]);
        File note = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.m4a");
        Files.write(note.toPath(), new byte[16]);
        TestBackend.signIn("ann", "secret1");
        ImageLoaderWrapperImpl loader = TestBackend.hub().imageLoader;
        AvatarImageLoader uploader = (AvatarImageLoader) loader.delegate;
        String url = server.baseUrl() + "md/uploadAssetDown";

        assertNull(uploader.uploadImage(url, Uri.fromFile(video).toString(), ImageLoaderService.MultiMediaAssetType.Video,
                "video/mp4", "media-key-2", "", "", "", loader.callbackDispatcher));
        assertNull(uploader.uploadImageRetry(url, Uri.fromFile(note).toString(), ImageLoaderService.MultiMediaAssetType.WalkieTalkie,
                "audio/mp4", "media-key-3", "", "", "", loader.callbackDispatcher));
        assertTrue(video.exists());
        assertTrue(note.exists());
    }

    /** Signs ann in, opens her conversation with bob and sends the local media as the conversation screen does. */
    private static MultiMediaMessage send(String url, ImageLoaderService.MultiMediaAssetType type, String mimeType) {
        TestBackend.signIn("ann", "secret1");
        ConversationController controller = TestBackend.hub().messagingService;
        Conversation conversation = controller.getOrCreateConversation(new ContactMethodImpl(
                TestBackend.accounts(server).account("bob").persona.jid, ContactMethod.ContactMethodType.JID, null, null));
        controller.sendMultiMediaMessages(conversation, List.of(new PendingMultiMediaMessage(url, type, mimeType)), "", null);
        await(() -> !conversation.getMessages().isEmpty());
        Message message = conversation.getMessages().get(conversation.getMessages().size() - 1);
        MultiMediaMessage sent = (MultiMediaMessage) message;
        await(() -> sent.getKey() != null);
        assertTrue(sent.getMediaUrl().startsWith(server.baseUrl()));
        return sent;
    }
}
