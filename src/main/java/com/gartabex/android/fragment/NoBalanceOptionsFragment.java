/*
 * Shows the options offered to a user with no balance: buy a credit pack, open the store, watch a
 * rewarded video, open the offer wall, read how it works, or close. Click listeners are attached
 * in onResume and removed in onPause, so taps count only while the fragment is resumed. The
 * earning listener is registered in onCreate and removed in onDestroy. Its callbacks dismiss the
 * progress dialog shown by a tap and open follow-up dialogs through showDialog, which builds them
 * in onCreateDialog by tag. Those dialogs' buttons either finish the host activity or repeat the
 * video availability check.
 */
package com.gartabex.android.fragment;

import app.session.SessionHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.ads.EarningServiceListener;
import app.ads3.NativeAds;
import com.gartabex.android.activity.StoreActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.util.LogHelper;

import app.ads4.EmptyEarningListener;
import rewards.earning.EarningServiceImpl;
import app.ads.EarningCallbackListener;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;

import nobalance.NoBalanceInterface;

/**
 * Fragment to show options when no balance is existing for a user.
 *
 */
public class NoBalanceOptionsFragment extends BaseEarningFragment implements View.OnClickListener {

	public static String TAG = NoBalanceOptionsFragment.class.getSimpleName();

	/**
	 * The integer IDs are passed into GartaBexCustomDialogFragment and come back as the id
	 * argument of the button callbacks. The string tags are passed to showDialog and matched in
	 * onCreateDialog, so each ID and tag pair must stay in step.
	 */
	public static final int ID_DIALOG_EARNING_NO_INVENTORY = 1;
	public static final int ID_DIALOG_EARNING_ERROR = 2;
	public static final String TAG_DIALOG_EARNING_NO_INVENTORY = NoBalanceOptionsFragment.class.getSimpleName() + "TAG_DIALOG_EARNING_NO_INVENTORY";
	public static final String TAG_DIALOG_EARNING_ERROR = NoBalanceOptionsFragment.class.getSimpleName() + "TAG_DIALOG_EARNING_ERROR";
	private static final int ID_DIALOG_EARNING_WATCH_MORE_VIDEOS = 3;
	private static final String TAG_DIALOG_EARNING_WATCH_MORE_VIDEOS = NoBalanceOptionsFragment.class.getSimpleName() + "TAG_DIALOG_EARNING_WATCH_MORE_VIDEOS";

	private View buyPackView;
	private View visitStoreView;
	private View watchVideosView;
	private View completeOfferView;
	private View showInformationView;
	private View exitView;

	private NoBalanceInterface noBalanceInterface;

	/**
	 * Posting through this main-looper handler runs dismissDialogRunnable on the UI thread,
	 * whichever thread delivers the earning callback.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Runnable dismissDialogRunnable = new Runnable() {
		@Override
		public void run() {
			// The posted runnable may run after the activity finished or the fragment was
			// detached, so dismissal is skipped then.
			if (getActivity() != null && isAdded()) {
				dismissProgressDialog();
			}
		}
	};

	/**
	 * This method provides the instance of NoBalanceOptionsFragment
	 * @return
	 * 		returns instance of NoBalanceOptionsFragment
	 */
	public static Fragment getInstance() {
		return new NoBalanceOptionsFragment();
	}

	/**
	 * This method binds the UI elements objects with the layout view.
	 * @param view
	 *      view object that has the UI elements.
	 */
	private void bindUIElements(final View view) {

		// The buy-pack option appears only when remote config enables consumables.
		buyPackView = view.findViewById(R.id.buy_pack_view);

		if( gartaBexAPI.getRemoteConfigService().isConsumablesEnabled()) {
			buyPackView.setVisibility(View.VISIBLE);
		} else {
			buyPackView.setVisibility(View.GONE);
		}

		visitStoreView = view.findViewById(R.id.go_store_view);
		watchVideosView = view.findViewById(R.id.watch_videos_view);

		// The watch-videos option is hidden when remote config disables rewarded video.
		if(gartaBexAPI.getRemoteConfigService().isRewardedVideoEnabled()) {
			watchVideosView.setVisibility(View.VISIBLE);
		} else {
			watchVideosView.setVisibility(View.GONE);
		}

		completeOfferView = view.findViewById(R.id.complete_offer_view);
		showInformationView = view.findViewById(R.id.get_information_view);
		exitView = view.findViewById(R.id.close_action_view_holder);
	}

	/**
	 * This method adds the navigation listeners to the UI elements/view.
	 */
	private void addListeners() {
		buyPackView.setOnClickListener(this);
		visitStoreView.setOnClickListener(this);
		watchVideosView.setOnClickListener(this);
		completeOfferView.setOnClickListener(this);
		showInformationView.setOnClickListener(this);
		exitView.setOnClickListener(this);
	}

	/**
	 * This method removes the navigation listeners to the UI elements/view.
	 */
	private void removeListeners() {
		buyPackView.setOnClickListener(null);
		visitStoreView.setOnClickListener(null);
		watchVideosView.setOnClickListener(null);
		completeOfferView.setOnClickListener(null);
		showInformationView.setOnClickListener(null);
		exitView.setOnClickListener(null);
	}

	/**
	 * This method returns the Sku Identifier for the credits pack.
	 * @return
	 *		string identifier.
	 */
	private String getSkuID() {
		// Stays empty when there is no logged-in user, and that empty string is then sent as the
		// purchase extra.
		String skuID = "";
		if (gartaBexAPI != null && gartaBexAPI.getUserService() != null && gartaBexAPI.getUserService().isLoggedIn() &&
		    gartaBexAPI.getUserService().getLoggedInUser() != null) {
				String country = gartaBexAPI.getUserService().getLoggedInUser().getCountry();

				if (!TextUtils.isEmpty(country)) {
					LogHelper.logDebug();
					// Country matching ignores case: "us" selects the US pack, "CA" the Canada
					// pack, and "GB" or an empty country falls to the rest-of-world pack.
					if (country.equalsIgnoreCase("US")) {
						skuID = getString(R.string.sku_id_usa_calling_credit_pack_99_cents);
					} else if (country.equalsIgnoreCase("CA")) {
						skuID = getString(R.string.sku_id_canada_calling_credit_pack_99_cents);
					} else {
						skuID = getString(R.string.sku_id_row_calling_credit_pack_99_cents);
					}
				} else {
					LogHelper.logDebug();
					skuID = getString(R.string.sku_id_row_calling_credit_pack_99_cents);
				}
		}
		return skuID;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The parent fragment is checked before the host activity, so a parent implementing the
		// interface wins. If neither implements it, attaching fails with ClassCastException.
		if (getParentFragment() instanceof NoBalanceInterface) {
			noBalanceInterface = (NoBalanceInterface) getParentFragment();			
		} else if (activity instanceof NoBalanceInterface) {
			noBalanceInterface = (NoBalanceInterface) activity;
		} else {
			throw new ClassCastException("Parent container must implement NoBalanceInterface");
		}
	}

	/**
	 * This method dispatches the events to a given page view tracker. And the fields supplied in the method are
	 * attached to the event.
	 * @param argEventName
	 *     event name that is dispatched.
	 */
	private void sendButtonTapAnalyticEvent(String argEventName) {
		// Every tap event from this screen carries the same screenname field.
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("screenname", "NoBalanceFlow");
		((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent(argEventName, fields);
	}

	/*
	 * UI interface click listener.
	 */
	@Override
	public void onClick(final View view) {		
		// One listener serves all six views, so the branch is chosen by view ID.
		switch (view.getId()) {
			case R.id.buy_pack_view:
			    if (getActivity() != null && MvnoUtil.Status.PROSPECTIVE != MvnoUtil.Status.NO_DATA) {
					sendButtonTapAnalyticEvent("buyPackViewTapped");
					String skuID = getSkuID();
					LogHelper.logDebug();
					// The SKU goes to StoreActivity as the immediate-purchase extra. Finishing the
					// host activity takes this screen off the back stack.
					Intent purchaseIntent = new Intent(getActivity(), StoreActivity.class);
					purchaseIntent.putExtra("com.android.gartabex.store.PURCHASE_INMEDIATELY", skuID);
					startActivity(purchaseIntent);
					getActivity().finish();
				} else {
					Toast.makeText(getActivity() , getString(R.string.mvno_message_iap_disabled), Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.go_store_view:
				sendButtonTapAnalyticEvent("visitStoreTapped");
				Intent storeIntent = new Intent(getActivity(), StoreActivity.class);
				// Opens the store without a refresh, at navigation index "0".
				storeIntent.putExtra("com.android.gartabex.store.REFRESH", false);
				storeIntent.putExtra("com.android.gartabex.store.NAVIGATE", "0");
				startActivity(storeIntent);
				getActivity().finish();
				break;

			case R.id.watch_videos_view:
				if (getActivity() != null && MvnoUtil.Status.PROSPECTIVE != MvnoUtil.Status.NO_DATA) {
					sendButtonTapAnalyticEvent("watchVideosTapped");
					// The progress dialog stays up until one of the earningServiceListener
					// callbacks dismisses it.
					showProgressDialog("");
					EarningCallbackListener callbackListener = new EarningCallbackListener(getActivity().getApplicationContext(),
							getActivity());
					getString(R.string.rewarded_video_placement_string);
					((EarningServiceImpl) gartaBexAPI.getEarningService()).checkAvailability(callbackListener);
				}  else {
					Toast.makeText(getActivity(), getString(R.string.mvno_message_earning_disabled), Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.complete_offer_view:
				if (getActivity() != null && MvnoUtil.Status.PROSPECTIVE != MvnoUtil.Status.NO_DATA) {
					sendButtonTapAnalyticEvent("offerWallTapped");
					showProgressDialog("");
					// The progress dialog shown above is dismissed by onOfferWallShown or
					// onOfferWallFailed.
					launchOfferwall ();
				} else {
					Toast.makeText(getActivity(), getString(R.string.mvno_message_earning_disabled), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.get_information_view:
				sendButtonTapAnalyticEvent("howItWorksTapped");
				// Handled by the parent fragment or the activity resolved in onAttach.
				noBalanceInterface.onShowNoBalanceInformationPressed();
				break;

			case R.id.close_action_view_holder:
				sendButtonTapAnalyticEvent("closeViewTapped");
				getActivity().finish();
				break;

			default:
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_no_balance_options, container, false);		
		// Listeners are not attached here; onResume attaches them.
		bindUIElements (view);
		return view;
	}

	/**
	 * This same instance is passed to both addListener and removeListener, so it must stay a
	 * single field.
	 */
	private final EarningServiceListener earningServiceListener = new EmptyEarningListener() {
		@Override
		public void onRewardedVideoShowFailed(EarningErrorCode errorCode) {
			// Failures are ignored unless the fragment is visible to the user.
			if (getUserVisibleHint()) {
				LogHelper.logDebug();
				uiHandler.post(dismissDialogRunnable);
				// NO_VIDEO shows the no-inventory dialog. FAILED reruns initEarning and then shows
				// the error dialog. Any other code shows the error dialog only.
				if (errorCode == EarningServiceListener.EarningErrorCode.NO_VIDEO) {
					LogHelper.logDebug();
					showDialog(TAG_DIALOG_EARNING_NO_INVENTORY);
				} else {
					if(errorCode == EarningErrorCode.FAILED && getActivity() != null) {
						initEarning();
					}
					LogHelper.logDebug();
					showDialog(TAG_DIALOG_EARNING_ERROR);
				}
			}
		}

		@Override
		public void onRewardedVideoLoaded(NativeAds source) {
			LogHelper.logDebug();
			LogHelper.logDebug();
			uiHandler.post(dismissDialogRunnable);
			showDialog(TAG_DIALOG_EARNING_WATCH_MORE_VIDEOS);
		}

		@Override
		public void onOfferWallFailed(EarningErrorCode errorCode) {
			if (getUserVisibleHint()) {
				LogHelper.logDebug();
				uiHandler.post(dismissDialogRunnable);
				// NO_OFFER_WALL maps to the no-inventory dialog; any other code maps to the
				// generic error dialog.
				if (errorCode == EarningServiceListener.EarningErrorCode.NO_OFFER_WALL) {
					LogHelper.logDebug();
					showDialog(TAG_DIALOG_EARNING_NO_INVENTORY);
				} else {
					LogHelper.logDebug();
					showDialog(TAG_DIALOG_EARNING_ERROR);
				}
			}
		}

		@Override
		public void onRewardedVideoDismissed() {
			// When the video is closed, the activity is finished and the user leaves the
			// no-balance flow.
			LogHelper.logDebug();
			uiHandler.post(dismissDialogRunnable);
			if (getActivity() != null) {
				getActivity().finish();
			}
		}

		@Override
		public void onRewardEarned(int amount) {
			LogHelper.logDebug();
			// Dismissed directly here, not through uiHandler.
			dismissProgressDialog();
			if (getActivity() != null) {
				getActivity().finish();
			}
		}

		@Override
		public void onOfferWallShown() {
			LogHelper.logDebug();
			dismissProgressDialog();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered for the whole fragment lifetime, so callbacks still arrive while the fragment
		// is paused.
		super.onCreate(savedInstanceState);
		((EarningServiceImpl) gartaBexAPI.getEarningService()).addListener(earningServiceListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((EarningServiceImpl) gartaBexAPI.getEarningService()).removeListener(earningServiceListener);
	}

	@Override
	public DialogFragment onCreateDialog(String tag) {
		// Maps each tag to its dialog; unknown tags go to the base class.
		if (TAG_DIALOG_EARNING_NO_INVENTORY.equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_NO_INVENTORY, getString(R.string.earning_no_inventory_message),
					getString(R.string.earning_error_dialog_title_text), getString(R.string.btn_ok), false);
		}

		if (TAG_DIALOG_EARNING_ERROR.equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_ERROR, getString(R.string.earning_error_message),
					getString(R.string.earning_error_dialog_title_text), getString(R.string.btn_ok), false);
		}

		if (TAG_DIALOG_EARNING_WATCH_MORE_VIDEOS.equals(tag)) {
			// The reward is converted from cents: for example, 25 cents becomes 0.25. With zero
			// minimum integer digits and USD in a US locale, it formats as "$.25". The currency
			// code must be a valid ISO 4217 code, or Currency.getInstance throws. A logged-in user
			// is required.
			NumberFormat format = NumberFormat.getCurrencyInstance();
			format.setMinimumIntegerDigits(0);
			format.setCurrency(Currency.getInstance(gartaBexAPI.getUserService().getLoggedInUser().getCurrencyType()));

			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_WATCH_MORE_VIDEOS,
					getString(R.string.watch_more_videos_dialog_message_format,
							format.format(gartaBexAPI.getRemoteConfigService().watchVideosRewardCents() / 100.0)),
					getString(R.string.watch_more_videos_dialog_title),
					getString(R.string.watch_more_videos_dialog_negative_button_text),
					getString(R.string.watch_more_videos_dialog_positive_button_text), false);
		}
		return super.onCreateDialog(tag);
	}

	@Override
	public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int id) {
		super.onNegativeClicked(dialog, id);

		// Declining more videos ends the flow.
		if (id == ID_DIALOG_EARNING_WATCH_MORE_VIDEOS) {
			getActivity().finish();
		}
	}

	@Override
	public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int id) {
		super.onPositiveOrNeutralClicked(dialog, id);

		switch (id) {
			// Acknowledging no inventory finishes the activity, while acknowledging the error
			// dialog leaves the user on the options screen.
			case ID_DIALOG_EARNING_NO_INVENTORY:
				getActivity().finish();
				break;

			case ID_DIALOG_EARNING_ERROR:
				// do nothing on this continue on with the flow
				break;

			case ID_DIALOG_EARNING_WATCH_MORE_VIDEOS:
				// Repeats the same availability check as the watch-videos button, with a fresh
				// progress dialog.
				showProgressDialog("");
				EarningCallbackListener callbackListener = new EarningCallbackListener(getActivity().getApplicationContext(),
						getActivity());
				getString(R.string.rewarded_video_placement_string);
				((EarningServiceImpl) gartaBexAPI.getEarningService()).checkAvailability(callbackListener);
				break;

			default:
				// do nothing here
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching listeners while paused means taps during transitions are ignored.
		removeListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		addListeners();
	}
}
