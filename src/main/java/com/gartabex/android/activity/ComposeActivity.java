/*
 * Hosts the message composer, building a ComposeFragment from whichever extras the intent carries.
 * onCreate picks one of five fragment factories, and the fragment then receives activity results
 * and a first chance to handle back presses. Back navigation either returns a cancelled result to
 * a calling activity, finishes a share intent, or goes up to the parent screen with the
 * conversations tab selected. The soft keyboard is hidden on pause and after back navigation.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.ComposeFragment;
import com.gartabex.data.ContactMethod;
import com.gartabex.util.LogHelper;

import java.util.Objects;

import app.ads4.KeyboardUtils;
import app.notification.NotificationHelper;

public class ComposeActivity extends BaseStoreActivity {

    private static final String TAG = "ComposeActivity";

    public static final String CONTACT_METHOD_BUNDLE = "com.android.gartabex.CONTACT_METHOD";

    public static final String CONTACT_METHOD_ADDRESS_BUNDLE = "com.android.gartabex.CONTACT_METHOD_ADDRESS";

    public static final String REAL_CONTACT_METHOD_BUNDLE = "com.android.gartabex.REAL_CONTACT_METHOD";

    public static final String MESSAGE_FORWARD_BUNDLE = "com.android.gartabex.FORWARD_MESSSAGE_TEXT";

    private ComposeFragment composeFragment;

    /**
     * The null check covers the case where onCreate returned early for a relogin and no fragment
     * was created.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (composeFragment != null) {
            composeFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When launched for a result, back only cancels and closes, and the fragment is not
        // consulted.
        if (getCallingActivity() != null) {
            LogHelper.logDebug();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // The fragment gets first claim; only when it returns false does normal back handling
            // run.
            if (composeFragment.onBackPress() == false) {
                super.onBackPressed();
                // A share intent has no parent screen to return to, so the activity simply ends.
                if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                    finish();
                } else {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    // Tells the parent screen to open on the conversations tab.
                    upIntent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CONVERSATIONS);
                    // If this activity runs in another task, the parent stack is rebuilt there;
                    // otherwise the existing parent is brought back.
                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
                    } else {
                        NavUtils.navigateUpTo(this, upIntent);
                        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
                    }
                }
                KeyboardUtils.setKeyboardVisible(getApplicationContext(), findViewById(R.id.messageInput), false);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);

        LogHelper.logDebug();
        Objects.toString(getIntent().getExtras());
        LogHelper.logDebug();

        // Returns before any layout or fragment is set up, which leaves composeFragment null.
        if (isRelogNeeded()) {
            return;
        }

        setContentView(R.layout.activity_compose);

        // Branches are checked in order, so the first matching extra wins. For example, an intent
        // with only MESSAGE_FORWARD_BUNDLE fails the first two tests and reaches the forward-only
        // factory, while one that also holds REAL_CONTACT_METHOD_BUNDLE takes the second branch.
        if (getIntent().getSerializableExtra(CONTACT_METHOD_BUNDLE) != null) {
            // Without an address extra the fragment is created with a null address.
            if (getIntent().getSerializableExtra(CONTACT_METHOD_ADDRESS_BUNDLE) == null) {
                composeFragment = ComposeFragment.newInstance(getIntent().getStringExtra(CONTACT_METHOD_BUNDLE), null);
            } else {
                composeFragment =
                        ComposeFragment.newInstance(getIntent().getStringExtra(CONTACT_METHOD_BUNDLE),
                                getIntent().getStringExtra(CONTACT_METHOD_ADDRESS_BUNDLE));
            }

        } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(MESSAGE_FORWARD_BUNDLE) && getIntent().getExtras().containsKey(REAL_CONTACT_METHOD_BUNDLE)) {
            ContactMethod realContactMethod = (ContactMethod) getIntent().getSerializableExtra(REAL_CONTACT_METHOD_BUNDLE);
            Objects.toString(realContactMethod);
            LogHelper.logDebug();
            composeFragment =
                    ComposeFragment.newInstance(realContactMethod, getIntent().getStringExtra(MESSAGE_FORWARD_BUNDLE));

        } else if (getIntent().getStringExtra(MESSAGE_FORWARD_BUNDLE) != null) {
            composeFragment = ComposeFragment.newInstance(getIntent().getStringExtra(MESSAGE_FORWARD_BUNDLE));

        } else if (getIntent().getSerializableExtra(REAL_CONTACT_METHOD_BUNDLE) != null) {
            composeFragment =
                    ComposeFragment.newInstance((ContactMethod) getIntent().getSerializableExtra(REAL_CONTACT_METHOD_BUNDLE));
        } else {
            composeFragment = ComposeFragment.newInstance();
        }
        // The field holds whatever addFragmentIfNeeded returns, and onBackPressed and
        // onActivityResult use that instance.
        composeFragment = (ComposeFragment) addFragmentIfNeeded(R.id.layout_fragment_container, composeFragment, ComposeFragment.TAG);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        // Opening the composer clears missed-call notifications through the notification service
        // cast to NotificationHelper.
        final NotificationHelper notificationHelper = (NotificationHelper) gartaBexAPI.getNotificationService();
        notificationHelper.clearMissedCalls();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Reports the menu as shown without adding any items to it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button goes through onBackPressed so it follows the same back and up rules, and
        // the superclass result is still returned.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The input may be absent, for example after the relogin early return, so it is checked
        // before the keyboard is hidden.
        EditText editText = (EditText) findViewById(R.id.messageInput);
        if (editText != null) {
            KeyboardUtils.setKeyboardVisible(getApplicationContext(), editText, false);
        }
    }
}
