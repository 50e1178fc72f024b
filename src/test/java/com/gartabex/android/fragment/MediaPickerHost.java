package com.gartabex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import listeners.MediaSelectionListener;

/**
 * The conversation's side of the media pickers in the picker tests: hosts a picker as its child,
 * as the conversation screen does, and keeps what the picker hands over to send.
 */
public class MediaPickerHost extends Fragment implements MediaSelectionListener {

    static final int TRAY = 0x7f0f1234;

    final List<String> picked = new ArrayList<>();

    /** Shows a host in a new activity with the picker as its child under tag. */
    static MediaPickerHost show(Fragment picker, String tag) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MediaPickerHost host = new MediaPickerHost();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        host.getChildFragmentManager().beginTransaction().add(TRAY, picker, tag).commitNow();
        return host;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout tray = new FrameLayout(inflater.getContext());
        tray.setId(TRAY);
        return tray;
    }

    @Override
    public void onStickerSelected(String url, String stickerGroupPackId, String stickerName) {
        picked.add(stickerGroupPackId + "/" + stickerName + " " + url);
    }

    @Override
    public void onVoiceNoteRecorder(String path) {
        picked.add(path);
    }

    @Override
    public void onPictureSelected(String url) {
        picked.add(url);
    }

    @Override
    public void onVideoSelected(String url, String mimeType, String key) {
        picked.add(url);
    }

    @Override
    public void onGifSelected(String url) {
        picked.add(url);
    }

    @Override
    public void onStickerMenuSelected() {
    }

    @Override
    public void onOptionMenuSelected() {
    }

    @Override
    public void onVoiceNotesMenuSelected() {
    }
}
