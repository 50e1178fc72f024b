package com.gartabex.android.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.ads4.FileCipher;
import app.media.ImageCache;
import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import backend.AccountEndpoints;
import backend.MediaEndpoints;
import backend.store.StoreCatalogue;
import backend.store.StoreLedger;
import com.gartabex.android.AppHost;
import com.gartabex.android.activity.StickerStoreActivity;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MultiMediaMessageImpl;
import com.gartabex.user.UserService;
import com.gartabex.util.SerialExecutor;
import com.gartabex.android.video.VideoTrimmerDialogFragment;
import com.gartabex.android.view.MultiMediaGridItem;
import com.gartabex.android.view.NPVideoView;
import com.lorlavel.textplus.R;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

/** The media jobs run from ann's open conversation with bob; bob's chat connection receives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationMediaTest {

    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ';'};

    private static final byte[] NOTE = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};

    private final List<Object[]> bobCalls = new CopyOnWriteArrayList<>();
    private XmppMessageWrapper bob;
    private ConversationFragment screen;

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
        AccountEndpoints accounts = ChatSession.backend.module(AccountEndpoints.class);
        // ann bought the cats pack; the dogs pack is paid and not hers
        StoreCatalogue.markPaid("sticker-token-1", "sticker_pack_cats");
        StoreLedger.registerPurchase(accounts.account("ann").id, "sticker-token-1");
        accounts.setEntitlementStart(accounts.account("ann"), "STICKERS_CATS", System.currentTimeMillis());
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
                ChatSession.app().appComponents.contactManager.getContactMethod("bob@app.example"));
        screen = ChatSession.open(conversation);
    }

    /** A photo picked in the gallery is sent from the screen; bob gets it and it decrypts. */
    @Test
    public void aGalleryPhotoReachesThePeerAndDecrypts() throws Exception {
        File photo = new File(ChatSession.app().getFilesDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppHost.tap(screen.attachmentButton);
        ChatSession.await(() -> screen.getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG) != null);

        screen.onActivityResult(MultiMediaMenuFragment.REQUEST_SELECT_A_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ChatSession.await(() -> screen.multiMediaMessages != null && !screen.multiMediaMessages.isEmpty());
        AppHost.tap(screen.sendButton);

        Object[] received = media();
        assertEquals("image/jpeg", received[8]);
        byte[] jpeg = FileCipher.decrypt((String) received[10], ChatSession.backend.module(MediaEndpoints.class).bytes((String) received[6]));
        Bitmap shown = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(shown);
        assertEquals(12, shown.getWidth());
    }

    /** From the attachment tray's voice item, holding the record button and letting go sends the note to bob. */
    @Test
    public void aVoiceNoteRecordedOnTheScreenReachesThePeer() throws Exception {
        // ann allowed the microphone when the app asked before
        shadowOf(ChatSession.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost.tap(screen.attachmentButton);
        ChatSession.await(() -> screen.getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG) != null
                && screen.getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG).getView() != null);
        ViewPager pages = screen.getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG).getView()
                .findViewById(R.id.multimedia_menu_viewPager);
        // the voice item is the seventh, on the tray's second page
        pages.setCurrentItem(1);
        GridView[] items = new GridView[1];
        ChatSession.await(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                GridView page = pages.getChildAt(i).findViewById(R.id.multimedia_message_gridView);
                if (page.getAdapter() != null && page.getAdapter().getCount() == 1 && page.getChildCount() == 1) {
                    items[0] = page;
                }
            }
            return items[0] != null;
        });
        assertEquals(ChatSession.app().getString(R.string.voice_message), ((MultiMediaGridItem) items[0].getAdapter().getItem(0)).getTitle());
        AppHost.tap(items[0].getChildAt(0));
        ChatSession.await(() -> screen.getChildFragmentManager().findFragmentByTag(VoiceNotesFragment.TAG) != null
                && screen.getChildFragmentManager().findFragmentByTag(VoiceNotesFragment.TAG).getView() != null
                && screen.getChildFragmentManager().findFragmentByTag(VoiceNotesFragment.TAG).getView().getHeight() > 0);
        Fragment voiceNotes = screen.getChildFragmentManager().findFragmentByTag(VoiceNotesFragment.TAG);
        View button = voiceNotes.getView().findViewById(R.id.record_buttons);

        // the finger goes down on the record button, through the window as the screen hands it on
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        View window = button.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Robolectric's recorder writes nothing; the test writes what the microphone would
        Files.write(new File((String) ReflectionHelpers.getField(voiceNotes, "outputAudioFile")).toPath(), NOTE);
        // the finger stays down 2 s: nothing is sent before the lift, and the note has lasted about 2 s
        assertFalse(AppHost.idleUntil(() -> !voiceNotes.isAdded() || bobCalls.stream().anyMatch(c -> c[0].equals("onMultiMediaMessageReceived")), 2000));
        int held = ((ProgressBar) voiceNotes.getView().findViewById(R.id.progress_bar)).getProgress();
        assertTrue("recorded " + held + " ms", held >= 1500 && held <= 2500);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        Object[] received = media();
        assertEquals("WalkieTalkie", received[9]);
        assertArrayEquals(NOTE, FileCipher.decrypt((String) received[10], ChatSession.backend.module(MediaEndpoints.class).bytes((String) received[6])));
    }

    /** A gallery video goes through the trimmer on the screen and is sent; bob gets the trimmed video and it decrypts. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aGalleryVideoTrimmedOnTheScreenReachesThePeer() throws Exception {
        File clip = new File(ChatSession.app().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[64]);
        Uri video = Uri.fromFile(clip);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(screen.requireContext(), video), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(screen.requireContext(), video, null), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[256]);
        AppHost.tap(screen.attachmentButton);
        ChatSession.await(() -> screen.getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG) != null);

        screen.onActivityResult(MultiMediaMenuFragment.REQUEST_SELECT_A_VIDEO, Activity.RESULT_OK, new Intent().setData(video));
        ChatSession.await(() -> trimmer() != null && trimmer().getView() != null);
        AppHost.tap(trimmer().getView().findViewById(R.id.preview_confirm_video));
        ChatSession.await(() -> screen.multiMediaMessages != null && !screen.multiMediaMessages.isEmpty());
        byte[] trimmed = Files.readAllBytes(new File(screen.multiMediaMessages.get(0).getUrl()).toPath());
        AppHost.tap(screen.sendButton);

        Object[] received = media();
        assertEquals("video/mp4", received[8]);
        assertTrue(trimmed.length > 0);
        assertArrayEquals(trimmed, FileCipher.decrypt((String) received[10], ChatSession.backend.module(MediaEndpoints.class).bytes((String) received[6])));
    }

    /** A video bob sends shows on ann's open conversation, is downloaded, decrypted and saved, and its play button plays the saved file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aReceivedVideoIsSavedAndPlaysOnTheScreen() throws Exception {
        // the device's shared storage is there; the media cache, which set its folders up at the
        // app's start before the storage showed, sets them up again
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageCache cache = (ImageCache) ChatSession.app().appComponents.getCaching();
        cache.new DirectoryInitTask().execute();
        ChatSession.await(() -> ChatSession.app().getExternalFilesDir("Videos").equals(cache.videoDirectory));
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        try (OutputStream out = FileCipher.wrapStream("bobs-key", encrypted)) {
            out.write(clip);
        }
        String url = ChatSession.backend.module(MediaEndpoints.class).store(encrypted.toByteArray(), "video/mp4");
        ConversationImpl bobSide = new ConversationImpl(screen.conversation.getId(), 1, null);
        bobSide.addContactMethodToConversation(new ContactMethodImpl("ann@app.example", ContactMethod.ContactMethodType.JID, null, null));
        bob.sendMessage(bobSide, new MultiMediaMessageImpl("bob-video", screen.conversation.getId(), null, "", true, url, url,
                "video/mp4", "Video", "bobs-key"), null);

        RecyclerView list = screen.conversationRecycler;
        ChatSession.await(() -> {
            return list.getChildCount() > 0 && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.play_gif_imageView) != null
                    && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.play_gif_imageView).getVisibility() == View.VISIBLE;
        });
        View row = list.getChildAt(list.getChildCount() - 1);
        AppHost.tap(row.findViewById(R.id.play_gif_imageView));

        NPVideoView player = row.findViewById(R.id.message_video_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertArrayEquals(clip, Files.readAllBytes(new File(shadowOf(player).getVideoPath()).toPath()));
    }

    /** A photo bob sends shows on ann's open conversation; once it is downloaded, saving it from the row's menu puts the decrypted photo in the gallery. */
    @Test
    public void aReceivedPhotoIsSavedToTheGalleryFromTheRowsMenu() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageCache cache = (ImageCache) ChatSession.app().appComponents.getCaching();
        cache.new DirectoryInitTask().execute();
        ChatSession.await(() -> new File(ChatSession.app().getExternalFilesDir(null), "Images").equals(cache.pictureDirectory));
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        try (OutputStream out = FileCipher.wrapStream("bobs-key", encrypted)) {
            out.write(png.toByteArray());
        }
        String url = ChatSession.backend.module(MediaEndpoints.class).store(encrypted.toByteArray(), "image/jpeg");
        ConversationImpl bobSide = new ConversationImpl(screen.conversation.getId(), 1, null);
        bobSide.addContactMethodToConversation(new ContactMethodImpl("ann@app.example", ContactMethod.ContactMethodType.JID, null, null));
        bob.sendMessage(bobSide, new MultiMediaMessageImpl("bob-photo", screen.conversation.getId(), null, "", true, url, url,
                "image/jpeg", "Message", "bobs-key"), null);

        RecyclerView list = screen.conversationRecycler;
        ChatSession.await(() -> {
            // the row shows before the download; the cache writes the file after it hands the image to the row
            return newestRow(list) != null && newestRow(list).findViewById(R.id.message_media_imageView) != null
                    && new File(cache.resolvePath(url)).length() == png.size();
        });
        // a long press builds the row's menu into the window's context menu and the window hands the
        // picked item to the activity; the menu's dialog is left out: the screen's manifest entry names
        // no theme, so the dialog lacks the Material theme its buttons need
        Activity activity = screen.requireActivity();
        ContextMenu menu = ReflectionHelpers.callConstructor(Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                .asSubclass(ContextMenu.class), ReflectionHelpers.ClassParameter.from(Context.class, activity));
        newestRow(list).findViewById(R.id.message_media_imageView).createContextMenu(menu);
        assertNull(menu.findItem(R.id.action_copy_message));
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(R.id.action_save_media));

        assertEquals("image/jpg", gallery.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(gallery.file.toPath()));
    }

    /** The row of the newest message, at the list's first position (the earlier tests' messages come with the conversation's history). */
    private static View newestRow(RecyclerView list) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView;
    }

    /** The device's media store: keeps the one item inserted and the file written to it. */
    public static final class Gallery extends ContentProvider {
        ContentValues values;
        File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            this.values = values;
            file = new File(getContext().getCacheDir(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private VideoTrimmerDialogFragment trimmer() {
        for (Fragment shown : screen.getChildFragmentManager().getFragments()) {
            if (shown instanceof VideoTrimmerDialogFragment) {
                return (VideoTrimmerDialogFragment) shown;
            }
        }
        return null;
    }

    /** A GIF returned by the GIF picker is sent from the screen; bob gets the same GIF. */
    @Test
    public void aPickedGifReachesThePeer() throws Exception {
        Zalnomex picked = ChatSession.backend.module(MediaEndpoints.class).publishGif("waving cat", GIF);

        screen.onActivityResult(7331, Activity.RESULT_OK, new Intent().putExtra("zalnomex", picked));

        Object[] received = media();
        assertEquals("image/gif", received[8]);
        assertArrayEquals(GIF, FileCipher.decrypt((String) received[10], ChatSession.backend.module(MediaEndpoints.class).bytes((String) received[6])));
    }

    /** The sticker tray on the screen shows only the entitled pack; a tapped sticker reaches bob. */
    @Test
    public void onlyTheEntitledStickerPackShowsAndATappedStickerIsSent() throws Exception {
        ViewPager pager = openStickerTray();
        ChatSession.await(() -> ((StickerTrayFragment.StickerPagerAdapter) pager.getAdapter()).fragments.get(0).getView() != null);
        StickerTrayFragment.StickerPagerAdapter packs = (StickerTrayFragment.StickerPagerAdapter) pager.getAdapter();
        assertEquals(1, packs.getCount());
        assertEquals("STICKERS_CATS", packs.entitlements.get(0).getCode());

        RecyclerView grid = (RecyclerView) packs.fragments.get(0).getView();
        ChatSession.await(() -> grid.getChildCount() > 0);
        AppHost.tap(grid.getChildAt(0).findViewById(R.id.gif_frameLayout));

        Object[] received = media();
        assertEquals("StickersLol", received[9]);
        assertTrue(FileCipher.decrypt((String) received[10], ChatSession.backend.module(MediaEndpoints.class).bytes((String) received[6])).length > 0);
    }

    /** A pack taken back after My Stickers saved its place leaves the owned pack in the tray. */
    @Test
    public void thePackStillOwnedShowsAfterAnotherIsTakenBack() {
        String ann = ChatSession.backend.module(AccountEndpoints.class).account("ann").id;
        StoreLedger.giveFree(ann, "sticker_pack_dogs");
        UserService users = ChatSession.app().appComponents.getUserService();
        users.fetchUser(null);
        ChatSession.await(() -> users.getUser().hasEntitlement("STICKERS_DOGS"));
        MyStickersFragment myStickers = Robolectric.buildActivity(StickerStoreActivity.class).setup().get().myStickersFragment;
        ChatSession.await(() -> myStickers.adapter != null && myStickers.adapter.getCount() == 2);

        // the dogs pack is taken back; ann keeps the cats pack
        StoreLedger.forget(ann);
        StoreCatalogue.markPaid("sticker-token-2", "sticker_pack_cats");
        StoreLedger.registerPurchase(ann, "sticker-token-2");
        users.fetchUser(null);
        ChatSession.await(() -> !users.getUser().hasEntitlement("STICKERS_DOGS"));

        ViewPager pager = openStickerTray();
        StickerTrayFragment.StickerPagerAdapter packs = (StickerTrayFragment.StickerPagerAdapter) pager.getAdapter();
        assertEquals(1, packs.getCount());
        assertEquals("STICKERS_CATS", packs.entitlements.get(0).getCode());
    }

    /** The Imoji search strip shown on the screen lets its worker thread go when closed. */
    @Test
    public void theImojiSearchStripLetsItsThreadGoWhenClosed() throws Exception {
        ImojiSearchBarFragment strip = ImojiSearchBarFragment.getInstance();
        screen.getChildFragmentManager().beginTransaction().add(strip, ImojiSearchBarFragment.TAG).commitNow();
        strip.searchTerm("cats", false);
        screen.getChildFragmentManager().beginTransaction().remove(strip).commitNow();

        SerialExecutor searches = ReflectionHelpers.getField(strip, "serialExecutor");
        assertTrue(((ExecutorService) searches.delegate).awaitTermination(5, TimeUnit.SECONDS));
    }

    /** Opens the sticker tray from the attachment tray and waits for its packs. */
    private ViewPager openStickerTray() {
        screen.setAttachmentTrayVisible(true);
        screen.onStickerMenuSelected();
        ChatSession.await(() -> screen.getChildFragmentManager().findFragmentByTag("StickerTrayFragment") != null
                && screen.getChildFragmentManager().findFragmentByTag("StickerTrayFragment").getView() != null);
        ViewPager pager = screen.getChildFragmentManager().findFragmentByTag("StickerTrayFragment").getView()
                .findViewById(R.id.sticker_viewpager);
        ChatSession.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return pager;
    }

    private Object[] media() {
        ChatSession.await(() -> bobCalls.stream().anyMatch(c -> c[0].equals("onMultiMediaMessageReceived")));
        return bobCalls.stream().filter(c -> c[0].equals("onMultiMediaMessageReceived")).findFirst().get();
    }
}
