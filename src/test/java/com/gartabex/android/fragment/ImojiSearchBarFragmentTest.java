package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;

import io.imoji.sdk.ImojiSDK;
import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.Imoji;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The conversation's Imoji search bar: it shows the trending categories, a tap searches the
 * category, and a tapped sticker goes to the conversation to send.
 */
@RunWith(RobolectricTestRunner.class)
public class ImojiSearchBarFragmentTest {

    private static void tap(RecyclerView strip, int position) {
        strip.scrollToPosition(position);
        strip.measure(0, 0);
        strip.layout(0, 0, 1080, 300);
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imoji_search_item_imageView).performClick();
    }

    @After
    public void emptyTheCatalogue() {
        ImojiSDK.getInstance().clearCatalogue();
    }

    @Test
    public void aTrendingCategoryIsSearchedAndItsStickerPicked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Imoji confetti = new Imoji("confetti", "party", "http://127.0.0.1:9/confetti.png");
        ImojiSDK.getInstance().addToCatalogue(new Category("party", "Party", confetti, Category.Classification.Trending), confetti);

        ImojiSearchBarFragment bar = ImojiSearchBarFragment.getInstance();
        MediaPickerHost conversation = MediaPickerHost.show(bar, ImojiSearchBarFragment.TAG);
        RecyclerView strip = bar.getView().findViewById(R.id.imoji_recyclerView);
        await(() -> strip.getAdapter().getItemCount() == 1);

        tap(strip, 0);
        await(() -> strip.getAdapter().getItemCount() == 2);
        tap(strip, 1);

        assertEquals("http://127.0.0.1:9/confetti.png", conversation.picked.get(0));
    }
}
