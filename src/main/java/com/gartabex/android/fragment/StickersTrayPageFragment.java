package com.gartabex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.adapter.StickersAdapter;
import com.google.gson.Gson;
import com.gartabex.network.responses.StickersResponse;

import java.io.File;
import java.util.Arrays;

import app.elretec.ImageLoaderWrapperImpl;
import app.media.AvatarImageLoader;
import callbacks.StickerDownloadListener;
import callbacks.StickerTrayCallbacks;

/**
 * One page of the sticker tray: the grid of one pack's stickers. A pack not yet on the device is
 * downloaded first; the grid is filled again once its last download has ended.
 */
public class StickersTrayPageFragment extends BaseFragment implements StickerDownloadListener {

    private static final String ENTITLEMENT = "sticker_entitlement";
    private static final int COLUMNS = 4;

    private StickersResponse.StickerEntitlement entitlement;
    private StickersAdapter adapter;

    public static StickersTrayPageFragment getInstance(StickersResponse.StickerEntitlement entitlement) {
        StickersTrayPageFragment fragment = new StickersTrayPageFragment();
        Bundle args = new Bundle();
        // The pack travels as JSON, as the tray's other screens pass sticker entitlements.
        args.putString(ENTITLEMENT, new Gson().toJson(entitlement));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entitlement = new Gson().fromJson(getArguments().getString(ENTITLEMENT), StickersResponse.StickerEntitlement.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView grid = new RecyclerView(getActivity());
        grid.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        StickerTrayCallbacks tray = getParentFragment() instanceof StickerTrayCallbacks ? (StickerTrayCallbacks) getParentFragment() : null;
        adapter = new StickersAdapter(getActivity(), gartaBexAPI.getImageLoaderService(), entitlement, true, tray);
        adapter.setListOfStickers(Arrays.asList(entitlement.getStickerAsset().getStickerInformation().getStickerUrls()));
        grid.setAdapter(adapter);
        ImageLoaderWrapperImpl imageLoader = (ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService();
        File stickers = ((AvatarImageLoader) imageLoader.delegate).dataSource.stickerDirectory;
        if (stickers != null && !new File(stickers, adapter.getGroup()).isDirectory()) {
            imageLoader.downloadSticker(entitlement, null, this);
        }
        return grid;
    }

    @Override
    public void onDownloadsComplete() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
