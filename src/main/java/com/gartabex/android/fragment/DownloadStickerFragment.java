/*
 * Shows the store page for one sticker pack: its cover, name, brand, description, a price or
 * ownership status, an action button and a staggered grid of its stickers. onCreate reads the pack
 * from the arguments, looks up its billing Product by entitlement code and registers for billing
 * callbacks. onCreateView builds the page only when both were found; otherwise it shows a
 * no-internet layout. onDestroy unregisters the listener. The logged-in user's entitlements and
 * the subscription bus's downloaded check decide between a buy or free-download button and a
 * download button. Billing callbacks then show dialogs, start the sticker download with a progress
 * bar and may record an analytics event.
 */
package com.gartabex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import support.dialog.base.BaseDialog;

import com.lorlavel.textplus.R;
import com.gartabex.android.adapter.StickersAdapter;
import com.gartabex.billing.Order;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.EntitlementUtil;
import com.gartabex.util.Logger;

import app.ads4.AppInfo;
import app.ads4.KeyboardUtils;
import app.core.ClientSessionManager;
import app.core.billing.impl.ActivityResultTask;
import app.core.mobile.util.PriceFormatter;
import app.elretec.ImageLoaderWrapperImpl;
import app.media.AvatarImageLoader;
import app.settings.SettingsStore;
import com.gartabex.multimedia.ImageLoaderDelegate;
import shared.core.ui.fragment.BaseLoginFragment;
import shared.core.ui.fragment.DialogConfig;
import lib.client.ui.fragment.DownloadClickListener;
import lib.client.ui.fragment.DownloadProgressCallback;
import lib.client.ui.fragment.EntitlementLoadCallback;
import lib.client.ui.fragment.PurchaseClickListener;
import lib.client.billing.StickerCallbacks;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements StickerCallbacks so the billing manager can report purchases, errors and entitlements
 * to it; the view fields are assigned only in onCreateView's main branch and stay null otherwise.
 */
public class DownloadStickerFragment
        extends BaseLoginFragment
        implements StickerCallbacks{
    public StickersAdapter adapter;
    public static String TAG = DownloadStickerFragment.class.getSimpleName();
    /**
     * Bundle key under which callers must put the StickerEntitlement before the fragment is
     * created, since onCreate dereferences the value as soon as a user is present.
     */
    public static String stickerGroupKey = "STICKER_GROUP";
    /**
     * Dialog tag made of the class name plus a fixed suffix; createDialog matches it to build the
     * success dialog, and onPurchaseSuccess shows it.
     */
    public final static String purchaseSuccessTag = DownloadStickerFragment.class.getName() + "TAG_DIALOG_PURCHASE_SUCCESSFUL";
    /**
     * Set in onCreate from the arguments and read by every UI method, most of which check it for
     * null first.
     */
    public StickersResponse.StickerEntitlement stickerGroup;
    public View rootView;
    public ImageView coverImageView;
    public TextView titleView;
    public TextView companyTextView;
    public TextView descriptionTextView;

    public RecyclerView gridView;
    public View priceView;
    public TextView priceTextView;
    public View purchasedStatusView;
    public TextView purchaseStatusTextView;
    public ProgressBar progressBar;
    public View downloadProgressHolder;
    public Button downloadButton;

    /**
     * Billing product matched to the pack's entitlement code; it supplies the name, description
     * and price, and when it is null onCreateView shows the no-internet layout.
     */
    public Product product;

    @Override
    public BaseDialog createDialog(String dialogTag) {
        // The success tag is matched exactly but the no-account tag case-insensitively; any other
        // tag is left to the base class.
        if (purchaseSuccessTag.equals(dialogTag)) {
            return DialogConfig.create(1,
                    getString(R.string.message_purchase_success),
                    getString(R.string.title_purchase_success),
                    getString(R.string.btn_ok));
        } else if (dialogTag.equalsIgnoreCase("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT")) {
            // The id here must stay equal to the value onDialogButtonClicked tests, or the
            // settings button will do nothing.
            return DialogConfig.create(8331,
                    getResources().getString(R.string.error_message_purchase_no_account),
                    getResources().getString(R.string.title_purchase_error),
                    getResources().getString(R.string.btn_ok),
                    getResources().getString(R.string.btn_device_settings));

        }
        return super.createDialog(dialogTag);
    }

    /**
     * This method will check if the {@link StickersResponse.StickerEntitlement} downloaded by the user
     * and updates UI accordingly
     */
    public final void checkDownloadStatus() {
        // Nothing happens before onCreate has set stickerGroup; all five status views are hidden
        // first so repeated calls leave no trace of an earlier state.
        if (stickerGroup != null) {
            priceView.setVisibility(View.GONE);
            purchasedStatusView.setVisibility(View.GONE);
            downloadProgressHolder.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            Logger.debug(TAG, "checkIfUserHasDownloadedStickerPack() -> stickerGroup.getId(): "
                    + stickerGroup.getId());

            // The subscription bus, cast to EntitlementFilter, reports whether the pack is already
            // on the device; a downloaded pack shows only the status view.
            if (((EntitlementFilter) appComponent.getSubscriptionBus()).isDownloaded(stickerGroup)) {
                Logger.debug(TAG, "checkIfUserHasDownloadedStickerPack() ->"
                        + " sticker pack downloaded, stickerGroup.getId(): " + stickerGroup.getId());
                showPurchaseStatusView();
            } else {
                Logger.debug(TAG, "checkIfUserHasDownloadedStickerPack() ->"
                        + " sticker pack not downloaded, stickerGroup.getId(): " + stickerGroup.getId());
                // An owned pack that is not yet downloaded gets the status text plus a visible
                // download button.
                showPurchaseStatusView();
                Logger.debug(TAG, "checkIfUserHasDownloadedStickerPack() -> Show 'Download' Button.");

                downloadProgressHolder.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                // If loading the drawable or text throws, the error is logged and the method
                // returns before the DownloadClickListener is attached.
                try {
                    downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_invite_dialog_ok));
                    downloadButton.setText(R.string.download_text);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    return;
                }
                downloadButton.setOnClickListener(new DownloadClickListener(this));
            }
        }
    }

    /**
     * This method records a "downloadContent" analytics event for the sticker pack
     */
    public void sendDownloadAnalytics() {

        // Both ids are read through the pack's nested sticker information, so stickerGroup must be
        // set before this method runs.
        String packId = stickerGroup.getStickerAsset().getStickerInformation().getPackId();
        String brandId = stickerGroup.getStickerAsset().getStickerInformation().getBrandId();

        if (AppInfo.debugMode) {
            Logger.debug(TAG, "Swyft Media Analytic Event Generation: " + "downloadContent");
        }

        // The event time is the current instant in UTC, written with a literal Z and Locale.US so
        // the digits do not depend on the device locale.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(tz);
        String localTime = df.format(new Date());


        // 1. day of birth
        Date dob = null;
        String dayOfBirth = "";

        // 2. gender
        String gender = "unknown";

        // 3. longitude and latitude
        double lati = 0;
        // Values sent when no stored location, user or product is found: 0.0 coordinates, the
        // unknown gender and empty strings.
        double longti = 0;

        // 4. phone model
        String phoneModel;

        // 5. version OS
        String versionOs;

        // retrieve our user
        String userId = "";


        // 4. phone model and 5. version OS
        phoneModel = "";
        versionOs = "";
        // Build fields are read inside a try so a failure leaves both values empty instead of
        // aborting the event.
        try {
            phoneModel = Build.MODEL;
            versionOs = "Android " + Build.VERSION.RELEASE;
        } catch (Exception e) {
            if (AppInfo.debugMode) {
                Logger.debug(TAG, e.toString());
            }
        }

        // 6. subscription value
        String subscriptionValue = "";

        // 7. subscription currency
        String subscriptionCurrency = "";

        if (product != null) {
            // The value is the display price passed through PriceFormatter, and the currency is
            // the product's currency code as stored.
            subscriptionValue = PriceFormatter.format(product.getDisplayPriceAsBigDecimal());
            subscriptionCurrency = product.getCurrency();
        }

        // 8. dialColor
        String dialColor = "";

        // 9. dialForeground
        String dialForeground = "";

        // 10. billingType
        String billingType = "google";

        if (appComponent != null) {
            SettingsStore storage = ((ClientSessionManager) appComponent).storage;
            if (storage != null) {
                SettingsStore preferenceStorage = storage;
                // Coordinates are stored as the raw long bits of a double and decoded with
                // longBitsToDouble; the 0L default decodes to 0.0.
                lati = Double.longBitsToDouble(preferenceStorage.getLong("latitude", 0L));
                longti = Double.longBitsToDouble(preferenceStorage.getLong("longitude", 0L));
            }

            UserService userService = appComponent.getUserService();
            User user;
            // User fields are read only when the user service exists, reports a login and returns
            // a user; otherwise userId stays empty and dob null.
            if (userService != null && appComponent.getUserService().isLoggedIn()
                    && (user = appComponent.getUserService().getLoggedInUser()) != null) {
                userId = user.getUserId();
                dob = user.getDateOfBirth();
                Persona persona = user.getCurrentPersona();
                if (persona != null) {
                    // Sex "m" or "f" in any case maps to male or female; any other value keeps the
                    // unknown gender.
                    if (persona.getSex().equalsIgnoreCase("m"))
                        gender = "male";
                    else if (persona.getSex().equalsIgnoreCase("f"))
                        gender = "female";
                }
            }

            // The birth date is formatted as yyyy-MM-dd in UTC, so the day follows UTC rather than
            // the device time zone.
            if (dob != null) {
                TimeZone tz2 = TimeZone.getTimeZone("UTC");
                SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                df2.setTimeZone(tz2);
                dayOfBirth = df2.format(dob);
            }

            // No event is recorded when the bus is null; the sixteen values are passed by
            // position, so their order here decides which field each one fills.
            if (appComponent.getSubscriptionBus() != null) {
                EntitlementFilter.Event event = ((EntitlementFilter) appComponent.getSubscriptionBus())
                        .createEvent(packId, brandId, "downloadContent", userId,
                                localTime, dayOfBirth, gender, phoneModel, versionOs, lati, longti,
                                dialColor, dialForeground, subscriptionValue, subscriptionCurrency,
                                billingType);

                // 11. record the analytics event
                ((EntitlementFilter) appComponent.getSubscriptionBus()).record(event);
            }
        }
    }

    /**
     * This method will show the {@link View} with the price of {@link StickersResponse.StickerEntitlement}
     */
    public final void showPriceView() {
        // Does nothing before the fragment is attached or before onCreateView has found the price
        // views.
        if (getActivity() != null && priceView != null && priceTextView != null && stickerGroup != null) {
            priceView.setVisibility(View.VISIBLE);
            // Any price numerically equal to zero counts as free, whatever its scale, so 0 and
            // 0.00 both match. A null product or null price also shows the free text.
            if (product == null || product.getDisplayPriceAsBigDecimal() == null || product.getDisplayPriceAsBigDecimal().compareTo(BigDecimal.ZERO) == 0) {
                Logger.debug(TAG, "showStickerPriceView() -> " + getActivity().getString(R.string.dialer_rate_free_text));
                priceTextView.setText(getActivity().getString(R.string.dialer_rate_free_text));
            } else {
                // A non-free price shows the currency symbol, a space and the price; with no
                // currency code the USD symbol is used. For example, USD with a display price of
                // 0.99 in a US locale prints "$ 0.99". A code that Currency does not know makes
                // getInstance throw.
                String currencyCode = product.getCurrency() == null ? Currency.getInstance("USD").getSymbol():Currency.getInstance(product.getCurrency()).getSymbol();
                Logger.debug(TAG, "showStickerPriceView() -> " + String.format("%s %s", currencyCode, product.getDisplayPriceAsBigDecimal()));
                priceTextView.setText(String.format("%s %s", currencyCode, product.getDisplayPriceAsBigDecimal()));
            }
        }
    }

    /**
     * This method will show the {@link View} with the purchase status of {@link StickersResponse.StickerEntitlement}
     */
    public final void showPurchaseStatusView() {
        // Uses the same guard as showPriceView; the text picks downloaded or purchased from the
        // bus's downloaded check, so it fits only a pack the user already owns.
        if (getActivity() != null && purchasedStatusView != null && purchaseStatusTextView != null && stickerGroup != null) {
            purchasedStatusView.setVisibility(View.VISIBLE);
            if (((EntitlementFilter) appComponent.getSubscriptionBus()).isDownloaded(stickerGroup)) {
                Logger.debug(TAG, "showStickerPurchaseStatusView() -> Downloaded.");
                purchaseStatusTextView.setText(getActivity().getString(R.string.downloaded_text));
            } else {
                Logger.debug(TAG, "showStickerPurchaseStatusView() -> Purchased.");
                purchaseStatusTextView.setText(getActivity().getString(R.string.purchased_text));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does not call super; the request code, result code and intent go to the billing manager
        // as an ActivityResultTask run on its executor.
        BillingProductManager billingManager = (BillingProductManager) appComponent.getBillingService();
        billingManager.executor.execute(new ActivityResultTask(billingManager, requestCode, resultCode, data));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a user, stickerGroup and product stay null and no listener is added, so
        // onCreateView falls back to the no-internet layout.
        if (isUserMissing()) {
            return;
        }
        stickerGroup = (StickersResponse.StickerEntitlement) getArguments().get(stickerGroupKey);

        // The pack's entitlement code also serves as the SKU for the billing product lookup.
        String sku = stickerGroup.getCode();
        product = ((BillingProductManager) appComponent.getBillingService()).findProductByEntitlementCode(sku);
        // The listener added below is paired with removeListener in onDestroy; billing callbacks
        // arrive until the fragment is destroyed.
        Logger.debug(TAG, "stickerGroup.getId(): " + stickerGroup.getId());
        ((BillingProductManager) appComponent.getBillingService()).addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values must have been set in onCreate; otherwise the no-internet layout is inflated
        // and the view fields stay null.
        if (product!= null && stickerGroup != null) {
            rootView = inflater.inflate(R.layout.fragment_download_sticker, container, false);
            coverImageView = (ImageView) rootView.findViewById(R.id.sticker_cover_view);
            titleView = (TextView) rootView.findViewById(R.id.sticker_title_textview);
            companyTextView = (TextView) rootView.findViewById(R.id.sticker_company_textview);
            descriptionTextView = (TextView) rootView.findViewById(R.id.sticker_pack_description);

            priceView = rootView.findViewById(R.id.sticker_pack_price_view);
            priceTextView = (TextView) rootView.findViewById(R.id.sticker_pack_price_textview);

            purchasedStatusView = rootView.findViewById(R.id.sticker_pack_purchased_status_view);
            purchaseStatusTextView = (TextView) rootView.findViewById(R.id.sticker_pack_purchase_status_textview);

            downloadProgressHolder = rootView.findViewById(R.id.download_progress_bar_view_holder);
            downloadButton = (Button) rootView.findViewById(R.id.sticker_pack_download_button);
            progressBar = (ProgressBar) rootView.findViewById(R.id.sticker_pack_download_progress_bar);

            gridView = (RecyclerView) rootView.findViewById(R.id.grid_view);

            if (product == null) {
                titleView.setText(stickerGroup.getStickerAsset().getStickerInformation().getPackId());
            } else {
                titleView.setText(product.getName());
            }

            // The company line shows the brand name, and the cover image is loaded from the pack's
            // store image through the image loader service.
            companyTextView.setText(stickerGroup.getStickerAsset().getStickerInformation().getBrandName());

            ((ImageLoaderWrapperImpl) appComponent.getImageLoaderService()).loadImage(stickerGroup.getStickerAsset().getStickerInformation().getStoreImage(), coverImageView);

            // The description falls back to the pack id when the product has no description or an
            // empty one.
            if (product != null && product.getDescription() != null && !TextUtils.isEmpty(product.getDescription())) {
                descriptionTextView.setText(product.getDescription());
            } else {
                descriptionTextView.setText(stickerGroup.getStickerAsset().getStickerInformation().getPackId());
            }

            // The whole status area starts hidden; the branches below reveal only what fits the
            // ownership and price state.
            priceView.setVisibility(View.GONE);
            purchasedStatusView.setVisibility(View.GONE);
            downloadProgressHolder.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            // if user owns sticker pack, check download status, else offer download or purchase
            Logger.debug(TAG, "checkIfUserOwnsStickerPack() -> stickerGroup.getId(): "
                    + stickerGroup.getId() + ", EntitlementUtil.hasEntitlement(gartaBexAPI.getUserService().getLoggedInUser(),"
                    + " stickerGroup.getCode()): " + EntitlementUtil.hasEntitlement(appComponent.getUserService().getLoggedInUser(), stickerGroup.getCode()));

            // Ownership is checked by entitlement code against the logged-in user; owned packs are
            // handed to checkDownloadStatus.
            if (EntitlementUtil.hasEntitlement(appComponent.getUserService().getLoggedInUser(), stickerGroup.getCode())) {
                checkDownloadStatus();
            } else {
                // Unowned packs get a button only when the product has a price. A zero price shows
                // the free text and a free-download button on the plain drawable; any other price
                // shows the price and a buy button on the orange drawable. Both attach
                // PurchaseClickListener, and showPriceView makes the price view visible again
                // after the hide above.
                if (product != null && product.getDisplayPriceAsBigDecimal() != null) {
                    priceView.setVisibility(View.GONE);
                    downloadProgressHolder.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);

                    if (product.getDisplayPriceAsBigDecimal().compareTo(BigDecimal.ZERO) == 0) {
                        showPriceView();
                        Logger.debug(TAG, "checkIfStickerPackIsPaidOrFree() -> Show 'Free Download' Button.");
                        downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_invite_dialog_ok));
                        downloadButton.setText(R.string.free_download_text);
                    } else {
                        showPriceView();
                        Logger.debug(TAG, "checkIfStickerPackIsPaidOrFree() -> Show 'Purchase' Button.");
                        downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_invite_dialog_ok_orange));
                        downloadButton.setText(R.string.buy_text);
                    }
                    downloadButton.setOnClickListener(new PurchaseClickListener(this));
                }
            }

            // grid view
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // The column count comes from integer resources, chosen by rotation and physical
            // screen size. A 5.0 inch screen uses trayGridLayoutColumnMedium at rotation 0 or 180,
            // but trayGridLayoutColumn at 90 or 270, because the landscape bounds are 4.5 and 6.5
            // instead of 3.0 and 4.5.
            if (display.getOrientation() == Surface.ROTATION_0 || display.getOrientation() == Surface.ROTATION_180) {
                double inches = KeyboardUtils.getScreenInches(getActivity());
                if (inches < 3.0) {
                    gridView.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.storeGridLayoutColumn), StaggeredGridLayoutManager.VERTICAL));
                } else if (inches >= 3.0 && inches < 4.5) {
                    gridView.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.trayGridLayoutColumn), StaggeredGridLayoutManager.VERTICAL));
                } else if (inches >= 4.5)
                    gridView.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.trayGridLayoutColumnMedium), StaggeredGridLayoutManager.VERTICAL));
            } else if (display.getOrientation() == Surface.ROTATION_90 || display.getOrientation() == Surface.ROTATION_270) {
                double inches = KeyboardUtils.getScreenInches(getActivity());
                if (inches < 4.5) {
                    gridView.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.storeGridLayoutColumn), StaggeredGridLayoutManager.VERTICAL));
                } else if (inches >= 4.5 && inches < 6.5) {
                    gridView.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.trayGridLayoutColumn), StaggeredGridLayoutManager.VERTICAL));
                } else if (inches >= 6.5) {
                    gridView.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.trayGridLayoutColumnMedium), StaggeredGridLayoutManager.VERTICAL));
                }
            }

            // initialize adapter after setting layout manager
            adapter = new StickersAdapter(getActivity(), appComponent.getImageLoaderService(), stickerGroup, false, null);

            // The adapter is attached before its list is filled; notifyDataSetChanged then makes
            // the grid draw the pack's sticker URLs.
            gridView.setAdapter(adapter);
            adapter.setListOfStickers(Arrays.asList(stickerGroup.getStickerAsset().getStickerInformation().getStickerUrls()));
            adapter.notifyDataSetChanged();

        } else {
            rootView = inflater.inflate(R.layout.fragment_no_internet, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onCreate so billing callbacks stop reaching a destroyed
        // fragment.
        super.onDestroy();
        ((BillingProductManager) appComponent.getBillingService()).removeListener(this);
    }

    ////////////////////////////////////////////////////////
    ///////////////// billing service callback /////////////
    ////////////////////////////////////////////////////////

    @Override
    public void onProductsLoaded(List<Product> products, int requestCode) {
    }

    /**
     * Inventory, status and progress reports are ignored, like loaded products; this screen reacts
     * only to purchase results and entitlements.
     */
    @Override
    public void onInventoryRefreshed() {
    }


    @Override
    public void onStatus(int code) {
    }

    @Override
    public void onProgress(int current, int total) {

    }

    @Override
    public void onPurchaseSuccess(Order purchase, int requestCode) {
        // After a purchase, the progress dialog closes and the success dialog opens. The buy
        // button gives way to the progress bar, which downloadSticker updates through
        // DownloadProgressCallback.
        dismissProgressDialog();
        showDialog(purchaseSuccessTag);

        downloadButton.setVisibility(View.GONE);
        KeyboardUtils.setVisibility(progressBar, View.VISIBLE);

        // download sticker
        ((ImageLoaderWrapperImpl) appComponent.getImageLoaderService()).downloadSticker(stickerGroup, progressBar, new DownloadProgressCallback(this));

        // Analytics are sent only for packs whose vendor matches this string in any case.
        if (stickerGroup != null && stickerGroup.getStickerAsset().getStickerInformation().getVendor().equalsIgnoreCase("swyftmedia")) {
            sendDownloadAnalytics();
        }
    }

    @Override
    public void onDialogButtonClicked(DialogConfig dialogConfig, int which) {
        // 8331 is the id given to the no-account dialog in createDialog. Its right button is
        // the device-settings button, so it opens the add-account screen.
        if (which == 8331) {
            // The dialog is closed first, then the system add-account screen opens with request
            // code 0; its result comes back through onActivityResult to the billing manager.
            dismissDialog("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT");
            Intent addAccountIntent = new Intent(Settings.ACTION_ADD_ACCOUNT);
            startActivityForResult(addAccountIntent, 0);
        }
    }

    @Override
    public void onPurchaseError(int errorCode, Order purchase, int requestCode) {
        // The progress dialog is always dismissed, but no error UI is shown while the fragment is
        // not visible to the user.
        dismissProgressDialog();

        if (!getUserVisibleHint()) {
            return;
        }

        // Error codes fall into four groups: 1012 is only logged; 1002 and 1005 show the
        // no-account dialog; 1013 shows nothing. Every other code shows an error dialog, with the
        // registration-failed message for 1009 and the generic purchase message otherwise.
        if (errorCode == 1012) {
            Logger.debug(TAG, "Inventory query failed");
        } else if (errorCode != 1002 &&
                errorCode != 1005 &&
                errorCode != 1013) {
            String message;
            if (errorCode == 1009) {
                message = getString(R.string.error_purchase_registration_failed);
            } else {
                message = getString(R.string.message_purchase_error);
            }

            showErrorDialog(getString(R.string.title_purchase_error), message);

        } else if (errorCode != 1013) {
            // The no-account dialog is shown only when neither the parent nor the child fragment
            // manager already holds one, so repeated errors do not stack copies.
            if (getFragmentManager().findFragmentByTag("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT") == null &&
                    getChildFragmentManager().findFragmentByTag("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT") == null) {
                showDialog("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT");
            }
        }

    }

    @Override
    public void onErrorDialogButtonClicked(DialogConfig dialogConfig, int which) {
        // Any left-button click dismisses the no-account dialog, whatever the dialog id.
        dismissDialog("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT");
    }

    @Override
    public void onEntitlementReceived(StickersResponse.StickerEntitlement stickerGroup) {
        //should not navigate away. hide the fact that the download is in progress but allow the app to continue no matter the reason for failing.
        Logger.debug(TAG, "stickerGroup is null" + (stickerGroup == null));
        // Works like onPurchaseSuccess without the dialog or analytics: it hides the button, shows
        // the progress bar and downloads the received group, the parameter that shadows the field.
        dismissProgressDialog();
        downloadButton.setVisibility(View.GONE);
        KeyboardUtils.setVisibility(progressBar, View.VISIBLE);
        ImageLoaderDelegate downloadDelegate = ((ImageLoaderWrapperImpl) appComponent.getImageLoaderService()).delegate;
        // Without a delegate nothing is downloaded, and the progress bar stays as set above.
        if (downloadDelegate != null) {
            ((AvatarImageLoader) downloadDelegate).downloadSticker(stickerGroup, progressBar, new EntitlementLoadCallback(this, stickerGroup));
        }
    }
}
