package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import backend.MediaEndpoints;
import backend.TestBackend;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.FloatingGifActivity;
import com.gartabex.android.interfaces.FindGifInterface;
import com.lorlavel.textplus.R;
import com.zalnomex.core.GfyCore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The older GIF search page: it shows the backend's trending GIFs, a search replaces them with the
 * matching ones, and a tapped GIF opens the floating preview with the GIF.
 */
@RunWith(RobolectricTestRunner.class)
public class FindGifFragmentTest {

    /** The page's host, as the older conversation screen was. */
    public static class GifHost extends AppCompatActivity implements FindGifInterface {
        int searches;

        @Override
        public void onSearchInput() {
            searches++;
        }
    }

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        GfyCore.clear();
        server.stop();
    }

    @Test
    public void aSearchShowsTheMatchingGifAndATapOpensIt() {
        TestBackend.accounts(server).addAccount("gifs", "secret5");
        TestBackend.signIn("gifs", "secret5");
        GfyCore.clear();
        server.module(MediaEndpoints.class).publishGif("dancing cat", new byte[] {'G', 'I', 'F'});
        String dog = server.module(MediaEndpoints.class).publishGif("running dog", new byte[] {'G', 'I', 'F'}).getGfyId();

        GifHost host = Robolectric.buildActivity(GifHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FindGifFragment.getInstance()).commitNow();
        RecyclerView grid = host.findViewById(R.id.trending_grid_view);
        await(() -> grid.getAdapter().getItemCount() == 2);

        AutoCompleteTextView search = host.getSupportActionBar().getCustomView().findViewById(R.id.search_gif_history);
        search.setText("dog");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
        AppHost.tap(grid.getChildAt(0).findViewById(R.id.gif_view));

        assertEquals(1, host.searches);
        Intent preview = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FloatingGifActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra(FindGifFragment.GIF_SELECTED).contains(dog));
    }
}
