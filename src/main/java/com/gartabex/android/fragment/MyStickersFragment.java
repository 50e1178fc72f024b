/*
 * Shows the sticker packs the logged-in user owns in a reorderable list, keeping a saved position
 * and enabled flag per pack id in a map held by the subscription bus. onStickerLoaded, reached
 * through setUserVisibleHint, keeps only owned packs, orders them by their saved positions, puts
 * new enabled packs in front, writes the resulting positions back and loads the list and adapter.
 * refreshMyStickerDetails writes the list's current order back to the map on pause, reorder or a
 * user gesture. The billing listener is added on resume and removed on pause, and purchase
 * callbacks show dialogs only while the page is visible.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.StickerStoreActivity;
import com.gartabex.android.view.MyStickersDynamicListView;
import com.gartabex.billing.Order;
import com.gartabex.billing.Product;
import com.gartabex.billing.BillingService;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.data.MyStickerDetails;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.util.EntitlementUtil;
import com.gartabex.util.Logger;
import com.gartabex.util.StringUtils;

import app.ads4.AppInfo;
import app.elretec.ImageLoaderWrapperImpl;
import app.media.AvatarImageLoader;
import app.services.AppServices;
import com.gartabex.multimedia.ImageLoaderDelegate;
import shared.core.billing.BillingListener;
import shared.core.ui.adapter.MyStickersAdapter;
import shared.core.ui.fragment.AnimatedStickerLoadListener;
import shared.core.ui.fragment.StickerItemClickListener;
import shared.core.ui.listener.StickerStoreInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MyStickersFragment extends BaseFragment implements StickerStoreInterface, BillingListener {
    public static String TAG = "MyStickersFragment";

    public View noStickersView;
    public View rootView;

    /**
     * The tag is built from the class name; onCreateDialog matches it to build the
     * purchase-success dialog.
     */
    public static final String purchaseSuccessfulTag = MyStickersFragment.class.getName() + "TAG_DIALOG_PURCHASE_SUCCESSFUL";
    public MyStickersDynamicListView listView;
    public MyStickersAdapter adapter;
    /**
     * Result of the last onStickerLoaded call; it stays empty when the user owns nothing.
     */
    public StickersResponse.StickerEntitlement[] orderedEntitlements;

    /**
     * Both static accessors return the fields as they stand, so they give null before onCreateView
     * and initListView have set them.
     */
    public static MyStickersDynamicListView getListView(MyStickersFragment fragment) {
        return fragment.listView;
    }

    public static MyStickersAdapter getAdapter(MyStickersFragment fragment) {
        return fragment.adapter;
    }

    @Override
    public DialogFragment onCreateDialog(String tag) {
        DialogFragment dialog;
        if (purchaseSuccessfulTag.equals(tag)) {
            dialog = GartaBexCustomDialogFragment.newInstance(1, getString(R.string.message_purchase_success), getString(R.string.title_purchase_success), getString(R.string.btn_ok));
        } else if ("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT".equals(tag)) {
            // Request code 8331 is the value onPositiveOrNeutralClicked checks before opening the
            // add-account settings.
            dialog = GartaBexCustomDialogFragment.newInstance(8331, getResources().getString(R.string.error_message_purchase_no_account),
                    getResources().getString(R.string.title_purchase_error),
                    getResources().getString(R.string.btn_ok),
                    getResources().getString(R.string.btn_device_settings));
        } else {
            // Any tag not matched above falls back to the base class's dialogs.
            dialog = super.onCreateDialog(tag);
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list starts with an adapter over an empty list; data arrives only when
        // onStickerLoaded runs.
        rootView = inflater.inflate(R.layout.fragment_my_sticker_store, container, false);
        listView = (MyStickersDynamicListView) rootView.findViewById(R.id.sticker_store_listView);
        noStickersView = rootView.findViewById(R.id.no_stickers);
        initListView();
        return rootView;
    }

    /**
     * These interface callbacks have no effect on this screen.
     */
    @Override
    public void onStickerBought(int newcoinBalance) {

    }

    @Override
    public void onAddStickerPosition(int fromPosition, int toPosition) {
    }

    @Override
    public void onStickersChanged() {
    }

    /**
     * The billing listener is removed first so no purchase callbacks arrive while paused; the
     * list's current order is then saved back to the map.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((BillingProductManager) gartaBexAPI.getBillingService()).removeListener(this);
        refreshMyStickerDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BillingProductManager) gartaBexAPI.getBillingService()).addListener(this);

        AppServices appJ = gartaBexAPI;
        BillingService iRewardsManager = appJ.getBillingService();
        ((BillingProductManager) iRewardsManager).refreshProducts("ANDROID", StringUtils.getCountryCode(appJ),
                StringUtils.getUserRegion(gartaBexAPI.getUserService()), AppInfo.getVersionCode(getActivity()), AppInfo.getVersionName(getActivity()));
        // The adapter can be null here when initListView returned early for lack of an activity.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Each call builds a new adapter over an empty list and attaches it, replacing any earlier
     * one. onStickerLoaded calls this first, so every load starts from a fresh adapter. With no
     * activity it returns and the old adapter stays.
     */
    public final void initListView() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        adapter = new MyStickersAdapter(getActivity(), gartaBexAPI, new ArrayList<>(), this);

        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new StickerItemClickListener(this));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may mark the page visible before it is attached; with no activity yet, nothing
        // is done here.
        if (isVisibleToUser && getActivity() != null) {
            Logger.debug(TAG, "setUserVisibleHint");
            // The host is cast to StickerStoreActivity, so any other host throws a
            // ClassCastException here.
            StickersResponse.StickersEntitlement stickersEntitlement = ((StickerStoreActivity) getActivity()).getStickersEntitlement();
            // If the host has no entitlements yet, nothing is loaded until the page becomes
            // visible again.
            if (stickersEntitlement != null) {
                Logger.debug(TAG, "setUserVisibleHint onStickerLoaded");
                onStickerLoaded(stickersEntitlement);
            }
        }
    }

    /**
     * Called when sticker entitlements loaded.
     * @param stickersEntitlement the loaded sticker entitlements
     */
    public void onStickerLoaded(StickersResponse.StickersEntitlement stickersEntitlement) {
        Logger.debug(TAG, "onStickerLoaded");
        // A fresh adapter replaces the old one, and its position map is refilled further down.
        initListView();
        StickersResponse.StickerEntitlement[] ownedStickerEntitlementsArray = new StickersResponse.StickerEntitlement[0];
        ArrayList<StickersResponse.StickerEntitlement> ownedStickerEntitlements = new ArrayList<StickersResponse.StickerEntitlement>();
        // Packs are filtered only when there are entitlements and a user is logged in; otherwise
        // the owned list stays empty and the no-stickers view is shown.
        if (stickersEntitlement != null && stickersEntitlement.getStickerEntitlements().length > 0 && gartaBexAPI.getUserService().isLoggedIn()) {
            for (StickersResponse.StickerEntitlement stickerEntitlement : stickersEntitlement.getStickerEntitlements()) {
                // A pack counts as owned when the logged-in user holds an entitlement for the
                // pack's code.
                if (EntitlementUtil.hasEntitlement(gartaBexAPI.getUserService().getLoggedInUser(), stickerEntitlement.getCode())) {
                    ownedStickerEntitlements.add(stickerEntitlement);
                }
            }
        }
        if (ownedStickerEntitlements.size() > 0) {
            ownedStickerEntitlementsArray = new StickersResponse.StickerEntitlement[ownedStickerEntitlements.size()];
            ownedStickerEntitlements.toArray(ownedStickerEntitlementsArray);
            Logger.debug(TAG, "filterStickers after getting owned sticker entitlements, ownedStickerEntitlementsArray: " + ownedStickerEntitlementsArray.length + ", ownedStickerEntitlementsArray:\n" + Arrays.toString(ownedStickerEntitlementsArray));
        }
        // Get MyStickers from hashMap and place it in the order list
        ConcurrentHashMap<String, ArrayList<MyStickerDetails>> myStickerDetailsHashMap =
                ((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).getMyStickerDetailsMap();
        orderedEntitlements = new StickersResponse.StickerEntitlement[0];

        // Ordering runs only when something is owned. Otherwise orderedEntitlements stays empty.
        // Saved positions are used directly as indexes into an array with room for every owned and
        // every saved pack.
        if (ownedStickerEntitlementsArray.length > 0) {
            // Example: 3 owned packs and 2 saved entries give an array of length 5, so the saved
            // positions 0 and 1 fit and spare slots remain for the shifts below.
            orderedEntitlements = new StickersResponse.StickerEntitlement[ownedStickerEntitlementsArray.length + myStickerDetailsHashMap.size()];
            for (StickersResponse.StickerEntitlement stickerEntitlement : ownedStickerEntitlementsArray) {
                // Iterating the latest stickerEntitlements and stored only the last added position sticker at given position
                if (myStickerDetailsHashMap.containsKey(stickerEntitlement.getId())) {
                    ArrayList<MyStickerDetails> myStickerDetailsArrayList = myStickerDetailsHashMap.get(stickerEntitlement.getId());
                    if (myStickerDetailsArrayList != null && myStickerDetailsArrayList.size() > 0) {
                        // Get last entry in the arraylist for given id. As it has the real sticker entitlement position details.
                        MyStickerDetails myStickerDetails = myStickerDetailsArrayList.get(myStickerDetailsArrayList.size() - 1);
                        if (myStickerDetails != null) {
                            // A pack's enabled flag is restored from its saved details before it
                            // is placed.
                            stickerEntitlement.setEnabled(myStickerDetails.isEnabled());
                            // A saved position is below the number of saved entries. If two
                            // packs share a saved position, the later one in the owned array
                            // overwrites the earlier, which then drops out of the list.
                            orderedEntitlements[myStickerDetails.getPosition()] = stickerEntitlement;
                        }
                    }
                }
            }
            for (StickersResponse.StickerEntitlement stickerEntitlement : ownedStickerEntitlementsArray) {
                // Packs with no saved entry go to the front, but only when enabled; new disabled
                // packs are left out. Each shift drops the last slot, which the spare room keeps
                // empty, e.g. [A, B, null, null, null] with new pack C becomes
                // [C, A, B, null, null].
                if (!myStickerDetailsHashMap.containsKey(stickerEntitlement.getId()) && stickerEntitlement.isEnabled()) {
                    // Shift the items one step towards the end and put the new sticker at the start position
                    System.arraycopy(orderedEntitlements, 0, orderedEntitlements, 1, orderedEntitlements.length - 1);
                    orderedEntitlements[0] = stickerEntitlement;
                    orderedEntitlements[0].setEnabled(stickerEntitlement.isEnabled());
                }
            }
            // Gaps left by unused slots are removed, e.g. [C, A, null, B, null] becomes [C, A, B],
            // so the final order has no nulls.
            final List<StickersResponse.StickerEntitlement> stickerEntitlementList = new ArrayList<StickersResponse.StickerEntitlement>(Arrays.asList(orderedEntitlements));
            stickerEntitlementList.removeAll(Collections.singleton(null));
            orderedEntitlements = new StickersResponse.StickerEntitlement[stickerEntitlementList.size()];
            stickerEntitlementList.toArray(orderedEntitlements);
        }
        Logger.debug(TAG, "filterOwnedOrderedStickers reOrderedStickerEntitlementsArray.length: " + orderedEntitlements.length + ", reOrderedStickerEntitlementsArray:\n" + Arrays.toString(orderedEntitlements));

        StickersResponse.StickerEntitlement[] ownedOrderedStickerEntitlementsArray = orderedEntitlements;
        if (ownedOrderedStickerEntitlementsArray != null && ownedOrderedStickerEntitlementsArray.length > 0) {
            Logger.debug(TAG, "saveIndexOfReorderedArray filterNewStickerEntitlements ownedOrderedStickerEntitlementsArray.length: " + ownedOrderedStickerEntitlementsArray.length);
            ConcurrentHashMap<String, ArrayList<MyStickerDetails>> savedStickerDetailsHashMap =
                    ((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).getMyStickerDetailsMap();
            Logger.debug(TAG, "saveIndexOfReorderedArray myStickerDetailsHashMap: " + savedStickerDetailsHashMap.size() + ", myStickerDetailsHashMap: " + savedStickerDetailsHashMap);
            // Save positions of stickers in the order list for this MyStickers fragment in the hashmap
            int index = 0;
            for (StickersResponse.StickerEntitlement stickerEntitlement : ownedOrderedStickerEntitlementsArray) {
                ArrayList<MyStickerDetails> myStickerDetailsArrayList;
                if (savedStickerDetailsHashMap.containsKey(stickerEntitlement.getId())) {
                    myStickerDetailsArrayList = savedStickerDetailsHashMap.get(stickerEntitlement.getId());
                    if (myStickerDetailsArrayList != null && myStickerDetailsArrayList.size() > 0) {
                        MyStickerDetails myStickerDetails = myStickerDetailsArrayList.get(myStickerDetailsArrayList.size() - 1);
                        if (myStickerDetails != null) {
                            Logger.debug(TAG, "stickerPack id: " + stickerEntitlement.getId() + ", code:" + stickerEntitlement.getCode() + ", " + "found in hashmap, now update it's position with index: " + index);
                            myStickerDetails.setPosition(index);
                            myStickerDetails.setEnabled(stickerEntitlement.isEnabled());
                            // Only the one updated entry is kept, so later reads of the last entry
                            // get this position.
                            myStickerDetailsArrayList.clear();
                            myStickerDetailsArrayList.add(myStickerDetails);
                        }
                    }
                } else {
                    Logger.debug(TAG, "stickerPack id: " + stickerEntitlement.getId() + ", stickerPack code:" + stickerEntitlement.getCode() + ", " + "not found in hashmap, now save it's position with index: " + index);
                    myStickerDetailsArrayList = new ArrayList<MyStickerDetails>();
                    // A pack with no saved entry gets a new one with its current enabled flag and
                    // its index in the final order.
                    myStickerDetailsArrayList.add(new MyStickerDetails(stickerEntitlement.isEnabled(), index));
                }
                // Both updated and new lists are put back under the pack id before the whole map
                // is saved below.
                savedStickerDetailsHashMap.put(stickerEntitlement.getId(), myStickerDetailsArrayList);
                index++;
            }
            Logger.debug(TAG, "saveIndexOfReorderedArray myStickerDetailsHashMap: " + savedStickerDetailsHashMap.size() + ", myStickerDetailsHashMap: " + savedStickerDetailsHashMap);
            ((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).saveMyStickerDetailsMap(savedStickerDetailsHashMap);
        }

        ArrayList<StickersResponse.StickerEntitlement> finalMyStickerEntitlementsArrayList;
        // An empty orderedEntitlements takes the else branch and shows the no-stickers view.
        finalMyStickerEntitlementsArrayList = new ArrayList<StickersResponse.StickerEntitlement>(Arrays.asList(orderedEntitlements));
        if (finalMyStickerEntitlementsArrayList.size() > 0) {
            Logger.debug(TAG, "loadFinalMyStickerEntitlementsArrayListIntoListView() something found in myStickers," + "size: " + finalMyStickerEntitlementsArrayList.size());
            noStickersView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (listView != null) {
                // The list view receives the ordered packs as its data source;
                // refreshMyStickerDetails later reads its order back from mDataSourceList.
                listView.setDataInList(finalMyStickerEntitlementsArrayList);
                listView.setStickerStoreInterFace(this);
            }

            MyStickersAdapter adapter = this.adapter;
            // The adapter gets the same list as the list view, and its position map is rebuilt so
            // each pack maps to its index, e.g. [C, A, B] gives C to 0, A to 1 and B to 2.
            adapter.positionMap.clear();

            adapter.stickerEntitlements = finalMyStickerEntitlementsArrayList;
            for (int i = 0; i < finalMyStickerEntitlementsArrayList.size(); i++) {
                adapter.positionMap.put(finalMyStickerEntitlementsArrayList.get(i), i);
            }
            this.adapter.notifyDataSetChanged();

        } else {
            Logger.debug(TAG, "loadFinalMyStickerEntitlementsArrayListIntoListView() Nothing found in myStickers");
            noStickersView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the list view's current order into the saved map: each saved pack gets its index in
     * mDataSourceList and its current enabled flag. A pack that was dragged from index 1 to index
     * 0 is saved with position 0. Nothing happens when the list has no data.
     */
    public final void refreshMyStickerDetails() {
        if (listView != null && listView.mDataSourceList != null && listView.mDataSourceList.size() > 0) {
            ConcurrentHashMap<String, ArrayList<MyStickerDetails>> myStickerDetailsHashMap = ((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).getMyStickerDetailsMap();
            Logger.debug(TAG, "refreshMyStickerDetailsHashmap() Before refresh myStickerDetailsHashMap: " + myStickerDetailsHashMap.size() + ", myStickerDetailsHashMap: " + myStickerDetailsHashMap);
            int index = 0;
            for (StickersResponse.StickerEntitlement stickerEntitlement : listView.mDataSourceList) {
                if (myStickerDetailsHashMap.containsKey(stickerEntitlement.getId())) {
                    ArrayList<MyStickerDetails> myStickerDetailsArrayList = myStickerDetailsHashMap.get(stickerEntitlement.getId());
                    if (myStickerDetailsArrayList != null && myStickerDetailsArrayList.size() > 0) {
                        // Get last entry in the arraylist for given id. As it has the real sticker entitlement position details.
                        MyStickerDetails myStickerDetails = myStickerDetailsArrayList.get(myStickerDetailsArrayList.size() - 1);
                        Logger.debug(TAG, "refreshMyStickerDetailsHashmap() myStickerDetails.getPosition(): " + myStickerDetails.getPosition() + ", updating position with i: " + index
                                + ", myStickerDetails.isEnabled(): " + myStickerDetails.isEnabled() + ", updating enabled with stickerEntitlement.isEnabled():" + stickerEntitlement.isEnabled()
                                + ", stickerEntitlement.getId(): " + stickerEntitlement.getId() + ", stickerEntitlement.getCode(): " + stickerEntitlement.getCode());
                        myStickerDetailsArrayList.clear();
                        myStickerDetails.setPosition(index);
                        myStickerDetails.setEnabled(stickerEntitlement.isEnabled());
                        myStickerDetailsArrayList.add(myStickerDetails);
                        myStickerDetailsHashMap.put(stickerEntitlement.getId(), myStickerDetailsArrayList);
                    }
                }
                // The index advances for every item, including items with no saved entry, so the
                // saved positions match the list's indexes.
                index++;
            }
            Logger.debug(TAG, "refreshMyStickerDetailsHashmap() After refresh myStickerDetailsHashMap: " + myStickerDetailsHashMap.size() + ", myStickerDetailsHashMap: " + myStickerDetailsHashMap);
            ((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).saveMyStickerDetailsMap(myStickerDetailsHashMap);
        }
    }

    @Override
    public void onStickerPurchased(List<Product> products, int responseCode) {
        ((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).refresh();
    }


    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int requestCode) {
        // 8331 is the request code of the no-account dialog built in onCreateDialog; the dialog is
        // dismissed and the system add-account screen is opened.
        if (requestCode == 8331) {
            dismissDialog("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT");
            startActivityForResult(new Intent(Settings.ACTION_ADD_ACCOUNT), 0);
        }
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int requestCode) {
        // Any negative click dismisses the no-account dialog, whatever the request code.
        dismissDialog("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT");
    }

    @Override
    public void onStickerSelected(StickersResponse.StickerEntitlement entitlement) {
    }

    @Override
    public void loadAnimatedStickerBmp(StickersResponse.StickerEntitlement stickerEntitlement, ProgressBar progressBar, Button downloadButton) {
        ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();
        AnimatedStickerLoadListener stickerResponseInterface = new AnimatedStickerLoadListener(this);
        // The download goes through the image loader wrapper's delegate; when the delegate is
        // null, nothing is downloaded and the progress bar is left untouched.
        ImageLoaderDelegate stickerLoader = ((ImageLoaderWrapperImpl) imageLoaderService).delegate;
        if (stickerLoader != null) {
            ((AvatarImageLoader) stickerLoader).downloadSticker(stickerEntitlement, progressBar, stickerResponseInterface);
        }
    }

    @Override
    public void onStickerPurchaseSuccessful(Order result, int responseCode) {
        // Dialogs are shown only when this page is the visible one, so a hidden page does not show
        // them as well.
        if (getUserVisibleHint()) {
            showDialog(purchaseSuccessfulTag);
        }
    }

    @Override
    public void onStickerPurchaseFailed(int responseCode, Order result, int requestType) {
        // Responsible for sticker item download and purchase states
        if (getUserVisibleHint()) {
            // This code is only logged, and no dialog is shown.
            if (responseCode == 1012) {
                Logger.debug(TAG, "Inventory query failed");
                return;
            } else if (responseCode == 1002 || responseCode == 1005
                    || responseCode == 1013) {
                // Of the three codes, only 1013 shows anything: the no-account dialog, and only
                // when neither the parent nor the child fragment manager already holds one, so it
                // is never stacked twice.
                if (responseCode == 1013) {
                    if (getFragmentManager().findFragmentByTag("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT") == null
                            && getChildFragmentManager().findFragmentByTag("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT") == null) {
                        showDialog("com.gartabex.android.fragment.TAG_DIALOG_NO_GOOGLE_ACCOUNT");
                    }
                }
                return;
            }

            // Code 1009 gets the registration-failed message; every other code that reaches here
            // gets the general purchase error.
            String message = responseCode == 1009 ? getString(R.string.error_purchase_registration_failed)
                    : getString(R.string.message_purchase_error);
            showErrorDialog(getString(R.string.title_purchase_error), message);
        }
    }

    @Override
    public void onAddUserGesture() {
        Logger.debug(TAG, "onStickerPackBooleanStatusChange()");
        // A toggle of a pack's state saves the current order and flags at once instead of waiting
        // for onPause.
        refreshMyStickerDetails();
    }

    @Override
    public void onReOrderComplete() {
        Logger.debug(TAG, "onListReOrderComplete() ");
        // A finished drag reorder is saved straight away, so the next onStickerLoaded restores the
        // new order.
        refreshMyStickerDetails();
    }
}
