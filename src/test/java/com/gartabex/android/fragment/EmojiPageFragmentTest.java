package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An emoji page whose emoji file is missing opens with an empty grid. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPageFragmentTest {

    @Test
    public void aPageWithoutItsEmojiFileShowsAnEmptyGrid() {
        EmojiPageFragment page = (EmojiPageFragment) EmojiPageFragment.getInstance(7);
        MediaPickerHost.show(page, "EmojiPageFragment");

        RecyclerView grid = page.getView().findViewById(R.id.grid_view);
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
