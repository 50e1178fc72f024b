package app.core.android.activity;

import android.view.View;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.GeneralSettingActivity;

/**
 * The general settings screen's action-bar back arrow: closes the screen with the closing slide.
 */
public final class GeneralSettingBackClickListener implements View.OnClickListener {

    private final GeneralSettingActivity activity;

    public GeneralSettingBackClickListener(GeneralSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
    }
}
