/*
 * Shows a GIF from a URL in a dialog: the URL travels in the fragment arguments, and the
 * application's image loader fills the dialog's GifImageView through a GifDownloadCallback.
 */
package com.gartabex.android.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;

import pl.droidsonroids.gif.GifImageView;

public class GifFragmentDialog extends DialogFragment {



    public static  GifFragmentDialog getInstance(String gifUrl) {
        GifFragmentDialog fragment = new GifFragmentDialog();
        Bundle args = new Bundle();
        // Key read back in onCreateDialog.
        args.putString("gif", gifUrl);

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.fragment_dialog_gif_preview);
        GifImageView gifImageView = (GifImageView) dialog.findViewById(R.id.gif_view);
        String gifUrl = getArguments().getString("gif");

        ((GartaBexApplication)getActivity().getApplication()).appComponents.imageLoader.loadGifFromUrl(gifUrl, new GifDownloadCallback(gifImageView));
        // The dialog is returned at once; the GIF appears later, when the loader calls onSuccess
        // on the callback.
        return dialog;
    }
}
