/*
 * Shows the sticker packs the logged-in user does not own yet and handles buying or downloading
 * them. onCreate asks the billing manager to refresh products, and onProductsLoaded stores them
 * and passes the host activity's sticker entitlements to filterStickers. filterStickers drops
 * owned packs, orders the rest by the sorted products and hands the result to updateList2, which
 * fills the adapter or shows an empty view. startPurchase sends a zero-priced product to a
 * background free task and any other to an in-app purchase, keeping it in pendingProduct and
 * pendingEntitlement so onPurchaseSuccess can record an analytics event and start the download.
 * The fragment is a billing listener only between onResume and onPause.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import support.dialog.base.BaseDialog;

import com.lorlavel.textplus.R;
import com.neovisionaries.i18n.CountryCode;
import com.gartabex.android.activity.StickerStoreActivity;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.billing.Order;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.billing.impl.ProductImpl.ProductEntitlement;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.network.responses.StickersResponse.StickerEntitlement;
import com.gartabex.network.responses.StickersResponse.StickersEntitlement;
import com.gartabex.user.UserService;
import com.gartabex.util.EntitlementUtil;
import com.gartabex.util.StringUtils;

import app.common.util.text.Logger;
import android.util.Log;

import app.ads4.AppInfo;
import app.ads4.KeyboardUtils;
import app.core.ClientSessionManager;
import app.core.billing.StickerListener;
import app.core.billing.impl.ActivityResultTask;
import app.core.billing.impl.FreeStickerTask;
import app.services.AppServices;
import com.gartabex.multimedia.ImageLoaderDelegate;
import app.elretec.ImageLoaderWrapperImpl;
import app.core.mobile.adapter.StickerAdapter;
import shared.core.ui.fragment.BaseLoginFragment;
import shared.core.ui.fragment.DialogConfig;
import app.core.mobile.fragment.DownloadCallback;
import app.core.mobile.fragment.FreeDownloadCallback;
import app.core.mobile.fragment.ProductComparator;
import app.media.ImageCache;
import app.media.AvatarImageLoader;
import app.core.mobile.purchase.PurchaseListener;
import app.core.mobile.util.PriceFormatter;
import app.settings.SettingsStore;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StickerStoreFragment extends BaseLoginFragment
		implements PurchaseListener, StickerListener {

	public static String TAG = "StickerStoreFragment";

    public View rootView;
	public StickerAdapter adapter;
	public RecyclerView stickerRecyclerView;
	public LinearLayoutManager layoutManager;
	public View emptyView;
	public View mvnoEmptyView;
	public ProgressBar progressBar = null;
	public Button purchaseButton = null;
	/**
	 * Dialog tag matched in createDialog to build the purchase-success dialog.
	 */
	public static final String purchaseSuccessTag = Logger.classTag(StickerStoreFragment.class, new StringBuilder(), "TAG_DIALOG_PURCHASE_SUCCESSFUL");
	/**
	 * Dialog tag for the no-account dialog; onPurchaseFailed also looks it up in both fragment
	 * managers so the dialog is not shown twice.
	 */
	public static final String noAccountTag =  Logger.classTag(StickerStoreFragment.class, new StringBuilder(), "TAG_DIALOG_NO_GOOGLE_ACCOUNT");
	/**
	 * Set only on the paid path of startPurchase and read by onPurchaseSuccess; the free path
	 * leaves both fields unchanged.
	 */
	public Product pendingProduct;
	public StickerEntitlement pendingEntitlement;

	/**
	 * Once true, both filterStickers and onProductsLoaded return without doing anything, so the
	 * list is built at most once per fragment instance.
	 */
	public boolean stickersLoaded = false;

	/**
	 * Replaced by onProductsLoaded and sorted in place by filterStickers, so its order after a
	 * sort is the display order.
	 */
	public List<Product> products = new ArrayList<Product>();

	public static StickerAdapter getAdapter(StickerStoreFragment fragment) {
		return fragment.adapter;
	}

	@Override
	public BaseDialog createDialog(String tag) {
		// Unknown tags fall through to the base class.
		if (purchaseSuccessTag.equals(tag)) {
            return DialogConfig.create(1,
                    getString(R.string.message_purchase_success), getString(R.string.title_purchase_success),
                    getString(R.string.btn_ok));
		} else if (noAccountTag.equals(tag)) {
			// 8331 is the request code handled in onDialogButtonClicked
			return DialogConfig.create(8331, getResources().getString(R.string.error_message_purchase_no_account),
					                   getResources().getString(R.string.title_purchase_error), getResources().getString(R.string.btn_ok),
									   getResources().getString(R.string.btn_device_settings));
		}
		return super.createDialog(tag);
	}

	/**
	 * Keeps the sticker entitlements the user does not own and, if products are loaded,
	 * orders them by the sorted products before showing them.
	 * 
	 * @param stickers the sticker entitlements to filter
	 */
	public void filterStickers(StickersEntitlement stickers) {

		// Skipped after the first successful run.
		if (!stickersLoaded) {
			Log.d(TAG, "onStickerLoaded");

			StickersEntitlement notOwnedStickerEntitlements = new StickersEntitlement();
			StickerEntitlement[] notOwnedStickerEntitlementsArray = new StickerEntitlement[0];
			ArrayList<StickerEntitlement> notOwnedStickerEntitlementsList = new ArrayList<StickerEntitlement>();

			// With null input or no logged-in user the list stays empty, and updateList2 ends up
			// showing the empty view.
			if (stickers != null && appComponent.getUserService().isLoggedIn()) {

				StickerEntitlement[] se = stickers.getStickerEntitlements();
				for (final StickerEntitlement e : se) {

					// Ownership is checked by the entitlement code, while the ordering step below
					// matches by the entitlement id.
					if (!EntitlementUtil.hasEntitlement(appComponent.getUserService().getLoggedInUser(), e.getCode())) {
						notOwnedStickerEntitlementsList.add(e);
					}
				}
			}

			// When nothing is left, the zero-length array from above is kept, so
			// setStickerEntitlements always gets a non-null array.
			if (notOwnedStickerEntitlementsList.size() > 0) {
				notOwnedStickerEntitlementsArray = notOwnedStickerEntitlementsList.toArray(new StickerEntitlement[notOwnedStickerEntitlementsList.size()]);
				Log.d(TAG, "filterStickers after getting un-owned sticker entitlements, notOwnedStickerEntitlementsArray: " + notOwnedStickerEntitlementsArray.length + ", notOwnedStickerEntitlementsArray:\n" + Arrays.toString(notOwnedStickerEntitlementsArray));
			}
			notOwnedStickerEntitlements.setStickerEntitlements(notOwnedStickerEntitlementsArray);

			Log.d(TAG, "notOwnedStickersEntitlement " + notOwnedStickerEntitlements.getStickerEntitlements().length);

			if (products != null && products.size() > 0) {
				Log.d(TAG, "Products loaded now lets load non-owned sticker packs with ordering");
				// Sorting happens only when products exist; ProductComparator decides the final
				// order of the sticker rows.
				Collections.sort(products, new ProductComparator(this));

				StickersEntitlement notOwnedSortedStickerEntitlements = null;
				notOwnedSortedStickerEntitlements = new StickersEntitlement();

				List<StickerEntitlement> notOwnedSortedList = new ArrayList<StickerEntitlement>();

				// For each product in sorted order, each of its sku ids is matched
				// case-insensitively against the unowned sticker ids. For example, products sorted
				// as P1 (sku "a") then P2 (sku "b") with unowned ids ["B", "A", "C"] give [A, B]:
				// C has no product and is dropped, and a sticker matched by two skus appears
				// twice.
				for (Product product : products) {

					if (product != null && product.getProductEntitlements() != null && product.getProductEntitlements().length > 0) {

						ProductEntitlement[] productEntitlements = product.getProductEntitlements();
						for (ProductEntitlement productEntitlement : productEntitlements) {

							String skuId = "";
							StickerEntitlement matchingEntitlement = null;

							skuId = productEntitlement.getSkuId();
							if (notOwnedStickerEntitlements.getStickerEntitlements() != null && notOwnedStickerEntitlements.getStickerEntitlements().length > 0) {
								// If several unowned stickers share the id, the last one in the
								// array wins.
								for (StickerEntitlement unpurchasedSticker : notOwnedStickerEntitlements.getStickerEntitlements()) {
									if (unpurchasedSticker.getId().equalsIgnoreCase(skuId)) {
										matchingEntitlement = unpurchasedSticker;
									}
								}
							}

							if (matchingEntitlement != null) {
								notOwnedSortedList.add(matchingEntitlement);
							}
						}
					}
				}

				notOwnedSortedStickerEntitlements.setStickerEntitlements(notOwnedSortedList.toArray(new StickerEntitlement[notOwnedSortedList.size()]));

				updateList2(notOwnedSortedStickerEntitlements);
			} else {
				Log.d(TAG, "Products not loaded now lets load non-owned sticker packs without any ordering");
				updateList2(notOwnedStickerEntitlements);
			}
			stickersLoaded = true;
		}
	}

	/**
	 * Puts the screen in one of three states: the MVNO no-data view, the sticker list, or the
	 * plain empty view. The MVNO status is consulted only when both the activity and the service
	 * component are present.
	 */
	public final void updateList2(StickersResponse.StickersEntitlement stickers) {

		FragmentActivity currentActivity = getActivity();
		AppServices provider = appComponent;
		if (null != provider && null != currentActivity && MvnoUtil.getStatus(currentActivity) == MvnoUtil.Status.NO_DATA) {
			Log.d(TAG, "updateList() -- MVNOStatus is NO_DATA");
			KeyboardUtils.setVisibility(mvnoEmptyView, View.VISIBLE);
			KeyboardUtils.setVisibility(stickerRecyclerView, View.GONE);
			KeyboardUtils.setVisibility(emptyView, View.GONE);
			stickerRecyclerView.setVisibility(View.GONE);
		} else {

			List<StickerEntitlement> listMyStickers = null;

			if (stickers != null) {
				// Copied into a new ArrayList so the adapter gets its own list instead of the
				// fixed-size view returned by Arrays.asList.
				listMyStickers = new ArrayList<>(Arrays.asList(stickers.getStickerEntitlements()));
			}

			if (listMyStickers != null && listMyStickers.size() > 0) {
				Logger.logSize(listMyStickers, Logger.builder("something found in Stickers,size: "), TAG);
				KeyboardUtils.setVisibility(emptyView, View.GONE);
				KeyboardUtils.setVisibility(mvnoEmptyView, View.GONE);
				KeyboardUtils.setVisibility(stickerRecyclerView, View.VISIBLE);
				// The adapter's list is swapped wholesale, and notifyDataSetChanged redraws every
				// row.
				adapter.stickers = listMyStickers;
				adapter.notifyDataSetChanged();
			} else {
				Log.d(TAG, "Nothing found in myStickers");
				KeyboardUtils.setVisibility(emptyView, View.VISIBLE);
				KeyboardUtils.setVisibility(stickerRecyclerView, View.GONE);
				KeyboardUtils.setVisibility(mvnoEmptyView, View.GONE);
				stickerRecyclerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		// The result is handed to the billing manager's executor as an ActivityResultTask, so it
		// is processed off the calling thread.
		BillingProductManager stickerService = (BillingProductManager) appComponent.getBillingService();
		stickerService.executor.execute(new ActivityResultTask(stickerService, requestCode, resultCode, data));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_sticker_store, container, false);

		stickerRecyclerView = (RecyclerView) rootView.findViewById(R.id.sticker_store_recycler_view);
		layoutManager = new LinearLayoutManager(getActivity());
		stickerRecyclerView.setLayoutManager(layoutManager);
		emptyView = rootView.findViewById(R.id.no_stickers);
		mvnoEmptyView = rootView.findViewById(R.id.mvno_no_stickers);
		
		// The adapter starts empty and is filled later by updateList2; it is built from the
		// application context rather than the activity.
		adapter = new StickerAdapter(getActivity().getApplicationContext(), appComponent, new ArrayList<StickerEntitlement>(), this);
		stickerRecyclerView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cached picture files are cleared only while both first-visit flags still read true
		// (true is the default). Only the store flag is then set false, so later visits skip this
		// block.
		if (((ClientSessionManager) appComponent).storage.getBoolean("com.gartabex.android.VISITING_STICKER_STORE_FIRST_TIME", true)
				&& ((ClientSessionManager) appComponent).storage.getBoolean("com.gartabex.android.VISITING_STICKER_TRAY_FIRST_TIME", true)) {
			ImageCache imageCache = (ImageCache) appComponent.getCaching();
			File cacheDir = imageCache.pictureDirectory;
			// Does nothing if the picture directory is missing, is not a directory, or cannot be
			// listed.
			if (cacheDir != null && cacheDir.isDirectory() && imageCache.pictureDirectory.list() != null) {
				for (File file : imageCache.pictureDirectory.listFiles()) {
					// each cached file is renamed before it is deleted
					File renamedFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
					file.renameTo(renamedFile);
					renamedFile.delete();
				}
			}
			((ClientSessionManager) appComponent).storage.putBoolean("com.gartabex.android.VISITING_STICKER_STORE_FIRST_TIME", false);
		}

		AppServices mobileComponent = appComponent;
		// Requests a product refresh for the "ANDROID" platform with the user's country, region,
		// app version code and version name; onProductsLoaded is the listener callback that
		// consumes a product list.
		BillingProductManager stickerService = (BillingProductManager) mobileComponent.getBillingService();
		CountryCode country = StringUtils.getCountryCode(mobileComponent);
		String token = StringUtils.getUserRegion(appComponent.getUserService());
		int versionCode = AppInfo.getVersionCode(getActivity());
		String appName = AppInfo.getVersionName(getActivity());
		((BillingProductManager) stickerService).refreshProducts("ANDROID", country, token, versionCode, appName);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		((BillingProductManager) appComponent.getBillingService()).removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		((BillingProductManager) appComponent.getBillingService()).addListener(this);

		// Redraws rows on return, since ownership or download state may have changed while the
		// fragment was paused.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onProductsLoaded(List<Product> products, int resultCode) {
		// Products are stored only until the list is built. If the activity is gone or has no
		// entitlements yet, only the products are kept for a later filterStickers call.
		if (!stickersLoaded) {
			Log.d(TAG, "onProductsLoaded");
			this.products = products;

			StickersEntitlement stickers = null;
			if (getActivity() != null) {
				// Assumes the host activity is a StickerStoreActivity.
				stickers = ((StickerStoreActivity) getActivity()).getStickersEntitlement();
			}
			if (stickers != null) {
				filterStickers(stickers);
			}
		}
	}

	@Override
	public void startPurchase(StickerEntitlement stickerEntitlement, ProgressBar progressBar, Button purchaseButton) {

		String skuId = "";
		skuId = stickerEntitlement.getCode();
		// The product is looked up by the entitlement code; if none is found, nothing happens and
		// no progress is shown.
		Product product = ((BillingProductManager) appComponent.getBillingService()).findProductByEntitlementCode(skuId);

		if (product != null) {
			// The row's progress bar and button are kept so the purchase callbacks can update
			// them; the bar is reset to 0 and hidden until a download starts.
			this.progressBar = progressBar;
			this.purchaseButton = purchaseButton;
			this.progressBar.setProgress(0);
			KeyboardUtils.setVisibility(this.progressBar, View.GONE);

			// compareTo ignores scale, so a price of 0.00 counts as free, whereas
			// BigDecimal.equals would treat it as different from ZERO.
			if (product.getDisplayPriceAsBigDecimal().compareTo(BigDecimal.ZERO) == 0) {
				BillingProductManager stickerService = (BillingProductManager) appComponent.getBillingService();
				if (!stickerService.executor.isShutdown()) {
					// The free task is queued only if the executor is still running; the progress
					// dialog below is shown either way.
					stickerService.executor.execute(new FreeStickerTask(stickerService, stickerEntitlement));
				}
			} else {
				pendingEntitlement = stickerEntitlement;
				pendingProduct = product;
				((BillingProductManager) appComponent.getBillingService()).makeInAppPurchase(getActivity(), product);
			}

			// Shown for both paths and dismissed by the success or failure callbacks.
			showProgressDialog("");

		}

	}

	@Override
	public void onErrorDialogButtonClicked(DialogConfig config, int requestCode) {
		// Any button on the error dialog only closes the no-account dialog.
		dismissDialog(StickerStoreFragment.noAccountTag);
	}

	@Override
	public void onDialogButtonClicked(DialogConfig config, int requestCode) {
		if (requestCode == 8331) {
			dismissDialog(noAccountTag);
			// Opens the system add-account screen.
			Intent intent = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
			startActivityForResult(intent, 0);
		}

	}

	@Override
	public void onPurchaseFailed(int remoteStatus, Order result, int productStatus) {
		Log.d(TAG, "onPurchaseFailed");
		// The progress dialog is always dismissed; the error UI below is shown only when the
		// fragment is visible to the user.
		dismissProgressDialog();

		if (getUserVisibleHint()) {
			// 1012 is only logged, 1002 and 1005 are silent, 1013 opens the no-account dialog,
			// 1009 gets its own message, and every other status shows the generic purchase error.
			if (remoteStatus == 1012) {
				Log.d(TAG, "Inventory query failed");
			} else if (remoteStatus == 1002 || remoteStatus == 1005 || remoteStatus == 1013) {
				if (remoteStatus == 1013 
						&& getFragmentManager().findFragmentByTag(noAccountTag) == null 
						&& getChildFragmentManager().findFragmentByTag(noAccountTag) == null) {
					showDialog(noAccountTag);
				}
			} else {
				String dialogMessage = getString(R.string.message_purchase_error);
				if (remoteStatus == 1009) {
					dialogMessage = getString(R.string.error_purchase_registration_failed);
				}

				showErrorDialog(getString(R.string.title_purchase_error), dialogMessage);
			}
		}
	}

	@Override
	public void onRestoreComplete() {

	}

	@Override
	public void onPurchaseSuccess(Order result, int resultCode) {

		Log.d(TAG, "onPurchaseSuccess");

		dismissProgressDialog();

		// The analytics event is sent only for entitlements whose sticker vendor matches this
		// value, ignoring case; price and currency stay empty if no product is pending.
		if (pendingEntitlement != null && pendingEntitlement.getStickerAsset().getStickerInformation().getVendor().equalsIgnoreCase("swyftmedia")) {
			String price = "";
			String currency = "";

			if (pendingProduct != null) {
				price = PriceFormatter.format(pendingProduct.getDisplayPriceAsBigDecimal());
				currency = pendingProduct.getCurrency();
			}
			sendAnalyticsEvent(pendingEntitlement, "downloadContent", price, currency);

		}

		// Swaps the buy button for the progress bar stored by startPurchase before the download
		// begins.
		KeyboardUtils.setVisibility(progressBar, View.VISIBLE);
		KeyboardUtils.setVisibility(purchaseButton, View.GONE);

        ((ImageLoaderWrapperImpl) appComponent.getImageLoaderService()).downloadSticker(pendingEntitlement, progressBar, new DownloadCallback(this));
	}

	@Override
	public void onPurchaseCancelled() {

	}

	@Override
	public void onDialogDismissed() {

	}

	@Override
	public void onPurchaseFreeStickerSuccess(StickerEntitlement stickerEntitlement) {

		Log.d(TAG, "onPurchaseFreeStickerSuccess");

		dismissProgressDialog();

        // The free download goes through the loader delegate and is skipped when no delegate is
        // set; it reuses the progress bar stored by startPurchase.
        ImageLoaderDelegate stickerDownloader = ((ImageLoaderWrapperImpl) appComponent.getImageLoaderService()).delegate;
        if (stickerDownloader != null) {
            ((AvatarImageLoader) stickerDownloader).downloadSticker(stickerEntitlement, progressBar, new FreeDownloadCallback(this));
        }

	}

	@Override
	public void onPurchaseUpdate(int resultCode) {

	}

	@Override
	public void onPurchaseProgress(int completed, int total) {

	}

	/**
	 * Gathers pack, brand, user, device and location fields into one event; fields that cannot be
	 * read keep their defaults of empty text, "unknown" gender or zero coordinates. The event is
	 * recorded only when a subscription bus is available.
	 */
	public void sendAnalyticsEvent(StickerEntitlement entitlement, String eventType, String price, String currency) {

		String stickerPackId = entitlement.getStickerAsset().getStickerInformation().getPackId();
		String brandId = entitlement.getStickerAsset().getStickerInformation().getBrandId();
		String userId = "";
		String dob = "";
		String eventDate = "";
		String userGender = "unknown";
		double lat = 0;
		double lon = 0;
		String osModel = "";
		String osVersion = "";

		if (AppInfo.debugEnabled) {
			String logString = "Swyft Media Analytic Event Generation: " + eventType;
			Log.d(TAG,logString);
		}

		TimeZone tz = TimeZone.getTimeZone("UTC");
		// UTC timestamp in the pattern yyyy-MM-dd'T'HH:mm:ss'Z' with US locale, so the digits do
		// not depend on the device locale.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		df.setTimeZone(tz);
		eventDate = df.format(new Date());

		// If reading the build fields throws, osVersion is reset to empty while osModel keeps any
		// value already read.
		try {
			osModel = android.os.Build.MODEL;
			osVersion = "Android " + android.os.Build.VERSION.RELEASE;
		} catch (Exception e)
		{
			if (AppInfo.debugEnabled)
			{
				Log.d(TAG,e.toString());
			}
			osVersion = "";
		}

		if (appComponent != null) {

			SettingsStore storage = ((ClientSessionManager) appComponent).storage;
			if (storage != null) {
				// Coordinates are stored as the raw bits of a double in long settings and are
				// turned back into doubles here.
				lat = Double.longBitsToDouble(storage.getLong("latitude", 0L));
				lon = Double.longBitsToDouble(storage.getLong("longitude", 0L));
			}

			UserService userService = appComponent.getUserService();
			User currentUser = null;
			if (userService == null || !userService.isLoggedIn())
			{
				currentUser = null;
				userGender = "unknown";
			}
			else
				currentUser = userService.getLoggedInUser();

			Date dateOfBirth = null;
			if (currentUser != null) {
				userId = currentUser.getUserId();
				dateOfBirth = currentUser.getDateOfBirth();

				Persona currentUserPersona = currentUser.getCurrentPersona();
				if (currentUserPersona != null) {
					// "m" and "f", in either case, map to male and female; any other value keeps
					// "unknown".
					if (currentUserPersona.getSex().equalsIgnoreCase("m")) {
						userGender = "male";
					} else if (currentUserPersona.getSex().equalsIgnoreCase("f")) {
						userGender = "female";
					}
				}

			}

			if (dateOfBirth == null) {
				dob = "";
			} else
			{
				tz = TimeZone.getTimeZone("UTC");
				// Birth date is sent as a UTC yyyy-MM-dd date, or as empty text when unknown.
				df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				df.setTimeZone(tz);
				dob = df.format(dateOfBirth);
			}

			if (appComponent.getSubscriptionBus() != null)
			{
				// The two empty arguments and the fixed last value are passed as they are for
				// every event.
				EntitlementFilter.Event fillEvent = ((EntitlementFilter) appComponent.getSubscriptionBus())
						.createEvent(stickerPackId,
								brandId,
								eventType,
								userId,
								eventDate,
								dob,
								userGender,
								osModel,
								osVersion,
								lat,
								lon,
								"",
								"",
								price,
								currency,
								"google");

				((EntitlementFilter) appComponent.getSubscriptionBus()).record(fillEvent);
			}
		}
	}
}
