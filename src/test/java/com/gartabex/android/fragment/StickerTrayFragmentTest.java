package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.TestBackend;
import backend.store.StoreCatalogue;
import backend.store.StoreLedger;
import listeners.MediaSelectionListener;

@RunWith(RobolectricTestRunner.class)
public class StickerTrayFragmentTest {

    private static final int TRAY = 0x7f0f1234;
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
        TestBackend.accounts(server).addAccount("ann", "secret1");
        // ann bought the cats pack; the dogs pack is paid and not hers
        StoreCatalogue.markPaid("sticker-token-1", "sticker_pack_cats");
        StoreLedger.registerPurchase(TestBackend.accounts(server).account("ann").id, "sticker-token-1");
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** The conversation's side of the tray: hosts it and hears the sticker picked to send. */
    public static class Conversation extends Fragment implements MediaSelectionListener {
        final List<String> stickers = new ArrayList<>();

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout tray = new FrameLayout(inflater.getContext());
            tray.setId(TRAY);
            return tray;
        }

        @Override
        public void onStickerSelected(String url, String stickerGroupPackId, String stickerName) {
            stickers.add(stickerGroupPackId + "/" + stickerName + " " + url);
        }

        @Override
        public void onPictureSelected(String url) {
        }

        @Override
        public void onVideoSelected(String url, String mimeType, String key) {
        }

        @Override
        public void onGifSelected(String url) {
        }

        @Override
        public void onStickerMenuSelected() {
        }

        @Override
        public void onOptionMenuSelected() {
        }

        @Override
        public void onVoiceNoteRecorder(String path) {
        }

        @Override
        public void onVoiceNotesMenuSelected() {
        }
    }

    /** Job 3: only the pack the user is entitled to shows in the tray, and a tapped sticker goes to the conversation. */
    @Test
    public void onlyTheEntitledPackShowsAndATappedStickerIsSent() {
        TestBackend.signIn("ann", "secret1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Conversation conversation = new Conversation();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversation).commitNow();
        StickerTrayFragment tray = (StickerTrayFragment) StickerTrayFragment.getInstance();
        conversation.getChildFragmentManager().beginTransaction().add(TRAY, tray, "StickerTrayFragment").commitNow();
        StickerTrayFragment.StickerPagerAdapter packs = (StickerTrayFragment.StickerPagerAdapter)
                ((ViewPager) tray.getView().findViewById(R.id.sticker_viewpager)).getAdapter();
        await(() -> packs.getCount() > 0);

        assertEquals(1, packs.getCount());
        assertEquals("STICKERS_CATS", packs.entitlements.get(0).getCode());

        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) packs.fragments.get(0).getView();
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 800);
        grid.getChildAt(0).findViewById(R.id.gif_frameLayout).performClick();

        assertEquals(1, conversation.stickers.size());
        assertTrue(conversation.stickers.get(0).startsWith("cats/wave "));
    }
}
