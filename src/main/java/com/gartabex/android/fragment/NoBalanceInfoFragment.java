/*
 * Shows a no-balance notice with a single accept button. Accepting records in the settings store
 * that the notice was seen and tells a NoBalanceInterface host, looked up in onAttach as the
 * parent fragment first, then the activity; attaching throws if neither implements it. The click
 * listener is attached only between onResume and onPause, so taps are ignored while the fragment
 * is not resumed.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;

import nobalance.NoBalanceInterface;

public class NoBalanceInfoFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = "NoBalanceInfoFragment";

    private NoBalanceInterface noBalanceInterface;
    private Button acceptButton;

    public static Fragment getInstance(){
        return new NoBalanceInfoFragment();
    }

    public NoBalanceInfoFragment(){}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof NoBalanceInterface){
            noBalanceInterface = (NoBalanceInterface) getParentFragment();

        } else if (activity instanceof NoBalanceInterface){
            noBalanceInterface = (NoBalanceInterface) activity;

        } else {
            throw new ClassCastException("Parent container must implement NoBalanceInterface");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_balance_info, container, false);

        bindUIElements(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        addListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeListeners();
    }

    private void bindUIElements(View view) {
        acceptButton = (Button) view.findViewById(R.id.accept_button);
    }

    private void addListeners(){
        acceptButton.setOnClickListener(this);
    }

    private void removeListeners(){
        acceptButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if(id == R.id.accept_button){
            // The seen flag is stored before the host is notified, so the host can already read it
            // when it reacts.
            gartaBexAPI.getSettingsStore().markNoBalanceInfoSeen();
            noBalanceInterface.onNoBalanceInformationAccepted();
        }
    }
}
