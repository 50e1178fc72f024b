/*
 * Launches several app features from a caller-supplied Context: a picture-description dialog
 * fragment, an outside view of a link chosen by where the request came from, an emoji preview
 * screen and a cutout-creation screen. startRiskyPix, startNpGo and startCreateCutOut store their
 * Context in the context field. showDialog builds its alert from that field, so one of those three
 * calls must come first.
 */
package com.gartabex.android.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;
import com.gartabex.android.activity.EmojitonesPreviewActivity;
import com.gartabex.android.activity.ImojiActivity;
import com.gartabex.android.fragment.RiskyPicDescriptionDialogFragmentSelectUser;
import com.gartabex.util.Logger;

import app.services.AppServices;

public class FunEventStarter {
    private static final String TAG = FunEventStarter.class.getSimpleName();
    private static final String FRAGMENT_TAG_RISKY_PIC_DESCRIPTION = "com.gartabex.android.fragment.FRAGMENT_TAG_RISKY_PIC";
    private static final String NPGO_MERCH_TAB_LINK =
            "http://www.vendor.example/go?utm_source=app&utm_medium=fullscreen&utm_content=merchTab&utm_campaign=go";
    private static final String NPGO_FUN_BAR_LINK =
            "http://www.vendor.example/go?utm_source=app&utm_medium=fullscreen&utm_content=funBar&utm_campaign=go";
    /**
     * Static, but it is set and cleared inside startRiskyPix and stays null outside that call.
     */
    private static FragmentManager fragmentManager;
    /**
     * The Context passed to the last call of startRiskyPix, startNpGo or startCreateCutOut;
     * showDialog reads it.
     */
    private Context context;
    private AppServices gartaBexAPI;

    public void startRiskyPix(Context context){
        // The Context must be a FragmentActivity, or this cast throws ClassCastException.
        fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        this.context = context;
        RiskyPicDescriptionDialogFragmentSelectUser dialog = RiskyPicDescriptionDialogFragmentSelectUser.getInstance(true);
        dialog.setParentFragmentTag(TAG);
        dialog.show(fragmentManager, FRAGMENT_TAG_RISKY_PIC_DESCRIPTION);
        // Cleared right after show so the static field does not keep the activity's manager beyond
        // this call.
        fragmentManager = null;
    }

    public void startNpGo(Context context, startEventFrom startFrom) {
        gartaBexAPI = ((GartaBexApplication) context.getApplicationContext()).appComponents;
        this.context = context;
        String npgoLink;
        // MERCHTAB and FUNBAR each map to a fixed link, and any other value falls to the
        // remote-config URL; a null startFrom throws NullPointerException at the switch.
        switch (startFrom) {
            case MERCHTAB:
                npgoLink = NPGO_MERCH_TAB_LINK;
                break;
            case FUNBAR:
                npgoLink = NPGO_FUN_BAR_LINK;
                break;
            default:
                npgoLink = gartaBexAPI.getRemoteConfigService().getMvnoProspectiveUserLearnMoreUrl();
                break;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(npgoLink));
            // NEW_TASK lets the intent start even when context is not an Activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null package leaves the intent unrestricted, so the system picks any app that can
            // view the link.
            intent.setPackage(null);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public void startElreTec(Context context){
        Intent intent = new Intent(context, EmojitonesPreviewActivity.class);
        context.startActivity(intent);
    }

    public void startCreateCutOut(Context context) {
        gartaBexAPI = ((GartaBexApplication) context.getApplicationContext()).appComponents;
        this.context = context;
        try {
            Intent createCutOutIntent = new Intent(context, ImojiActivity.class);
            // Passes a boolean extra under this key for ImojiActivity to read.
            createCutOutIntent.putExtra("create_imoji", true);
            context.startActivity(createCutOutIntent);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Show a dialog
     */
    public void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.earning_error_dialog_title_text));
        dialogBuilder.setMessage(context.getString(R.string.lucky_call_active_call_error_display_text));
        dialogBuilder.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The OK button only dismisses; nothing else happens on close.
                dialog.dismiss();

            }
        });
        dialogBuilder.show();
    }
    /**
     * Identifies the screen a startNpGo request came from, and each value selects its own tracking
     * link.
     */
    public enum startEventFrom {
        MERCHTAB,
        FUNBAR
    }
}
