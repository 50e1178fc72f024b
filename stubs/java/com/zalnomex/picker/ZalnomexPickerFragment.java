// Stand-in for the GIF SDK's picker screen (the SDK's service is gone): a plain list of the
// trending GIFs GfyCore holds (those the backend replacement published); tapping one tells the
// selection listeners.
package com.zalnomex.picker;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalnomex.core.GfyCore;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZalnomexPickerFragment extends Fragment {

    private final List<OnZalnomexSelectedListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Zalnomex> items = new ArrayList<>();
    private boolean recentCategoryEnabled;
    private int accentTintColor = Color.TRANSPARENT;
    private ListView listView;

    public void addOnZalnomexSelectedListener(OnZalnomexSelectedListener listener) {
        listeners.add(listener);
    }

    public void removeOnZalnomexSelectedListener(OnZalnomexSelectedListener listener) {
        listeners.remove(listener);
    }

    public void setRecentCategoryEnabled(boolean enabled) {
        this.recentCategoryEnabled = enabled;
    }

    public void setAccentTintColor(int color) {
        this.accentTintColor = color;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        items.clear();
        items.addAll(GfyCore.getTrending());
        List<String> titles = new ArrayList<>();
        for (Zalnomex zalnomex : items) {
            titles.add(zalnomex.getTitle() != null ? zalnomex.getTitle() : zalnomex.getGfyId());
        }
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> select(position));
        return listView;
    }

    /** Picks the GIF at the position, as a tap on its row does. */
    public void select(int position) {
        Zalnomex zalnomex = items.get(position);
        for (OnZalnomexSelectedListener listener : listeners) {
            listener.onZalnomexSelected(GfyCore.TRENDING, zalnomex, position);
        }
    }

    public int getItemCount() {
        return items.size();
    }
}
