/*
 * Hosts StoreFragment and builds it from launch extras. startActivity packs the refresh flag and
 * internal screen into the intent. onCreate adds a fragment only on first creation: a
 * STORE_INT_NAVIGATE screen takes priority over a PURCHASE_INMEDIATELY product, and with neither
 * extra nothing is added.
 */
package com.gartabex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.StoreFragment;
import com.gartabex.util.LogHelper;

public class StoreActivity extends BaseStoreActivity {

    /**
     * Intent extra keys read in onCreate; STORE_INT_NAVIGATE must be a non-null string for the
     * screen path to be taken.
     */
    public static final String SHOULD_REFRESH = "com.android.gartabex.store.REFRESH";
    public static final String STORE_INT_NAVIGATE = "com.android.gartabex.store.NAVIGATE";
    public static final String DISMISS_NOTIFICATION = "com.android.gartabex.store.DISMISS_NOTIFICATION";
    public static final String PURCHASE_INMEDIATELY = "com.android.gartabex.store.PURCHASE_INMEDIATELY";
    public static final String STORE_BUY = "0";
    public static final String STORE_SUBSCRIBE = "1";
    private Fragment storeFragment;

    /**
     * Start activity.
     *
     * @param context             the context
     * @param shouldRefresh       the should refresh
     * @param storeInternalScreen the store internal screen
     */
    public static void startActivity(Context context, boolean shouldRefresh, String storeInternalScreen) {
        // Always sets both extras, so activities started this way take the STORE_INT_NAVIGATE path
        // whenever storeInternalScreen is non-null.
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra(StoreActivity.SHOULD_REFRESH, shouldRefresh);
        intent.putExtra(StoreActivity.STORE_INT_NAVIGATE, storeInternalScreen);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before the layout is set, the same order
        // as the other activities here.
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // savedInstanceState must be null: on recreation the fragment manager restores the
        // existing fragment, so a new one is not added.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString(STORE_INT_NAVIGATE) != null && savedInstanceState == null) {
            boolean shouldRefresh = true;
            Intent intent = getIntent();

            // Refresh defaults to true and only an explicit false turns it off. Example: with no
            // SHOULD_REFRESH extra, shouldRefresh stays true.
            if (intent.hasExtra(StoreActivity.SHOULD_REFRESH)
                    && !getIntent().getBooleanExtra(StoreActivity.SHOULD_REFRESH, true)) {
                shouldRefresh = false;
            }

            storeFragment = StoreFragment.getInstance(getIntent().getExtras().getString(STORE_INT_NAVIGATE), shouldRefresh,
                    getIntent().getExtras().getBoolean(DISMISS_NOTIFICATION, false));
            addFragmentIfNeeded(R.id.root_view, storeFragment, "StoreFragment");
        } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(PURCHASE_INMEDIATELY) && savedInstanceState == null) {
            String userStoreProductItem = getIntent().getExtras().getString(PURCHASE_INMEDIATELY);
            LogHelper.logDebug();
            storeFragment = StoreFragment.getInstance(userStoreProductItem, true);
            addFragmentIfNeeded(R.id.root_view, storeFragment, "StoreFragment");
        } else {
            // Reached on recreation or when neither extra is present; no new fragment is added.
            LogHelper.logDebug();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar home arrow closes the store instead of navigating up.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
