package com.gartabex.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.DialerFragment;

import callbacks.DialerInterface;

/**
 * Hosts the dial pad. Started from the home screen, the np://dial link (extra PHONE_NUMBER) and the
 * call-back actions of the missed-call and voicemail notifications (address and display string,
 * which place the call at once).
 */
public class DialerActivity extends BaseActivity {

    public static final String EXTRA_PHONE_NUMBER = "PHONE_NUMBER";
    public static final String EXTRA_ADDRESS_TO_CALL = "com.gartabex.android.fragment.INTENT_ADDRESS_TO_CALL";
    public static final String EXTRA_DISPLAY_STRING = "com.gartabex.android.fragment.INTENT_DISPLAY_STRING";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        if (isRelogNeeded()) {
            return;
        }
        // The fragment container layout is shared with the other single-fragment screens.
        setContentView(R.layout.activity_contacts_add_favorites);

        Bundle extras = getIntent().getExtras();
        DialerFragment fragment;
        if (extras != null && extras.containsKey(EXTRA_ADDRESS_TO_CALL) && extras.containsKey(EXTRA_DISPLAY_STRING)) {
            fragment = DialerFragment.newInstanceWithInstantCall(extras.getString(EXTRA_ADDRESS_TO_CALL),
                    extras.getString(EXTRA_DISPLAY_STRING));
        } else if (extras != null && extras.containsKey(EXTRA_PHONE_NUMBER)) {
            fragment = DialerFragment.newInstance(extras.getString(EXTRA_PHONE_NUMBER));
        } else {
            fragment = new DialerFragment();
        }
        addFragmentIfNeeded(R.id.layout_fragment_container, fragment, DialerFragment.TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DialerFragment.TAG);
            if (fragment instanceof DialerInterface) {
                ((DialerInterface) fragment).onVolumeChanged();
            }
        }
        return handled;
    }

    /**
     * The screen's menu holds the contacts button; DialerFragment opens the contact picker from it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dialer_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
