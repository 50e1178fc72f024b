package com.lorlavel.textplus.view.convo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.model.TextPlusAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat conversations, latest first, each with its latest post as the pushes told of it.
 */
public class ConvoListFragment extends BaseFragment {

    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        refreshFromCache();
        return list;
    }

    /** The chat posts come only by push here, so a refresh reads the cache. */
    public void refresh() {
        refreshFromCache();
    }

    public void refreshFromCache() {
        if (list == null) {
            return;
        }
        List<String> rows = new ArrayList<String>();
        for (TextPlusAPI.CachedConvo convo : app.getTextPlusAPI().getCachedConversations()) {
            rows.add((TextUtils.isEmpty(convo.senderNickname) ? convo.senderUsername : convo.senderNickname) + ": " + convo.lastMessage);
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
