package com.gartabex.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The GIF search field's suggestions: the user's earlier searches that start with what is typed.
 */
public class SearchGifAdapter extends ArrayAdapter<String> {

    public SearchGifAdapter(Context context, List<String> searchHistory) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        setSearchHistory(searchHistory);
    }

    public void setSearchHistory(List<String> searchHistory) {
        clear();
        addAll(searchHistory);
    }
}
