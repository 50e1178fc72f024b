/*
 * Hosts the group compose fragment, building it from whichever known extras the starting intent
 * carries, and routes back and up presses through that fragment. After a relogin check, onCreate
 * adds the fragment, turns on the action bar's up arrow and clears missed calls through the
 * notification service. Activity results are forwarded to the hosted fragment, and the keyboard is
 * hidden whenever the activity pauses. Leaving cancels the result for a caller waiting on one and
 * finishes a share started with ACTION_SEND. Otherwise it goes up to the parent with its
 * Conversations tab selected.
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

import app.ads4.KeyboardUtils;
import app.notification.NotificationHelper;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.ComposeFragment;
import com.gartabex.android.fragment.GroupComposeFragment;
import com.gartabex.data.ContactMethod;
import com.gartabex.util.LogHelper;

import java.util.Objects;

public class GroupComposeActivity extends BaseStoreActivity {

    public final static String CONTACT_METHOD_BUNDLE = "com.android.gartabex.CONTACT_METHOD";
    public final static String CONTACT_METHOD_ADDRESS_BUNDLE = "com.android.gartabex.CONTACT_METHOD_ADDRESS";
    public final static String MESSAGE_FORWARD_BUNDLE = "com.android.gartabex.FORWARD_MESSSAGE_TEXT";
    public static final String REAL_CONTACT_METHOD_BUNDLE = "com.android.gartabex.REAL_CONTACT_METHOD";
    private static final String TAG = "ComposeActivity";

    private GroupComposeFragment groupComposeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);

        LogHelper.logDebug();
        Objects.toString(getIntent().getExtras());
        LogHelper.logDebug();
        // When a relogin is needed, setup stops before any layout is set, and the fragment field
        // stays unset.
        if (isRelogNeeded())
            return;

        setContentView(R.layout.activity_compose);
        // Extras are checked in this order: contact method with an optional address, then
        // forwarded text together with a real contact method, then forwarded text alone, then a
        // real contact method alone, and otherwise an empty fragment. Example: an intent with only
        // forwarded text and a real contact method takes the second branch.
        if (null != getIntent().getSerializableExtra(CONTACT_METHOD_BUNDLE)) {
            if (null == getIntent().getSerializableExtra(CONTACT_METHOD_ADDRESS_BUNDLE)) {
                groupComposeFragment = GroupComposeFragment.newInstance(
                        getIntent().getStringExtra(CONTACT_METHOD_BUNDLE), null);
            } else {
                groupComposeFragment = GroupComposeFragment.newInstance(getIntent().getStringExtra(
                        CONTACT_METHOD_BUNDLE), getIntent().getStringExtra(CONTACT_METHOD_ADDRESS_BUNDLE));
            }
        } else if (null != getIntent().getExtras()
                && getIntent().getExtras().containsKey(MESSAGE_FORWARD_BUNDLE)
                && getIntent().getExtras().containsKey(REAL_CONTACT_METHOD_BUNDLE)) {
            ContactMethod method = ((ContactMethod) getIntent().getSerializableExtra(REAL_CONTACT_METHOD_BUNDLE));
            Objects.toString(method);
            LogHelper.logDebug();
            groupComposeFragment = GroupComposeFragment.newInstance(method, getIntent().getStringExtra(MESSAGE_FORWARD_BUNDLE));
        } else if(null!= getIntent().getStringExtra(MESSAGE_FORWARD_BUNDLE))  {
            groupComposeFragment = GroupComposeFragment.newInstance(getIntent().getStringExtra(MESSAGE_FORWARD_BUNDLE));
        } else if(null != getIntent().getSerializableExtra(REAL_CONTACT_METHOD_BUNDLE)) {
            groupComposeFragment = GroupComposeFragment.newInstance((ContactMethod)getIntent().getSerializableExtra(REAL_CONTACT_METHOD_BUNDLE));
        }
        else {
            groupComposeFragment = GroupComposeFragment.newInstance();
        }
        // Keeps the fragment returned by addFragmentIfNeeded rather than the one just built, and
        // later results and back presses go to that instance.
        groupComposeFragment = (GroupComposeFragment) addFragmentIfNeeded(R.id.layout_fragment_container, groupComposeFragment, ComposeFragment.TAG);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Opening compose clears missed-call notifications. The service is cast to
        // NotificationHelper to reach clearMissedCalls.
        NotificationHelper notificationHelper = (NotificationHelper) gartaBexAPI.getNotificationService();
        notificationHelper.clearMissedCalls();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the fragment before the default handling runs.
        if (groupComposeFragment != null) groupComposeFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard for the message field whenever the activity leaves the
        // foreground. The field may be absent, hence the null check.
        EditText inputField = (EditText) findViewById(R.id.messageInput);
        if (inputField != null) {
            KeyboardUtils.setKeyboardVisible(getApplicationContext(), inputField, false);
        }
    }

    @Override
    public void onBackPressed() {
        // A caller waiting for a result gets RESULT_CANCELED, and the activity closes without
        // consulting the fragment.
        if (null != getCallingActivity()){
            LogHelper.logDebug();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // The fragment gets the first chance to handle back, and the activity leaves only when
            // it returns false.
            if (!groupComposeFragment.onBackPress()) {
                super.onBackPressed();
                // A screen started by a share intent simply finishes instead of navigating to a
                // parent.
                if (Intent.ACTION_SEND.equals(getIntent().getAction()))
                    finish();
                else {
                    // Open the Conversations tab of the parent activity
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    upIntent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CONVERSATIONS);

                    // Chooses between rebuilding the parent's back stack in a new task and
                    // returning to the parent in the current task.
                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        // This activity is NOT part of this app's task, so create a new task
                        // when navigating up, with a synthesized back stack.
                        TaskStackBuilder.create(this)
                                // Add all of this activity's parents to the back stack
                                .addNextIntentWithParentStack(upIntent)
                                // Navigate up to the closest parent
                                .startActivities();
                        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
                    } else {
                        // This activity is part of this app's task, so simply
                        // navigate up to the logical parent activity.
                        NavUtils.navigateUpTo(this, upIntent);
                        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
                    }
                }
                // Hides the keyboard for the message field after leaving the screen.
                KeyboardUtils.setKeyboardVisible(getApplicationContext(), findViewById(R.id.messageInput), false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items; returning true still lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses the back logic, so it follows the same caller-result, fragment and
        // parent-navigation rules.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
