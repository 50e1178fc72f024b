/*
 * Opens an email compose screen by reading a title resource and a recipient address from the
 * launching intent and passing both to a compose fragment in the layout's container.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.ComposeEmailFragment;

public class ComposeEmailActivity extends BaseActivity {

    /**
     * Package.toString() begins with the word package, so the extra and tag keys carry that
     * prefix; senders must use these constants rather than hand-written strings.
     */
    private static final String PACKAGE = ComposeEmailActivity.class.getPackage().toString();
    public static final String EXTRA_TITLE = PACKAGE + ".EXTRA_TITLE";
    public static final String EXTRA_TO_EMAIL = PACKAGE + ".EXTRA_TO_EMAIL";
    private static final String FRAGMENT_TAG_COMPOSE_EMAIL = PACKAGE + ".FRAGMENT_TAG_COMPOSE_EMAIL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_email);

        // The title extra is a string resource id, and the app name resource is used when the
        // intent has none.
        int title = getIntent().getIntExtra(EXTRA_TITLE, R.string.app_name);
        String to = getIntent().getStringExtra(EXTRA_TO_EMAIL);

        ComposeEmailFragment fragment = ComposeEmailFragment.newInstance(title, to);

        addFragmentIfNeeded(R.id.fragment_container, fragment, FRAGMENT_TAG_COMPOSE_EMAIL);
    }
}
