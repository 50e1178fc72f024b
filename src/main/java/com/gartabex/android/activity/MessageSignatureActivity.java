/*
 * Hosts the message-signature editor fragment and lets it control leaving. The back key finishes
 * only when the fragment's onBackPress returns true, while the up button is handed to the fragment
 * entirely.
 */
package com.gartabex.android.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.MessageSignatureFragment;

public class MessageSignatureActivity extends BaseActivity {

    private static final String TAG = "MessageSignatureActivity";

    private MessageSignatureFragment messageSignatureFragment;

    @Override
    public void onBackPressed() {
        // The sense is the reverse of GroupConversationActivity: here true means the activity may
        // close.
        if (messageSignatureFragment.onBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set after super.onCreate here, but still before any view is inflated.
        setAppTheme();
        setContentView(R.layout.activity_message_signature);

        messageSignatureFragment = MessageSignatureFragment.newInstance();
        messageSignatureFragment = (MessageSignatureFragment) addFragmentIfNeeded(
                R.id.layout_fragment_container,
                messageSignatureFragment, MessageSignatureFragment.TAG);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The fragment decides how to leave; returning true stops the base handling.
            messageSignatureFragment.onActionBarBackPress();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
