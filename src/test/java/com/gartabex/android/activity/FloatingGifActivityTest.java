package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gif preview, opened as the favourites grid opens it, saves the gif to the favourites the
 * grid shows and hands its full-width URL back when sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingGifActivityTest {

    private static final String GIF = "{\"id\":\"g1\",\"images\":{\"fixed_width\":{\"url\":\"http://127.0.0.1:9/g1.gif\"},"
            + "\"fixed_width_downsampled\":{\"url\":\"http://127.0.0.1:9/g1-small.gif\"}}}";

    @Test
    public void aFavouredGifShowsInTheFavouritesAndIsSentBack() {
        Intent intent = new Intent().putExtra(FavoriteGifFragment.GIF_SELECTED, GIF);
        FloatingGifActivity preview = Robolectric.buildActivity(FloatingGifActivity.class, intent).setup().get();

        AppHost.tap(preview.findViewById(R.id.cancel_gif_button));
        FavoriteGifFragment favourites = (FavoriteGifFragment) FavoriteGifFragment.getInstance();
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, favourites).commitNow();
        assertEquals(1, ((RecyclerView) favourites.getView().findViewById(R.id.favorites_recycler_view)).getAdapter().getItemCount());

        AppHost.tap(preview.findViewById(R.id.send_gif_button));
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals("http://127.0.0.1:9/g1.gif", shadowOf(preview).getResultIntent().getStringExtra(FloatingGifActivity.INTENT_GIF_URL));
    }
}
