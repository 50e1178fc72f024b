/*
 * Shows a title-less Risky Pic intro dialog with a confetti decoration and two buttons. Cancel
 * records an analytics event with the screen name and closes. The default button closes the
 * dialog. If a parent tag was set and that fragment is found, it also records a play event and
 * calls the parent's onActivityResult with REQUEST_CODE, RESULT_OK and no data. The parent tag
 * comes from setParentFragmentTag, is written to the saved state, and is read back in onCreateView
 * when the dialog is recreated.
 */
package com.gartabex.android.fragment;

import app.session.SessionHolder;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;
import com.gartabex.android.view.RiskyPicOptions;
import app.services.AppServices;
import com.gartabex.util.Logger;

import java.util.HashMap;

public class RiskyPicDescriptionDialogFragment extends DialogFragment {

    /**
     * This has the same number as RiskyPicDescriptionDialogFragmentSelectUser.REQUEST_CODE.
     */
    public static final int REQUEST_CODE = 923873450;
    /**
     * This value is sent as the "screenname" parameter of both button events.
     */
    private final String SCREEN_NAME = "RiskyPicOverview";
    private static final String TAG = "RiskyPicDescriptionDialogFragment";
    private static final String PARENT_FRAGMENT_TAG_KEY = "PARENT_FRAGMENT_TAG";

    private AppServices gartaBexAPI;

    /**
     * This is not a fragment argument. It must be set through setParentFragmentTag before showing;
     * otherwise a default-button tap only dismisses.
     */
    private String parentFragmentTag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The services are cached in onCreate so that the click handlers can reach the analytics
        // callback later.
        gartaBexAPI = ((GartaBexApplication) getActivity().getApplication()).appComponents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The tag is restored only when the dialog is recreated; on first creation the value from
        // setParentFragmentTag is kept.
        if(savedInstanceState != null) {
            parentFragmentTag = savedInstanceState.getString(PARENT_FRAGMENT_TAG_KEY);
        }

        View view = inflater.inflate(R.layout.fragment_risky_pic_description_dialog, container);

        Button cancelButton = (Button) view.findViewById(R.id.risky_pic_other_button);
        Button defaultButton = (Button) view.findViewById(R.id.risky_pic_default_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> dismissParams = new HashMap<>();
                {
                    dismissParams.put("screenname", SCREEN_NAME);
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("RiskyCancelTap", dismissParams);
                
                // dismiss() throws IllegalStateException if the state has already been saved. The
                // exception is logged and not rethrown.
                try {
                    dismiss();
                }catch (IllegalStateException ise){
                    Logger.error(TAG,ise);
                }
            }
        });
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dismiss();
                }catch (IllegalStateException ise) {
                    Logger.error(TAG, ise);
                }

                // This runs even when dismiss failed above. The play event is recorded only when
                // the parent fragment is actually found.
                if (parentFragmentTag != null) {
                    Fragment fragment = getFragmentManager().findFragmentByTag(parentFragmentTag);
                    if (fragment != null) {
                        HashMap<String,String> playParams = new HashMap<>();
                        {
                            playParams.put("screenname", SCREEN_NAME);
                        }
                        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("RiskyPlayNowTap", playParams);
                        // The data is null, so the parent gets only the request code and the
                        // result code.
                        fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
                    }
                }
            }
        });

        ImageView confetti0 = (ImageView) view.findViewById(R.id.risky_pic_confetti_0);
        ImageView confetti1 = (ImageView) view.findViewById(R.id.risky_pic_confetti_1);
        ImageView confetti2 = (ImageView) view.findViewById(R.id.risky_pic_confetti_2);
        ImageView confetti3 = (ImageView) view.findViewById(R.id.risky_pic_confetti_3);
        ImageView confetti4 = (ImageView) view.findViewById(R.id.risky_pic_confetti_4);
        ImageView confetti5 = (ImageView) view.findViewById(R.id.risky_pic_confetti_5);
        ImageView confetti6 = (ImageView) view.findViewById(R.id.risky_pic_confetti_6);
        // The seven confetti views are passed to setupConfetti in a fixed order, and each id must
        // exist in the layout.
        RiskyPicOptions.setupConfetti(getContext(), confetti0, confetti1, confetti2, confetti3,
                confetti4, confetti5, confetti6);

        return view;
    }

    /**
     * Commits with state loss allowed, so showing the dialog after the state
     * was saved doesn't throw an IllegalStateException.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Unlike the default show, this commit does not throw when it happens after
        // onSaveInstanceState.
        ft.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The parent tag is saved so the default button can still reach the parent after the
        // dialog is recreated.
        outState.putString(PARENT_FRAGMENT_TAG_KEY, parentFragmentTag);
    }

    /**
     * Call this before the dialog is shown, because only the default-button handler and the saved
     * state read the value.
     */
    public void setParentFragmentTag(String parentFragmentTag) {
        this.parentFragmentTag = parentFragmentTag;
    }
}
