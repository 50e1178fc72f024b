/*
 * Shows favourite Imojis in a grid with two modes. In normal mode a tap sends the tapped Imoji
 * through ImojiUtil. A long press, while the parent has no action mode, switches to select mode,
 * asks for an action mode to be set up, toggles the pressed item and rebinds all cells. In select
 * mode each cell shows a checkbox that mirrors selectedImojis, and every toggle reports the new
 * count through onUpdateSelectedCount. setActionMode sets the mode flag from outside, and
 * unSelectElements empties the selection.
 */
package com.gartabex.android.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.ion.Ion;
import com.lorlavel.textplus.R;
import com.gartabex.android.interfaces.FavoriteImojiAdapaterInterface;
import com.gartabex.android.interfaces.FavoriteImojiInterface;
import com.gartabex.android.util.ImojiUtil;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.Logger;

import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.List;

public class FavoriteImojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final LayoutInflater layoutInflater;
    private List<Imoji> imojiList;
    /**
     * This holds the Imojis picked in select mode; membership is tested with contains and remove,
     * so it relies on Imoji equality, and getSelectedImojis hands out this same list.
     */
    private final ArrayList<Imoji> selectedImojis;
    private final ImageLoaderService imageLoaderService;
    private final FavoriteImojiInterface parent;
    /**
     * This flag is read on every bind and inside the tap listener; when true, taps do nothing and
     * checkboxes are shown.
     */
    private boolean isInSelectMode;
    private final FavoriteImojiAdapaterInterface imojiInterface;

    private final String TAG = "FavoriteImojiAdapter";

    public FavoriteImojiAdapter(Activity activity, FavoriteImojiInterface _parent, FavoriteImojiAdapaterInterface _imojiInterface, LayoutInflater layoutInflater, ImageLoaderService imageLoaderService) {
        this.activity = activity;
        this.imojiList = new ArrayList<Imoji>();
        this.selectedImojis = new ArrayList<Imoji>();
        this.layoutInflater = layoutInflater;
        this.imageLoaderService = imageLoaderService;
        this.isInSelectMode = false;
        this.parent = _parent;
        this.imojiInterface = _imojiInterface;
    }

    public Imoji getItem(int position) {
        return imojiList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.cutouts_favorite_grid_item, parent, false);
        return new ImojiViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImojiViewHolder imojiViewHolder = (ImojiViewHolder) holder;

        // setMinimumHeight takes pixels, so this is 120 px whatever the screen density.
        final int temporalImageViewGoal = 120;

        imojiViewHolder.imojiImageView.setMinimumHeight(temporalImageViewGoal);

        final Imoji currentImoji = getItem(position);
        final String imageUrl = currentImoji.getStandardFullSizeUri().toString();

        Logger.debug(TAG, "imojiViewHolder.imojiImageView.getDrawable() " + (imojiViewHolder.imojiImageView.getDrawable() == null));
        Logger.debug(TAG, "mojiViewHolder.imojiImageView.getTag() " + (imojiViewHolder.imojiImageView.getTag() == null));
        Logger.debug(TAG, "!imojiViewHolder.imojiImageView.getTag().equals(imageUrl) " + (imojiViewHolder.imojiImageView.getTag() != null ? String.valueOf(!imojiViewHolder.imojiImageView.getTag().equals(imageUrl)) : "null"));

        // only reload when the view has no image or shows a different one
        if(imojiViewHolder.imojiImageView.getDrawable() == null || imojiViewHolder.imojiImageView.getTag() == null || !imojiViewHolder.imojiImageView.getTag().equals(imageUrl)) {
            Logger.debug(TAG, "getting image.");
            // The URL is stored as the view tag before loading, so a later bind of the same Imoji
            // to this recycled view finds a drawable and a matching tag and skips the load.
            imojiViewHolder.imojiImageView.setTag(imageUrl);
            Ion.with(activity)
                    .load(imageUrl)
                    .intoImageView(imojiViewHolder.imojiImageView);
        }

        // In normal mode a fresh listener is set on every bind; its inner check repeats the mode
        // test because select mode can start before this cell is rebound.
        if(!isInSelectMode){
            imojiViewHolder.imojiFrameLayout.setClickable(true);
            imojiViewHolder.imojiFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isInSelectMode){
                        // getItem(position) runs at click time, so it returns whatever item sits
                        // at that position when the tap happens.
                        ImojiUtil.getImojiAndSendIt(activity, getItem(position));
                    }
                }
            });
        }else{
            // In select mode the frame keeps clickable true but has no tap listener, so taps on it
            // do nothing.
            imojiViewHolder.imojiFrameLayout.setOnClickListener(null);
            imojiViewHolder.imojiFrameLayout.setClickable(true);
        }

        imojiViewHolder.imojiFrameLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press starts select mode only when the parent has no action mode yet; it
                // always returns true, which consumes the press so no tap follows it.
                if(parent.getActionMode() == null){

                    isInSelectMode = true;
                    imojiInterface.setupActionMode();

                    // The toggle checks the box directly; notifyDataSetChanged then rebinds every
                    // cell so all of them show their checkboxes.
                    addOrRemoveImojiToSelectedList(getItem(position), imojiViewHolder.imojiCheckBox);

                    notifyDataSetChanged();
                }
                return true;
            }
        });

        if(isInSelectMode) {
            imojiViewHolder.imojiCheckBox.setVisibility(View.VISIBLE);
            // The listener is cleared before setChecked, so restoring the state on a recycled view
            // does not fire a listener left from an earlier bind and flip the selection.
            imojiViewHolder.imojiCheckBox.setOnCheckedChangeListener(null);
            imojiViewHolder.imojiCheckBox.setChecked(selectedImojis.contains(getItem(position)));

            // A user check change toggles membership; e.g. ticking an unselected Imoji adds it and
            // the reported count rises by one.
            imojiViewHolder.imojiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Logger.debug(TAG, "onCheckedChanged");
                    addOrRemoveImojiToSelectedList(getItem(position), imojiViewHolder.imojiCheckBox);

                }
            });

        } else {
            imojiViewHolder.imojiCheckBox.setVisibility(View.GONE);
            // Same order as above: clear the listener, then reset to unchecked, so leaving select
            // mode does not alter selectedImojis.
            imojiViewHolder.imojiCheckBox.setOnCheckedChangeListener(null);
            imojiViewHolder.imojiCheckBox.setChecked(false);
        }

    }

    /**
     * Flips membership, forces the checkbox to match, then reports the new size; e.g. with two
     * selected, toggling a third reports 3, and toggling it again reports 2.
     */
    private void addOrRemoveImojiToSelectedList(Imoji imoji, CheckBox checkBox) {
        if(!selectedImojis.contains(imoji)){
            selectedImojis.add(imoji);

            checkBox.setChecked(true);
        } else {
            selectedImojis.remove(imoji);
            checkBox.setChecked(false);
        }

        imojiInterface.onUpdateSelectedCount(getSelectedCount());
    }

    @Override
    public long getItemId(int position) {
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        return imojiList.size();
    }

    public void setImojiList(List<Imoji> imojiList) {
        this.imojiList = imojiList;
    }

    /**
     * Only the flag changes; cells show the new mode on their next bind, so a refresh is needed
     * before it appears.
     */
    public void setActionMode(boolean selectMode) {
        this.isInSelectMode = selectMode;
    }

    public void unSelectElements(){
        // The list is emptied in place, so the reference returned by getSelectedImojis also reads
        // empty, and a count of 0 is reported; cells are not rebound here.
        while (!selectedImojis.isEmpty()){
            selectedImojis.remove(0);
        }
        imojiInterface.onUpdateSelectedCount(getSelectedCount());
    }

    public int getSelectedCount(){
        return selectedImojis.size();
    }

    /**
     * This returns the live list, not a copy, so later changes made by the adapter show through
     * it.
     */
    public ArrayList<Imoji> getSelectedImojis(){
        return selectedImojis;
    }

    private class ImojiViewHolder extends RecyclerView.ViewHolder {

        private ImageView imojiImageView;
        private LinearLayout imojiFrameLayout;
        private CheckBox imojiCheckBox;

        public ImojiViewHolder(View itemView) {
            super(itemView);
            imojiImageView = (ImageView) itemView.findViewById(R.id.sticker_view);
            imojiFrameLayout = (LinearLayout) itemView.findViewById(R.id.gif_frameLayout);
            imojiCheckBox = (CheckBox) itemView.findViewById(R.id.selected_imoji_checkBox);
        }
    }
}
