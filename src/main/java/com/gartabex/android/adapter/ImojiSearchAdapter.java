/*
 * Displays Imoji search results in a RecyclerView, where a null entry in the list stands for a
 * back-arrow row rather than a result. resetResult replaces the list and, for category searches,
 * puts that null at position 0; getItemViewType maps null to the back-arrow type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder clears and reloads each
 * result's image through ImageLoaderService, trying several URIs in turn, and forwards taps to the
 * OnImojiClickedListener. The shouldDownloadImages flag gates every image load, and onViewRecycled
 * clears images as holders are released.
 */
package com.gartabex.android.adapter;

import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.gartabex.android.view.FontableTextView;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.SerialExecutor;

import io.imoji.sdk.grid.components.SearchResult;
import io.imoji.sdk.grid.components.WidgetDisplayOptions;
import io.imoji.sdk.objects.RenderingOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used for making search results for Imoji images
 * {@link RecyclerView} items.
 */
public class ImojiSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives taps on results and on the back arrow; it must be set through
     * setOnImojiClickedListener before any row can be tapped.
     */
    private OnImojiClickedListener onImojiClickedListener;

    /**
     * This integer is used to denote an Imoji Search Result View
     */
    private final int IMOJI_VIEW_TYPE = 0;

    /**
     * This integer is used to denote an Imoji Search Back Arrow View
     */
    private final int IMOJI_BACK_ARROW_VIEW_TYPE = 1;
    /**
     * Instance of the {@link LayoutInflater}
     */
    private final LayoutInflater layoutInflater;

    /**
     * Instance of the instance of {@link WidgetDisplayOptions}
     */
    private final WidgetDisplayOptions widgetDisplayOptions;

    /**
     * Instance of the {@link ImageLoaderService}
     */
    private final ImageLoaderService imageLoaderService;

    /**
     * {@link List <SearchResult>}
     */
    private List<SearchResult> searchResultList;

    /**
     * Flag to determine if the images should be loaded when items are bound.
     */
    private boolean shouldDownloadImages = true;

    /**
     * Constructor
     * @param layoutInflater
     * @param imageLoaderService
     * @param serialExecutor
     */
    public ImojiSearchAdapter(LayoutInflater layoutInflater, ImageLoaderService imageLoaderService, SerialExecutor serialExecutor) {
        this.layoutInflater = layoutInflater;
        this.imageLoaderService = imageLoaderService;
        this.searchResultList = new ArrayList<>();
        // Sticker border, PNG format and the 320 resolution are passed to every getThumbnailUri
        // call, so they decide which thumbnail URI each result returns.
        this.widgetDisplayOptions = new WidgetDisplayOptions(
                new RenderingOptions(RenderingOptions.BorderStyle.Sticker,RenderingOptions.ImageFormat.Png, RenderingOptions.Size.Resolution320));
    }

    /**
     * Returns IMOJI_VIEW_TYPE if the item is a {@link SearchResult}. If the item is null, it returns
     * the IMOJI_BACK_ARROW_VIEW_TYPE
     *
     * @param position
     * @return Integer value representing the view type.
     */
    @Override
    public int getItemViewType(int position) {
        // For example, after resetResult with three results and isSearchCategory true, position 0
        // holds null and is a back arrow, positions 1 to 3 are results, and getItemCount is 4.
        return searchResultList.get(position) == null ? IMOJI_BACK_ARROW_VIEW_TYPE : IMOJI_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == IMOJI_VIEW_TYPE) {
            View view = layoutInflater.inflate(R.layout.search_imoji_search_view, parent, false);
            holder = new ImojiSearchViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.search_imoji_back_arrow, parent, false);
            holder = new ImojiSearchBackViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This is null for the back-arrow row, but it is only dereferenced in the
        // ImojiSearchViewHolder branch, which getItemViewType gives only to non-null entries.
        final SearchResult searchResult = searchResultList.get(position);

        if (viewHolder instanceof ImojiSearchViewHolder) {
            final ImojiSearchViewHolder holder = (ImojiSearchViewHolder) viewHolder;

            // Clear the image so that a recycled view does not keep showing the previous one
            holder.imojiSearchImageView.setImageDrawable(null);

            // Categories show their title under the image and use only the display-options
            // thumbnail, with no fallback.
            if (searchResult.isCategory()) {
                holder.imojiCategorySubtitle.setVisibility(View.VISIBLE);
                holder.imojiCategorySubtitle.setText(searchResult.getTitle());
                Uri uri = searchResult.getThumbnailUri(widgetDisplayOptions);
                if (uri != null && shouldDownloadImages) {
                    imageLoaderService.getImage(uri.toString(), holder.imojiSearchImageView);
                }
            } else {
                holder.imojiCategorySubtitle.setVisibility(View.GONE);
                holder.imojiCategorySubtitle.setText("");
                Uri uri = searchResult.getThumbnailUri(widgetDisplayOptions);

                // Plain results fall back from the display-options thumbnail to the standard
                // thumbnail and then to the full-size image, each animated when the Imoji supports
                // it. When shouldDownloadImages is false every branch is skipped, so the image
                // stays cleared.
                if (uri != null && shouldDownloadImages) {
                    imageLoaderService.getImage(uri.toString(), holder.imojiSearchImageView);
                } else {
                    uri = searchResult.getImoji().getStandardThumbnailUri(searchResult.getImoji().supportsAnimation());
                    if (uri != null && shouldDownloadImages) {
                        imageLoaderService.getImage(uri.toString(), holder.imojiSearchImageView);
                    } else {
                        uri = searchResult.getImoji().getStandardFullSizeUri(searchResult.getImoji().supportsAnimation());
                        if (uri != null && shouldDownloadImages) {
                            imageLoaderService.getImage(uri.toString(), holder.imojiSearchImageView);
                        }
                    }
                }
            }

            // The listener is set again on every bind so the closure holds this position's result,
            // replacing the one captured when a recycled holder was last bound.
            holder.imojiSearchImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImojiClickedListener.onClick(searchResult);
                }
            });
        } else {
            final ImojiSearchBackViewHolder holder = (ImojiSearchBackViewHolder) viewHolder;
            // Back-arrow rows carry no result; a tap only reports onBackArrowClicked.
            holder.imojiSearchBackArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImojiClickedListener.onBackArrowClicked();
                }
            });
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof  ImojiSearchViewHolder) {
            ImojiSearchViewHolder viewHolder = (ImojiSearchViewHolder) holder;
            // Only result holders carry an image; back-arrow holders need no cleanup.
            viewHolder.imojiSearchImageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return searchResultList.size();
    }

    /**
     * This method will reset the {@link List<SearchResult>} to be new set of data.
     * @param newResults
     */
    public void resetResult(List<SearchResult> newResults, boolean isSearchCategory) {
        // The size is read before clear, which would make it zero; with five old items this
        // reports notifyItemRangeRemoved(0, 5).
        final int size = searchResultList.size();
        if (searchResultList.size() > 0) {
            searchResultList.clear();
            notifyItemRangeRemoved(0, size);
        }
        if (isSearchCategory) {
            // The null goes into the caller's own list, so newResults is changed and must allow
            // add; an unmodifiable list throws UnsupportedOperationException here.
            newResults.add(0, null);
        }
        searchResultList.addAll(newResults);
    }

    /**
     * This sets the flag of whether or not the images should be actually be pulled.
     * @param shouldDownloadImages
     */
    public void shouldDownloadImages(final boolean shouldDownloadImages) {
        // The flag is read only in onBindViewHolder, so it affects rows bound after this call;
        // rows already showing keep their images.
        this.shouldDownloadImages = shouldDownloadImages;
    }

    public void setOnImojiClickedListener(OnImojiClickedListener onImojiClickedListener) {
        this.onImojiClickedListener = onImojiClickedListener;
    }

    /**
     * onClick receives the result bound to the tapped row, never the null back-arrow entry;
     * onBackArrowClicked serves that row.
     */
    public interface OnImojiClickedListener {
        void onClick(@NonNull SearchResult searchResult);
        void onBackArrowClicked();
    }

    protected static class ImojiSearchViewHolder extends RecyclerView.ViewHolder {
        private ImageView imojiSearchImageView;
        private TextView imojiCategorySubtitle;

        public ImojiSearchViewHolder(View itemView) {
            super(itemView);
            imojiSearchImageView = (ImageView) itemView.findViewById(R.id.imoji_search_item_imageView);
            // The view is cast to FontableTextView, so the layout must supply that class at this
            // id or a ClassCastException is thrown.
            imojiCategorySubtitle = (FontableTextView) itemView.findViewById(R.id.category_subtitle_textView);
        }
    }

    protected static class ImojiSearchBackViewHolder extends RecyclerView.ViewHolder {
        private ImageView imojiSearchBackArrow;

        public ImojiSearchBackViewHolder(View itemView) {
            super(itemView);
            imojiSearchBackArrow = (ImageView) itemView.findViewById(R.id.imoji_back_arrow);
        }
    }
}
