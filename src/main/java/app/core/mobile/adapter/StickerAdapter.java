package app.core.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.network.responses.StickersResponse;
import com.lorlavel.textplus.R;

import java.math.BigDecimal;
import java.util.List;

import app.core.billing.StickerListener;
import app.services.AppServices;

/**
 * The rows of the sticker store: each pack with its price and a Free Download or Buy button that
 * asks the screen to take it.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.PackViewHolder> {

    public List<StickersResponse.StickerEntitlement> stickers;
    public final Context context;
    public final AppServices appServices;
    public final StickerListener stickerListener;

    public StickerAdapter(Context context, AppServices appServices, List<StickersResponse.StickerEntitlement> stickers,
                          StickerListener stickerListener) {
        this.context = context;
        this.appServices = appServices;
        this.stickers = stickers;
        this.stickerListener = stickerListener;
    }

    @NonNull
    @Override
    public PackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PackViewHolder(LayoutInflater.from(context).inflate(R.layout.sticker_store_row_st, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PackViewHolder holder, int position) {
        final StickersResponse.StickerEntitlement pack = stickers.get(position);
        holder.name.setText(pack.getStickerAsset().getStickerInformation().getBrandName());
        Product product = ((BillingProductManager) appServices.getBillingService()).findProductByEntitlementCode(pack.getCode());
        if (product == null) {
            holder.price.setText("");
            holder.button.setVisibility(View.GONE);
        } else if (product.getDisplayPriceAsBigDecimal().compareTo(BigDecimal.ZERO) == 0) {
            holder.price.setText(R.string.dialer_rate_free_text);
            holder.button.setText(R.string.free_download_text);
            holder.button.setVisibility(View.VISIBLE);
        } else {
            holder.price.setText(product.getDisplayPrice());
            holder.button.setText(R.string.buy_text);
            holder.button.setVisibility(View.VISIBLE);
        }
        holder.button.setOnClickListener(view -> stickerListener.startPurchase(pack, holder.progressBar, holder.button));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public static final class PackViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView price;
        public final Button button;
        public final ProgressBar progressBar;

        PackViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.sticker_store_pack_name);
            price = itemView.findViewById(R.id.sticker_store_pack_price);
            button = itemView.findViewById(R.id.sticker_store_pack_button);
            progressBar = itemView.findViewById(R.id.sticker_store_pack_progress);
        }
    }
}
