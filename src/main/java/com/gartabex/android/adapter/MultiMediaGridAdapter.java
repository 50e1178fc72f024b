/*
 * Feeds a grid of attachment choices from a list of MultiMediaGridItem, each drawn as an image
 * from a drawable resource id plus a title. Row views are recycled through a GridItemHolder stored
 * as the view tag, and each item's own id is reported as the row id.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.gartabex.android.view.MultiMediaGridItem;

import java.util.List;

/**
 * Grid Adapter for Multimedia attach grid view
 */
public final class MultiMediaGridAdapter extends BaseAdapter {

    /**
     * Context.
     */
    public final Context context;
    /**
     * Layout inflater.
     */
    public final LayoutInflater inflater;
    /**
     * List of data items.
     */
    public final List<MultiMediaGridItem> items;

    /**
     * Constructor.
     * @param context Context.
     * @param items List of data items.
     */
    public MultiMediaGridAdapter(final Context context, final List<MultiMediaGridItem> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the list reference is stored, so later changes to it show only after the grid is
        // told to refresh.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids come from the items themselves, so they stay tied to an item rather than to its
        // position in the list.
        return items.get(position).getItemId();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ImageView imageView;
        TextView titleView;
        View view;
        GridItemHolder holder;

        // The item is read before the view is prepared, so an out-of-range position fails here
        // with the list's index error.
        MultiMediaGridItem item = (MultiMediaGridItem) getItem(position);

        if (convertView == null) {
            view = this.inflater.inflate(R.layout.multimedia_grid_item, parent, false);
            holder = new GridItemHolder();

            holder.imageView = (ImageView) view.findViewById(R.id.multimedia_item_imageView);
            imageView = holder.imageView;

            holder.titleView = (TextView) view.findViewById(R.id.multimedia_item_textView);
            titleView = holder.titleView;

        } else {
            view = convertView;
            holder = (GridItemHolder) view.getTag();
            imageView = holder.imageView;
            titleView = holder.titleView;
        }

        titleView.setText(item.getTitle());
        // The drawable is resolved from the item's resource id on every bind, so that id must name
        // a drawable in this app's resources.
        imageView.setImageDrawable(context.getResources().getDrawable(item.getResrouceId()));

        // For a fresh view this is the only place the holder gets attached, so this call must stay
        // even though recycled views already carry it.
        view.setTag(holder);

        return view;
    }

    /**
     * Holder for grid item.
     */
    public final class GridItemHolder {
        /**
         * TextView for the title of grid item.
         */
        public TextView titleView;
        /**
         * ImageView for the image of grid item.
         */
        public ImageView imageView;
    }
}
