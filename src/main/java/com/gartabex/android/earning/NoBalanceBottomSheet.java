/*
 * Bottom sheet that inflates bottom_sheet_no_balance and, on first creation, places a
 * TopUpFragments instance created with true into that layout's fragment container through the
 * child fragment manager.
 */
package com.gartabex.android.earning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.lorlavel.textplus.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gartabex.android.fragment.TopUpFragments;

public class NoBalanceBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "tp/NoBalanceBottomSheet";

    private void addTopUpFragment() {
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction()
                .add(R.id.no_balance_fragment_container, TopUpFragments.newInstance(true))
                .commitAllowingStateLoss();
        // Runs the pending add at once instead of on a later main-thread pass, so the child
        // fragment is in the container when onViewCreated returns.
        fm.executePendingTransactions();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container that addTopUpFragment targets must exist in this layout, or the add has no
        // view to attach to.
        return inflater.inflate(R.layout.bottom_sheet_no_balance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new TopUpFragments instance is added only on first creation; a restored one is kept.
        if (savedInstanceState == null) {
            addTopUpFragment();
        }
    }

    public static NoBalanceBottomSheet newInstance() {
        return new NoBalanceBottomSheet();
    }
}
