/*
 * Shows the signed-in user's credit balance and current plans, plus a list of swap products that
 * can be bought with credits. onCreate fills the balance and plans from the cached user, registers
 * this activity as billing and user listener, and requests a balance refresh. onResume reloads
 * products, and onProductsLoaded keeps only SWAP products and builds their rows. A price tap
 * compares balance with price and then opens either the insufficient-funds dialog or a
 * confirmation dialog, whose buy button calls makeCreditSwap to queue a PurchaseTask. Purchase
 * callbacks dismiss the progress dialog and report the result, and onFetchUserCompleted rebuilds
 * all three sections.
 */
package com.gartabex.android.activity;

import app.session.SessionHolder;
import app.auth.AccountListener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorlavel.textplus.R;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.ErrorDialogFragment;
import com.gartabex.android.fragment.GartaBexCustomDialogFragment;
import com.gartabex.android.view.FontableTextView;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.billing.impl.ProductImpl;
import com.gartabex.billing.impl.PurchaseTask;
import com.gartabex.data.Entitlement;
import com.gartabex.data.EntitlementTranslation;
import com.gartabex.data.User;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.CurrencyUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import com.gartabex.billing.BillingListener;
import com.gartabex.billing.BillingService;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import purchase.CreditSwapListener;

import app.ads4.AppInfo;
import app.ads4.DateFormatter;
import app.ads4.KeyboardUtils;

public class CreditSwapActivity extends BaseActivity implements BillingListener, AccountListener, CreditSwapListener {

    private static final String TAG = "CreditSwapActivity";

    /**
     * Text put in the currency-symbol view when neither Currency nor CurrencyUtil yields a symbol
     * for the user's currency code.
     */
    private static final String globalCurrencyString = "";

    /**
     * Dialog ids passed to showFragmentDialog and matched in getDialogById; this one is also
     * checked in onPositiveOrNeutralClicked to send the user to top-up.
     */
    private static final int ID_DIALOG_INSUFFICIENT_FUNDS = 1337;

    private static final int ID_DIALOG_PROGRESS = 1338;

    private static final int ID_TAG_DIALOG_PURCHASE_SUCCESSFUL = 3;


    /**
     * Tag that showErrorDialog uses to find an error dialog that is already showing, so a second
     * one is not added on top.
     */
    public static final String FRAGMENT_TAG_ERROR = "com.gartabex.android.fragment.FRAGMENT_TAG_ERROR";

    public static final String FRAGMENT_TAG_PROGRESS_ONLY = "com.gartabex.android.fragment.FRAGMENT_TAG_PROGRESS";

    private TextView titleCreditSwapProducts;

    private TextView creditSwapTitleTextView;

    private LinearLayout myCreditsContainer;

    private ViewGroup myPlansContainer;

    private ViewGroup productsContainer;

    /**
     * Holds only the SWAP-type products from the last successful load. onProductsLoaded clears and
     * refills it, and onFetchUserCompleted reuses it to redraw rows without another product
     * request.
     */
    private final List<Product> creditSwapProducts = new ArrayList<>();

    /**
     * Set true in loadSwapCredits and false in onProductsLoaded; setupCreditSwaps shows a spinner
     * for an empty list while this is true.
     */
    private boolean isProductLoadOngoing = false;

    /**
     * Set by onProductsLoadingFailed and cleared by onProductsLoaded; setupCreditSwaps checks it
     * before the loading flag, so a failed load shows the retry layout rather than a spinner.
     */
    private boolean didProductLoadingFail = false;

    /**
     * Created in getDialogById for ID_DIALOG_PROGRESS so the purchase callbacks can dismiss it;
     * null until the first purchase starts.
     */
    private GartaBexCustomDialogFragment progressDialog;

    /**
     * Entry point for other screens; no extras are needed because all data comes from the shared
     * services.
     */
    public static void startActivity(final Context context) {
        final Intent intent = new Intent(context, CreditSwapActivity.class);
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView, because every later setup step reads these fields.
     */
    private void bindUiElements() {
        creditSwapTitleTextView = (TextView) findViewById(R.id.credit_swap_title_textView);
        myCreditsContainer = (LinearLayout) findViewById(R.id.container_my_credit);
        titleCreditSwapProducts = (TextView) findViewById(R.id.textview_title_entitlement_products);
        myPlansContainer = (ViewGroup) findViewById(R.id.container_my_plans);
        productsContainer = (ViewGroup) findViewById(R.id.container_products);
    }

    /**
     * Wires the balance refresh button and the info buttons; the three info_entitlement buttons
     * are hidden unconditionally.
     */
    private void setUpListeners() {
        ImageButton refreshButton = (ImageButton) findViewById(R.id.refresh_balance);
        refreshButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The rotation started here is cancelled in onFetchUserCompleted once the
                        // user refresh reports back.
                        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_animation);
                        refreshButton.startAnimation(anim);
                        // Looked up each time rather than cached, because setupMyCredits replaces
                        // the balance layout and with it this view.
                        FontableTextView valueTv = (FontableTextView) findViewById(R.id.credits_balance_value);
                        if (valueTv != null) {
                            valueTv.setVisibility(View.GONE);
                    }
                        gartaBexAPI.getUserService().refreshUserBalance(1000);
            }
                }
        );

        ImageButton btnInfoMyCredits = (ImageButton) findViewById(R.id.info_credits_balance);
        // The earning-ledger info button is shown and wired only when remote config enables the
        // ledger; otherwise it is hidden.
        boolean showEarningInfo = gartaBexAPI.getRemoteConfigService().isEarningLedgerEnabled();

        if (showEarningInfo) {
            btnInfoMyCredits.setVisibility(View.VISIBLE);
            btnInfoMyCredits.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CreditSwapActivity.this.getApplicationContext(), EarningLedgerActivity.class);
                            startActivity(intent);
                        }
                    }
            );
        } else {
            btnInfoMyCredits.setVisibility(View.GONE);
        }
        ((ImageButton)findViewById(R.id.info_entitlement_products)).setVisibility(View.GONE);
        ((ImageButton)findViewById(R.id.info_entitlement_products)).setVisibility(View.GONE);
        ((ImageButton)findViewById(R.id.info_entitlement_my_plans)).setVisibility(View.GONE);
    }

    /**
     * credit_swap_title is a format string that takes the app name as its argument.
     */
    private void setUpTitle() {
        String appName = this.getString(R.string.app_name);
        String actionBarTitle = this.getString(R.string.credit_swap_title);
        String title = String.format(actionBarTitle, appName);
        creditSwapTitleTextView.setText(title);
    }

    /**
     * Compares as BigDecimal, so scale does not matter: balance 4.5 and price 4.50 give compareTo
     * 0, and the check passes. With no user the balance is zero, so only a price of zero or less
     * passes.
     */
    private boolean checkUserBalanceForProduct(Product product) {
        BigDecimal productPrice = product.getDisplayPriceAsBigDecimal();
        BigDecimal userBalance = BigDecimal.ZERO;
        if (gartaBexAPI.getUserService().getUser() != null) {
        double balance = gartaBexAPI.getUserService().getUser().getBalance();
            userBalance = BigDecimal.valueOf(balance);
        }
        return userBalance.compareTo(productPrice) >= 0;
    }

    /**
     * Routes a price tap: enough balance opens the confirmation dialog, too little opens the
     * insufficient-funds dialog; no purchase starts here.
     */
    private void makePurchase(Product product) {
        if (checkUserBalanceForProduct(product)) {
            showConfirmationDialog(product);
        } else {
            showFragmentDialog(ID_DIALOG_INSUFFICIENT_FUNDS);
        }
    }

    /**
     * get translated entitlements for my plans
     */
    private void fetchTranslations() {
        UserService userService = gartaBexAPI.getUserService();
        BillingService billingService = gartaBexAPI.getBillingService();
        // Nothing is requested when either service is missing or no user is loaded.
        if (billingService != null && userService != null && userService.isLoggedIn()) {
            // Asks for entitlement translations in the default locale string, for example "en_US";
            // setupMyPlans later looks them up with getTranslation using the same locale string.
            List<Entitlement> entitlements = userService.getUser().getEntitlements();
            ((BillingProductManager) billingService).fetchTranslations(entitlements, Locale.getDefault().toString());
        }
    }

    /**
     * Empties the given container and inflates the loading spinner into it; used as a placeholder
     * until products arrive.
     */
    private void setupProductLoading(ViewGroup productView) {
        productView.removeAllViews();
        getLayoutInflater().inflate(R.layout.progress_product_loading, productView);
    }

    /**
     * Shows the spinner and marks a load in progress before asking the billing manager for
     * products. Results come back through onProductsLoaded or onProductsLoadingFailed.
     */
    private void loadSwapCredits() {
        setupProductLoading(productsContainer);
        isProductLoadOngoing = true;
        BillingService billingService = gartaBexAPI.getBillingService();
        ((BillingProductManager) billingService).refreshProducts("gartabex_mobile", StringUtils.getCountryCode(gartaBexAPI), StringUtils.getUserRegion(gartaBexAPI.getUserService()), AppInfo.getVersionCode(this), getString(R.string.app_network_id));
    }

    /**
     * Without a user the balance stays 0 and the currency code stays empty. An empty code is not
     * a valid ISO 4217 code, so setupMyCredits falls back to its other symbol sources.
     */
    private void setUserCredits() {
        String currency = "";
        double totalBalance = 0;
        if (gartaBexAPI != null && gartaBexAPI.getUserService().isLoggedIn()) {
            currency = gartaBexAPI.getUserService().getUser().getCurrencyType();
            totalBalance = gartaBexAPI.getUserService().getUser().getBalance();
        }
        // Passes showBalance false, so the balance view keeps whatever visibility its layout gives
        // it.
        setupMyCredits(myCreditsContainer, totalBalance, currency, false);
    }

    /**
     * Rebuilds the product area from scratch. An empty list shows, in order of priority, the retry
     * layout after a failure, the spinner during a load, or the empty layout. Otherwise each
     * product not filtered by the subscription bus becomes a row. Drawing stops as soon as no user
     * is loaded.
     */
    private void setupCreditSwaps(ViewGroup productContainer, List<Product> products) {
        productContainer.removeAllViews();
        if (products.isEmpty()) {
            if (didProductLoadingFail) {
                // inflate with a root attaches the layout and returns that root, so the retry
                // button is searched for inside the whole container.
                View view = this.getLayoutInflater().inflate(R.layout.products_unavailable, productContainer);
                Button retryButton = (Button) view.findViewById(R.id.button_retry);
                if (null != retryButton) {
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadSwapCredits();
                        }
                    });
                }
            } else if (isProductLoadOngoing) {
                // The spinner goes into container_products found by id, not into the
                // productContainer argument.
                setupProductLoading((ViewGroup) findViewById(R.id.container_products));
            } else {
                getLayoutInflater().inflate(R.layout.products_empty, productContainer);
            }
        } else {
            TypedArray a;
            for (int i = 0; i < products.size(); ++i) {
                // A missing user ends the loop, leaving only the rows built so far;
                // onFetchUserCompleted redraws once a user is present.
                if (this.gartaBexAPI.getUserService().getUser() == null) {
                    LogHelper.logDebug();
                    return;
                } else {
                    final Product product = products.get(i);
                    if (product != null && !((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).isProductFiltered(product)) {
                        // Inflated without a parent and attached by the addView below; the price
                        // button is inflated separately and placed in the row's
                        // container_product_item.
                        View productItemView = getLayoutInflater().inflate(R.layout.product_list_item, null);
                        ViewGroup productContainerView = (ViewGroup) productItemView.findViewById(R.id.container_product_item);
                        FontableTextView productNameTextView = (FontableTextView) productItemView.findViewById(R.id.textview_product_name);
                        FontableTextView productDescriptionTextView = (FontableTextView) productItemView.findViewById(R.id.textview_product_description);
                        LinearLayout priceButton = (LinearLayout) getLayoutInflater().inflate(R.layout.product_available_button, null);
                        FontableTextView bestValueTextView = (FontableTextView) productItemView.findViewById(R.id.textview_best_value);
                        Button productPriceButton = (Button) priceButton.findViewById(R.id.product_button);
                        productNameTextView.setText(product.getName());
                        productDescriptionTextView.setText(product.getDescription());

                        if (product.getPromoStatus() != null) {
                            // Each word of the promo text is put on its own line, so "best value"
                            // is shown as "BEST" above "VALUE".
                            String status = product.getPromoStatus().toUpperCase();
                            status = status.replace(' ', '\n');
                            bestValueTextView.setVisibility(View.VISIBLE);
                            bestValueTextView.setTextColor(getResources().getColor(R.color.entitlement_product_button_active_background_color));
                            bestValueTextView.setText(status);
                        }
                        productPriceButton.setText(KeyboardUtils.getPriceText(this, product));
                        productPriceButton.setOnClickListener(new PurchaseClickListener(product));
                        productContainerView.addView(priceButton);
                        productContainer.addView(productItemView);

                        // A divider follows each row except the one for the last index in the
                        // list.
                        if(i<products.size()-1){
                            // The divider layout comes from the theme attribute
                            // seperator_entitlement, falling back to product_divider when the
                            // theme does not set it; the TypedArray is recycled after the single
                            // read.
                            a = this.obtainStyledAttributes( new int[]{R.attr.seperator_entitlement});
                            int id = a.getResourceId(0, R.layout.product_divider);
                            getLayoutInflater().inflate(id, productContainer);
                            a.recycle();
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds one product to one price button so each row starts a purchase for its own product
     * through makePurchase.
     */
    public final class PurchaseClickListener implements View.OnClickListener {

        public final Product product;

        public PurchaseClickListener(Product product) {
            this.product = product;
        }

        @Override
        public void onClick(View v) {
            makePurchase(product);
        }
    }

    /**
     * Replaces the container's contents with a fresh balance layout. The balance uses the default
     * locale with two decimals, so 12.5 becomes "12.50", or "12,50" where the comma is the decimal
     * separator. showBalance can only make the value visible, never hide it.
     */
    private void setupMyCredits(ViewGroup containerView, final double totalBalance, final String currencyType, boolean showBalance) {

        try {
            // An exception while clearing is printed and the new layout is still inflated.
            containerView.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final View creditView = getLayoutInflater().inflate(R.layout.credits_my_balance, containerView, true);
        FontableTextView balanceCurrencySymbol = (FontableTextView) creditView.findViewById(R.id.credits_currency_symbol);
        final FontableTextView balanceTextView = (FontableTextView) creditView.findViewById(R.id.credits_balance_value);
        balanceTextView.setText(String.format("%.2f", totalBalance));
        if (showBalance) {
            balanceTextView.setVisibility(View.VISIBLE);
        }
        String currencySymbol = null;
        try {
            // Currency.getInstance throws for a null code or one that is not ISO 4217; the catch
            // logs it and leaves the symbol null, so the CurrencyUtil lookup is tried next.
            currencySymbol = Currency.getInstance(currencyType).getSymbol();
        } catch (Exception e) {
            LogHelper.logError();
        }
        if (TextUtils.isEmpty(currencySymbol)) {
            currencySymbol = CurrencyUtil.getCurrencySymbol(currencyType);
        }
        if (TextUtils.isEmpty(currencySymbol)) {
            balanceCurrencySymbol.setText(globalCurrencyString);
        } else {
            balanceCurrencySymbol.setText(currencySymbol);
        }

    }

    /**
     * Shows one row per distinct SKU id, keeping the first entitlement seen for each. The HashMap
     * means rows appear in hash order, not in input order. An empty collection shows the no-plans
     * layout, and entitlements filtered by the subscription bus get no row.
     */
    private void setupMyPlans(ViewGroup containerView, Collection<Entitlement> entitlements) {
        Map<String, Entitlement> visibleEntitlements = new HashMap<>();
        for (Entitlement entitlement : entitlements) {
            if (!visibleEntitlements.containsKey(entitlement.getSkuId())) {
                visibleEntitlements.put(entitlement.getSkuId(), entitlement);
            }
        }
        Iterator<Entitlement> iterator = visibleEntitlements.values().iterator();
        TypedArray a;
        containerView.removeAllViews();
        if(!iterator.hasNext()){
            getLayoutInflater().inflate(R.layout.entitlement_my_plans_no_plans, containerView);
        }else{
            while (iterator.hasNext()) {
                Entitlement entitlement = iterator.next();
                if (!((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).isEntitlementFiltered(entitlement)) {

                    View entitlementItemView = getLayoutInflater().inflate(R.layout.entitlement_list_item, null);
                    FontableTextView productName = (FontableTextView) entitlementItemView.findViewById(R.id.textview_product_name);
                    FontableTextView productType = (FontableTextView) entitlementItemView.findViewById(R.id.textview_product_type);
                    FontableTextView productExpirationDate = (FontableTextView) entitlementItemView.findViewById(R.id.textview_product_expiration_date);
                    ImageButton detailsButton = (ImageButton) entitlementItemView.findViewById(R.id.button_entitlement_details);

                    EntitlementTranslation translation = ((BillingProductManager) gartaBexAPI.getBillingService()).getTranslation(entitlement, Locale.getDefault().toString());

                    // Without a translation the row is added untranslated after a spinner, and
                    // translations for all entitlements are requested again. onTranslationReceived
                    // does nothing, so the rows are only redrawn by the next setupMyPlans call.
                    if (null != translation) {
                        productName.setText(translation.getEntitlementTitle());
                        productType.setText(translation.getEntitlementDescription());

                        // Expired entitlements show no expiration line; others show the prefix
                        // string followed by the date from DateFormatter.
                        if (!entitlement.isExpired()) {

                            entitlement.getSkuId();
                            LogHelper.logDebug();
                            entitlement.getSkuName();
                            LogHelper.logDebug();

                            String expirationDate = this.getResources().getString(R.string.expiration_date_prefix)
                                    + DateFormatter.formatDate(entitlement.getExpirationDate());

                            LogHelper.logDebug();
                            productExpirationDate.setVisibility(View.VISIBLE);
                            productExpirationDate.setText(expirationDate);
                        } else {
                            productExpirationDate.setVisibility(View.GONE);
                        }

                        detailsButton.setOnClickListener(new NoOpClickListener());
                        containerView.addView(entitlementItemView);
                        // The divider depends on whether more entitlements remain in the iterator.
                        if(iterator.hasNext()){
                            a = this.obtainStyledAttributes( new int[]{R.attr.seperator_entitlement});
                            int id = a.getResourceId(0, R.layout.product_divider);
                            getLayoutInflater().inflate(id, containerView);
                            a.recycle();
                        }
                    } else {
                        getLayoutInflater().inflate(R.layout.progress_product_loading, containerView);
                        containerView.addView(entitlementItemView);
                        ((BillingProductManager) gartaBexAPI.getBillingService()).fetchTranslations(new ArrayList<>(entitlements), Locale.getDefault().toString());
                    }
                }
            }
        }
    }

    /**
     * Shows the confirmation dialog under the tag "PurchaseConfirmationDialog"; its buy button
     * reaches makeCreditSwap through the CreditSwapListener interface.
     */
    private void showConfirmationDialog(Product product) {
        DialogFragment dialog = PurchaseConfirmationDialog.newInstance(product);
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            dialog.show(fm, "PurchaseConfirmationDialog");
        }
    }

    /**
     * Order matters here: views are bound before they are filled, and the cached balance and plans
     * are drawn at once. Listeners are registered before the balance refresh is requested.
     * Products are loaded in onResume, not here, so the product area only gets a spinner. A
     * screenView analytics event is sent at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit_swap);
        bindUiElements();
        setUpActionBar();
        setUpTitle();
        setUpListeners();
        setUserCredits();
        setupProductLoading((ViewGroup) findViewById(R.id.container_products));

        fetchTranslations();

        User user = gartaBexAPI.getUserService().getUser();
        // Plans are drawn only when a user is already cached; otherwise onFetchUserCompleted draws
        // them.
        if (user != null) {
            setupMyPlans(myPlansContainer, user.getValidEntitlements());
        }
        ((BillingProductManager) gartaBexAPI.getBillingService()).addListener(this);
        gartaBexAPI.getUserService().addUserListener(this);
        gartaBexAPI.getUserService().refreshUserBalance();
        HashMap<String, String> annotations = new HashMap<>();
        annotations.put("screenname", "CreditSwapActivity");
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("screenView", annotations);
    }

    @Override
    public String actionBarTitle() {
        return this.getString(R.string.more_credit_swap);
    }

    /**
     * Removes this activity from both services so they stop calling back into it after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        ((BillingProductManager) gartaBexAPI.getBillingService()).removeListener(this);
        gartaBexAPI.getUserService().removeUserListener(this);

    }

    /**
     * Listener callbacks that this screen does not react to.
     */
    @Override
    public void onTranslationReceived() {

    }

    @Override
    public void onEntitlementUpdateFailed(int productCode) {

    }

    @Override
    public void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> balanceLedger) {

    }

    @Override
    public void onMatchableDeleted() {

    }

    @Override
    public void onErrorDeletingMatchable() {

    }

    /**
     * Stops the refresh animation first, then redraws balance, plans and products on the UI
     * thread. runOnUiThread runs the code immediately when already on that thread and posts it
     * otherwise. errorMessage is not read, and with no user only the animation is stopped.
     */
    @Override
    public void onFetchUserCompleted(String errorMessage) {
        LogHelper.logDebug();
        final ImageButton refreshButton = (ImageButton) findViewById(R.id.refresh_balance);
        Animation anim = refreshButton.getAnimation();
        if (anim != null) {
            anim.cancel();
            refreshButton.setAnimation(null);
        }
        LogHelper.logDebug();
        final User user = this.gartaBexAPI.getUserService().getUser();
        if (null != user) {

            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            setupMyCredits(myCreditsContainer, user.getBalance(), user.getCurrencyType(), false);
                            setupMyPlans(myPlansContainer, user.getValidEntitlements());
                            // Uses the products from the last load, so a user refresh redraws rows
                            // without requesting products again.
                            setupCreditSwaps(productsContainer, creditSwapProducts);
                        }
                    }
            );
        }
    }

    @Override
    public void onFetchUserFailed(String errorMessage) {

    }

    @Override
    public void onUserBalanceUpdated() {

    }

    @Override
    public void onAvatarUploadSuccess(Object tag) {

    }

    @Override
    public void onAvatarUploadFailed(int errorCode, Object tag) {

    }

    @Override
    public void onUserDeviceUpdateComplete() {

    }

    @Override
    public void onUserDeviceUpdateFailed(int errorCode) {

    }

    @Override
    public void onDeviceDeregistered() {

    }

    /**
     * Asks the user to confirm one swap product and calls back the hosting fragment or activity.
     * The product travels in the fragment arguments so it survives recreation.
     */
    public static class PurchaseConfirmationDialog extends DialogFragment {

        public static final String TAG = "PurchaseConfirmationDialog";

        private static final String BUNDLE_PRODUCT = "PRODUCT";

        private CreditSwapListener parent;

        private Product product;

        public static PurchaseConfirmationDialog newInstance(Product product) {
            Bundle args = new Bundle();
            // The cast requires the Product implementation to be Serializable; otherwise a
            // ClassCastException is thrown here.
            args.putSerializable(BUNDLE_PRODUCT, (Serializable) product);
            PurchaseConfirmationDialog dialog = new PurchaseConfirmationDialog();
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * A missing product dismisses the dialog, but the host lookup still runs. A parent
         * fragment implementing CreditSwapListener takes precedence over the activity, and neither
         * implementing it throws.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                product = (Product) args.getSerializable(BUNDLE_PRODUCT);
            }
            if (product == null) {
                dismissAllowingStateLoss();
            }
            if (getParentFragment() instanceof CreditSwapListener) {
                parent = (CreditSwapListener) getParentFragment();
            } else if (getActivity() instanceof CreditSwapListener) {
                parent = (CreditSwapListener) getActivity();
            } else {
                throw new ClassCastException("Parent needs to implement interface.");
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fragment_dialog_confirm_credit_swap);
            TextView productName = (TextView) dialog.findViewById(R.id.product_title);
            TextView productPrice = (TextView) dialog.findViewById(R.id.product_price);
            TextView productDescription = (TextView) dialog.findViewById(R.id.product_description_textView);
            Button buyButton = (Button) dialog.findViewById(R.id.btn_ok);
            Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parent.makeCreditSwap(product);
                    dismissAllowingStateLoss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                }
            });
            productDescription.setText(product.getDescription());
            productName.setText(product.getName());
            productPrice.setText(KeyboardUtils.getPriceText(getContext(), product));
            productDescription.setText(product.getDescription());
            return dialog;
        }
    }

    /**
     * Sends a creditSwap analytics event, then starts the purchase for a loaded user. If any
     * product entitlement has code "NUMLOCK" in any letter case and the primary persona lacks a
     * tptn, dialog 111001 is shown instead; getDialogById hands that id to its superclass.
     * Otherwise the progress dialog is shown and a PurchaseTask is queued on the billing manager's
     * executor when it is not shut down.
     */
    @Override
    public void makeCreditSwap(Product product) {
        HashMap<String, String> params = new HashMap<>();
        params.put("skuid", product.getExternalProductId());
        params.put("price", String.valueOf(product.getDisplayPriceAsBigDecimal()));
        params.put("currency", product.getCurrency());
        params.put("buttonstring", product.getName());
        params.put("producttype", product.getProductType().toString());
        params.put("recurring", String.valueOf(product.isRecurring()));
        params.put("screenname", "CreditSwap");
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("creditSwap", params);

        User user = gartaBexAPI.getUserService().getUser();
        if (user != null) {
            Boolean containsNumLock = Boolean.FALSE;
            for (ProductImpl.ProductEntitlement entitlement : product.getProductEntitlements()) {
                if (entitlement.getCode().equalsIgnoreCase("NUMLOCK")) {
                    containsNumLock = true;
                    break;
                }
            }
            if (containsNumLock && !user.getPrimaryPersona().hasTptn()) {
                showFragmentDialog(111001);
            } else {
                showFragmentDialog(ID_DIALOG_PROGRESS);
                String gartaBexUserId = user.getUserId();
                BillingService billingService = gartaBexAPI.getBillingService();
                BillingProductManager billingProductManager = (BillingProductManager) billingService;
                if (!billingProductManager.executor.isShutdown()) {
                    // The price is passed as BigDecimal.toString of the display price, for example
                    // "4.99", the same string sent in the analytics event.
                    billingProductManager.executor.execute(new PurchaseTask(billingProductManager, product.getExternalProductId(), gartaBexUserId, String.valueOf(product.getDisplayPriceAsBigDecimal())));
                }
            }
        }
    }

    /**
     * Dismisses the progress dialog, refetches the user, and shows the success dialog; balance,
     * plans and products are redrawn in onFetchUserCompleted.
     */
    @Override
    public void onPurchaseSuccess(String purchaseItem) {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        gartaBexAPI.getUserService().fetchUser("CreditSwapActivity");
        showFragmentDialog(ID_TAG_DIALOG_PURCHASE_SUCCESSFUL);
    }

    /**
     * errorCode does not pick the text; every failure shows the same title and message.
     */
    @Override
    public void onPurchaseFailed(int errorCode) {

        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        String errorMessage = this.getString(R.string.message_purchase_error);
        showErrorDialog(this.getString(R.string.title_purchase_error), errorMessage);
    }

    /**
     * Reloads products each time the screen comes to the front, so returning from another screen
     * refreshes the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSwapCredits();
    }

    /**
     * Clears both load flags and keeps only SWAP products. Rows are drawn only when a user is
     * loaded; otherwise onFetchUserCompleted draws them from creditSwapProducts. numberOfProducts
     * is not used.
     */
    @Override
    public void onProductsLoaded(List<Product> products, int numberOfProducts) {
        isProductLoadOngoing = false;
        didProductLoadingFail = false;
        Objects.toString(products);
        LogHelper.logDebug();

        creditSwapProducts.clear();
        for (Product product : products) {
            if (Product.ProductType.SWAP.equals(product.getProductType())) {
                creditSwapProducts.add(product);
            }
        }

        if (gartaBexAPI.getUserService().getUser() != null) {
            setupCreditSwaps(productsContainer, creditSwapProducts);
        }
        productsContainer.invalidate();
    }

    /**
     * Only records the failure; the retry layout appears the next time setupCreditSwaps runs with
     * an empty list.
     */
    @Override
    public void onProductsLoadingFailed(int errorCode, int numberOfProducts) {
        didProductLoadingFail = true;
    }

    /**
     * Show the error dialog.
     *
     * @param title   the title of the error message
     * @param message the error message
     */
    public void showErrorDialog(final String title, final String message) {

        // An error dialog already present under FRAGMENT_TAG_ERROR blocks a new one, so repeated
        // failures do not stack dialogs.
        final Fragment errorDialog = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ERROR);

        if (null == errorDialog) {

            final ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(title, message);

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, FRAGMENT_TAG_ERROR);
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, at the risk of it not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Builds the dialog for each local id. The progress dialog is also stored in progressDialog
     * for later dismissal, and any other id goes to the superclass.
     */
    @Override
    public GartaBexCustomDialogFragment getDialogById(final int dialogId) {
        switch (dialogId) {
            case ID_DIALOG_PROGRESS:
                progressDialog = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, "", false, true);
                return progressDialog;
            case ID_DIALOG_INSUFFICIENT_FUNDS:
                return GartaBexCustomDialogFragment.newInstance(
                        dialogId,
                        getString(R.string.insufficient_funds_dialog_body),
                        getString(R.string.insufficient_funds_dialog_title),
                        getString(R.string.maybe_later_button),
                        getString(R.string.topup_positive_btn), false);
            case ID_TAG_DIALOG_PURCHASE_SUCCESSFUL:
                return GartaBexCustomDialogFragment.newInstance(dialogId,
                        getString(R.string.message_purchase_success),
                        getString(R.string.title_purchase_success),
                        getString(R.string.btn_ok));
            default:
                return super.getDialogById(dialogId);
        }
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int id) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * For the insufficient-funds dialog, the positive button opens HomeActivity on its top-up tab
     * with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. Every id then dismisses the dialog.
     */
    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int id) {
        if (id == ID_DIALOG_INSUFFICIENT_FUNDS) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_TOP_UP);
            startActivity(intent);
            finish();
        }
        dialog.dismissAllowingStateLoss();
    }
}
