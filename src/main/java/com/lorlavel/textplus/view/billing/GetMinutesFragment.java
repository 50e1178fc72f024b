package com.lorlavel.textplus.view.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlavel.tplib.view.billing.BaseGetMinutesFragment;

/**
 * Thin wrapper around core textPlus UI.
 */
public class GetMinutesFragment extends BaseGetMinutesFragment {

    /** The choice is a dialog; the screen under it is empty (BaseFragment looks its ad slot up in it). */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }
}
