/*
 * Shows one page of emojis in a RecyclerView. getInstance stores the page position in the
 * arguments, and onCreateView binds the grid before calling setGridView. That method reads the
 * asset file for the position line by line and hands the list to an EmojiPageAdapter.
 */
package com.gartabex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.android.adapter.EmojiPageAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Page showing a grid of emojis read from an asset file chosen by position.
 */
public class EmojiPageFragment extends BaseFragment {

    private static final String ARGUMENTS_POSITION = "com.gartabex.android.ARGUMENTS_POSITION";

    private List<String> emojiList;

    private RecyclerView gridView;
    private EmojiPageAdapter sitckersAdapater;

    /**
     * The position is the only argument and selects the asset file, so callers must pass a number
     * for which emojis/<n>.txt exists.
     */
    public static Fragment getInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENTS_POSITION, position);
        Fragment fragment = new EmojiPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Example: position 3 opens emojis/3.txt, and each line becomes one entry in file order. An
     * IOException, such as a missing file, is printed and the lines read so far are returned, so
     * the list may be empty.
     */
    private List<String> readRawEmojiFile(Context context, int position) {
        List<String> list = new ArrayList<>();
        try (InputStream is = context.getAssets().open(String.format("emojis/%d.txt", position));
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return list;
    }

    private void setGridView() {
        emojiList = getEmojiList();
        sitckersAdapater = new EmojiPageAdapter(getActivity(), emojiList);
        gridView.setAdapter(sitckersAdapater);
        sitckersAdapater.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_emoji_page, container,
                false
        );
        bindUiElements(root);
        // Must follow bindUiElements because setGridView uses gridView.
        setGridView();
        return root;
    }


    private void bindUiElements(View root) {
        this.gridView = (RecyclerView) root.findViewById(R.id.grid_view);
    }


    public List<String> getEmojiList() {
        // Bundle.getInt returns 0 when the key is absent, which would select emojis/0.txt.
        int index = getArguments().getInt(ARGUMENTS_POSITION);
        return readRawEmojiFile(getActivity(), index);
    }
}
