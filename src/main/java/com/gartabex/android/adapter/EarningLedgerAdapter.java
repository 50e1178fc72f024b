/*
 * Shows a ledger of credit entries as a RecyclerView list, one row per BalanceLedger with a
 * colored trend icon, a formatted amount, a formatted date and a localized label for the entry
 * type. Entries build up through addLedgers, which appends and then redraws the whole list, so
 * successive pages stay in arrival order. The activity supplies the strings, colors and drawables.
 */
package com.gartabex.android.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.network.responses.EarningLedgerResponse;

import java.util.ArrayList;
import java.util.List;

import app.ads4.DateFormatter;

public class EarningLedgerAdapter extends RecyclerView.Adapter<EarningLedgerAdapter.LedgerViewHolder> {
    private final LayoutInflater layoutInflater;
    /**
     * Grows only by appending; there is no call here that removes or replaces entries.
     */
    private final List<EarningLedgerResponse.BalanceLedger> ledger;
    private final Activity activity;
    public EarningLedgerAdapter(Activity activity,  LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
        ledger = new ArrayList<>();
        this.activity = activity;
    }
    /**
     * Appends rather than replaces, so passing the same page twice shows its entries twice.
     */
    public void addLedgers(List<EarningLedgerResponse.BalanceLedger> l){
        ledger.addAll(l);
        notifyDataSetChanged();
    }

    public class LedgerViewHolder extends RecyclerView.ViewHolder {
        private final TextView amountTextView;
        private final AppCompatImageView trendIcon;
        private final TextView timestampTextView;
        private final TextView partnerTextView;

        public LedgerViewHolder(@NonNull View itemView) {
            super(itemView);
            amountTextView = itemView.findViewById(R.id.credits_amount_textView);
            trendIcon = itemView.findViewById(R.id.trend_imageView);
            timestampTextView = itemView.findViewById(R.id.earning_timestamp_textView);
            partnerTextView = itemView.findViewById(R.id.earning_type_textView);
        }
    }
    /**
     * Matches the type without regard to case, so "paid" and "PAID" get the same label; null,
     * empty and unknown types all give an empty string.
     */
    private String getExplanationType(String type) {
        if(TextUtils.isEmpty(type)) return "";
        if(type.equalsIgnoreCase("PAID")) {
            return activity.getString(R.string.paid_earning_type);
        } else if(type.equalsIgnoreCase("EARNED")) {
            return activity.getString(R.string.earn_earning_type);
        } else if(type.equalsIgnoreCase("INCENTIVIZED")) {
            return activity.getString(R.string.incentivized_earning_type);
        } else if (type.equalsIgnoreCase("CS")) {
            return activity.getString(R.string.cs_earning_type);
        } else if (type.equalsIgnoreCase("PROMOTIONAL")) {
            return activity.getString(R.string.promotional_earning_type);
        } else if (type.equalsIgnoreCase("TRIAL")) {
            return activity.getString(R.string.trial_earning_type);
        }
        else if (type.equalsIgnoreCase("CALL")) {
            return activity.getString(R.string.phone_call_type);
        }
        else if (type.equalsIgnoreCase("SWAP")) {
            return activity.getString(R.string.more_credit_swap);
        }
        return "";
    }
    /**
     * Amounts of 1 or more show as dollars with two decimals, so 2.5 gives "$2.50"; anything below
     * 1, zero included, shows as whole cents, so 0.25 gives "25¢" and 0 gives "0¢". Formatting
     * uses the default locale.
     */
    private String getFormattedAmount(double amount) {
        if (amount >= 1) {
            return "$"+String.format("%.2f", amount);
        } else {
            return String.format("%.0f", amount * 100) + "\u00a2";
        }
    }
    @NonNull
    @Override
    public EarningLedgerAdapter.LedgerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapater_ledger_view, parent, false);
        return new LedgerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EarningLedgerAdapter.LedgerViewHolder holder, int position) {
        EarningLedgerResponse.BalanceLedger ledgerItem = ledger.get(position);
        // Only a "DECREMENT" action, in any case, gets the error color and a downward icon; every
        // other action shows as an increase.
        if(ledgerItem.getAction().equalsIgnoreCase("DECREMENT")) {
            int color = ContextCompat.getColor(activity, R.color.message_status_error);
            holder.trendIcon.setColorFilter(color);
            holder.trendIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_trending_down));
            holder.amountTextView.setTextColor(color);

        } else {
            int color = ContextCompat.getColor(activity, R.color.presence_online);
            holder.trendIcon.setColorFilter(color);
            holder.trendIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_trending_up));
            holder.amountTextView.setTextColor(color);

        }
        String formattedAmount = getFormattedAmount(ledgerItem.getAmount());
        holder.amountTextView.setText(formattedAmount);
        holder.timestampTextView.setText(DateFormatter.formatDate(ledgerItem.getCreatedDate()));
        // An unrecognized type leaves the label text empty rather than showing the raw type.
        String explainedtype = getExplanationType(ledgerItem.getType());
        holder.partnerTextView.setText(explainedtype);

    }

    @Override
    public int getItemCount() {
        return ledger.size();
    }
}
