package com.gartabex.multimedia.impl;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;

import com.gartabex.multimedia.ImojiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The sticker screens' favourites: a sticker saved as favourite is kept in the app's database
 * until it is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ImojiServiceImplTest {

    @Test
    public void aFavouriteStickerIsKeptUntilDeleted() {
        ImojiService imojis = hub().getImojiService();
        imojis.saveFavoriteImoji("wave", "{\"identifier\":\"wave\"}");
        await(() -> imojis.getFavoriteImojies().containsKey("wave"));
        assertEquals("{\"identifier\":\"wave\"}", imojis.getFavoriteImojies().get("wave"));

        AtomicBoolean deleted = new AtomicBoolean();
        imojis.deleteFavoriteImojis(Collections.singletonList("wave"), () -> deleted.set(true));
        await(deleted::get);
        assertEquals(0, imojis.getFavoriteImojies().size());
    }
}
