/*
 * Shows a grid of Imoji stickers, loading each image with Ion from the Imoji's standard full-size
 * URI. A tap passes the Imoji to ImojiUtil.getImojiAndSendIt, and a long press saves it as a
 * favorite through the imoji service of AppServices, keyed by its identifier with the whole object
 * as Gson JSON, then shows a toast. The list is supplied through setImojiList, and the
 * trendingImoji flag is only stored and read back for callers.
 */
package com.gartabex.android.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.lorlavel.textplus.R;
import com.gartabex.android.util.ImojiUtil;
import com.gartabex.multimedia.ImageLoaderService;
import app.services.AppServices;

import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.List;

public class TrendingImojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Imoji> imojiList;
    private final LayoutInflater layoutInflater;
    private final Activity activity;
    private final ImageLoaderService imageLoaderService;
    private final AppServices gartaBexAPI;
    private boolean trendingImoji;

    public TrendingImojiAdapter(Activity activity, LayoutInflater layoutInflater, AppServices gartaBexAPI, ImageLoaderService imageLoaderService) {
        this.activity = activity;
        imojiList = new ArrayList<>();
        this.layoutInflater = layoutInflater;
        this.imageLoaderService = imageLoaderService;
        this.gartaBexAPI = gartaBexAPI;
    }

    public Imoji getItem(int position) {
        return imojiList.get(position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.cutouts_grid_item, parent, false);
        return new ImojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ImojiViewHolder imojiViewHolder = (ImojiViewHolder)holder;
        // setMinimumHeight takes pixels, so each image is at least 120 pixels tall whatever the
        // screen density.
        imojiViewHolder.trendingImojiImageView.setMinimumHeight(120);
        final Imoji imoji = getItem(position);


        // Every Imoji in the list must have a full-size URI; a null one makes toString throw here.
        String imojiStickerUrl = imoji.getStandardFullSizeUri().toString();
        Ion.with(activity).load(imojiStickerUrl).intoImageView(imojiViewHolder.trendingImojiImageView);

        imojiViewHolder.trendingImojiFrameLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up by the bound position when the tap happens, so it comes
                // from whatever list is current at that moment.
                ImojiUtil.getImojiAndSendIt(activity, getItem(position));
            }
        });

        imojiViewHolder.trendingImojiFrameLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Imoji imoji = getItem(position);
                // The identifier is the key and the full Imoji serialized by Gson is the stored
                // value.
                gartaBexAPI.getImojiService().saveFavoriteImoji(imoji.getIdentifier(), new Gson().toJson(imoji));
                Toast.makeText(activity, R.string.favorite_imoji_saved , Toast.LENGTH_SHORT).show();
                // Returning true marks the long press as handled, so the click listener does not
                // also send the Imoji.
                return true;
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so item ids cannot tell rows apart.
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        return imojiList.size();
    }

    public void setImojiList(List<Imoji> imojiList) {
        // The given list is kept rather than copied, so later changes to it show up here; this
        // method issues no change notification.
        this.imojiList = imojiList;
    }

    public void setTrendingImoji(boolean trendingImoji) {
        // Binding never reads this flag; it is only returned by isTrendingImoji.
        this.trendingImoji = trendingImoji;
    }

    public boolean isTrendingImoji() {
        return this.trendingImoji;
    }

    private class ImojiViewHolder extends RecyclerView.ViewHolder {

        private ImageView trendingImojiImageView;
        private LinearLayout trendingImojiFrameLayout;

        public ImojiViewHolder(View itemView) {
            super(itemView);
            trendingImojiImageView = (ImageView) itemView.findViewById(R.id.sticker_view);
            trendingImojiFrameLayout = (LinearLayout) itemView.findViewById(R.id.gif_frameLayout);
        }
    }
}
