/*
 * Previews one GIF passed in as JSON, lets the user add it to or remove it from favourites, and
 * returns its fixed-width URL to the caller when sent. onCreate gets the service container from
 * the application and decodes the GIF from the intent. It then binds views, sets listeners and the
 * favourite icon, and builds a custom action bar. The preview loads the downsampled GIF first and,
 * once that decodes, swaps in the full fixed-width GIF.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;
import callbacks.GifLoadCallback;
import com.gartabex.network.responses.TrendingGifsResponse;
import app.services.AppServices;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FloatingGifActivity extends BaseActivity {

    /**
     * Result extra key holding the fixed-width GIF URL, set when the send button is tapped.
     */
    public static final String INTENT_GIF_URL = "com.gartabex.android.GIF_URL";
    private AppServices gartaBexAPI;
    private TrendingGifsResponse.GifImage gifObject;

    private GifImageView gifImageView;
    private ImageButton favoriteButton;
    private Button sendButton;
    private View actionBarCustomView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before bindUiElements and refreshFavoriteButton, because both use it.
        gartaBexAPI = ((GartaBexApplication) getApplication()).appComponents;

        setContentView(R.layout.fragment_dialog_gif_preview);
        // Decoded from the JSON that FavoriteGifFragment put under GIF_SELECTED.
        gifObject = new Gson().fromJson(getIntent().getExtras().getString(FavoriteGifFragment.GIF_SELECTED), TrendingGifsResponse.GifImage.class);

        bindUiElements();
        setListeners();
        refreshFavoriteButton();
        setActionBar();

    }

    private void setActionBar() {
        setHomeButtonVisibility(true, true);
        ActionBar actionBar = this.getSupportActionBar();
        // The custom view wraps its content and sits at the right, centred vertically.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        View customActionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);

        setActionBarTexts(customActionBarView);
        actionBar.setCustomView(customActionBarView, lp);
        actionBar.setDisplayShowCustomEnabled(true);

        // The back control in the custom view acts like the system back button.
        customActionBarView.findViewById(R.id.action_bar_extended_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setActionBarTexts(View customView) {
        if (customView != null) {
            TextView title = (TextView) customView.findViewById(R.id.actionbar_title);
            title.setText(getResources().getString(R.string.gif_title));
            View subTitle = customView.findViewById(R.id.actionbar_subtitle);
            subTitle.setVisibility(View.GONE);
        }
    }

    private void setListeners(){
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unsaved GIF is saved and a saved one is removed, then the icon is redrawn to
                // match the new state.
                if ( ! gartaBexAPI.getGiphyService().isGifSaved(gifObject)){
                    gartaBexAPI.getGiphyService().saveFavoriteGif(gifObject);
                }//endif gif is saved
                else
                    gartaBexAPI.getGiphyService().removeFavoriteGif(gifObject);

                refreshFavoriteButton();
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller receives the fixed-width rendition's URL with RESULT_OK.
                intent.putExtra(INTENT_GIF_URL, gifObject.getGifImages().getFixedWidth().getUrl());
                setResult(RESULT_OK, intent);
                finish();

                // The analytics event is logged after finish(), which only schedules the close, so
                // this code still runs.
                HashMap<String, String> gifSelectedHashMap = new HashMap<>();
                gifSelectedHashMap.put("screenname", "gif");
                gifSelectedHashMap.put("selectedGifUrl", gifObject.getGifImages().getFixedWidth().getUrl());
                gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("selectGifSendTap", gifSelectedHashMap);
            }
        });




    }

    private void refreshFavoriteButton(){
        // The active icon marks a GIF that is already in favourites.
        if (gartaBexAPI.getGiphyService().isGifSaved(gifObject))
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_gif_active));
        else
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_gif));
    }

    private void bindUiElements(){
        gifImageView = (GifImageView) findViewById(R.id.gif_view);
        // The favourite toggle is bound to the view with id cancel_gif_button.
        favoriteButton = (ImageButton) findViewById(R.id.cancel_gif_button);
        sendButton = (Button) findViewById(R.id.send_gif_button);

        // The smaller downsampled GIF is fetched first so something shows quickly, and the full
        // fixed-width version is requested only after it decodes.
        gartaBexAPI.getImageLoaderService().loadGifFromUrl(gifObject.getGifImages().getFixedWidthDownsampled().getUrl(), new GifLoadCallback() {
            @Override
            public void onSuccess(File gifFile) {
                try {
                    GifDrawable gifDrawable = new GifDrawable(gifFile);

                    gifImageView.setImageDrawable(gifDrawable);
                    loadRegularFixedWidth();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {

            }
        });


    }

    private void loadRegularFixedWidth(){
        gartaBexAPI.getImageLoaderService().loadGifFromUrl(gifObject.getGifImages().getFixedWidth().getUrl(), new GifLoadCallback() {
            @Override
            public void onSuccess(File gifFile) {
                try {
                    GifDrawable gifDrawable = new GifDrawable(gifFile);

                    // Replaces the downsampled drawable with the full fixed-width one.
                    gifImageView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {

            }
        });
    }


}
