package com.gartabex.android.smart_reply;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.nl.smartreply.SmartReplySuggestion;
import com.jakewharton.rxrelay2.PublishRelay;
import com.lorlavel.textplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply chips under an incoming message; a tapped chip's text goes to the relay.
 */
public class SmartReplyAdapter extends RecyclerView.Adapter<SmartReplyAdapter.ReplyViewHolder> {

    private final List<SmartReplySuggestion> replies = new ArrayList<>();
    private final PublishRelay<String> replySelected;

    public SmartReplyAdapter(PublishRelay<String> replySelected) {
        this.replySelected = replySelected;
    }

    public void setFirebaseTextReplies(List<SmartReplySuggestion> suggestions) {
        replies.clear();
        replies.addAll(suggestions);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smart_reply, parent, false);
        return new ReplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReplyViewHolder holder, int position) {
        String text = replies.get(position).getText();
        holder.replyText.setText(text);
        holder.itemView.setOnClickListener(v -> replySelected.accept(text));
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    static class ReplyViewHolder extends RecyclerView.ViewHolder {
        final TextView replyText;

        ReplyViewHolder(View itemView) {
            super(itemView);
            replyText = itemView.findViewById(R.id.smart_reply_text);
        }
    }
}
