/*
 * Shows the user's balance and a paged list of earning ledger entries, and loads more entries as
 * the list is scrolled near its end. onCreate registers this activity with the user service, and
 * ledger pages and balance changes then arrive through the AccountListener callbacks.
 * onLedgerUpdated appends each page. The scroll listener requests the next page, using the
 * adapter's current item count as the offset. An AtomicBoolean stops the scroll listener from
 * starting a request while one it started is pending, and a null page marks the ledger as fully
 * fetched. When the list is still empty, an empty-state screen replaces it.
 */
package com.gartabex.android.activity;

import app.auth.AccountListener;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.android.adapter.EarningLedgerAdapter;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.util.LogHelper;

import java.util.Currency;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The CreditLedger activity
 */
public class EarningLedgerActivity extends BaseActivity implements AccountListener {

    private static final String TAG = "LedgerEarningActivity";

    private TextView balanceTextView;

    private RecyclerView recyclerView;

    private EarningLedgerAdapter ledgerAdapter;

    /**
     * Kept as a field so the scroll listener can ask it for the last completely visible position.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Set only when a ledger callback delivers null. After that, scrolling no longer requests
     * pages, and nothing in this activity resets it.
     */
    private boolean isFullyFetched = false;

    /**
     * Set by the scroll listener when it starts a request and cleared in onLedgerUpdated, so a
     * burst of scroll events issues a single fetch.
     */
    private final AtomicBoolean isAlreadyFetching = new AtomicBoolean(false);

    private ImageView emptyCallLogImageView;

    private LinearLayout gradientLayout;

    private View actionBarCustomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_earning);

        // Views and the adapter must exist before the balance is written and before the first
        // fetch reads ledgerAdapter.getItemCount(). That count is 0 here, so the first page starts
        // at offset 0.
        bindUiElements();
        setActionBar();
        setUserBalance();
        setUpRecyclerView();
        // Registering before fetching lets the ledger and balance callbacks reach this activity.
        gartaBexAPI.getUserService().addUserListener(this);
        gartaBexAPI.getUserService().fetchEarningLedger(ledgerAdapter.getItemCount());
        gartaBexAPI.getUserService().refreshUserBalance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that the user service stops calling back into this activity once it is
        // destroyed.
        gartaBexAPI.getUserService().removeUserListener(this);
    }

    private void bindUiElements() {
        balanceTextView = findViewById(R.id.credits_textView);
        recyclerView = findViewById(R.id.ledger_recyclerView);
    }

    private void setActionBar() {
        setHomeButtonVisibility(true, true);
        ActionBar actionBar = getSupportActionBar();
        // The custom title view sits at the right, vertically centered and sized to its content.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        actionBarCustomView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        setActionBarTexts(actionBarCustomView, getString(R.string.credit_ledger_title));
        actionBar.setCustomView(actionBarCustomView, params);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBarCustomView.findViewById(R.id.action_bar_extended_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes up to the parent activity declared for this one and plays the
                        // closing slide animation.
                        Intent upIntent = NavUtils.getParentActivityIntent(EarningLedgerActivity.this);
                        NavUtils.navigateUpTo(EarningLedgerActivity.this, upIntent);
                        overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
                    }
                }
        );
    }

    private void setActionBarTexts(View actionBar, String title) {
        TextView titleView = actionBar.findViewById(R.id.actionbar_title);
        titleView.setText(title);
    }

    /**
     * Prepares the empty-state screen. It runs each time a ledger update leaves the adapter empty,
     * and it rebinds the views and the click listener every time.
     */
    private void setEmptyScreens() {
        emptyCallLogImageView = findViewById(R.id.empty_call_history_list_imageView);
        findViewById(R.id.empty_screen_start_earning).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(EarningLedgerActivity.this, HomeActivity.class);
                        // Asks HomeActivity to open its top-up tab. CLEAR_TOP reuses a
                        // HomeActivity already in the task instead of stacking another one.
                        intent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_TOP_UP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                    }
                }
        );
        gradientLayout = findViewById(R.id.gradient_layout);
        // Only the native flavor gets the gradient background, and the factory is chosen by the
        // orientation at the moment this runs.
        if (getResources().getBoolean(R.bool.isNativeFlavor)) {
            ShapeDrawable.ShaderFactory shaderFactory;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                shaderFactory = new LandscapeGradientFactory();
            } else {
                shaderFactory = new PortraitGradientFactory();
            }

            ShapeDrawable.ShaderFactory sf = shaderFactory;
            // A PaintDrawable with a RectShape asks the shader factory for a shader sized to the
            // layout's bounds, so the gradient spans the full height.
            PaintDrawable paintDrawable = new PaintDrawable();
            paintDrawable.setShape(new RectShape());
            paintDrawable.setShaderFactory(sf);
            gradientLayout.setBackground(paintDrawable);
        }
        if (emptyCallLogImageView != null) {
            emptyCallLogImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_calls));
        }
    }

    private void setUpRecyclerView() {
        layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ledgerAdapter = new EarningLedgerAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(ledgerAdapter);
    }

    /**
     * Writes the balance. One unit or more shows the currency symbol followed by two decimals,
     * e.g. 12.5 becomes the symbol plus 12.50. Below one unit it shows whole cents, e.g. 0.426
     * becomes 42.6, rounded to 43¢. With no current user it shows 0.00. String.format uses the
     * default locale, so the decimal separator can differ.
     */
    private void setUserBalance() {
        if (null != gartaBexAPI.getUserService()
                && null != gartaBexAPI.getUserService().getCurrentUser()) {
            double credits = gartaBexAPI.getUserService().getCurrentUser().getBalance();
            if (credits >= 1) {
                String currency = null;
                String currencyType = gartaBexAPI.getUserService().getCurrentUser().getCurrencyType();
                String amount = String.format("%.2f", credits);
                try {
                    // Throws for a null or unknown currency code. The error is logged and the text
                    // view keeps its previous text.
                    currency = Currency.getInstance(currencyType).getSymbol();
                } catch (Exception e) {
                    LogHelper.logError();
                }
                if (null != currency) {
                    balanceTextView.setText(currency.concat(amount));
                }
            } else {
                // Balances below one unit are shown in cents
                String amount = String.format("%.0f", credits * 100);
                balanceTextView.setText(amount.concat("\u00a2"));
            }
        } else {
            String amount = String.format("%.2f", 0.0);
            balanceTextView.setText(amount);
        }
    }

    @Override
    public void onFetchUserCompleted(String tag) {

    }

    @Override
    public void onFetchUserFailed(String tag) {

    }

    @Override
    public void onUserBalanceUpdated() {
        // Rereads the balance from the current user each time the service reports a change.
        setUserBalance();
    }

    @Override
    public void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> ledgers) {
        Objects.toString(ledgers);
        LogHelper.logDebug();
        // Clears the in-flight flag first so that a later scroll can request another page.
        isAlreadyFetching.set(false);
        // Detaching before re-adding keeps the same listener from being registered twice. It is
        // attached again only when a page arrived, so a null page leaves the list without a scroll
        // listener.
        recyclerView.removeOnScrollListener(onScrollListener);
        if (null != ledgers) {
            ledgerAdapter.addLedgers(ledgers);
            recyclerView.addOnScrollListener(onScrollListener);
        } else {
            isFullyFetched = true;
        }
        // Example: a null first page leaves 0 items, so the empty screen is set up and the list is
        // hidden.
        if (ledgerAdapter.getItemCount() == 0) {
            setEmptyScreens();
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserDeviceUpdateFailed(int errorCode) {

    }

    @Override
    public void onUserDeviceUpdateComplete() {

    }

    @Override
    public void onDeviceDeregistered() {

    }

    @Override
    public void onAvatarUploadSuccess(Object tag) {

    }

    @Override
    public void onAvatarUploadFailed(int errorCode, Object tag) {

    }

    @Override
    public void onMatchableDeleted() {

    }

    @Override
    public void onErrorDeletingMatchable() {

    }

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            int itemCount = ledgerAdapter.getItemCount();
            // With 20 items and position 16 as the last fully visible one, 16 + 5 = 21 > 20, so
            // the next page is fetched at offset 20. compareAndSet lets only the first of several
            // such scroll events through.
            int THRESHOLD_DIFFERENCE = 5;
            LogHelper.logDebug();
            // Load the next page when the end of the list comes near
            if (lastItemPosition + THRESHOLD_DIFFERENCE > itemCount &&
                    !isFullyFetched && isAlreadyFetching.compareAndSet(false, true)) {
                LogHelper.logDebug();
                gartaBexAPI.getUserService().fetchEarningLedger(ledgerAdapter.getItemCount());
            }
        }
    };
}
