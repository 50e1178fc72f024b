package app.core.android.activity;

import android.view.View;

import com.gartabex.android.activity.BaseActivity;

/**
 * The back arrow of the sticker pack screen's action bar: it leaves the screen as the back key does.
 */
public final class DownloadStickerBackClickListener implements View.OnClickListener {

    private final BaseActivity activity;

    public DownloadStickerBackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
