/*
 * Shows a two-button dialog for choosing how to start a group message. The blast button opens
 * ComposeActivity and the reply-all button opens GroupComposeActivity. Each tap first reports an
 * analytics event through the session holder's callback when one is available, then dismisses the
 * dialog and starts the chosen screen.
 */
package com.gartabex.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.services.AppServices;
import app.session.SessionHolder;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.ComposeActivity;
import com.gartabex.android.activity.GroupComposeActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;

import java.util.HashMap;

public class GroupTypeChooserFragment extends DialogFragment {

    public static String TAG = "GroupTypeChooserFragment";

    private Button groupBlastButton;
    private Button replyAllGroupsButton;
    private Dialog dialog;

    /**
     * Service container read from the application object when the dialog is created; the click
     * listeners use it later.
     */
    private AppServices gartaBexAPI;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        gartaBexAPI = ((GartaBexApplication)getContext().getApplicationContext()).appComponents;
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_group_type_chooser);


        groupBlastButton = dialog.findViewById(R.id.group_blast_button);
        groupBlastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The event is tracked only when the service, the session holder and its callback
                // all exist. The callback is cast to NPAnalyticsWrapperImpl, so a callback of any
                // other type throws ClassCastException here.
                if (gartaBexAPI != null && gartaBexAPI.getSessionHolder() != null &&
                        ((SessionHolder) gartaBexAPI.getSessionHolder()).callback != null){
                    // Both buttons send the same single screenname property; only the event name
                    // tells the two choices apart.
                    HashMap properties = androidx.appcompat.graphics.drawable.Shorthands.singleEntryMap("screenname", "selectGroupType");
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("groupBlastTap", properties);
                }

                dialog.dismiss();
                startActivity(new Intent(getContext(), ComposeActivity.class));
            }
        });

        replyAllGroupsButton = dialog.findViewById(R.id.reply_all_group_button);
        replyAllGroupsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same guard and cast as the blast button; the event name here is groupMmsTap.
                if (gartaBexAPI != null && gartaBexAPI.getSessionHolder() != null &&
                        ((SessionHolder) gartaBexAPI.getSessionHolder()).callback != null){
                    HashMap properties = androidx.appcompat.graphics.drawable.Shorthands.singleEntryMap("screenname", "selectGroupType");
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("groupMmsTap", properties);
                }

                dialog.dismiss();
                startActivity(new Intent(getContext(), GroupComposeActivity.class));
            }
        });

        return  dialog;
    }

    /**
     * Needs no arguments; all state is built in onCreateDialog.
     */
    public static GroupTypeChooserFragment newInstance() {
        return new GroupTypeChooserFragment();
    }

}
