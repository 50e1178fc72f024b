/*
 * Shows the fragment for picking a contact to call, reusing the favorites layout, and plays a
 * closing slide animation on every exit.
 */
package com.gartabex.android.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.ContactsMakeCallFragment;

public class ContactsMakeCallActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        // Relies on the favorites layout also providing layout_fragment_container.
        setContentView(R.layout.activity_contacts_add_favorites);
        
        addFragmentIfNeeded(R.id.layout_fragment_container, ContactsMakeCallFragment.newInstance(), ContactsMakeCallFragment.TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home finishes the screen with the same animation as back and returns true so the event
        // goes no further.
        if (itemId == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
