package com.lorlavel.textplus.view.convo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.model.TextPlusAPI;

/**
 * The posts of one chat conversation (argument "convoId"): it shows the latest post known from the
 * pushes, who wrote it and what.
 */
public class ConvoPostsFragment extends BaseFragment {

    public static final String ARG_CONVO_ID = "convoId";

    private TextView post;

    public String getConvoId() {
        return getArguments() == null ? null : getArguments().getString(ARG_CONVO_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        post = new TextView(getActivity());
        refreshFromCache();
        return post;
    }

    /** The chat posts come only by push here, so a refresh reads the cache. */
    public void refresh() {
        refreshFromCache();
    }

    public void refreshFromCache() {
        if (post == null) {
            return;
        }
        for (TextPlusAPI.CachedConvo convo : app.getTextPlusAPI().getCachedConversations()) {
            if (convo.id.equals(getConvoId())) {
                post.setText((TextUtils.isEmpty(convo.senderNickname) ? convo.senderUsername : convo.senderNickname) + ": " + convo.lastMessage);
            }
        }
    }
}
