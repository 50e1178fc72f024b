/*
 * Starts earning each time this fragment's view is created: onViewCreated calls initEarning, which
 * reaches the application's session manager and starts its earning service with a listener bound
 * to the hosting activity.
 */
package com.gartabex.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.ads.EarningCallbackListener;
import app.core.ClientSessionManager;

import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.GartaBexApplication;

/**
 * Keep earning setup stuff here
 */
public class BaseEarningFragment extends BaseFragment{


    public void initEarning()
    {
        // Without an attached activity there is no application or context to use, so nothing
        // starts; the same happens when appComponents is null.
        if(getActivity()!=null)
        {
            // The application must be a GartaBexApplication, or this cast throws.
            BaseGartabexApplication app = (GartaBexApplication) getActivity().getApplication();

            if (app != null)
            {
                ClientSessionManager appComponent = app.appComponents;
                if (appComponent != null)
                {
                    EarningCallbackListener callbackListener = new EarningCallbackListener(getActivity().getApplicationContext(), getActivity());                    appComponent.earningService.startEarning(callbackListener);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initEarning();
    }

}
