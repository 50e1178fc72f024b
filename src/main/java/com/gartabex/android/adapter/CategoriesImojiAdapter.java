/*
 * Shows Imoji categories in a RecyclerView grid; each cell shows the category title and the
 * category's preview Imoji, loaded with Ion from its standard full-size URI. Tapping a cell adds
 * an ImojiCategoryFragment for that category's identifier into the fragment_imoji_category
 * container through the given fragment manager. setImojiCategoryList replaces the whole list but
 * does not notify the RecyclerView, so callers must trigger the refresh.
 */
package com.gartabex.android.adapter;

import android.app.Activity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.ImojiCategoryFragment;
import com.gartabex.multimedia.ImageLoaderService;

import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.List;

public class CategoriesImojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final LayoutInflater layoutInflater;
    /**
     * The list starts empty, so getItemCount is 0 before the first setImojiCategoryList call; the
     * setter stores the caller's list reference as is.
     */
    private List<Category> imojiList;
    private final ImageLoaderService imageLoaderService;
    private final FragmentManager childFragmentManager;

    public CategoriesImojiAdapter(Activity activity, FragmentManager fragmentManager, LayoutInflater layoutInflater, ImageLoaderService imageLoaderService) {
        this.activity = activity;
        this.imojiList = new ArrayList<Category>();
        this.layoutInflater = layoutInflater;
        this.imageLoaderService = imageLoaderService;
        this.childFragmentManager = fragmentManager;
    }

    public Category getItem(int position) {
        return imojiList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.cutouts_category_grid_item, parent, false);
        // Every view type inflates the same layout, and viewType is ignored.
        return new ImojiViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImojiViewHolder imojiViewHolder = (ImojiViewHolder) holder;
        final Category item = getItem(position);

        // Each category must carry a preview Imoji with a standard full-size URI, since both are
        // dereferenced on the next lines.
        final Imoji imoji = item.getPreviewImoji();

        imojiViewHolder.subtitleTextView.setText(item.getTitle());

        final String imageUrl = imoji.getStandardFullSizeUri().toString();

        // Ion loads the image asynchronously into the recycled ImageView; there is no tag check as
        // in FavoriteImojiAdapter, so every bind starts a load.
        Ion.with(activity)
                .load(imageUrl)
                .intoImageView(imojiViewHolder.imojiImageView);

        // item is captured per bind, so the listener opens the category most recently bound to
        // this cell.
        imojiViewHolder.imojiFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is added on top rather than replacing anything and is pushed on the
                // back stack, so back removes it. commitAllowingStateLoss lets the commit run even
                // after state is saved, and executePendingTransactions applies it at once instead
                // of on a later main-loop pass.
                childFragmentManager
                        .beginTransaction()
                        .add(R.id.fragment_imoji_category, ImojiCategoryFragment.getInstance(item.getIdentifier()), "ImojiCategoryFragment")
                        .addToBackStack("ImojiCategoryFragment")
                        .commitAllowingStateLoss();
                childFragmentManager.executePendingTransactions();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Every item reports NO_ID, so no stable ids are used.
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        return imojiList.size();
    }

    public void setImojiCategoryList(List<Category> imojiList) {
        this.imojiList = imojiList;
    }

    private class ImojiViewHolder extends RecyclerView.ViewHolder {

        private ImageView imojiImageView;
        private LinearLayout imojiFrameLayout;
        private final TextView subtitleTextView;

        public ImojiViewHolder(View itemView) {
            super(itemView);
            imojiImageView = (ImageView) itemView.findViewById(R.id.sticker_view);
            imojiFrameLayout = (LinearLayout) itemView.findViewById(R.id.gif_relativeLayout);
            subtitleTextView = (TextView) itemView.findViewById(R.id.category_subtitle_textView);
        }
    }
}
