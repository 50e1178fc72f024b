/*
 * Shows one sticker pack as a RecyclerView grid, one cell per sticker URL, each image loaded with
 * the pack id and a placeholder drawable. A cell gets a click listener only when the adapter is
 * selectable, a tray callback exists and h2_2.g returns true for the user's entitlements and the
 * group code. On click, StickerClickListener looks in the pack's folder under the sticker
 * directory for a file whose name matches the URL's file name, ignoring case. It passes the
 * callback that file's URI when one exists, else the URL, along with the pack id and a sticker id
 * cut from the URL. setListOfStickers replaces the URL list.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.google.android.play.core.assetpacks.h2_2;
import app.elretec.ImageLoaderWrapperImpl;
import app.media.ImageCache;
import app.services.AppServices;
import app.billing.StickerStoreManager;
import callbacks.StickerTrayCallbacks;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.util.FileNameUtils;
import com.gartabex.util.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.StickerViewHolder> {

    private static final String TAG = "StickersAdapter";
    private final LayoutInflater inflater;
    private final Context context;
    private final ImageLoaderService imageLoaderService;
    /**
     * Empty until setListOfStickers, which stores the given list by reference.
     */
    private List<String> listOfStickers;
    private final StickersResponse.StickerEntitlement stickerGroup;
    private final StickerTrayCallbacks stickerTrayInterface;
    private final boolean isItemSelectable;
    private final AppServices gartaBexAPI;

    /**
     * public constructor StickersAdapter class
     *
     * @param context              containing application context
     * @param imageLoaderService   service for loading images
     * @param stickerGroup         group
     * @param isItemSelectable     whether stickers can be selected
     * @param stickerTrayInterface callbacks for sticker selection
     */
    public StickersAdapter(final Context context, final ImageLoaderService imageLoaderService, final StickersResponse.StickerEntitlement stickerGroup, final boolean isItemSelectable, final StickerTrayCallbacks stickerTrayInterface) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoaderService = imageLoaderService;
        this.listOfStickers = new ArrayList<>();
        this.stickerGroup = stickerGroup;
        this.isItemSelectable = isItemSelectable;
        this.stickerTrayInterface = stickerTrayInterface;
        // The application context must be a GartaBexApplication, or this cast throws.
        gartaBexAPI = ((GartaBexApplication) context.getApplicationContext()).appComponents;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    public String getItem(final int position) {
        // Throws for any position outside the current list.
        return listOfStickers.get(position);
    }

    @Override
    public void onBindViewHolder(final StickersAdapter.StickerViewHolder stickerViewHolder, final int position) {
        // The pack id is passed with each URL, and the placeholder drawable is loaded from
        // resources on every bind.
        String stickerUrl = getItem(position);
        ((ImageLoaderWrapperImpl) imageLoaderService).loadStickerImage(stickerUrl, stickerGroup.getStickerAsset().getStickerInformation().getPackId(), context.getResources().getDrawable(R.drawable.ic_stickers_placeholder), stickerViewHolder.gifImageView);
        // Each bind creates a new listener holding this bind's position.
        StickerClickListener stickerClickListener = new StickerClickListener(position);
        // All three checks must pass for the cell to get a listener in this bind.
        if (isItemSelectable && null != stickerTrayInterface && h2_2.g(gartaBexAPI.getUserService().getEntitlements(), stickerGroup.getCode())) {
            stickerViewHolder.gifFrameLayout.setOnClickListener(stickerClickListener);
        }
    }

    @NonNull
    @Override
    public StickersAdapter.StickerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        final View view = inflater.inflate(R.layout.sticker_grid_item_layout, viewGroup, false);
        return new StickersAdapter.StickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return listOfStickers.size();
    }

    public void setListOfStickers(final List<String> stickerList) {
        // Does not notify; the caller must call a notify method after replacing the list.
        listOfStickers = stickerList;
    }

    public String getGroup() {
        // Same pack id that is used for image loading and passed to the selection callback.
        return stickerGroup.getStickerAsset().getStickerInformation().getPackId();
    }


    /**
     * on sticker click listener for sticker selection callback
     */
    public final class StickerClickListener implements View.OnClickListener {
        public final int position;

        public StickerClickListener(final int position) {
            this.position = position;
        }

        @Override
        public final void onClick(final View view) {
            // Reads the URL at the position captured when this listener was created.
            String stickerItem = listOfStickers.get(position);
            // Only taps on the sticker frame are handled.
            if (view.getId() == R.id.gif_frameLayout) {
                if (isItemSelectable && null != gartaBexAPI && null != stickerTrayInterface) {
                    StickerStoreManager stickerStoreManager = gartaBexAPI.getSubscriptionBus();
                    String packId = stickerGroup.getStickerAsset().getStickerInformation().getPackId();
                    // The sticker directory is reached through the subscription bus, which must be
                    // an EntitlementFilter whose imageCache is an ImageCache; either cast throws
                    // otherwise.
                    File stickerDir = ((ImageCache) ((EntitlementFilter) stickerStoreManager).imageCache).stickerDirectory;
                    File savedSticker = null;
                    if (stickerDir != null && stickerDir.exists()) {
                        // The pack folder is named by the pack id inside the sticker directory, so
                        // pack id "12" means stickerDir/12.
                        File stickerPack = new File(stickerDir + File.separator + packId);
                        if (stickerPack.exists()) {
                            // The first file whose name equals the URL's file name, ignoring case,
                            // is used.
                            for (File stickerFile : stickerPack.listFiles()) {
                                if (stickerFile.getName().equalsIgnoreCase(FileNameUtils.getFileName(stickerItem))) {
                                    savedSticker = stickerFile;
                                    break;
                                }
                            }
                        }
                    }
                    Objects.toString(savedSticker);
                    LogHelper.logDebug();
                    // The sticker id is the text after the last slash with every ".png" removed,
                    // so "a/b/hello.png" gives "hello"; a URL without a slash is used whole.
                    String stickerId = stickerItem.substring(stickerItem.lastIndexOf("/") + 1).replace(".png","");
                    LogHelper.logDebug();
                    // A saved local file is preferred and sent as a file URI string; otherwise the
                    // remote URL is sent.
                    if (savedSticker != null && savedSticker.exists()) {
                        stickerTrayInterface.onStickerSelected(Uri.fromFile(savedSticker).toString(), stickerGroup.getStickerAsset().getStickerInformation().getPackId(), stickerId);
                    } else stickerTrayInterface.onStickerSelected(stickerItem, stickerGroup.getStickerAsset().getStickerInformation().getPackId(), stickerId);
                }
            }
        }
    }

    /*
     * Holds the sticker ImageView and its FrameLayout.
     * */
    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView gifImageView;
        private final FrameLayout gifFrameLayout;

        /**
         * Finds the image and its frame once per inflated cell; the frame is the click target.
         */
        public StickerViewHolder(View itemView) {
            super(itemView);
            gifImageView = (ImageView) itemView.findViewById(R.id.sticker_view);
            gifFrameLayout = (FrameLayout) itemView.findViewById(R.id.gif_frameLayout);
        }
    }

}
