/*
 * Shows a two-column staggered grid of six cards, each given a random height when created and a
 * random background color when bound. Tapping any card finishes the activity with RESULT_OK and an
 * Intent whose action is the class name of RiskyPicActivity, so the caller learns only that a card
 * was picked, not which one. The action bar shows a custom title view, and tapping it closes the
 * screen with a slide-out animation.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.gartabex.android.util.UIUtils;

import java.util.Random;

public class GamePickerActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeButtonVisibility(true, true);
        setActionBarTitle(R.string.game_attachment_title);
        setContentView(R.layout.activity_game_picker);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        // Two vertical spans, so cards of different heights pack into two columns instead of
        // aligned rows.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new GameItemAdapter());
    }

    private void setActionBarTitle(@StringRes int title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Inflated without a parent, so the layout params passed to setCustomView below are
            // the only sizing and gravity the title view gets.
            final View actionBarTitle = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_single_line, null);
            final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.LEFT);
            actionBar.setCustomView(actionBarTitle, lp);
            TextView titleTextView = (TextView) actionBarTitle.findViewById(R.id.actionbar_title);
            titleTextView.setText(title);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Tapping the title acts as a close; overridePendingTransition runs right after finish
            // so the closing slide animation replaces the default one.
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
                }
            });
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView titleLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            titleLabel = (TextView) itemView.findViewById(R.id.description);
        }
    }

    private class GameItemAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_picker_item, parent, false);
            // Height is picked once per created holder: nextInt(10) gives 0 to 9, so the height is
            // 200 to 380 dp in steps of 20. For example, 3 gives 3 * 20 + 200 = 260 dp. A recycled
            // holder keeps its height, while its color changes on each bind.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Random item height for the staggered layout
            params.height = (int) UIUtils.convertDpToPixel((new Random().nextInt(10) * 20) + 200, getBaseContext());
            // Every card sets the same result whatever its position, so the choice returned never
            // depends on which card was tapped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.setAction(RiskyPicActivity.class.getName());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final CardView itemView = (CardView) holder.itemView;
            // The color is chosen again on every bind, so a card that scrolls out of view and back
            // can come back in a different color.
            itemView.setCardBackgroundColor(UIUtils.getRandomColor(getBaseContext(), null));
        }

        @Override
        public int getItemCount() {
            // The count is fixed at six, and no data backs the positions.
            return 6;
        }
    }
}
