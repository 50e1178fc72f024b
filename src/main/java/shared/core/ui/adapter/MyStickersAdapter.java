package shared.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartabex.network.responses.StickersResponse;
import com.lorlavel.textplus.R;

import java.util.HashMap;
import java.util.List;

import app.services.AppServices;
import shared.core.ui.listener.StickerStoreInterface;

/**
 * The rows of My Stickers: each owned pack by name, with its switch for showing it in the sticker
 * tray. Ids come from positionMap, so a moved row keeps its id.
 */
public class MyStickersAdapter extends BaseAdapter {

    public final HashMap<StickersResponse.StickerEntitlement, Integer> positionMap = new HashMap<>();
    public List<StickersResponse.StickerEntitlement> stickerEntitlements;
    public final Context context;
    public final AppServices appServices;
    public final StickerStoreInterface stickerStoreInterface;

    public MyStickersAdapter(Context context, AppServices appServices, List<StickersResponse.StickerEntitlement> stickerEntitlements,
                             StickerStoreInterface stickerStoreInterface) {
        this.context = context;
        this.appServices = appServices;
        this.stickerEntitlements = stickerEntitlements;
        this.stickerStoreInterface = stickerStoreInterface;
    }

    @Override
    public int getCount() {
        return stickerEntitlements.size();
    }

    @Override
    public StickersResponse.StickerEntitlement getItem(int position) {
        return stickerEntitlements.get(position);
    }

    @Override
    public long getItemId(int position) {
        Integer id = positionMap.get(getItem(position));
        return id == null ? -1 : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.my_sticker_row_st, parent, false);
        final StickersResponse.StickerEntitlement entitlement = getItem(position);
        ((TextView) row.findViewById(R.id.my_sticker_pack_name)).setText(entitlement.getStickerAsset().getStickerInformation().getBrandName());
        CheckBox enabled = row.findViewById(R.id.my_sticker_pack_enabled);
        enabled.setOnCheckedChangeListener(null);
        enabled.setChecked(entitlement.isEnabled());
        enabled.setOnCheckedChangeListener((button, checked) -> {
            entitlement.setEnabled(checked);
            stickerStoreInterface.onAddUserGesture();
        });
        return row;
    }
}
