/*
 * Shows a Risky Pic invite prompt in a dialog built by hand, with a transparent window background.
 * The layout is chosen by the isHomeActivity argument that getInstance stores. Cancel records an
 * analytics event and closes. The default button closes, records a play event, and starts
 * RiskyPixAddPlayersActivity instead of returning a result to a parent. Every dismissal and the
 * show commit allow state loss, so neither throws after the state has been saved.
 */
package com.gartabex.android.fragment;

import app.session.SessionHolder;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;
import com.gartabex.android.activity.RiskyPixAddPlayersActivity;
import com.gartabex.android.view.RiskyPicOptions;
import app.services.AppServices;

import java.util.HashMap;

public class RiskyPicDescriptionDialogFragmentSelectUser extends DialogFragment {

    /**
     * This has the same number as RiskyPicDescriptionDialogFragment.REQUEST_CODE.
     */
    public static final int REQUEST_CODE = 923873450;
    /**
     * This value is sent as the "screenname" parameter of both button events.
     */
    private final String SCREEN_NAME = "RiskyPicInvitePrompt";
    private static final String TAG = "RiskyPicDescriptionDialogFragmentSelectUser";
    private static final String PARENT_FRAGMENT_TAG_KEY = "PARENT_FRAGMENT_TAG";
    private static final String BUNDLE_IS_HOME_ACTIVITY = "BUNDLE_IS_HOME_ACTIVITY";
    private AppServices gartaBexAPI;
    private String parentFragmentTag;

    /**
     * This field is not assigned by the code shown; onCreateDialog reads the flag from the
     * arguments instead.
     */
    private boolean isHomeActivity = false;

    /**
     * The flag is stored as a boxed Boolean through putSerializable. onCreateDialog reads it back
     * with getBoolean, which returns that same Boolean.
     */
    public static RiskyPicDescriptionDialogFragmentSelectUser getInstance(boolean isHomeActivity){
        RiskyPicDescriptionDialogFragmentSelectUser riskyPicDescriptionDialogFragmentSelectUser = new RiskyPicDescriptionDialogFragmentSelectUser();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_IS_HOME_ACTIVITY, isHomeActivity);
        riskyPicDescriptionDialogFragmentSelectUser.setArguments(b);
        return riskyPicDescriptionDialogFragmentSelectUser;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the services are ready before either click
        // handler can fire.
        gartaBexAPI = ((GartaBexApplication) getActivity().getApplication()).appComponents;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A fresh Dialog is built instead of the default one, so the content comes from
        // setContentView here rather than from onCreateView.
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replacing the window's default background with transparent leaves only what the layout
        // itself draws visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        // If the arguments are missing or the flag is false, the standard layout is used; for
        // example, getInstance(true) selects the home layout.
        if(getArguments() != null && getArguments().getBoolean(BUNDLE_IS_HOME_ACTIVITY, false)) {
            dialog.setContentView(R.layout.fragment_risky_pic_description_home_dialog);
        } else {
            dialog.setContentView(R.layout.fragment_risky_pic_description_dialog);
        }

        // Both layouts must contain these ids, or the setOnClickListener calls below throw. Cancel
        // is looked up as a plain View, so either layout may use any view type for it.
        View cancelButton = dialog.findViewById(R.id.risky_pic_other_button);
        Button defaultButton = (Button) dialog.findViewById(R.id.risky_pic_default_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> dismissParams = new HashMap<>();
                {
                    dismissParams.put("screenname", SCREEN_NAME);
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("RiskyCancelTap", dismissParams);
                // Unlike dismiss(), this does not throw if the state has already been saved.
                dismissAllowingStateLoss();
            }
        });
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first; the analytics event is then recorded and the next
                // screen launched.
                dismissAllowingStateLoss();
                HashMap<String,String> playParams = new HashMap<>();
                {
                    playParams.put("screenname", SCREEN_NAME);
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("RiskyPlayNowTap", playParams);
                // The add-players screen is started with no extras, so it receives nothing from
                // this dialog.
                Intent newItent = new Intent(getContext(), RiskyPixAddPlayersActivity.class);
                startActivity(newItent);
            }
        });

        ImageView confetti0 = (ImageView) dialog.findViewById(R.id.risky_pic_confetti_0);
        ImageView confetti1 = (ImageView) dialog.findViewById(R.id.risky_pic_confetti_1);
        ImageView confetti2 = (ImageView) dialog.findViewById(R.id.risky_pic_confetti_2);
        ImageView confetti3 = (ImageView) dialog.findViewById(R.id.risky_pic_confetti_3);
        ImageView confetti4 = (ImageView) dialog.findViewById(R.id.risky_pic_confetti_4);
        ImageView confetti5 = (ImageView) dialog.findViewById(R.id.risky_pic_confetti_5);
        ImageView confetti6 = (ImageView) dialog.findViewById(R.id.risky_pic_confetti_6);
        // The seven confetti views are passed in a fixed order, and each id must exist in
        // whichever layout was chosen.
        RiskyPicOptions.setupConfetti(getContext(), confetti0, confetti1, confetti2, confetti3,
                confetti4, confetti5, confetti6);

        return dialog;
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The parent tag is written under the same key that RiskyPicDescriptionDialogFragment
        // uses.
        outState.putString(PARENT_FRAGMENT_TAG_KEY, parentFragmentTag);
    }

    /**
     * This stores the tag only in the field, and onSaveInstanceState is what writes it out.
     */
    public void setParentFragmentTag(String parentFragmentTag) {
        this.parentFragmentTag = parentFragmentTag;
    }
}
