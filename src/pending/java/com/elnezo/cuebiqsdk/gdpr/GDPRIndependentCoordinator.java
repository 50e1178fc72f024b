/*
 * Shows a non-cancelable consent dialog with accept and deny buttons. The disclaimer text is
 * fetched again on every call, and the dialog is built in the provider's callback. Accept reports
 * true with code 201 and deny reports false with code 500; either button first dismisses the
 * dialog kept in the dialog field.
 */
package com.elnezo.cuebiqsdk.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class GDPRIndependentCoordinator extends GDPRConsentCoordinator{

    public Dialog dialog;

    @Override
    public void startShowingDialog(final Activity context, final GDPRCoordinatorListener listener) {
        textProvider.fetchDisclaimerText(new GDPRTextProviderCallback() {
            @Override public void onResult(final GDPRText gdprText, boolean isIndependent) {

                // Built inside the callback, so nothing is shown until the text provider answers.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder
                        .setMessage(Html.fromHtml(gdprText.getIndependentConsent()))
                        .setPositiveButton(gdprText.getIndependentConsentAcceptButtonText(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The qualified name reaches the coordinator's field, because the
                                // click parameter named dialog shadows it.
                                if (GDPRIndependentCoordinator.this.dialog != null) {
                                    GDPRIndependentCoordinator.this.dialog.dismiss();
                                }

                                listener.onComplete(true, 201);
                            }
                        })
                        .setNeutralButton(gdprText.getIndependentConsentDenyButtonText(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (GDPRIndependentCoordinator.this.dialog != null) {
                                    GDPRIndependentCoordinator.this.dialog.dismiss();
                                }
                                listener.onComplete(false, 500);
                            }
                        })
                        .setCancelable(false)
                        .create();

                // Kept in the field so both buttons can dismiss it.
                GDPRIndependentCoordinator.this.dialog = builder.show();

                // Make text links clickable
                TextView messageText = dialog.findViewById(android.R.id.message);
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }
}
