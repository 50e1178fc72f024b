package com.gartabex.android.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;

import store.StoreColorInterface;

/**
 * The store screen of StoreActivity: holds the credits and plans page (CreditsFragment), opened on
 * a section ("0" buy credits, "1" subscribe) or to buy one product right away, and colours the
 * action bar for the section the page shows.
 */
public class StoreFragment extends Fragment implements StoreColorInterface {

    private static final String ARG_NAVIGATE = "com.android.gartabex.store.NAVIGATE";
    private static final String ARG_REFRESH = "com.android.gartabex.store.REFRESH";
    private static final String ARG_DISMISS_NOTIFICATION = "com.android.gartabex.store.DISMISS_NOTIFICATION";
    private static final String ARG_PURCHASE = "com.android.gartabex.store.PURCHASE_INMEDIATELY";

    /**
     * Opens the store on a section.
     */
    public static StoreFragment getInstance(String storeInternalScreen, boolean shouldRefresh, boolean dismissNotification) {
        StoreFragment fragment = new StoreFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_NAVIGATE, storeInternalScreen);
        arguments.putBoolean(ARG_REFRESH, shouldRefresh);
        arguments.putBoolean(ARG_DISMISS_NOTIFICATION, dismissNotification);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Opens the store to buy the product with this SKU right away.
     */
    public static StoreFragment getInstance(String productSku, boolean shouldRefresh) {
        StoreFragment fragment = new StoreFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_PURCHASE, productSku);
        arguments.putBoolean(ARG_REFRESH, shouldRefresh);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
            CreditsFragment creditsFragment = CreditsFragment.newInstance(arguments.getBoolean(ARG_REFRESH, true),
                    arguments.getBoolean(ARG_DISMISS_NOTIFICATION, false), arguments.getString(ARG_NAVIGATE),
                    arguments.getString(ARG_PURCHASE));
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, creditsFragment, "CreditsFragment").commit();
        }
    }

    @Override
    public void changeColorActionBar(int color, int shadowColor) {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
            }
            getActivity().getWindow().setStatusBarColor(shadowColor);
        }
    }
}
