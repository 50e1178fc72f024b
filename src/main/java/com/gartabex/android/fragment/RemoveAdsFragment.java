package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.neovisionaries.i18n.CountryCode;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.util.StringUtils;

import app.ads4.AppInfo;
import com.gartabex.billing.BillingService;
import com.gartabex.billing.Product;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment used for the Remove Ads screen.
 */
public class RemoveAdsFragment extends BaseFragment {
    /* Constants */
    public static final String TAG = RemoveAdsFragment.class.getSimpleName();

    /* Views */
    private ListView removeAdsListView;
    /**
     * The adapter is kept in a field, but the click handlers read its listener at click time, so
     * it must stay the instance set on the list view.
     */
    private RemoveAdsAdapter removeAdsAdapter;

    /**
     * Return an instance of this Fragment.
     *
     * @return an instance of this Fragment.
     */
    public static Fragment getInstance() {
        return new RemoveAdsFragment();
    }

    /**
     * Set the "Remove Ads" Action Bar.
     */
    private void setActionBar() {
        // The host activity must be an AppCompatActivity that is also a BaseActivity and has a
        // support action bar, or the casts and calls below fail.
        setHasOptionsMenu(false);

        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        ((BaseActivity) parentActivity).setHomeButtonVisibility(true, true);
        ActionBar actionBar = parentActivity.getSupportActionBar();

        LayoutInflater inflater = LayoutInflater.from(parentActivity);
        // Inflated with no root; its layout params come from the ActionBar.LayoutParams passed to
        // setCustomView instead.
        View inflatedView = inflater.inflate(R.layout.actionbar_custom_single_line, null);

        actionBar.setCustomView(inflatedView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar
                .LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        TextView actionBarTitle = (TextView) inflatedView.findViewById(R.id.actionbar_title);
        actionBarTitle.setText(R.string.removing_ads_title);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0);

        actionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title acts like Up: it returns to the declared parent activity and
                // plays the back transition.
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
                doBackTransition(getActivity());
            }
        });
    }

    /**
     * Set items to the list view.
     */
    private void setListView() {
        ArrayList<RemoveAdsItem> removeAdsItemsList = new ArrayList<>();

        // Each color is used for both the card background and the button text; the last two cards
        // share one color.
        RemoveAdsItem earnFreeInfo = new RemoveAdsItem(getResources().getColor(R.color
                .next_plus_color), getString(R.string.remove_ads_earn_free), getString(R.string
                .remove_ads_earn_free_button));

        RemoveAdsItem buyAdFreeInfo = new RemoveAdsItem(getResources().getColor(R.color
                .entitlement_page_product_title_background), getString(R.string.remove_ads_buy_ad_free), getString(R
                .string.remove_ads_buy_ad_free_button));

        RemoveAdsItem creditPageInfo = new RemoveAdsItem(getResources().getColor
                (R.color.entitlement_page_product_title_background), getString(R.string
                .remove_ads_credit_page), getString(R.string.remove_ads_credit_page_button));

        // The order of these adds is the order the click switch in getView relies on: 0 earn free,
        // 1 buy ad-free, 2 credits.
        removeAdsItemsList.add(earnFreeInfo);
        removeAdsItemsList.add(buyAdFreeInfo);
        removeAdsItemsList.add(creditPageInfo);

        removeAdsAdapter = new RemoveAdsAdapter(getActivity(), removeAdsItemsList);
        removeAdsListView.setAdapter(removeAdsAdapter);

        removeAdsAdapter.listener = new AdActionListener() {
        };
    }

    /**
     * Set the header of the list view.
     *
     * @param inflater inflater used for the header layout.
     */
    private void setListViewHeader(LayoutInflater inflater) {
        View removeAdsHeaderView = inflater.inflate(R.layout.remove_ads_header, removeAdsListView, false);
        // Passing false for isSelectable keeps the header from being clicked or selected.
        removeAdsListView.addHeaderView(removeAdsHeaderView, null, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remove_ads, container, false);

        // Order matters: the list view must be bound before the header and adapter use it. The
        // header is added before setAdapter, because older platform versions throw if
        // addHeaderView comes after it.
        setActionBar();
        bindUiElements(view);
        setListViewHeader(inflater);
        setListView();

        return view;
    }

    /**
     * Bind UI elements to the view.
     *
     * @param view this view.
     */
    private void bindUiElements(View view) {
        removeAdsListView = (ListView) view.findViewById(R.id.remove_ads_listView);
    }

    /**
     * This object represents the data that will be set on the list view.
     */
    final public class RemoveAdsItem {
        /* Attributes */
        public final int color;
        public final String title;
        public final String buttonText;


        /**
         * Constructor.
         *
         * @param color      color for the card background and the button text
         * @param title      list item title
         * @param buttonText button text
         */
        public RemoveAdsItem(int color, String title, String buttonText) {
            this.color = color;
            this.title = title;
            this.buttonText = buttonText;
        }
    }

    /**
     * Adapter used for the list view.
     */
    final public class RemoveAdsAdapter extends BaseAdapter {
        /* Attributes */
        public final Activity activity;
        public final ArrayList<RemoveAdsItem> items;
        public final LayoutInflater inflater;

        /* Listener */
        public AdActionListener listener;

        /**
         * Constructor.
         *
         * @param activity   activity that will show the list view.
         * @param ads        collection of RemoveAdsItem items.
         */
        public RemoveAdsAdapter(Activity activity, ArrayList<RemoveAdsItem> ads) {
            super();

            this.activity = activity;
            this.items = ads;
            // The activity must be non-null here; during onCreateView the fragment is attached.
            this.inflater = this.activity.getLayoutInflater();
        }

        /**
         * Get the item specified by the position.
         *
         * @param position the specified position.
         * @return the item on the specified position.
         */
        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Get the row id of the specified position.
         *
         * @param position the specified position.
         * @return always 0.
         */
        @Override
        public final long getItemId(int position) {
            // Every row has id 0, so ids can't tell rows apart; use the position instead.
            return 0;
        }

        /**
         * Get view of the specified position.
         *
         * @param position specified position.
         * @param view     view of the specified position.
         * @param parent   parent ViewGroup.
         * @return view of the specified position.
         */
        @Override
        public final View getView(final int position, View view, ViewGroup parent) {
            // A recycled row already has its holder in its tag, so findViewById runs only once per
            // inflated row.
            final ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.remove_ads_item, parent, false);

                holder = new ViewHolder();
                holder.button = (TextView) view.findViewById(R.id.remove_ads_fontableButton);
                holder.textView = (TextView) view.findViewById(R.id.remove_ads_fontableTextView);
                LinearLayout root = (LinearLayout) view.findViewById(R.id.root_view);
                holder.cardView = (CardView) view.findViewById(R.id.remove_ads_cardView);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final RemoveAdsItem removeAdsItem = items.get(position);

            holder.cardView.setCardBackgroundColor(removeAdsItem.color);

            holder.textView.setText(removeAdsItem.title);
            holder.button.setText(removeAdsItem.buttonText);
            holder.button.setTextColor(removeAdsItem.color);

            // The listener is replaced on every bind because a recycled row would otherwise keep
            // the previous row's position.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's listener is read at click time, so a listener assigned after
                    // the adapter is built is still seen.
                    AdActionListener listener = RemoveAdsAdapter.this.listener;

                    // The position is the adapter position, not counting the header. Any position
                    // other than 0 to 2 does nothing.
                    switch (position) {
                        case 0:
                            Intent webLinkIntent = new Intent(Intent.ACTION_VIEW);
                            // startActivity throws ActivityNotFoundException if nothing handles
                            // this deep link.
                            webLinkIntent.setData(Uri.parse("np://watch"));
                            startActivity(webLinkIntent);
                            break;
                        case 1:
                            showProgressDialog(null);

                            BillingService billingService = gartaBexAPI.getBillingService();
                            // This always gives "ANDROID".
                            String platform = "ANDROID".toUpperCase();
                            CountryCode countryCode = StringUtils.getCountryCode(gartaBexAPI);
                            // Locale.toString gives a form such as "en_US".
                            String locale = Locale.getDefault().toString();
                            int versionCode = AppInfo.getVersionCode(getActivity());
                            String versionName = AppInfo.getVersionName(getActivity());
                            AdFreePurchaseCallback callback = new AdFreePurchaseCallback(listener);
                            ((BillingProductManager) billingService).findProductAsync("", "AD_FREE", platform,
                                    countryCode, locale, versionCode, versionName, callback);
                            break;
                        case 2:
                            Intent buyCreditsIntent = new Intent(Intent.ACTION_VIEW);
                            buyCreditsIntent.setData(Uri.parse("np://buycredits"));
                            startActivity(buyCreditsIntent);
                            break;
                    }
                }
            });

            return view;
        }

        /**
         * Get the amount of items on the collection.
         *
         * @return the amount of items on the collection.
         */
        @Override
        public final int getCount() {
            return items.size();
        }

        /**
         * ViewHolder is a helper class to make the implementation of getView() faster.
         */
        public final class ViewHolder {
            /* Attributes */
            public TextView textView;
            public TextView button;
            public CardView cardView;
        }
    }


    /**
     * Listener attached to the adapter.
     */
    public interface AdActionListener {

    }

    /**
     * Receives the ad-free product looked up for the "buy ad-free" card and starts its purchase:
     * a plan as a subscription, anything else in-app. Nothing is bought when no product is found.
     */
    public final class AdFreePurchaseCallback implements BillingService.LookupCallback {
        public final AdActionListener listener;

        public AdFreePurchaseCallback(AdActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(Product product) {
            dismissProgressDialog();
            if (product == null || getActivity() == null) {
                return;
            }
            BillingProductManager billingProductManager = (BillingProductManager) gartaBexAPI.getBillingService();
            if (product.isRecurring()) {
                billingProductManager.makeSubscriptionPurchase(getActivity(), product);
            } else {
                billingProductManager.makeInAppPurchase(getActivity(), product);
            }
        }
    }
}
