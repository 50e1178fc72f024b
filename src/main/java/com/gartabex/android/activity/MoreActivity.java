/*
 * Hosts the More fragment and forwards activity results and each custom dialog callback (setup,
 * cancel, negative, positive or neutral) to it. The fragment therefore handles every dialog, while
 * the activity is the object that receives the callbacks.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.MoreFragment;
import com.gartabex.android.fragment.GartaBexCustomDialogFragment;

public class MoreActivity extends BaseActivity{
    private MoreFragment moreFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        moreFragment = MoreFragment.newInstance();
        // Reassigned from addFragmentIfNeeded, so results and dialog callbacks reach the attached
        // instance.
        moreFragment = (MoreFragment) addFragmentIfNeeded(
                R.id.container,
                moreFragment, MoreFragment.FRAGMENT_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after the base class has handled them; the null check covers
        // a fragment that was never assigned.
        if (moreFragment != null)
            moreFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel(final GartaBexCustomDialogFragment dialogFragment, final int requestCode) {
        // The dialog callbacks have no null check and require onCreate to have set moreFragment.
        moreFragment.onCancel(dialogFragment, requestCode);
    }

    @Override
    public void setUpGartaBexDialog(final GartaBexCustomDialogFragment builder) {
        moreFragment.setUpGartaBexDialog(builder);
    }

    @Override
    public void onNegativeClicked(final GartaBexCustomDialogFragment dialogFragment, final int requestCode) {
        moreFragment.onNegativeClicked(dialogFragment, requestCode);
    }

    @Override
    public void onPositiveOrNeutralClicked(final GartaBexCustomDialogFragment dialogFragment, final int requestCode) {
        moreFragment.onPositiveOrNeutralClicked(dialogFragment, requestCode);
    }
}
