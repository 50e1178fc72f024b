package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import io.imoji.sdk.ImojiSDK;
import io.imoji.sdk.objects.Imoji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sticker screen launched by an explicit intent shows the featured stickers the Imoji
 * stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class ImojiActivityTest {

    @Test
    public void theStickerScreenShowsTheFeaturedStickers() {
        ImojiSDK.getInstance().addToCatalogue(null, new Imoji("wave", "greetings", "http://127.0.0.1:9/wave.png"));

        ImojiActivity activity = Robolectric.buildActivity(ImojiActivity.class).setup().get();

        RecyclerView[] featured = new RecyclerView[1];
        assertTrue(AppHost.idleUntil(() -> (featured[0] = activity.findViewById(R.id.imoji_gridView)) != null
                && featured[0].getAdapter() != null && featured[0].getAdapter().getItemCount() > 0, 30_000));
        assertEquals(1, featured[0].getAdapter().getItemCount());
    }
}
