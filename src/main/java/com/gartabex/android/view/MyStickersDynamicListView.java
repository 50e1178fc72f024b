package com.gartabex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.gartabex.network.responses.StickersResponse;

import java.util.ArrayList;

import shared.core.ui.listener.StickerStoreInterface;

/**
 * The list of My Stickers: it keeps the packs in the order shown, which the screen saves.
 */
public class MyStickersDynamicListView extends ListView {

    public ArrayList<StickersResponse.StickerEntitlement> mDataSourceList;
    public StickerStoreInterface stickerStoreInterface;

    public MyStickersDynamicListView(Context context) {
        super(context);
    }

    public MyStickersDynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataInList(ArrayList<StickersResponse.StickerEntitlement> dataSourceList) {
        mDataSourceList = dataSourceList;
    }

    public void setStickerStoreInterFace(StickerStoreInterface stickerStoreInterface) {
        this.stickerStoreInterface = stickerStoreInterface;
    }
}
