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

import c.n.a.c_2;

import com.lorlavel.textplus.R;
import com.neovisionaries.i18n.CountryCode;
import com.gartabex.android.activity.StickerStoreActivity;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.ProductImpl.ProductEntitlement;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.network.responses.StickersResponse.StickerEntitlement;
import com.gartabex.network.responses.StickersResponse.StickersEntitlement;
import com.gartabex.user.UserService;

import app.common.util.text.Logger;
import app.core.billing.PurchaseResult;
import app.core.billing.StickerListener;
import app.core.billing.StickerService;
import app.core.billing.impl.ActivityResultTask;
import app.core.billing.impl.AnalyticsService;
import app.core.billing.impl.FreeStickerTask;
import app.core.billing.impl.StickerServiceImpl;
import app.core.component.ComponentProvider;
import app.core.component.impl.AppComponent;
import app.core.media.StickerDownloader;
import app.core.media.impl.ImageLoaderServiceImpl;
import app.core.mobile.adapter.StickerAdapter;
import app.core.mobile.fragment.BaseLoginFragment;
import app.core.mobile.fragment.DialogConfig;
import app.core.mobile.fragment.DownloadCallback;
import app.core.mobile.fragment.FreeDownloadCallback;
import app.core.mobile.fragment.ProductComparator;
import app.core.mobile.media.ImageCache;
import app.core.mobile.media.StickerDownloadManager;
import app.core.mobile.purchase.PurchaseListener;
import app.core.mobile.storage.PreferenceStorage;
import app.core.mobile.telephony.mvno.MvnoStatusChecker;
import app.core.mobile.util.AppInfo;
import app.core.mobile.util.PriceFormatter;
import app.core.mobile.util.ViewUtils;
import app.core.storage.Storage;
import app.core.user.impl.UserListenerRegistry;
import app.core.util.CountryUtils;
import app.core.util.EntitlementUtils;
import app.core.util.Log;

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

/**
 * Store screen that lists the sticker packs the logged-in user does not own, and runs paid and
 * free acquisition through the sticker service. It is registered with that service only between
 * onResume and onPause.
 */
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
	public static final String purchaseSuccessTag = Logger.classTag(StickerStoreFragment.class, new StringBuilder(), "TAG_DIALOG_PURCHASE_SUCCESSFUL");
	public static final String noAccountTag =  Logger.classTag(StickerStoreFragment.class, new StringBuilder(), "TAG_DIALOG_NO_GOOGLE_ACCOUNT");
	public Product pendingProduct;
	public StickerEntitlement pendingEntitlement;

	/**
	 * Set once the list has been shown. After that, filterStickers and onProductsLoaded both
	 * ignore further calls, so the first caller with data decides the order.
	 */
	public boolean stickersLoaded = false;

	public List<Product> products = new ArrayList<Product>();

	public static StickerAdapter getAdapter(StickerStoreFragment fragment) {
		return fragment.adapter;
	}

	/**
	 * Builds the purchase-success and no-account dialogs for their tags; any other tag goes to the
	 * base class.
	 */
	@Override
	public c_2 createDialog(String tag) {
		if (purchaseSuccessTag.equals(tag)) {
            return DialogConfig.create(1,
                    getString(R.string.message_purchase_success), getString(R.string.title_purchase_success),
                    getString(R.string.btn_ok));
		} else if (noAccountTag.equals(tag)) {
			// 8331 is the request code handled in onAccountDialogAction
			return DialogConfig.createWithAction(8331, getResources().getString(R.string.error_message_purchase_no_account),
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

		// Runs at most once per fragment instance, and later calls leave the list untouched.
		// Because onProductsLoaded also calls this, products arriving after the list is shown
		// never reorder it.
		if (!stickersLoaded) {
			Log.debug(TAG, "onStickerLoaded");

			StickersEntitlement notOwnedStickerEntitlements = new StickersEntitlement();
			StickerEntitlement[] notOwnedStickerEntitlementsArray = new StickerEntitlement[0];
			ArrayList<StickerEntitlement> notOwnedStickerEntitlementsList = new ArrayList<StickerEntitlement>();

			// When stickers is null or the user is logged out, the not-owned list stays empty and
			// the empty view is shown.
			if (stickers != null && ((UserListenerRegistry) ((AppComponent) componentProvider).userService).loggedIn) {

				StickerEntitlement[] se = stickers.getStickerEntitlements();
				for (final StickerEntitlement e : se) {

					if (!EntitlementUtils.hasEntitlement(((UserListenerRegistry) ((AppComponent) componentProvider).userService).storedUser, e.getCode())) {
						notOwnedStickerEntitlementsList.add(e);
					}
				}
			}

			if (notOwnedStickerEntitlementsList.size() > 0) {
				notOwnedStickerEntitlementsArray = notOwnedStickerEntitlementsList.toArray(new StickerEntitlement[notOwnedStickerEntitlementsList.size()]);
				Log.debug(TAG, "filterStickers after getting un-owned sticker entitlements, notOwnedStickerEntitlementsArray: " + notOwnedStickerEntitlementsArray.length + ", notOwnedStickerEntitlementsArray:\n" + Arrays.toString(notOwnedStickerEntitlementsArray));
			}
			// Always set, even when nothing survives the filter, so later code sees a zero-length
			// array rather than null.
			notOwnedStickerEntitlements.setStickerEntitlements(notOwnedStickerEntitlementsArray);

			Log.debug(TAG, "notOwnedStickersEntitlement " + notOwnedStickerEntitlements.getStickerEntitlements().length);

			// With products present, the sorted product order decides the display order, and
			// not-owned stickers whose id matches no product entitlement sku are dropped. Example:
			// products sorted with skus "x" then "y", and not-owned ids "y" and "z", yield only
			// "y".
			if (products != null && products.size() > 0) {
				Log.debug(TAG, "Products loaded now lets load non-owned sticker packs with ordering");
				// Sorts the shared products list in place.
				Collections.sort(products, new ProductComparator(this));

				StickersEntitlement notOwnedSortedStickerEntitlements = null;
				notOwnedSortedStickerEntitlements = new StickersEntitlement();

				List<StickerEntitlement> notOwnedSortedList = new ArrayList<StickerEntitlement>();

				for (Product product : products) {

					if (product != null && product.getProductEntitlements() != null && product.getProductEntitlements().length > 0) {

						ProductEntitlement[] productEntitlements = product.getProductEntitlements();
						for (ProductEntitlement productEntitlement : productEntitlements) {

							String skuId = "";
							StickerEntitlement matchingEntitlement = null;

							skuId = productEntitlement.getSkuId();
							if (notOwnedStickerEntitlements.getStickerEntitlements() != null && notOwnedStickerEntitlements.getStickerEntitlements().length > 0) {
								// There is no break, so if several not-owned stickers share a sku
								// id, the last one wins. The match is case-insensitive on getId,
								// while startPurchase looks products up by getCode.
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
				Log.debug(TAG, "Products not loaded now lets load non-owned sticker packs without any ordering");
				updateList2(notOwnedStickerEntitlements);
			}
			stickersLoaded = true;
		}
	}

	/**
	 * Shows exactly one of three views: the MVNO notice when the status is NO_DATA, the list when
	 * there is at least one entitlement, otherwise the empty view. A null stickers argument counts
	 * as empty.
	 */
	public final void updateList2(StickersResponse.StickersEntitlement stickers) {

		FragmentActivity currentActivity = getActivity();
		ComponentProvider provider = componentProvider;
		if (null != provider && null != currentActivity && MvnoStatusChecker.getStatus(provider, currentActivity) == MvnoUtil.Status.NO_DATA) {
			Log.debug(TAG, "updateList() -- MVNOStatus is NO_DATA");
			ViewUtils.setVisibility(mvnoEmptyView, View.VISIBLE);
			ViewUtils.setVisibility(stickerRecyclerView, View.GONE);
			ViewUtils.setVisibility(emptyView, View.GONE);
			stickerRecyclerView.setVisibility(View.GONE);
		} else {

			List<StickerEntitlement> listMyStickers = null;

			if (stickers != null) {
				// Copied into a new ArrayList so the adapter holds its own list rather than a view
				// of the response array.
				listMyStickers = new ArrayList<>(Arrays.asList(stickers.getStickerEntitlements()));
			}

			if (listMyStickers != null && listMyStickers.size() > 0) {
				Logger.logSize(listMyStickers, Logger.builder("something found in Stickers,size: "), TAG);
				ViewUtils.setVisibility(emptyView, View.GONE);
				ViewUtils.setVisibility(mvnoEmptyView, View.GONE);
				ViewUtils.setVisibility(stickerRecyclerView, View.VISIBLE);
				// Requires onCreateView to have run, because adapter is created there.
				adapter.stickers = listMyStickers;
				adapter.notifyDataSetChanged();
			} else {
				Log.debug(TAG, "Nothing found in myStickers");
				ViewUtils.setVisibility(emptyView, View.VISIBLE);
				ViewUtils.setVisibility(stickerRecyclerView, View.GONE);
				ViewUtils.setVisibility(mvnoEmptyView, View.GONE);
				stickerRecyclerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug(TAG, "onActivityResult");
		// Every result, whatever its request code, is forwarded to the sticker service's executor
		// instead of being handled inline.
		StickerServiceImpl stickerService = (StickerServiceImpl) ((AppComponent) componentProvider).stickerService;
		stickerService.executorService.execute(new ActivityResultTask(stickerService, requestCode, resultCode, data));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_sticker_store, container, false);

		stickerRecyclerView = (RecyclerView) rootView.findViewById(R.id.sticker_store_recycler_view);
		layoutManager = new LinearLayoutManager(getActivity());
		stickerRecyclerView.setLayoutManager(layoutManager);
		emptyView = rootView.findViewById(R.id.no_stickers);
		mvnoEmptyView = rootView.findViewById(R.id.mvno_no_stickers);
		
		// The adapter starts with an empty list and is bound to the application context.
		adapter = new StickerAdapter(getActivity().getApplicationContext(), componentProvider, new ArrayList<StickerEntitlement>(), this);
		stickerRecyclerView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears the image cache only while both first-visit flags are still true; a missing key
		// counts as true. Clearing the store flag afterwards keeps this from running again.
		if (((PreferenceStorage) ((AppComponent) componentProvider).storage).preferences.getBoolean("com.gartabex.android.VISITING_STICKER_STORE_FIRST_TIME", true)
				&& ((PreferenceStorage) ((AppComponent) componentProvider).storage).preferences.getBoolean("com.gartabex.android.VISITING_STICKER_TRAY_FIRST_TIME", true)) {
			ImageCache imageCache = (ImageCache) ((AppComponent) componentProvider).imageCache;
			File cacheDir = imageCache.cacheDir;
			// File.list() returns null on an I/O error, so it is checked before iterating
			// listFiles().
			if (cacheDir != null && cacheDir.isDirectory() && imageCache.cacheDir.list() != null) {
				for (File file : imageCache.cacheDir.listFiles()) {
					// each cached file is renamed before it is deleted
					File renamedFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
					file.renameTo(renamedFile);
					renamedFile.delete();
				}
			}
			((PreferenceStorage) ((AppComponent) componentProvider).storage).putBoolean("com.gartabex.android.VISITING_STICKER_STORE_FIRST_TIME", false);
		}

		// Stickers are requested on every creation, using the country, the session token and the
		// app version code and name.
		ComponentProvider mobileComponent = componentProvider;
		StickerService stickerService = ((AppComponent) mobileComponent).stickerService;
		CountryCode country = CountryUtils.getCountryCode(mobileComponent);
		String token = CountryUtils.getSessionToken(((AppComponent) componentProvider).userService);
		int versionCode = AppInfo.getVersionCode(getActivity());
		String appName = AppInfo.getVersionName(getActivity());
		((StickerServiceImpl) stickerService).requestStickers("ANDROID", country, token, versionCode, 101, appName);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		((StickerServiceImpl) ((AppComponent) componentProvider).stickerService).removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		((StickerServiceImpl) ((AppComponent) componentProvider).stickerService).addListener(this);

		if(adapter != null){
			// Rebinds the rows so anything that changed while the fragment was paused is shown.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onProductsLoaded(List<Product> products, int resultCode) {
		// Products are kept only before the list is shown. The stickers come from the hosting
		// activity, which must be a StickerStoreActivity for this cast to hold.
		if (!stickersLoaded) {
			Log.debug(TAG, "onProductsLoaded");
			this.products = products;

			StickersEntitlement stickers = null;
			if (getActivity() != null) {
				stickers = ((StickerStoreActivity) getActivity()).getStickersEntitlement();
			}
			if (stickers != null) {
				filterStickers(stickers);
			}
		}
	}

	/**
	 * Looks the product up by the entitlement code; with no product, nothing happens. A zero
	 * display price runs FreeStickerTask on the executor, unless the executor is shut down. Any
	 * other price launches billing with request code 1338 and remembers the entitlement and
	 * product for onPurchaseSuccess.
	 */
	@Override
	public void startPurchase(StickerEntitlement stickerEntitlement, ProgressBar progressBar, Button purchaseButton) {

		String skuId = "";
		skuId = stickerEntitlement.getCode();
		Product product = ((StickerServiceImpl) ((AppComponent) componentProvider).stickerService).getProduct(null, skuId);

		if (product != null) {
			this.progressBar = progressBar;
			this.purchaseButton = purchaseButton;
			this.progressBar.setProgress(0);
			ViewUtils.setVisibility(this.progressBar, View.GONE);

			// compareTo is used so that 0.00 counts as free; BigDecimal.equals would treat 0 and
			// 0.00 as different.
			if (product.getDisplayPriceAsBigDecimal().compareTo(BigDecimal.ZERO) == 0) {
				StickerServiceImpl stickerService = (StickerServiceImpl) ((AppComponent) componentProvider).stickerService;
				if (!stickerService.executorService.isShutdown()) {
					stickerService.executorService.execute(new FreeStickerTask(stickerService, stickerEntitlement));
				}
			} else {
				pendingEntitlement = stickerEntitlement;
				pendingProduct = product;
				((StickerServiceImpl) ((AppComponent) componentProvider).stickerService).launchPurchase(getActivity(), product, 1338);
			}

			// Dismissed by the purchase success and failure callbacks.
			showProgressDialog("");

		}

	}

	@Override
	public void onErrorDialogOk(DialogConfig config, int requestCode) {
		dismissDialog(StickerStoreFragment.noAccountTag);
	}

	@Override
	public void onAccountDialogAction(DialogConfig config, int requestCode) {
		// Only the request code set in createDialog opens the add-account settings screen.
		if (requestCode == 8331) {
			dismissDialog(noAccountTag);
			Intent intent = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
			startActivityForResult(intent, 0);
		}

	}

	@Override
	public void onPurchaseFailed(int remoteStatus, PurchaseResult result, int productStatus) {
		Log.debug(TAG, "onPurchaseFailed");
		dismissProgressDialog();

		if (getUserVisibleHint()) {
			if (remoteStatus == 1012) {
				Log.debug(TAG, "Inventory query failed");
			} else if (remoteStatus == 1002 || remoteStatus == 1005 || remoteStatus == 1013) {
				// Both fragment managers are checked so that a repeated failure does not stack a
				// second no-account dialog.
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
	public void onPurchaseSuccess(PurchaseResult result, int resultCode) {

		Log.debug(TAG, "onPurchaseSuccess");

		dismissProgressDialog();

		// Analytics goes out only for entitlements from the single vendor compared here. Price and
		// currency stay empty strings when there is no pending product.
		if (pendingEntitlement != null && pendingEntitlement.getStickerAsset().getStickerInformation().getVendor().equalsIgnoreCase("swyftmedia")) {
			String price = "";
			String currency = "";

			if (pendingProduct != null) {
				price = PriceFormatter.format(pendingProduct.getDisplayPriceAsBigDecimal());
				currency = pendingProduct.getCurrency();
			}
			sendAnalyticsEvent(pendingEntitlement, "downloadContent", price, currency);

		}

		// These are the views passed to startPurchase, and the download reports its progress into
		// that same bar.
		ViewUtils.setVisibility(progressBar, View.VISIBLE);
		ViewUtils.setVisibility(purchaseButton, View.GONE);

        ((ImageLoaderServiceImpl) ((AppComponent) componentProvider).imageLoaderService).downloadSticker(pendingEntitlement, progressBar, new DownloadCallback(this));
	}

	@Override
	public void onPurchaseCancelled() {

	}

	@Override
	public void onDialogDismissed() {

	}

	@Override
	public void onPurchaseFreeStickerSuccess(StickerEntitlement stickerEntitlement) {

		Log.debug(TAG, "onPurchaseFreeStickerSuccess");

		dismissProgressDialog();

        StickerDownloader stickerDownloader = ((ImageLoaderServiceImpl) ((AppComponent) componentProvider).imageLoaderService).stickerDownloader;
        // The free download runs only when the image loader has a downloader.
        if (stickerDownloader != null) {
            ((StickerDownloadManager) stickerDownloader).download(stickerEntitlement, progressBar, new FreeDownloadCallback(this));
        }

	}

	@Override
	public void onPurchaseUpdate(int resultCode) {

	}

	@Override
	public void onPurchaseProgress(int completed, int total) {

	}

	/**
	 * Builds one analytics event from pack, user, device and location data. Unknown values stay
	 * empty, gender stays "unknown" and coordinates default to 0.0. Nothing is sent without a
	 * component provider and an analytics service.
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
			Log.debug(TAG,logString);
		}

		TimeZone tz = TimeZone.getTimeZone("UTC");
		// UTC timestamp with a literal Z; for example, 14:05:09 UTC appears as "T14:05:09Z".
		// Locale.US keeps the digits ASCII whatever the device locale.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		df.setTimeZone(tz);
		eventDate = df.format(new Date());

		try {
			osModel = android.os.Build.MODEL;
			osVersion = "Android " + android.os.Build.VERSION.RELEASE;
		} catch (Exception e)
		{
			if (AppInfo.debugEnabled)
			{
				Log.debug(TAG,e.toString());
			}
			osVersion = "";
		}

		if (componentProvider != null) {

			Storage storage = ((AppComponent) componentProvider).storage;
			if (storage != null) {
				// Coordinates are stored as the raw long bits of a double. A missing key reads as
				// 0L, which decodes to 0.0.
				lat = Double.longBitsToDouble(((PreferenceStorage) storage).preferences.getLong("latitude", 0L));
				lon = Double.longBitsToDouble(((PreferenceStorage) storage).preferences.getLong("longitude", 0L));
			}

			UserService userService = ((AppComponent) componentProvider).userService;
			User currentUser = null;
			if (userService == null || !((UserListenerRegistry) userService).loggedIn)
			{
				currentUser = null;
				userGender = "unknown";
			}
			else
				currentUser = ((UserListenerRegistry) userService).storedUser;

			Date dateOfBirth = null;
			if (currentUser != null) {
				userId = currentUser.getUserId();
				dateOfBirth = currentUser.getDateOfBirth();

				Persona currentUserPersona = currentUser.getCurrentPersona();
				if (currentUserPersona != null) {
					// "m" or "f" in either case maps to male or female; any other value leaves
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
				// The birth date is formatted as date only, in UTC.
				df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				df.setTimeZone(tz);
				dob = df.format(dateOfBirth);
			}

			if (((AppComponent) componentProvider).analyticsService != null)
			{
				AnalyticsService.Event fillEvent = ((AppComponent) componentProvider).analyticsService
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

				((AppComponent) componentProvider).analyticsService.sendEvent(fillEvent);
			}
		}
	}
}
