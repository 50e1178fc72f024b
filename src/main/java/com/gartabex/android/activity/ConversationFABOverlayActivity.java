/*
 * Shows an overlay with two floating action buttons and reports which one the user chose. onCreate
 * binds the views and tints both buttons. Click listeners are attached in onResume and detached in
 * onPause, so taps are handled only while the screen is in the foreground. A tap on the background
 * closes the overlay, one button closes it and opens the compose screen, and the other closes it
 * with RESULT_OK for the launching screen to act on.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlavel.textplus.R;

public class ConversationFABOverlayActivity extends BaseActivity implements View.OnClickListener {

    private FloatingActionButton newCompposeMessageGroupBlastFab;
    private FloatingActionButton newReplyAllFab;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_fab_overlay);
        // setStatusBarColor exists from Lollipop on and takes effect only when the window draws
        // the system bar backgrounds, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        // Views must be bound before tinting here and before onResume attaches listeners, or those
        // calls would reach null fields.
        bindUIElements();
        setFABButtonColor();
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

    private void bindUIElements(){
        rootView = findViewById(R.id.root_view);
        newCompposeMessageGroupBlastFab = (FloatingActionButton) findViewById(R.id.new_conversation_group_blast);
        newReplyAllFab = (FloatingActionButton) findViewById(R.id.new_reply_all_group);
    }

    private void addListeners(){
        rootView.setOnClickListener(this);
        newCompposeMessageGroupBlastFab.setOnClickListener(this);
        newReplyAllFab.setOnClickListener(this);
    }

    private void removeListeners(){
        rootView.setOnClickListener(null);
        newCompposeMessageGroupBlastFab.setOnClickListener(null);
        newReplyAllFab.setOnClickListener(null);
    }

    private void setFABButtonColor(){
        // Both buttons use the colour string from the settings store, and Color.parseColor throws
        // IllegalArgumentException if the string is not a recognised colour format.
        newReplyAllFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(gartaBexAPI.getSettingsStore().getFabColor())));
        newCompposeMessageGroupBlastFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(gartaBexAPI.getSettingsStore().getFabColor())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_view:
                finish();
                break;
            case R.id.new_conversation_group_blast:
                // The overlay is closed before the compose screen starts, and the slide animation
                // applies to that switch.
                finish();
                startActivity(new Intent(this, ComposeActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
            case R.id.new_reply_all_group:
                // RESULT_OK lets the launching screen tell this choice apart from a background
                // tap, which finishes with the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
