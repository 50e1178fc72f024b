// Stands in for superslim's sectioned LayoutManager (not on Maven Central): lays rows out
// linearly, top to bottom.
package com.tonicartos.superslim;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context);
    }
}
