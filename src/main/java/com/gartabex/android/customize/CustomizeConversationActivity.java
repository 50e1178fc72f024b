/*
 * Hosts CustomizeConversationFragment in an activity that is started for a result. The caller
 * passes the current background image URI as an extra, and onCreate forwards it into the
 * fragment's arguments. Activity results reaching this activity are forwarded to the fragment on
 * the main thread.
 */
package com.gartabex.android.customize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;

/**
 * Displays the Customize Conversation screen.
 */
public class CustomizeConversationActivity extends BaseActivity {

    private CustomizeConversationFragment customizeConversationFragment;

    /**
     * The URI is stored under the fragment's own extra key, which onCreate reads back from the
     * intent.
     */
    public static void startActivityForResult(@NonNull final Activity activityContext, final int requestCode,@NonNull final String currentImageUri) {
        final Intent startIntent = new Intent(activityContext, CustomizeConversationActivity.class);
        startIntent.putExtra(CustomizeConversationFragment.EXTRA_CURRENT_IMAGE_URI, currentImageUri);
        activityContext.startActivityForResult(startIntent, requestCode);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (customizeConversationFragment != null) {

            // Posting runs the fragment's handling after this callback, including
            // super.onActivityResult, has returned.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                customizeConversationFragment.onActivityResult(requestCode, resultCode, data);
            });

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with it.
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize);

        // The returned fragment instance is kept so that onActivityResult can forward results to
        // it.
        customizeConversationFragment = (CustomizeConversationFragment) addFragmentIfNeeded(R.id.root_view,
                CustomizeConversationFragment.newInstance(getIntent().getStringExtra(CustomizeConversationFragment.EXTRA_CURRENT_IMAGE_URI)),
                CustomizeConversationFragment.TAG);

    }
}
