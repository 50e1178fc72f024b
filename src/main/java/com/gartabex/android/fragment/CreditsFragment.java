/*
 * Builds the store screen, which has a balance card, a list of credit packs, the user's current
 * plans and a list of subscription products. Loading starts through the billing manager.
 * onProductsLoaded splits the result into consumable credit packs and non-consumable
 * subscriptions, and each setup method rebuilds its container from scratch, with loading, empty,
 * failed-with-retry or populated states. The fragment registers with the user, billing and earning
 * services in onCreate and unregisters in onDestroy, and their callbacks re-render the affected
 * sections. Arguments can ask for an immediate purchase of a SKU, a user refresh, a notification
 * cancel, or a scroll to the subscription section once it has been laid out.
 */
package com.gartabex.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.auth.AccountListener;

import com.gartabex.billing.BillingListener;

import com.lorlavel.textplus.R;
import com.gartabex.ads.EarningServiceListener;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.EarningLedgerActivity;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.android.view.FontableTextView;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.billing.impl.ProductImpl;
import com.gartabex.data.Balance;
import com.gartabex.data.Entitlement;
import com.gartabex.data.EntitlementTranslation;
import com.gartabex.data.TPSubscription;
import com.gartabex.data.User;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.util.CurrencyUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import app.ads4.AppInfo;
import app.ads4.DateFormatter;
import app.ads4.EmptyEarningListener;

import app.notification.NotificationHelper;

import optional.Maybe;

import rewards.earning.EarningServiceImpl;

import app.session.SessionHolder;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;

import store.StoreColorInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements both listener interfaces so the user and billing services can call back into this
 * fragment. Callbacks that this screen has no use for are kept with empty bodies further down.
 */
public class CreditsFragment extends BaseEarningFragment implements BillingListener, AccountListener {

    /**
     * The constant names must match the strings returned by getProductBillingPeriod, because
     * setupEntitlementProducts converts them with valueOf. A period string outside these three
     * makes valueOf throw IllegalArgumentException, and nothing in that method catches it.
     */
    public enum BILLING_CYCLE { MONTH, YEAR, SEASON }

	public final static String TAG = "CreditsFragment";

    /**
     * Dialog ID paired with TAG_DIALOG_NO_GOOGLE_ACCOUNT. onPositiveOrNeutralClicked switches on
     * these IDs to find the tag to dismiss, so every ID handled there must be distinct.
     */
    private static final int NO_GOOGLE_ACCOUNT_DIALOG_ID = 8331;
	private static final String TAG_DIALOG_NO_GOOGLE_ACCOUNT = "com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT";
	
	private static final String FRAGMENT_TAG_DETAILS = "com.gartabex.android.fragment.FRAGMENT_TAG_DETAILS";
	
	private static final int FRAGMENT_ID_DETAILS = 100;

    /**
     * Each ID is handed to the dialog in onCreateDialog and comes back as dialogID in the click
     * callbacks, where it selects the tag to dismiss.
     */
    private static final int ID_DIALOG_MY_BALANCE_INFO = 1;

    private static final int ID_TAG_DIALOG_PRODUCTS_INFO = 2;
    private static final int ID_TAG_DIALOG_PURCHASE_SUCCESSFUL = 3;

    private static final int ID_DIALOG_MY_PLANS_INFO = 6;
    private static final int ID_TAG_DIALOG_PLANS_INFO = 7;

	/**
	 * IDs of the two earning error dialogs that earningServiceListener raises when a rewarded
	 * video can't be shown.
	 */
	public static final int ID_DIALOG_EARNING_NO_INVENTORY = 4;
	public static final int ID_DIALOG_EARNING_ERROR = 5;

    /**
     * Each tag is prefixed with the simple class name. showDialog is called with the tag, and
     * onCreateDialog maps the same tag back to its title, message and ID.
     */
    private static final String TAG_DIALOG_MY_BALANCE_INFO = CreditsFragment.class.getSimpleName() + "TAG_DIALOG_MY_BALANCE_INFO";
    private static final String TAG_DIALOG_PRODUCTS_INFO = CreditsFragment.class.getSimpleName() + "TAG_DIALOG_PRODUCTS_INFO";
    private static final String TAG_DIALOG_PURCHASE_SUCCESSFUL = CreditsFragment.class.getSimpleName() + "TAG_DIALOG_PURCHASE_SUCCESSFUL";

	public static final String TAG_DIALOG_EARNING_NO_INVENTORY = CreditsFragment.class.getSimpleName() + "TAG_DIALOG_EARNING_NO_INVENTORY";
	public static final String TAG_DIALOG_EARNING_ERROR = CreditsFragment.class.getSimpleName() + "TAG_DIALOG_EARNING_ERROR";

	private static final String TAG_DIALOG_MY_PLANS_INFO = CreditsFragment.class.getSimpleName() + "TAG_DIALOG_MY_PLANS_INFO";
	private static final String TAG_DIALOG_PLANS_INFO = CreditsFragment.class.getSimpleName() + "TAG_DIALOG_PLANS_INFO";

	/**
	 * Static, so it is shared by all instances and outlives the view. setupCreditProducts
	 * overwrites it with the symbol of each credit pack it renders, so the last pack's symbol
	 * wins. setupMyCredits falls back to it when the balance currency yields no symbol. It stays
	 * empty until a credit pack has been rendered.
	 */
	private static String globalCurrencyString = "";

    /**
     * Section containers assigned in onCreateView. The setup methods clear and refill them, so a
     * callback that arrives before the view exists finds them null.
     */
    private ViewGroup myPlansContainer;
    private ViewGroup myCreditsContainer;

    private ViewGroup productsContainer;
    private ViewGroup creditProductsContainer;

	/**
	 * Outer layouts of the credits and subscription sections. The scroll listener tests how
	 * visible they are to pick action bar colors, and the subscription layout's Y position is the
	 * target of the navigate scroll.
	 */
	private LinearLayout entitlementLinearLayout;
	private LinearLayout creditsLinearLayout;

	private NestedScrollView scrollView;

    /**
     * Last full list from onProductsLoaded. onCreateView only checks whether it is empty to decide
     * between starting a load and rendering the cached lists.
     */
    private List<Product> productList = new ArrayList<Product>();
    /**
     * Consumable products with at least one CREDIT balance feature. The list is final and is
     * cleared and refilled in place on every load.
     */
    private final List<Product> creditPacks = new ArrayList<Product>();
	/**
	 * Non-consumable products, rebuilt on every load and rendered by setupEntitlementProducts.
	 */
	private final List<Product> subscriptions = new ArrayList<Product>();

    /**
     * initiateProductLoading sets the first flag to true, and either billing callback sets it back
     * to false. Together with the failure flag it decides whether an empty list shows a spinner, a
     * retry card or an empty card.
     */
    private boolean isProductLoadOngoing = false;
    private boolean didProductLoadingFail = false;

    /**
     * Holds an immediate-purchase SKU that the billing manager didn't know yet. onProductsLoaded
     * matches it case-insensitively against external product IDs. productAlreadyPurchased makes
     * that deferred purchase start at most once per instance, even if products load again.
     */
    private String skuIdForPurchase = null;
    private boolean productAlreadyPurchased = false;
	/**
	 * navigateToSubscribe records the scroll request from the arguments. readyToScroll becomes
	 * true after a registered view reaches its first pre-draw. setupEntitlementProducts scrolls
	 * only when both are true.
	 */
	private boolean navigateToSubscribe = false;
	private boolean readyToScroll = false;

	/**
	 * Host that recolors the action bar. It is resolved in onAttach and called from the scroll
	 * listener.
	 */
	private StoreColorInterface parent;

	/**
	 * Extends EmptyEarningListener, so only these callbacks are overridden. Each of them dismisses
	 * the progress dialog, because any outcome of an offer wall or video ends the wait. The
	 * listener is registered in onCreate and removed in onDestroy.
	 */
	private final EarningServiceListener earningServiceListener = new EmptyEarningListener() {
		@Override
		public void onOfferWallFailed(EarningServiceListener.EarningErrorCode errorCode) {
			Objects.toString(errorCode);
			LogHelper.logDebug();
			dismissProgressDialog();
			if (errorCode == EarningServiceListener.EarningErrorCode.NO_OFFER_WALL) {
				Objects.toString(errorCode);
				LogHelper.logDebug();
				/* NO OP - this is not a user visible error */
			} else {
				Objects.toString(errorCode);
				LogHelper.logDebug();
			}
		}

		@Override
		public void onRewardedVideoShowFailed(EarningServiceListener.EarningErrorCode errorCode) {
			Objects.toString(errorCode);
			LogHelper.logDebug();
			dismissProgressDialog();
			if (errorCode == EarningServiceListener.EarningErrorCode.NO_VIDEO) {
				Objects.toString(errorCode);
				LogHelper.logDebug();
				showDialog(TAG_DIALOG_EARNING_NO_INVENTORY);
			} else {
				// For FAILED, earning is re-initialised before the error dialog is shown, and only
				// while the fragment is still attached to an activity.
				if (errorCode == EarningServiceListener.EarningErrorCode.FAILED && getActivity() != null) {
					initEarning();
				}
				Objects.toString(errorCode);
				LogHelper.logDebug();
				showDialog(TAG_DIALOG_EARNING_ERROR);
			}
		}

		@Override
		public void onRewardedVideoDismissed() {
			LogHelper.logDebug();
			dismissProgressDialog();
		}

		@Override
		public void onRewardEarned(int amount) {
			LogHelper.logDebug();
			dismissProgressDialog();
		}

		@Override
		public void onOfferWallDismissed() {
			LogHelper.logDebug();
			dismissProgressDialog();
		}

		@Override
		public void onRewardedVideoShown() {
			LogHelper.logDebug();
			dismissProgressDialog();
		}
	};

    /**
     * Counts the entries that the subscription bus filter classifies as stickers; for example,
     * three entitlements of which two are stickers give 2. An empty collection returns 0.
     * setupMyPlans compares the count with the collection size to detect a collection made only of
     * stickers.
     */
    private int getStickerCount(Collection<Entitlement> unique) {
        Iterator<Entitlement> uniqueIterator = unique.iterator();
        int stickerEntitlementCount = 0;
        if (uniqueIterator.hasNext()) {
            while (uniqueIterator.hasNext()) {
                Entitlement nextEntitlement = uniqueIterator.next();
                if (((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).isStickerEntitlement(nextEntitlement)) {
                    stickerEntitlementCount++;
                }
            }
        }
        return stickerEntitlementCount;
    }

    /**
     * With an inflater and a container, the container is first switched to the spinner. The null,
     * null call from onActivityCreated only starts the request. The billing manager is asked to
     * refresh with the platform, country code, default locale, and app version code and name.
     * Results arrive through onProductsLoaded or onProductsLoadingFailed.
     */
    private void initiateProductLoading(final LayoutInflater inflater, final ViewGroup container) {
        if (inflater != null && container != null) {
            setupProductLoading(inflater, container);
        }
        // Set before the request so that an empty subscription list renders the spinner rather
        // than the empty card until a callback clears it.
        isProductLoadOngoing = true;
        ((BillingProductManager) gartaBexAPI.getBillingService()).refreshProducts("ANDROID".toUpperCase(), StringUtils.getCountryCode(gartaBexAPI), Locale.getDefault().toString(), AppInfo.getVersionCode(getActivity()), AppInfo.getVersionName(getActivity()));

        // The REFRESH argument comes from refreshPendingEntitlements in newInstance and makes the
        // user service refresh the current user.
        if (getArguments() != null && getArguments().getBoolean("com.android.gartabex.store.REFRESH")) {
            gartaBexAPI.getUserService().refreshUser();
        }

        // If the billing manager already knows the SKU, the purchase starts at once. Otherwise the
        // SKU is parked in skuIdForPurchase for onProductsLoaded to pick up. A null or empty
        // argument skips this block entirely.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("com.android.gartabex.store.PURCHASE_INMEDIATELY"))) {
            String sku = getArguments().getString("com.android.gartabex.store.PURCHASE_INMEDIATELY");
            Product product = ((BillingProductManager) gartaBexAPI.getBillingService()).getProductById(sku);
            LogHelper.logDebug();
            if (product != null) {
                makePurchase(product);
            } else {
                skuIdForPurchase = sku;
            }
        }
    }

    /**
     * Records a skuTapped analytics event with ID, price, currency, name, type and recurring flag,
     * then shows the progress dialog before routing to the subscription or in-app purchase flow.
     * The dialog is later closed by onPurchaseSuccess or onPurchaseFailed, or here when a number
     * is required first.
     */
    private void makePurchase(Product product) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("skuid", product.getExternalProductId());
        params.put("price", String.valueOf(product.getDisplayPriceAsBigDecimal()));
        params.put("currency", product.getCurrency());
        params.put("buttonstring", product.getName());
        params.put("producttype", product.getProductType().toString());
        params.put("recurring", String.valueOf(product.isRecurring()));
        params.put("screenname", "Purchase");
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("skuTapped", params);
        showProgressDialog(getString(R.string.message_processing_purchase));
        // A recurring product whose entitlements include the code NUMLOCK (any case) needs the
        // primary persona to have a TPTN. Without one, the needs-TPTN dialog replaces the billing
        // flow. onPositiveOrNeutralClicked dismisses that tag in its 111001 case and opens
        // CustomizeNumberActivity.
        if (product.isRecurring()) {
            Boolean canProceed = false;
            ProductImpl.ProductEntitlement[] productEntitlements = product.getProductEntitlements();
            for (ProductImpl.ProductEntitlement productEntitlement: productEntitlements) {
                if (productEntitlement.getCode().equalsIgnoreCase("NUMLOCK")) {
                    canProceed = true;
                    break;
                }
            }
            if (canProceed && !gartaBexAPI.getUserService().getCurrentUser().getPrimaryPersona().hasTptn()) {
                dismissProgressDialog();
                showDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
            } else {
                ((BillingProductManager) gartaBexAPI.getBillingService()).makeSubscriptionPurchase(getActivity(), product);
            }
        } else {
            ((BillingProductManager) gartaBexAPI.getBillingService()).makeInAppPurchase(getActivity(), product);
        }
    }

	/**
	 * Packs four arguments: the navigate flag, which onCreate reads and where "1" requests the
	 * scroll; the pending-entitlement refresh flag; the notification-dismiss flag; and a SKU to
	 * buy at once, where null or empty means none.
	 */
	public static CreditsFragment newInstance(boolean refreshPendingEntitlements, boolean dismissNotification, String navigationField, String skuId) {
		CreditsFragment fragment = new CreditsFragment();
		Bundle arguments = new Bundle();
        arguments.putString("com.android.gartabex.store.NAVIGATE", navigationField);
        arguments.putBoolean("com.android.gartabex.store.REFRESH", refreshPendingEntitlements);
        arguments.putBoolean("com.android.gartabex.store.DISMISS_NOTIFICATION", dismissNotification);
        arguments.putString("com.android.gartabex.store.PURCHASE_INMEDIATELY", skuId);
		fragment.setArguments(arguments);
		return fragment;
	}

    /**
     * Builds an android.resource URI for the bundled bell sound and plays it only when the ringer
     * mode is normal, so silent and vibrate modes stay quiet. Any exception is logged and
     * swallowed, so a sound problem can't stop onPurchaseSuccess from showing its dialog.
     */
    private void playSoundForSuccessfulPurchase() {
        try {
            Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.bicycle_bell);
            Ringtone r = null;
            if (uri != null) {
                r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), uri);
            }
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (r != null) {
                    r.play();
                }
            }
        } catch (Exception ex) {
            LogHelper.logError();
        }
    }

	/**
	 * Fills and appends one My Plans row. When a translation exists, the row gets its title,
	 * description and expiry line, plus an optional divider. Without one, a spinner is added above
	 * the row and translations are fetched for all of the user's entitlements.
	 * onTranslationReceived then calls syncMyPlansWithSubscriptions, which rebuilds the section
	 * with text.
	 */
	private void populatePlanView(final LayoutInflater inflater, final View productView, final ViewGroup container, User user, final Entitlement entitlement, Boolean isShowingDivider) {
        final TextView productNameView = (FontableTextView) productView.findViewById(R.id.textview_product_name);
        final TextView productTypeView = (FontableTextView) productView.findViewById(R.id.textview_product_type);
        final FontableTextView productExpirationDateView = (FontableTextView) productView.findViewById(R.id.textview_product_expiration_date);
		final FontableTextView statusTextView = (FontableTextView) productView.findViewById(R.id.subscription_problem_text);
		final FontableTextView statusButtonView = (FontableTextView) productView.findViewById(R.id.subscription_status_text);

		// The status line and button are shown only when the first matching subscription reports
		// SUBSCRIPTION_ON_HOLD. A missing subscription, any other status or an exception hides
		// both.
		TPSubscription matchingSubscription = user.getFirstSubscriptionMatchingEntitlement(entitlement);
		if(matchingSubscription != null) {
			try {
				statusTextView.setVisibility(View.VISIBLE);
				statusButtonView.setVisibility(View.VISIBLE);

				if("SUBSCRIPTION_ON_HOLD".equals(matchingSubscription.getSubscriptionStatus())) {
					statusTextView.setText(R.string.my_plans_google_account_error);
					statusButtonView.setText(R.string.my_plans_status_hold);
				} else {
					statusTextView.setVisibility(View.GONE);
					statusButtonView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.getMessage();
				LogHelper.logInfo();
				statusTextView.setVisibility(View.GONE);
				statusButtonView.setVisibility(View.GONE);
			}
		} else {
			statusTextView.setVisibility(View.GONE);
			statusButtonView.setVisibility(View.GONE);
		}

		// Every plan row opens the store's subscription management page when tapped, whatever its
		// status.
		productView.setOnClickListener(this::openSubscriptionsInChrome);

		EntitlementTranslation translation = ((BillingProductManager) gartaBexAPI.getBillingService()).getTranslation(entitlement, Locale.getDefault().toString());
        if (translation != null) {
            productNameView.setText(translation.getEntitlementTitle());
            productTypeView.setText(translation.getEntitlementDescription());

            String renewDate = "";
            // Only unexpired entitlements show a date, built as the expiration prefix followed by
            // DateFormatter's rendering of the expiration date. Expired ones hide the line.
            if (!entitlement.isExpired()) {
                entitlement.getSkuId();
                LogHelper.logDebug();
                entitlement.getSkuName();
                LogHelper.logDebug();
                getActivity();
                renewDate = getResources().getString(R.string.expiration_date_prefix) + DateFormatter.formatDate(entitlement.getExpirationDate());
                LogHelper.logDebug();
                productExpirationDateView.setVisibility(View.VISIBLE);
                productExpirationDateView.setText(renewDate);
            } else {
                productExpirationDateView.setVisibility(View.GONE);
            }

            container.addView(productView);
            // The caller passes whether its iterator has another entry, so the last entry produces
            // no divider.
            if (isShowingDivider) {

                // The divider layout comes from the theme attribute seperator_entitlement, with
                // product_divider as the fallback when the theme lacks it. recycle releases the
                // TypedArray after the single lookup.
                int[] attrs = new int[] { R.attr.seperator_entitlement };
                TypedArray styled = getActivity().obtainStyledAttributes(attrs);
                int productDividerResource = styled.getResourceId(0, R.layout.product_divider);
                inflater.inflate(productDividerResource, container);
                styled.recycle();
            }
        } else {
            inflater.inflate(R.layout.progress_product_loading, container);
            container.addView(productView);
            ((BillingProductManager) gartaBexAPI.getBillingService()).fetchTranslations(new ArrayList<Entitlement>(user.getEntitlements()), Locale.getDefault().toString());
        }
    }

    /**
     * Rebuilds the credit-pack section. It picks one of four states: the MVNO empty card, the
     * failure card with retry, the empty card, or one row per product with a price button. A row
     * uses the active-button layout when the user already has that product. With no current user,
     * it returns after clearing, leaving the section blank.
     */
    private void setupCreditProducts(final LayoutInflater inflater, ViewGroup container, final List<Product> products) {
        // clear existing views
        try {
            container.removeAllViews();
        } catch (Exception e) {
            LogHelper.logError();
        }
        FragmentActivity activity = getActivity();
        // When this condition holds, the MVNO empty card takes precedence over every other state.
        if (this.gartaBexAPI != null && activity != null && MvnoUtil.Status.PROSPECTIVE == MvnoUtil.Status.NO_DATA) {
            inflater.inflate(R.layout.mvno_products_empty, container);
        } else if (products.isEmpty()) {
            // Failure card. Retry re-runs initiateProductLoading into creditProductsContainer,
            // which swaps the card for the spinner and issues a new request.
            if (didProductLoadingFail) {
                View cardNoProducts = inflater.inflate(R.layout.credit_products_unavailable, container);
                Button retryButton = (Button) cardNoProducts.findViewById(R.id.button_retry);
                if (retryButton != null) {
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initiateProductLoading(inflater, creditProductsContainer);
                        }
                    });
                }
                // Whichever card appears becomes the view whose first pre-draw sets readyToScroll.
                if (navigateToSubscribe) {
                    setupViewPreDrawListener(cardNoProducts);
                }
            } else {
                View cardEmpty = inflater.inflate(R.layout.credits_products_empty, container);
                if (navigateToSubscribe) {
                    setupViewPreDrawListener(cardEmpty);
                }
            }
        } else {
            for(int position = 0; position < products.size(); position++) {

                User user = gartaBexAPI.getUserService().getCurrentUser();
                if (user == null) {
                    LogHelper.logDebug();
                    return;
                }

                final Product product = products.get(position);
                final boolean productPurchased = user.hasProduct(product.getProductId());

                final View productView = inflater.inflate(R.layout.product_list_item, null);
                final ViewGroup sixRowsContainerExternalLinearLayout = ((ViewGroup) productView.findViewById(R.id.container_product_item));
                final TextView productNameView = (FontableTextView) productView.findViewById(R.id.textview_product_name);
                final TextView productDescriptionView = (FontableTextView) productView.findViewById(R.id.textview_product_description);
                final LinearLayout linearLayoutButton = (LinearLayout)inflater.inflate(productPurchased ? R.layout.product_active_button : R.layout.credit_product_available_button, null);
                final FontableTextView bestProductsVolueView = ((FontableTextView)productView.findViewById(R.id.textview_best_value));
                Button productButton = (Button)linearLayoutButton.findViewById(R.id.product_button);

                // Keeps only the text before the first " (", so "500 Credits (Bonus)" shows as
                // "500 Credits". A name without that sequence is shown whole.
                productNameView.setText(product.getName().split(" \\(")[0]);
                productDescriptionView.setText(product.getDescription());
                if (product.getPromoStatus() != null) {
                    // The promo label is upper-cased and each space becomes a line break, so "best
                    // value" is shown stacked as "BEST" over "VALUE".
                    String promoStatusText = product.getPromoStatus().toUpperCase().replace(' ','\n');
                    bestProductsVolueView.setVisibility(View.VISIBLE);
                    bestProductsVolueView.setTextColor(getResources().getColor(R.color.credit_page_product_shadow));
                    bestProductsVolueView.setText(promoStatusText);
                }
                String currencyString = null;
                // java.util.Currency resolves an ISO code to its symbol and throws for a null or
                // unknown code. The catch lets CurrencyUtil supply a symbol instead, and the
                // CurrencyUtil result is also used when the JDK symbol is empty.
                try {
                    Currency expCurrency = Currency.getInstance(product.getCurrency());
                    currencyString = expCurrency.getSymbol();
                } catch (Exception ex) {
                    LogHelper.logError();
                }
                if (TextUtils.isEmpty(currencyString)) {
                    currencyString = CurrencyUtil.getCurrencySymbol(product.getCurrency());
                }
                // Overwritten on every row, so after the loop it holds the symbol of the last
                // pack.
                globalCurrencyString = currencyString;

                // Each button gets its own ProductClickListener holding this product, so a tap
                // buys the product of that row.
                productButton.setText(product.getDisplayPrice());
                productButton.setOnClickListener(new ProductClickListener(product));
                sixRowsContainerExternalLinearLayout.addView(linearLayoutButton);

                if (container != null) {
                    container.addView(productView);
                }

                // Dividers go only between rows. With three products, a divider follows positions
                // 0 and 1 but not 2.
                if (position < products.size() - 1) {
                    int[] attrs = new int[] { R.attr.seperator_credit };
                    TypedArray styled = getActivity().obtainStyledAttributes(attrs);
                    int resourceId = styled.getResourceId(0, R.layout.credit_divider);
                    inflater.inflate(resourceId, container);
                    styled.recycle();
                }
                // Only the first row registers the pre-draw listener that enables the pending
                // scroll.
                if (position == 0 && navigateToSubscribe) {
                    setupViewPreDrawListener(productView);
                }
            }
        }
    }

	/**
	 * Rebuilds the subscription product section with the same steps as setupCreditProducts, with
	 * these differences. An empty list shows the spinner while a load is running. Null or hidden
	 * products are skipped. Recurring prices are formatted per billing cycle. A pending scroll
	 * request is carried out at the end. The container must be non-null here, because it is
	 * cleared outside any try block.
	 */
	private void setupEntitlementProducts(final LayoutInflater inflater, ViewGroup container, final List<Product> products) {
		container.removeAllViews();
		FragmentActivity activity = getActivity();
        if (this.gartaBexAPI != null && activity != null && MvnoUtil.Status.PROSPECTIVE == MvnoUtil.Status.NO_DATA) {
            inflater.inflate(R.layout.mvno_products_empty, container);
        } else if (products.isEmpty()) {
			if (didProductLoadingFail) {
				View productsUnavailable = inflater.inflate(R.layout.products_unavailable, container);
				Button retryButton = (Button) productsUnavailable.findViewById(R.id.button_retry);
				if (retryButton != null) {
					retryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Retry re-runs initiateProductLoading into productsContainer, which
							// replaces the unavailable card with the spinner.
							initiateProductLoading(inflater, productsContainer);
						}
					});
				}
			} else if(isProductLoadOngoing) {
				setupProductLoading(inflater, productsContainer);
			} else {
				inflater.inflate(R.layout.products_empty, container);
			}
		} else {
			for( int position = 0; position < products.size(); position++) {

				User user = gartaBexAPI.getUserService().getCurrentUser();
				if (user == null) {
					LogHelper.logDebug();
					return;
				}

				final Product product = products.get(position);

				// The filter on the subscription bus decides visibility. Skipped products still
				// count toward the size used for divider placement.
				if(product == null || ((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).isProductHidden(product)) {
					continue;
				}

				final boolean productPurchased = user.hasProduct(product.getProductId());

				final View productView = inflater.inflate(R.layout.product_list_item, null);
				final ViewGroup sixRowsContainerExternalLinearLayout = ((ViewGroup) productView.findViewById(R.id.container_product_item));
				final TextView productNameView = (FontableTextView) productView.findViewById(R.id.textview_product_name);
				final TextView productDescriptionView = (FontableTextView) productView.findViewById(R.id.textview_product_description);
				final LinearLayout linearLayoutButton = (LinearLayout)inflater.inflate(productPurchased ? R.layout.product_active_button : R.layout.product_available_button, null);
				final FontableTextView bestProductsVolueView = ((FontableTextView)productView.findViewById(R.id.textview_best_value));
				Button productButton = (Button)linearLayoutButton.findViewById(R.id.product_button);

				productNameView.setText(product.getName().split(" \\(")[0]);
				productDescriptionView.setText(product.getDescription());
				if (product.getPromoStatus() != null) {
					String promoStatusText = product.getPromoStatus().toUpperCase().replace(' ','\n');
					bestProductsVolueView.setVisibility(View.VISIBLE);
					bestProductsVolueView.setTextColor(getResources().getColor(R.color.entitlement_product_button_active_background_color));
					bestProductsVolueView.setText(promoStatusText);
				}
				String currencyString = null;
				try {
					Currency expCurrency = Currency.getInstance(product.getCurrency());
					currencyString = expCurrency.getSymbol();
				} catch (IllegalArgumentException ex) {
					LogHelper.logError();
				}
				if (TextUtils.isEmpty(currencyString)) {
					currencyString = CurrencyUtil.getCurrencySymbol(product.getCurrency());
				}

				String price;
				if(product.isRecurring()) {
					// For example, a period string of "MONTH" selects
					// label_subscription_month_price, and the display price is formatted into it.
					// The default branch exists so that price is definitely assigned for the
					// compiler.
					BILLING_CYCLE cycle = BILLING_CYCLE.valueOf(product.getProductBillingPeriod());
					switch (cycle) {
						case MONTH:
							price = String.format(getString(R.string.label_subscription_month_price), product.getDisplayPrice());
							break;
						case YEAR:
							price = String.format(getString(R.string.label_subscription_year_price), product.getDisplayPrice());
							break;
						case SEASON:
							price = String.format(getString(R.string.label_subscription_season_price), product.getDisplayPrice());
							break;
						default:
							price = "";
					}
				} else {
					// One-time products show the plain display price without a cycle label.
					price = product.getDisplayPrice();
				}

				productButton.setText(price);
				productButton.setOnClickListener(new ProductClickListener(product));
				sixRowsContainerExternalLinearLayout.addView(linearLayoutButton);

				if(container != null) {
					container.addView(productView);
				}

				if (position < products.size() - 1) {
					int[] attrs = new int[] { R.attr.seperator_entitlement };
					TypedArray styled = getActivity().obtainStyledAttributes(attrs);
					int resourceId = styled.getResourceId(0, R.layout.product_divider);
					inflater.inflate(resourceId, container);
					styled.recycle();
				}
			}
		}

		// Scrolls only after a registered view has reached its pre-draw, so the layout has its
		// final Y position. navigateToSubscribe is then cleared, so later rebuilds don't scroll
		// again, while readyToScroll stays true.
		if(navigateToSubscribe && readyToScroll) {
			scrollView.smoothScrollTo(0, (int)entitlementLinearLayout.getY());
			navigateToSubscribe = false;
		}
	}

	/**
	 * Click handler for every plan row. It passes the store's subscription management page to
	 * displayWebPageInChrome.
	 */
	private void openSubscriptionsInChrome(View view) {
		displayWebPageInChrome("https://play.google.com/store/account/subscriptions");
	}

    /**
     * Replaces the container with a fresh balance card. The balance is formatted to two decimals
     * in the default locale, so 3.5 shows as "3.50", or "3,50" where the comma is the decimal
     * mark. The symbol is resolved like the product rows, and globalCurrencyString is used when
     * both lookups come back empty, as with the empty currency of a logged-out user.
     */
    private void setupMyCredits(final LayoutInflater inflater, ViewGroup container, double balance, String currencyType, boolean isRefreshing) {
        try {
            container.removeAllViews();
        } catch (Exception ex) {
			ex.printStackTrace();
        }

		View cardProgress = inflater.inflate(R.layout.credits_my_balance, container, true);

        final TextView creditCurrencySymbolView = (FontableTextView)cardProgress.findViewById(R.id.credits_currency_symbol);
        final FontableTextView creditValueView = (FontableTextView)cardProgress.findViewById(R.id.credits_balance_value);

        creditValueView.setText(String.format("%.2f", balance));

        // The refresh button hides the value while a refresh runs. onFetchUserCompleted passes
        // true when that animation was running, so the value is made visible again.
        if (isRefreshing) {
            creditValueView.setVisibility(View.VISIBLE);
        }

        String currencyString = null;
        try {
            Currency expCurrency = Currency.getInstance(currencyType);
            currencyString = expCurrency.getSymbol();
        } catch (Exception ex) {
            LogHelper.logError();
        }
        if (TextUtils.isEmpty(currencyString)) {
            currencyString = CurrencyUtil.getCurrencySymbol(currencyType);
        }

        if (TextUtils.isEmpty(currencyString)) {
            creditCurrencySymbolView.setText(globalCurrencyString);
        } else {
            creditCurrencySymbolView.setText(currencyString);
        }
    }

	/**
	 * Chooses the entitlements to list, keyed by SKU. First come valid entitlements, where the
	 * first one seen per SKU wins. Then come entitlements whose matching subscription is on hold
	 * and whose SKU isn't listed yet. A HashMap holds them, so rows follow hash order rather than
	 * list order. Sticker entitlements are never shown as rows.
	 */
	private void setupMyPlans(final LayoutInflater inflater, final ViewGroup container, final User user) {

		final List<Entitlement> entitlements = user.getEntitlements();

		Collection<Entitlement> validEntitlements = user.getValidEntitlements();

		user.getSubscriptions();

		// For example, valid entitlements A and B with sku1 and C with sku2 give {sku1: A, sku2:
		// C}, and B is dropped.
		HashMap<String, Entitlement> newOrderedUniqueSkuIds = new HashMap<>();
		for(Entitlement validEntitlement : validEntitlements) {
			if (!newOrderedUniqueSkuIds.containsKey(validEntitlement.getSkuId())) {
				newOrderedUniqueSkuIds.put(validEntitlement.getSkuId(), validEntitlement);
			}
		}

		// An entitlement that isn't valid, say with sku3, is added only when its subscription is
		// on hold. One whose SKU is already a key is ignored.
		for(Entitlement entitlement : entitlements) {
			if(newOrderedUniqueSkuIds.containsKey(entitlement.getSkuId())) {
				continue;
			}

			//Keep entitlement if the subscription is in hold state.
			TPSubscription matchingSubscription = user.getFirstSubscriptionMatchingEntitlement(entitlement);
			if(matchingSubscription != null && "SUBSCRIPTION_ON_HOLD".equals(matchingSubscription.getSubscriptionStatus())) {
				newOrderedUniqueSkuIds.put(entitlement.getSkuId(), entitlement);
			}
		}


		Collection<Entitlement> toCompareFrom = newOrderedUniqueSkuIds.values();

		Iterator<Entitlement> uniqueIterator = toCompareFrom.iterator();
		container.removeAllViews();
		// Shows the no-plans card when nothing remains or when every remaining entry is a sticker,
		// for example 2 stickers out of 2.
		if (!uniqueIterator.hasNext() || getStickerCount(toCompareFrom) == toCompareFrom.size()) {
			View card = inflater.inflate(R.layout.entitlement_my_plans_no_plans, container, true);
		} else {
			gartaBexAPI.getUserService().getCurrentUser();
			Entitlement currentEntitlement;
			while (uniqueIterator.hasNext()) {
				currentEntitlement = uniqueIterator.next();
				if (((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).isStickerEntitlement(currentEntitlement)) {
					continue;
				}
				final View entitlementView = inflater.inflate(R.layout.entitlement_list_item, null);
				// The divider flag is whether the iterator has another entry, which gives the plan
				// rows their separators.
				populatePlanView(inflater, entitlementView, container, user, currentEntitlement, uniqueIterator.hasNext());
			}
        }
    }

    /**
     * Replaces the container's contents with the spinner layout and tints its indeterminate
     * drawable white with SRC_IN. It needs an attached fragment, because it reads colors through
     * getContext.
     */
    private void setupProductLoading(final LayoutInflater inflater, ViewGroup container) {
        container.removeAllViews();
        inflater.inflate(R.layout.progress_product_loading, container);

        ProgressBar spinner = (ProgressBar) container.findViewById(R.id.progress_spinner);
        getActivity();
        spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
    }

	/**
	 * Does nothing when detached. Otherwise it rebuilds My Plans if there is a current user, and
	 * always rebuilds the subscription products from the current list. It is called from
	 * onProductsLoaded and onTranslationReceived.
	 */
	private void syncMyPlansWithSubscriptions() {
		if (getActivity() == null) {
			return;
		}

		User user = gartaBexAPI.getUserService().getCurrentUser();
		if(user != null) {
			setupMyPlans((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), myPlansContainer, user);
		}

		setupEntitlementProducts((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), productsContainer, subscriptions);
		productsContainer.invalidate();
	}

	/**
	 * Opens the terms of service URL from remote config with ACTION_VIEW. When no activity can
	 * handle it, the error is only logged.
	 */
	public void launchTOS(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String configEntry = gartaBexAPI.getRemoteConfigService().getTermsOfServiceUrl();
		intent.setData(Uri.parse(configEntry));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			LogHelper.logError();
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initiateProductLoading(null, null);
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(getParentFragment() instanceof StoreColorInterface) {
			parent = (StoreColorInterface)getParentFragment();
		} else if(getActivity() instanceof StoreColorInterface) {
			parent= (StoreColorInterface)getActivity();
		} else {
			throw new RuntimeException("Either parent activity or parent fragment needs to implement StoreColorInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gartaBexAPI.getUserService().addUserListener(this);
        ((BillingProductManager)gartaBexAPI.getBillingService()).addListener(this);
		((EarningServiceImpl) gartaBexAPI.getEarningService()).addListener(this.earningServiceListener);

        Bundle arguments = getArguments();
        if ((arguments != null) && getArguments().getBoolean("com.android.gartabex.store.DISMISS_NOTIFICATION", false)) {
            ((NotificationHelper)gartaBexAPI.getNotificationService()).cancelCallStatusNotification();
        }

		// scroll to the subscriptions when the navigate argument is "1"
		final Maybe<String> navigator = Maybe.ofNullable(getArguments()).map(CreditsFragment::getNavigateArgument);
		String navigateFlag = navigator.value;
		Maybe<String> filtered = (navigateFlag != null && !isNavigateFlagOne(navigateFlag)) ? Maybe.EMPTY : navigator;
		if (filtered.value != null) {
			markNavigateToSubscribe(filtered.value);
		}
	}

	@Override
	public DialogFragment onCreateDialog(String tag) {
		final DialogFragment dialogFragment;
		if (TAG_DIALOG_MY_BALANCE_INFO.equals(tag)) {
			dialogFragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_MY_BALANCE_INFO, getString(R.string.credits_my_balance_text), getString(R.string.credits_my_balance_title),getString(R.string.btn_ok));
		} else if (TAG_DIALOG_PRODUCTS_INFO.equals(tag)) {
			dialogFragment = GartaBexCustomDialogFragment.newInstance(ID_TAG_DIALOG_PRODUCTS_INFO, getString(R.string.credits_products_text), getString(R.string.credits_products_title), getString(R.string.btn_ok));
        } else if (FRAGMENT_TAG_DETAILS.equals(tag)) {
			dialogFragment = GartaBexCustomDialogFragment.newInstance(FRAGMENT_ID_DETAILS, getString(R.string.message_manage_subscriptions), getString(R.string.title_manage_subscriptions),getString(R.string.btn_ok));
        } else if (TAG_DIALOG_PURCHASE_SUCCESSFUL.equals(tag)) {
            dialogFragment = GartaBexCustomDialogFragment.newInstance(ID_TAG_DIALOG_PURCHASE_SUCCESSFUL, getString(R.string.message_purchase_success), getString(R.string.title_purchase_success),getString(R.string.btn_ok));
		} else if(TAG_DIALOG_EARNING_NO_INVENTORY.equals(tag)) {
			dialogFragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_NO_INVENTORY, getString(R.string.earning_no_inventory_message), getString(R.string.earning_error_dialog_title_text),getString(R.string.btn_ok), true);
		} else if(TAG_DIALOG_EARNING_ERROR.equals(tag)) {
			dialogFragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_ERROR, getString(R.string.earning_error_message), getString(R.string.earning_error_dialog_title_text),getString(R.string.btn_ok), true);

		} else if (TAG_DIALOG_NO_GOOGLE_ACCOUNT.equals(tag)) {
			dialogFragment = GartaBexCustomDialogFragment.newInstance(NO_GOOGLE_ACCOUNT_DIALOG_ID, getResources().getString(R.string.error_message_purchase_no_account), getResources().getString(R.string.title_purchase_error),getResources().getString(R.string.btn_ok), getResources().getString(R.string.btn_device_settings));
		} else if (TAG_DIALOG_PLANS_INFO.equals(tag)) {
			dialogFragment = GartaBexCustomDialogFragment.newInstance(ID_TAG_DIALOG_PLANS_INFO, getString(R.string.entitlements_products_text), getString(R.string.entitlements_products_title), getString(R.string.btn_ok));
		} else if (TAG_DIALOG_MY_PLANS_INFO.equals(tag)) {
			dialogFragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_MY_PLANS_INFO, getString(R.string.entitlement_my_plans_text), getString(R.string.entitlement_my_plans_title),getString(R.string.btn_ok));
		} else {
			return super.onCreateDialog(tag);
		}
		return dialogFragment;
	}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_credits, container, false);

		creditsLinearLayout = (LinearLayout) view.findViewById(R.id.credits_linearLayout);
		entitlementLinearLayout = (LinearLayout) view.findViewById(R.id.entitlement_linearLayout);

		scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
		// One Rect is reused by every scroll callback as the output of getLocalVisibleRect. The
		// initial hit rect is overwritten on the first test.
		final Rect visibleRect = new Rect();
		scrollView.getHitRect(visibleRect);
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Scrolling down switches to subscription colors only once the subscription
				// section is visible and the credits section is fully out of view. Any other
				// movement, including scrollY equal to oldScrollY, switches back as soon as part
				// of the credits section is visible.
				if(scrollY > oldScrollY) {
					//scroll down
					if(entitlementLinearLayout != null && creditsLinearLayout != null) {
						if(entitlementLinearLayout.getLocalVisibleRect(visibleRect) && !creditsLinearLayout.getLocalVisibleRect(visibleRect)) {
							LogHelper.logDebug();
							parent.changeColorActionBar(getResources().getColor(R.color.entitlement_page_product_content_background), getResources().getColor(R.color.entitlement_page_product_shadow));
						} else {
							LogHelper.logDebug();
						}
					}
				} else {
					//scroll up
					if(entitlementLinearLayout != null && creditsLinearLayout != null) {
						if(creditsLinearLayout.getLocalVisibleRect(visibleRect)) {
							LogHelper.logDebug();
							parent.changeColorActionBar(getResources().getColor(R.color.credit_page_product_title_divider), getResources().getColor(R.color.credit_page_product_shadow));
						} else {
							LogHelper.logDebug();
						}
					}
				}
			}
		});


		/* add My Credits section */
        myCreditsContainer = (ViewGroup) view.findViewById(R.id.container_my_credit);
        creditProductsContainer = (ViewGroup) view.findViewById(R.id.container_credit_products);
        // A logged-out user sees "0.00" with the globalCurrencyString fallback, because the
        // currency stays empty.
        double balance = 0;
        String currency = "";
        if (gartaBexAPI != null && gartaBexAPI.getUserService().isLoggedIn()) {
            balance = gartaBexAPI.getUserService().getCurrentUser().getBalance();
            currency = gartaBexAPI.getUserService().getCurrentUser().getCurrencyType();
        }
        setupMyCredits(inflater, myCreditsContainer, balance, currency, false);
        TextView titleView = (TextView) view.findViewById(R.id.textview_title_credit_products);
        if (titleView != null) {
            titleView.setText(getString(R.string.buy_credits_text).toUpperCase());
        }
        // add credit products section
        if (productList.isEmpty() && !isProductLoadOngoing) {
            initiateProductLoading(inflater, creditProductsContainer);
        } else {
            setupCreditProducts(inflater, creditProductsContainer, creditPacks);
        }
        ImageButton creditProductMoreInfo = (ImageButton)view.findViewById(R.id.info_credits_products);
        creditProductMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(TAG_DIALOG_PRODUCTS_INFO);
            }
        });

		// A tap spins the button, hides the value and asks the user service for a balance refresh
		// with 1000L. onFetchUserCompleted later stops the animation and shows the value again.
		final ImageButton refreshButton = (ImageButton) view.findViewById(R.id.refresh_balance);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation));
				if (getView() != null) {
					TextView creditValueView = (FontableTextView)getView().findViewById(R.id.credits_balance_value);
					if (creditValueView != null) {
						creditValueView.setVisibility(View.GONE);
					}
				}
				gartaBexAPI.getUserService().refreshUserBalance(1000L);
			}
		});

		ImageButton balanceLedger = (ImageButton) view.findViewById(R.id.info_credits_balance);
		// The ledger button is shown and wired to EarningLedgerActivity only when remote config
		// enables the ledger, and hidden otherwise.
		if (gartaBexAPI.getRemoteConfigService().isEarningLedgerEnabled()) {
			balanceLedger.setVisibility(View.VISIBLE);
			balanceLedger.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent launchIntent = new Intent(getContext(), EarningLedgerActivity.class);
					startActivity(launchIntent);
				}
			});
		} else {
			balanceLedger.setVisibility(View.GONE);
		}

        setHasOptionsMenu(false);

        // add My Plans section
        myPlansContainer = (ViewGroup) view.findViewById(R.id.container_my_plans);
        productsContainer = (ViewGroup) view.findViewById(R.id.container_products);

		final LinearLayout subscriptionsExplanationLinearLayout = (LinearLayout) view.findViewById(R.id.subscriptions_explanation_linearLayout);
		final TextView subscriptionsExplanationTextView = (TextView) subscriptionsExplanationLinearLayout.findViewById(R.id.subscriptions_explanation_linearLayout_textview);
		// The explanation string takes the terms of service URL as a format argument and is
		// rendered as HTML. The whole row opens the terms through launchTOS.
		subscriptionsExplanationTextView.setText(Html.fromHtml(getString(R.string.subscriptions_explanation_google_play, gartaBexAPI.getRemoteConfigService().getTermsOfServiceUrl())));
		subscriptionsExplanationLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchTOS(view);
			}
		});

		TextView subcribeTitle = (TextView) view.findViewById(R.id.textview_title_entitlement_products);
		if (titleView != null) {
			subcribeTitle.setText(R.string.more_subscribe);
		}
		// If the credits block above just started a load, isProductLoadOngoing is now true, so
		// this takes the else branch. setupEntitlementProducts then renders the spinner, because
		// the subscription list is still empty.
		if (productList.isEmpty() && !isProductLoadOngoing) {
			initiateProductLoading(inflater, productsContainer);
		} else {
			setupEntitlementProducts(inflater, productsContainer, subscriptions);
		}

		ImageButton productsMoreInfo = (ImageButton)view.findViewById(R.id.info_entitlement_products);
		productsMoreInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(TAG_DIALOG_PLANS_INFO);
			}
		});

		ImageButton myPlansMoreInfo = (ImageButton)view.findViewById(R.id.info_entitlement_my_plans);
		myPlansMoreInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(TAG_DIALOG_MY_PLANS_INFO);
			}
		});

        return view;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		gartaBexAPI.getUserService().removeUserListener(this);
        ((BillingProductManager)gartaBexAPI.getBillingService()).removeListener(this);
		((EarningServiceImpl) gartaBexAPI.getEarningService()).removeListener(this.earningServiceListener);
	}

    @Override
    public void onEntitlementUpdateFailed(final int pendingCount) {
        showErrorDialog(getString(R.string.error_entitlements_update_title), getString(R.string.error_entitlements_update_message));
    }

    @Override
    public void onFetchUserCompleted(final String tag) {
		Animation animation = null;
        if (getView() != null) {
            ImageButton refreshButton = (ImageButton) getView().findViewById(R.id.refresh_balance);
			animation = refreshButton.getAnimation();
			if (animation != null) {
            	refreshButton.getAnimation().cancel();
				refreshButton.setAnimation(null);
			}
        }

        LogHelper.logDebug();
        final User user = gartaBexAPI.getUserService().getCurrentUser();
        if (user == null || getActivity() == null) {
            return;
        }
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setupMyCredits(inflater, myCreditsContainer, user.getBalance(), user.getCurrencyType(), animation != null);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupCreditProducts(inflater, creditProductsContainer, creditPacks);
				setupEntitlementProducts(inflater, productsContainer, subscriptions);
				setupMyPlans(inflater, myPlansContainer, user);
            }
        });
    }

    @Override
    public void onProductsLoaded(List<Product> products, int status) {
        this.isProductLoadOngoing = false;
        this.didProductLoadingFail = false;
        this.productList = products;
        creditPacks.clear();
        Product skuProduct = null;
        for (Product product: products) {
            if (Product.ProductType.CONSUMABLE.equals(product.getProductType())) {
                boolean includesCredits = false;
                if (product.getProductFeatures() != null) {
                    for (ProductImpl.ProductFeature productFeature: product.getProductFeatures()) {
                        if (Balance.BalanceType.CREDIT.equals(productFeature.getBalanceType())) {
                            includesCredits = true;
                            break;
                        }
                    }
                }
                if (includesCredits) {
                    creditPacks.add(product);
                }
            }
            if (!TextUtils.isEmpty(skuIdForPurchase) && skuIdForPurchase.equalsIgnoreCase(product.getExternalProductId())) {
                LogHelper.logDebug();
                skuProduct = product;
            }
        }
        // The flag is set before makePurchase, so a later reload containing the same SKU doesn't
        // start a second purchase.
        if (skuProduct != null && !productAlreadyPurchased) {
            productAlreadyPurchased = true;
            skuProduct.toString();
            LogHelper.logDebug();
            makePurchase(skuProduct);
        }
        // The balance and credit packs are redrawn only while attached and visible. The
        // subscription section below is rebuilt through syncMyPlansWithSubscriptions, which checks
        // attachment on its own.
        if (getActivity() != null && getUserVisibleHint()) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            User user = gartaBexAPI.getUserService().getCurrentUser();
            if (user != null) {
                setupMyCredits(inflater, myCreditsContainer, user.getBalance(), user.getCurrencyType(), false);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupCreditProducts((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), creditProductsContainer, creditPacks);
                }
            });
            try {
                creditProductsContainer.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		subscriptions.clear();
		for(Product product : products) {
			if(Product.ProductType.NONCONSUMABLE.equals(product.getProductType())) {
				subscriptions.add(product);
			}
		}

		syncMyPlansWithSubscriptions();
    }

    @Override
    public void onProductsLoadingFailed(int status, int reason) {
        this.isProductLoadOngoing = false;
        this.didProductLoadingFail = true;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupCreditProducts((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), creditProductsContainer, creditPacks);
                }
            });
            try {
                creditProductsContainer.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPurchaseFailed(final int billingResponseCode) {
        dismissProgressDialog();
        if (getUserVisibleHint() && getActivity() != null) {
            String title = getString(R.string.title_purchase_error);
            String message;
            switch (billingResponseCode) {
                case 1012:
                    LogHelper.logDebug();
                    return;
                case 1002:
                case 1005:
                    // no dialog for these codes
                    return;
                case 1013:
                    // no Google account on the device
                    if ((getFragmentManager().findFragmentByTag(TAG_DIALOG_NO_GOOGLE_ACCOUNT) == null) && (getChildFragmentManager().findFragmentByTag(TAG_DIALOG_NO_GOOGLE_ACCOUNT) == null)) {
                        showDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT);
                    }
                    return;
                case 1009:
                    message = getString(R.string.error_purchase_registration_failed);
                    break;
                default:
                    message = getString(R.string.message_purchase_error);
            }
            showErrorDialog(title, message);
        }
    }

    @Override
    public void onPurchaseSuccess(String productId) {
        getUserVisibleHint();
        LogHelper.logDebug();
        dismissProgressDialog();
        if (getUserVisibleHint()) {
            playSoundForSuccessfulPurchase();
            showDialog(TAG_DIALOG_PURCHASE_SUCCESSFUL);
        }
    }

	/**
	 * Listener callbacks that need no action on this screen are left with empty bodies.
	 */
	@Override
	public void onAvatarUploadFailed(int errorCode, Object tag) {

	}

	@Override
	public void onAvatarUploadSuccess(Object tag) {

	}

	@Override
	public void onDeviceDeregistered() {

	}

	@Override
	public void onErrorDeletingMatchable() {

	}

	@Override
	public void onFetchUserFailed(String message) {

	}

	@Override
	public void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> ledger) {

	}

	@Override
	public void onMatchableDeleted() {

	}

	@Override
	public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int dialogID) {
		dismissDialog(dialog.getTag());
	}

	@Override
	public void onTranslationReceived() {
		syncMyPlansWithSubscriptions();
	}

	@Override
	public void onUserBalanceUpdated() {

	}

	@Override
	public void onUserDeviceUpdateComplete() {

	}

	@Override
	public void onUserDeviceUpdateFailed(int status) {

	}

	/**
	 * Binds one product to one price button. Every tap goes through makePurchase, so analytics,
	 * the progress dialog and the NUMLOCK check apply each time.
	 */
	public final class ProductClickListener implements View.OnClickListener {

        public final Product product;

        public ProductClickListener(Product product) {
            this.product = product;
        }

        @Override
        public void onClick(final View v) {
            makePurchase(product);
        }
    }

	@Override
	public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int dialogID) {
		switch(dialogID) {
			case ID_DIALOG_MY_BALANCE_INFO: {
				dismissDialog(TAG_DIALOG_MY_BALANCE_INFO);
				break;
			}
			case ID_TAG_DIALOG_PRODUCTS_INFO: {
				dismissDialog(TAG_DIALOG_PRODUCTS_INFO);
				break;
			}
			case FRAGMENT_ID_DETAILS: {
				dismissDialog(FRAGMENT_TAG_DETAILS);
				break;
			}
			case NO_GOOGLE_ACCOUNT_DIALOG_ID: {
				dismissDialog(TAG_DIALOG_NO_GOOGLE_ACCOUNT);
				startActivityForResult(new Intent(Settings.ACTION_ADD_ACCOUNT), 0);
				dismissDialog(TAG_DIALOG_MY_PLANS_INFO);
				break;
			}
			case 111001: {
				dismissDialog("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN");
				CustomizeNumberActivity.startActivityForResult(getActivity(), CustomizeNumberActivity.REQUEST_CODE);
				break;
			}
			case ID_DIALOG_EARNING_NO_INVENTORY: {
				dismissDialog(TAG_DIALOG_EARNING_NO_INVENTORY);
				break;
			}
			case ID_DIALOG_EARNING_ERROR: {
				dismissDialog(TAG_DIALOG_EARNING_ERROR);
				break;
			}
			case ID_DIALOG_MY_PLANS_INFO: {
				dismissDialog(TAG_DIALOG_MY_PLANS_INFO);
				break;
			}
			case ID_TAG_DIALOG_PLANS_INFO: {
				dismissDialog(TAG_DIALOG_PLANS_INFO);
				break;
			}
			default:
				super.onPositiveOrNeutralClicked(dialog, dialogID);
				break;
		}
	}

	/**
	 * Bundle.getString with a default returns "0" both when the key is missing and when it holds
	 * null, as newInstance stores for a null navigationField.
	 */
	public static String getNavigateArgument(final Bundle arguments) {
		return arguments.getString("com.android.gartabex.store.NAVIGATE", "0");
	}

	/**
	 * Exact, case-sensitive comparison, so " 1" or "01" don't request the scroll.
	 */
	private static boolean isNavigateFlagOne(final String navigateFlag) {
		return navigateFlag.equals("1");
	}

	/**
	 * Only sets the scroll request, because the caller has already checked the flag value.
	 */
	private void markNavigateToSubscribe(final String navigateFlag) {
		navigateToSubscribe = true;
	}

	/**
	 * The listener removes itself on the first pre-draw, so it fires once per view. It sets
	 * readyToScroll and returns true so the frame still draws. The scroll happens the next time
	 * setupEntitlementProducts runs.
	 */
	private void setupViewPreDrawListener(final View view) {
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				readyToScroll = true;
				return true;
			}
		});
	}
}
