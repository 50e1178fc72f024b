/*
 * Shows a non-cancelable consent dialog whose only choices are proceed or more info; proceeding
 * reports true with code 1 to the listener. The disclaimer text is fetched once through the
 * inherited text provider and cached in texts, so later showings skip the fetch. The more-info
 * dialog returns to the consent dialog by calling startShowingDialog again, using the context and
 * listener stored on the first call.
 */
package com.elnezo.cuebiqsdk.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class GDPRAllOrNothingCoordinator extends GDPRConsentCoordinator {

    public Context context;
    public GDPRCoordinatorListener listener;
    public GDPRText texts;
    public Dialog firstDialog, moreInfoDialog;

    @Override
    public void startShowingDialog(final Activity context, final GDPRCoordinatorListener listener) {
        // Stored so showMoreInfo and its close button can rebuild the first dialog later; context
        // is cast back to Activity there.
        this.context = context; this.listener = listener;
        if (texts != null) {
            buildAndShowFirstDialog(texts, context, listener);
        } else {
            textProvider.fetchDisclaimerText(new GDPRTextProviderCallback() {
                @Override public void onResult(GDPRText gdprText, boolean isIndependent) {
                    texts = gdprText;
                    buildAndShowFirstDialog(texts, context, listener);
                }
            });
        }
    }
    private void buildAndShowFirstDialog(final GDPRText texts, Activity context, final GDPRCoordinatorListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder
                .setMessage(Html.fromHtml(texts.getAllOrNothingConsent()))
                .setPositiveButton(texts.getAllOrNothingProceedButtonText(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // firstDialog is set by builder.show() below, before any click can happen.
                        if (firstDialog != null) {
                            firstDialog.dismiss();
                        }
                        listener.onComplete(true, 1);
                    }
                })
                .setNeutralButton(texts.getAllOrNothingMoreInfoButtonText(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons dismiss their dialog on click, so the consent dialog
                        // closes before the more-info dialog opens.
                        showMoreInfo();
                    }
                })
                .setCancelable(false)
                .create();

        // show() creates and displays the dialog; the returned instance is kept so the proceed
        // button can dismiss it.
        firstDialog = builder.show();
        // Make text links clickable
        TextView messageText = firstDialog.findViewById(android.R.id.message);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showMoreInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder
                .setMessage(Html.fromHtml(texts != null ? texts.getMoreInfo() : ""))
                .setPositiveButton(texts.getMoreInfoCloseButtonText(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (moreInfoDialog != null) {
                            moreInfoDialog.dismiss();
                            // With texts already cached, this rebuilds the consent dialog
                            // directly, without a new fetch.
                            startShowingDialog((Activity) context, listener);
                        }
                    }
                })
                .setCancelable(false)
                .create();

        moreInfoDialog = builder.show();

        // Make text links clickable
        TextView messageText = moreInfoDialog.findViewById(android.R.id.message);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
