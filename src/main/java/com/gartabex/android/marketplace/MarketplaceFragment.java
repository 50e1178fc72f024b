package com.gartabex.android.marketplace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.CreditSwapActivity;
import com.gartabex.android.activity.StoreActivity;
import com.gartabex.util.LogHelper;

/**
 * The home marketplace tab: buy credits (refill), subscribe to a plan, or swap credits for a
 * product (fragment_marketplace: marketplace_refill, marketplace_subscribe, marketplace_swap).
 */
public class MarketplaceFragment extends Fragment {

    /**
     * A result handed to the tab; it is only logged.
     */
    public static void onMarketplaceResult(MarketplaceFragment fragment, Object result) {
        LogHelper.logDebug();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_marketplace, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.marketplace_refill).setOnClickListener(
                v -> StoreActivity.startActivity(requireContext(), true, StoreActivity.STORE_BUY));
        view.findViewById(R.id.marketplace_subscribe).setOnClickListener(
                v -> StoreActivity.startActivity(requireContext(), true, StoreActivity.STORE_SUBSCRIBE));
        view.findViewById(R.id.marketplace_swap).setOnClickListener(
                v -> CreditSwapActivity.startActivity(requireContext()));
    }
}
