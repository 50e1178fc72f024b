/*
 * Dialog that lists purchasable products, each row showing name, display price and currency, and
 * starts a purchase when a row is tapped. The product list travels through the fragment arguments:
 * newInstance stores it and onCreateDialog reads it back. The same list goes to ProductAdapter and
 * to the click handler, so list positions map to products. Purchases go through the subscription
 * service held by the application's ClientSessionManager, and the button_maybe_later view closes
 * the dialog.
 */
package com.gartabex.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.billing.Product;

import java.io.Serializable;
import java.util.List;

import app.core.ClientSessionManager;

public class EntitlementDialogFragment extends DialogFragment {

    private static final String ARG_PRODUCTS =
            "com.gartabex.android.fragment.ARG_PRODUCTS";
    private static final String TAG = EntitlementDialogFragment.class.getName();

    public static EntitlementDialogFragment newInstance(final List<Product> products) {

        final EntitlementDialogFragment entitlementDialogFragment = new EntitlementDialogFragment();

        final Bundle args = new Bundle();
        // Only a Serializable list, such as an ArrayList, is stored; any other List leaves the
        // arguments without the products key.
        if (products instanceof Serializable) {
            args.putSerializable(ARG_PRODUCTS, (Serializable) products);
        }

        entitlementDialogFragment.setArguments(args);

        return entitlementDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Unchecked cast: the value is whatever newInstance stored under ARG_PRODUCTS, or null
        // when nothing was stored.
        final List<Product> products =
                (List<Product>) getArguments().getSerializable(ARG_PRODUCTS);

        // Inflated with a null parent because the AlertDialog builder takes the view through
        // setView.
        final View view = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_dialog_app_to_pstn_entitlements, null);

        final ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(new ProductAdapter(getActivity(), products));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view, final int position, final long id) {

                // The position indexes the same list the adapter displays, so the tapped row and
                // the purchased product match.
                final Product product = products.get(position);
                // Requires the application context to be a GartaBexApplication; its appComponents
                // field supplies the subscription service.
                final ClientSessionManager appComponents = ((GartaBexApplication) getActivity()
                        .getApplicationContext()).appComponents;
                // Recurring products are bought as subscriptions and all others in-app.
                // The dialog stays open after either call.
                if (product.isRecurring()) {
                    appComponents.subscriptionService
                            .makeSubscriptionPurchase(getActivity(), product);
                } else {
                    appComponents.subscriptionService
                            .makeInAppPurchase(getActivity(), product);
                }
            }

        });

        view.findViewById(R.id.button_maybe_later).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // dismissAllowingStateLoss closes the dialog even after the host has saved its
                // state, where plain dismiss would throw.
                dismissAllowingStateLoss();
            }

        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_app_to_pstn_entitlement);
        builder.setView(view);

        return builder.create();
    }

    /**
     * Non-static inner adapter over the product list, in which row positions double as item IDs.
     */
    public final class ProductAdapter extends BaseAdapter {

        public final Context context;
        public final LayoutInflater inflater;
        public final List<Product> products;

        public ProductAdapter(final Context context, final List<Product> products) {
            this.context = context;
            this.products = products;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(final int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;

            // Rows are recycled. A new row is inflated, and its TextView cached in a ViewHolder
            // tag, only when convertView is null; recycled rows reuse the cached TextView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.product_dialog_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView =
                        (TextView) convertView.findViewById(R.id.textview_product);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Product product = products.get(position);
            // Example: name "Basic", display price 4.99 and currency "USD" give the row text
            // "Basic - 4.99 USD".
            viewHolder.textView.setText(product.getName() + " - "
                    + product.getDisplayPriceAsBigDecimal()
                    + " " + product.getCurrency());

            return convertView;
        }

        public final class ViewHolder {

            public TextView textView;

        }

    }

}
