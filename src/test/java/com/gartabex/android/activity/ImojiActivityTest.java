package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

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
    public void theStickerScreenShowsTheFeaturedStickers() throws InterruptedException {
        ImojiSDK.getInstance().addToCatalogue(null, new Imoji("wave", "greetings", "http://127.0.0.1:9/wave.png"));

        ImojiActivity activity = Robolectric.buildActivity(ImojiActivity.class).setup().get();

        RecyclerView featured = null;
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            featured = activity.findViewById(R.id.imoji_gridView);
            if (featured != null && featured.getAdapter() != null && featured.getAdapter().getItemCount() > 0) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(1, featured.getAdapter().getItemCount());
    }
}
