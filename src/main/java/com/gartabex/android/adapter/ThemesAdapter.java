/*
 * Binds two parallel lists, theme display names and theme keys, into RecyclerView cards. Each card
 * shows a preview image chosen by its key and is highlighted when its key matches the current
 * theme. A click on a card passes that key to the ThemePreviewInterface and stores it as the
 * current theme. The adapter calls no notify method itself, so the highlight moves only when rows
 * are bound again. Index i in both lists must describe the same theme, and the row count comes
 * from the names list alone.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.util.LogHelper;

import java.util.ArrayList;

import theme.ThemePreviewInterface;

/**
 * The adapter that handles the list of themes.
 */
public class ThemesAdapter extends RecyclerView.Adapter<ThemesAdapter.ThemesViewHolder> {
    private static final String TAG = "ThemesAdapter";
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Paired by index with themesKeys, so themesKeys must be at least as long as this list or
     * onBindViewHolder throws IndexOutOfBoundsException.
     */
    private final ArrayList<String> themesList;
    private final ArrayList<String> themesKeys;
    private final ThemePreviewInterface themePreviewInterface;
    private boolean pageload;
    /**
     * Compared case-insensitively against each row's key and replaced on click; it must be
     * non-null because onBindViewHolder calls equalsIgnoreCase on it.
     */
    private String currentTheme;

    public ThemesAdapter(Context context, ArrayList<String> themes, ArrayList<String> themesKeys, String currentTheme,
                         boolean pageload, ThemePreviewInterface themePreviewInterface) {
        this.context = context;
        this.themesList = themes;
        this.themesKeys = themesKeys;
        this.currentTheme = currentTheme;
        this.pageload = pageload;
        this.themePreviewInterface = themePreviewInterface;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(ThemesAdapter.ThemesViewHolder themesViewHolder, int i) {
        // The same index reads both lists, which is what keeps a title and its key together.
        String themeItem = themesList.get(i);
        String keyItem = themesKeys.get(i);

        // toUpperCase() with no argument uses the default locale.
        themesViewHolder.themeTitle.setText(themeItem.toUpperCase());
        themesViewHolder.themeKey = keyItem;
        Drawable drawable;
        // Keys match the string resources ignoring case, and the first match wins. A key that
        // differs from theme_key_eclipse only in letter case still gets the eclipse image, and a
        // key that matches none falls back to ic_true_blue.
        if (keyItem.equalsIgnoreCase(context.getString(R.string.theme_key_eclipse)))
            drawable = context.getResources().getDrawable(R.drawable.eclipse);
        else if (keyItem.equalsIgnoreCase(context.getString(R.string.theme_key_daylight)))
            drawable = context.getResources().getDrawable(R.drawable.daylight);
        else if (keyItem.equalsIgnoreCase(context.getString(R.string.theme_key_textplus)))
            drawable = context.getResources().getDrawable(R.drawable.classic);
        else if (keyItem.equalsIgnoreCase(context.getString(R.string.theme_key_halloween)))
            drawable = context.getResources().getDrawable(R.drawable.halloween);
        else if (keyItem.equalsIgnoreCase(context.getResources().getString(R.string.theme_key_winter)))
            drawable = context.getResources().getDrawable(R.drawable.holiday);
        else if (keyItem.equalsIgnoreCase(context.getResources().getString(R.string.theme_key_valentine)))
            drawable = context.getResources().getDrawable(R.drawable.ic_valentines_day_card);
        else
            drawable = context.getResources().getDrawable(R.drawable.ic_true_blue);

        LogHelper.logDebug();

        LogHelper.logDebug();

        //Right now selected value will be the selected item in the list.
        // But when activity will get created selected item will be equal to current selection
        // Once themes selected the selection will change and it will take selected value as current selection and update the text.
        // Once new theme will be selected , then it will updated the previous selection by replacing current selection.
        themesViewHolder.themeSelected = currentTheme.equalsIgnoreCase(themesViewHolder.themeKey);

        themesViewHolder.themeImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        themesViewHolder.themeImageView.setImageDrawable(drawable);

        // Both branches set the card color and the label, so a reused view never keeps the styling
        // of its previous row.
        if (themesViewHolder.themeSelected) {
            themesViewHolder.themesCard.setCardBackgroundColor(context.getResources().getColor(R.color.next_plus_color));
            themesViewHolder.themeSelection.setText(context.getText(R.string.selected_text));
        } else {
            themesViewHolder.themesCard.setCardBackgroundColor(context.getResources().getColor(R.color.black_actionbar_color));
            themesViewHolder.themeSelection.setText(context.getText(R.string.select_text));
        }

        // The listener captures the position from bind time, and each bind replaces the listener
        // left on the recycled layout.
        themesViewHolder.themeItemLinearLayout.setOnClickListener(new ThemeClickListener(i));

    }

    @Override
    public ThemesAdapter.ThemesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_theme, viewGroup, false);

        return new ThemesViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return themesList.size();
    }

    /**
     * Caches the card's view lookups. themeSelected and themeKey are overwritten on every bind, so
     * their defaults matter only before the first bind.
     */
    public class ThemesViewHolder extends RecyclerView.ViewHolder {
        public ImageView themeImageView;

        public TextView themeTitle;

        public TextView themeSelection;
        public LinearLayout themeItemLinearLayout;
        public CardView themesCard;

        public boolean themeSelected = false;
        public String themeKey = "";

        public ThemesViewHolder(View view) {
            super(view);
            themeImageView = view.findViewById(R.id.theme_image);
            themeTitle = view.findViewById(R.id.theme_name);
            themeSelection = view.findViewById(R.id.theme_selection);
            themeItemLinearLayout = view.findViewById(R.id.theme_view_linear_layout);
            themesCard = view.findViewById(R.id.theme_cardview);
        }
    }

    public final class ThemeClickListener implements View.OnClickListener {
        public final int position;

        public ThemeClickListener(int position) {
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            // Null or empty keys and a missing callback are ignored. For a valid key, currentTheme
            // is updated before the callback runs, so any later bind highlights the newly chosen
            // theme.
            String selectedTheme = themesKeys.get(this.position);
            if (selectedTheme != null && !selectedTheme.isEmpty() && themePreviewInterface != null) {
                currentTheme = selectedTheme;
                themePreviewInterface.themeSelected(selectedTheme);
                pageload = false;
            }
        }
    }

}
