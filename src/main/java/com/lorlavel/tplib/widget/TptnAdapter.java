package com.lorlavel.tplib.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The rows of the region and area lists of the number pickers: one name a row.
 */
public class TptnAdapter extends ArrayAdapter<String> {

    public TptnAdapter(Context context, List<String> names) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
