/*
 * Shows a list of selectable floating-action-button colors, each row with an uppercase name and a
 * swatch filled from the matching color key. colorList and colorKeys are parallel lists indexed by
 * the same position, and currentColor holds the key of the selected color. Binding highlights the
 * row whose key matches currentColor. A tap stores the new key there, highlights the tapped card
 * and reports the key through ThemePreviewInterface.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.services.AppServices;

import com.lorlavel.textplus.R;

import java.util.ArrayList;

import theme.ThemePreviewInterface;

public class FABColorAdapter extends RecyclerView.Adapter<FABColorAdapter.FABColorHolderViewHolder> {

    private static final String TAG = "FABColorAdapter";
    private final Context context;
    private final ArrayList<String> colorList;
    private final ArrayList<String> colorKeys;
    private final LayoutInflater inflater;
    private final ThemePreviewInterface themePreviewInterface;
    /**
     * Key of the selected color; it is compared ignoring case and must not be null when rows are
     * bound.
     */
    public String currentColor;

    public AppServices gartaBexAPI;

    /**
     * colorKeys must be at least as long as colorList, because the item count comes from colorList
     * while binding and taps index colorKeys at the same position.
     */
    public FABColorAdapter(Context context, ArrayList<String> colorList, ArrayList<String> colorKeys, String currentColor, ThemePreviewInterface themePreviewInterface, AppServices gartaBexAPI) {
        this.context = context;
        this.colorList = colorList;
        this.colorKeys = colorKeys;
        this.currentColor = currentColor;
        this.themePreviewInterface = themePreviewInterface;
        this.gartaBexAPI = gartaBexAPI;
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(final FABColorHolderViewHolder holder, int position) {
        String colorItem = colorList.get(position);
        String colorKey = colorKeys.get(position);
        holder.colorName.setText(colorItem.toUpperCase());
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
        // key must be a color string such as #FF5722.
        holder.colorView.setBackgroundColor(Color.parseColor(colorKey));
        holder.colorKey = colorKey;
        // Both branches set the card color and the flag, so a reused holder never keeps the
        // previous row's highlight.
        if (currentColor.equalsIgnoreCase(holder.colorKey)) {
            holder.colorSelected = true;
            holder.colorCard.setCardBackgroundColor(context.getResources().getColor(R.color.next_plus_color));
        } else {
            holder.colorSelected = false;
            holder.colorCard.setCardBackgroundColor(context.getResources().getColor(R.color.black_actionbar_color));
        }

        // A new listener on each bind captures this row's position and holder.
        ColorItemClickListener colorItemClickListener = new ColorItemClickListener(position, holder);
        holder.colorCard.setOnClickListener(colorItemClickListener);
    }

    @Override
    public FABColorAdapter.FABColorHolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View   rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fab_color, parent, false);
        return new FABColorHolderViewHolder(rootView);
    }


    @Override
    public int getItemCount() {
        return colorList.size();
    }


    public final class ColorItemClickListener implements View.OnClickListener {
        public final int position;
        public final FABColorHolderViewHolder holder;

        public ColorItemClickListener(int position, FABColorHolderViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public final void onClick(View v) {
            // A null or empty key is ignored: the tap neither changes currentColor nor calls the
            // preview interface.
            String colorKey = colorKeys.get(position);

            if (colorKey != null && !colorKey.isEmpty()) {
                holder.colorSelected = true;
                currentColor = colorKey;

                holder.colorCard.setCardBackgroundColor(context.getResources().getColor(R.color.next_plus_color));
                themePreviewInterface.fabColorSelected(colorKey);
            }

        }
    }

    public static class FABColorHolderViewHolder extends RecyclerView.ViewHolder {

        private final TextView colorName;
        private final FrameLayout colorView;
        private final CardView colorCard;
        private String colorKey;
        public boolean colorSelected = false;

        public FABColorHolderViewHolder(View itemView) {
            super(itemView);
            colorName   = (TextView) itemView.findViewById(R.id.fab_color_text);
            colorView   = (FrameLayout) itemView.findViewById(R.id.fab_color);
            colorCard   = (CardView) itemView.findViewById(R.id.fab_color_cardview);
        }

    }

}
