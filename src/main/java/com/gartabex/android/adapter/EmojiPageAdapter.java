package com.gartabex.android.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter for an emoji page: one text cell per line of the page's emoji file.
 */
public class EmojiPageAdapter extends RecyclerView.Adapter<EmojiPageAdapter.EmojiViewHolder> {

    private final Context context;
    private final List<String> emojis;

    public EmojiPageAdapter(Context context, List<String> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmojiViewHolder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        holder.emojiTextView.setText(emojis.get(position));
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    public static class EmojiViewHolder extends RecyclerView.ViewHolder {

        public final TextView emojiTextView;

        public EmojiViewHolder(TextView itemView) {
            super(itemView);
            this.emojiTextView = itemView;
        }
    }
}
