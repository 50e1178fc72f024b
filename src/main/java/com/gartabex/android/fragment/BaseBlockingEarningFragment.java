/*
 * Starts earning once the view exists: after the base blocking setup, it takes the earning service
 * from gartaBexAPI, casts it to EarningServiceImpl and starts it with a listener built from the
 * hosting activity.
 */
package com.gartabex.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.ads.EarningCallbackListener;
import app.ads3.AdComponent;

import rewards.earning.EarningServiceImpl;

public class BaseBlockingEarningFragment extends BaseBlockingFragment{


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdComponent adsService = gartaBexAPI.getEarningService();
        EarningCallbackListener callbackListener = new EarningCallbackListener(getActivity().getApplicationContext(), getActivity());
        ((EarningServiceImpl) adsService).startEarning(callbackListener);
    }
}
