package shared.core.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.gartabex.android.fragment.MyStickersFragment;
import com.gartabex.network.responses.StickersResponse;

/**
 * A row of My Stickers tapped: the screen hears which pack was picked.
 */
public final class StickerItemClickListener implements AdapterView.OnItemClickListener {

    private final MyStickersFragment fragment;

    public StickerItemClickListener(MyStickersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onStickerSelected((StickersResponse.StickerEntitlement) parent.getItemAtPosition(position));
    }
}
