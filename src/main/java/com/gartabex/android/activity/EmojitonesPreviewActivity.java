/*
 * Shows a six-column grid of emojitones and plays one sound at a time when an item is tapped. The
 * list comes from the emojitones service, either right after the storage permission check or later
 * through a response handler registered between onResume and onPause. Each tap claims the
 * isPlaying flag and plays the cached audio file on the music stream. If that stream is at or
 * under half its maximum, it is raised to half first. onPause releases the player and restores the
 * saved volume, and finish logs how many sounds were started.
 */
package com.gartabex.android.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lorlavel.textplus.R;
import com.gartabex.android.adapter.EmojitonesAdapter;
import com.gartabex.android.handler.EmojitonesResponseHandler;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.data.Elretec;
import com.gartabex.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pub.devrel.easypermissions.EasyPermissions;

public class EmojitonesPreviewActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "EmojitonesPreviewActivity";
    private RecyclerView emojitonesRecyclerView;
    private EmojitonesAdapter emojitonesAdapater;
    private ImageView closeImageView;
    private MediaPlayer mediaPlayer;
    /**
     * Counts only sounds that actually started playing, and finish reports this count.
     */
    private int numberPlayed = 0;
    /**
     * Set when a tap claims playback. It is cleared on completion, on any failure to start, or in
     * onPause, so taps that overlap a playing sound are ignored.
     */
    private AtomicBoolean isPlaying = new AtomicBoolean(false);
    private final static int PERMISSIONS_REQUEST = 1337;
    /**
     * A value of -1 means there is no volume to restore; otherwise it holds the music stream
     * volume from before the first boost.
     */
    private int previousMusicStreamVolume = -1;
    /**
     * Assigned in setEmojitones, and both the volume boost and the restore in onPause depend on
     * it.
     */
    private AudioManager audioManager;

    private EmojitonesResponseHandler emojitonesResponseHandler = new EmojitonesResponseHandler() {
        @Override
        public void onSuccess(List<Elretec> emojitones) {
            super.onSuccess(emojitones);
            Logger.debug(TAG, "onSuccess");
            // A null list leaves the progress bar showing; otherwise the grid replaces it and is
            // rebuilt from the delivered list.
            if ( emojitones != null) {
                findViewById(R.id.dialog_progressbar).setVisibility(View.GONE);
                emojitonesRecyclerView.setVisibility(View.VISIBLE);
                createEmojisView(emojitones);
            }
        }
    };
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            isPlaying.set(false);
            // The reset happens only when the finished player is the current one, so a callback
            // from an older player does not reset the one now in use.
            if (mp.equals(mediaPlayer))
                mediaPlayer.reset();


        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emojitones_preview);
        setUpActionBar();
        bindUiElements();
        // With storage permission the list loads at once. Otherwise loading waits for the
        // permission callbacks, which load it whether the request is granted or denied.
        if (EasyPermissions.hasPermissions(this, PermissionsUtil.SIMPLE_STORAGE))
            setEmojitones();
        else
            EasyPermissions.requestPermissions(this, null, PERMISSIONS_REQUEST, PermissionsUtil.SIMPLE_STORAGE);

        setListeners();

        HashMap<String, String> params = new HashMap<>();
        params.put("screenname", "elreTecPreviewScreen");
        gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("screenView", params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the handler is registered only while the screen is resumed, list updates that
        // arrive in the background are not applied to the views.
        gartaBexAPI.getEmojitonesService().registerEmojitonesListener(emojitonesResponseHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        gartaBexAPI.getEmojitonesService().unregisterEmojitonesListener(emojitonesResponseHandler);
        if (mediaPlayer != null){
            // Releases the player when leaving the screen, and a later tap creates a new one.
            mediaPlayer.release();
            mediaPlayer = null;
            // the completion callback will not fire for a released player
            isPlaying.set(false);
        }

        if (audioManager != null){
            Logger.debug(TAG, "previousMusicStreamVolume " + previousMusicStreamVolume);
            // Restores the volume only if checkEmojitonesAudioVolume raised it. Resetting to -1
            // lets the next boost save the volume afresh.
            if (previousMusicStreamVolume > -1) {
                Logger.debug(TAG, "restoring the audio");
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousMusicStreamVolume, 0);
                previousMusicStreamVolume = -1;
            }

        }//endif audiomanager is not null




    }

    private void setListeners() {
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setEmojitones(){

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        List<Elretec> emojitones = gartaBexAPI.getEmojitonesService().fetchEmojitones();
        // A null or empty cached list shows the progress bar, and the grid is built later when the
        // registered handler delivers data.
        if (emojitones == null || emojitones.isEmpty())
            findViewById(R.id.dialog_progressbar).setVisibility(View.VISIBLE);
        else createEmojisView(emojitones);
    }

    public void setUpActionBar() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    private void bindUiElements() {
        emojitonesRecyclerView = (RecyclerView) findViewById(R.id.emojtones_recyclerView);
        closeImageView = (ImageView) findViewById(R.id.close_elretec_preview);
    }

    private void createEmojisView(List<Elretec> emojitones) {
        // Uses six columns per row; each call replaces the adapter and its click listener.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        emojitonesRecyclerView.setLayoutManager(gridLayoutManager);
        emojitonesAdapater = new EmojitonesAdapter(this, gartaBexAPI, getLayoutInflater(), emojitones);
        emojitonesRecyclerView.setAdapter(emojitonesAdapater);
        emojitonesAdapater.notifyDataSetChanged();
        emojitonesAdapater.setOnEmojitonClicked(new EmojitonesAdapter.OnEmojitonClicked() {
            @Override
            public void onImojitoneClicked(int position, Elretec elretec) {
                // compareAndSet lets exactly one tap claim playback, and later taps are logged and
                // dropped until the flag is cleared.
                if (isPlaying.compareAndSet(false, true)) {

                    boolean activecall = gartaBexAPI.getCallingService().hasActiveCall();
                    Logger.debug(TAG, "activecall " + activecall);
                    File elretecAudioFile = gartaBexAPI.getCaching().findElretecAudioFile(elretec);
                    Logger.debug(TAG, "elretecAudioFile  " + (elretecAudioFile == null));
                    // The cached file must exist and be non-empty; otherwise the flag is released
                    // and nothing plays.
                    if ( elretecAudioFile != null && elretecAudioFile.exists() && elretecAudioFile.length() > 0) {
                        Logger.debug(TAG, "elretecAudioFile " + elretecAudioFile);
                        // Any earlier player is released before a new one is created, so only one
                        // holds audio resources.
                        if (mediaPlayer != null)
                            mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(EmojitonesPreviewActivity.this, Uri.parse(elretecAudioFile.getAbsolutePath()));
                        // MediaPlayer.create returns null when the file cannot be prepared, and
                        // the flag is then released so later taps still work.
                        if (mediaPlayer != null) {
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // The volume boost happens before playback starts.
                            checkEmojitonesAudioVolume();

                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(onCompletionListener);
                            numberPlayed++;

                        } else {
                            isPlaying.set(false);
                        }

                    }//endif elretecAudioFile exists
                    else {
                        Logger.debug(TAG, "error no file found.");
                        isPlaying.set(false);
                    }

                    // Logged for every tap that claims the flag, whether or not a sound played.
                    HashMap<String, String> params = new HashMap<>();
                    gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("unlimitedEmojitonesTapped", params);


                }//endif is playing boolean
                else
                    Logger.debug(TAG, "alreayd playing a sound");
            }
        });
    }

    /**
     * Raises the music stream to half its maximum when it is at or below half. Integer division
     * applies throughout: with a maximum of 15 and a volume of 5, the level is 500 / 15 = 33, so
     * the volume is set to 750 / 100 = 7.
     */
    private void checkEmojitonesAudioVolume(){

        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int currentPercentageLevel = (streamVolume * 100) / streamMaxVolume;


        Logger.debug(TAG, "checkEmojitonesAudioVolume streamMaxVolume " + streamMaxVolume);
        Logger.debug(TAG, "checkEmojitonesAudioVolume streamVolume " + streamVolume);
        Logger.debug(TAG, "checkEmojitonesAudioVolume currentPercentageLevel " + currentPercentageLevel);

        /** Volume at or below 50% **/
        if (currentPercentageLevel <= 50 ){

            Logger.debug(TAG, "changing the volume");

            // keep the user's original volume so it can be restored in onPause
            if (previousMusicStreamVolume == -1)
                previousMusicStreamVolume = streamVolume;
            // Half of the maximum, rounded down. With a maximum of 15 and a volume of 7, the level
            // is 46, and the volume is set to 7, so nothing audible changes.
            int betterVolumeValue = (streamMaxVolume * 50) / 100;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, betterVolumeValue,0 );

        }//endif check

    }//end method checkAudioVolume

    @Override
    public void finish() {
        // The exit event records the number of sounds started, taken from numberPlayed.
        super.finish();
        HashMap<String, String> params = new HashMap<>();
        params.put("note", String.valueOf(numberPlayed));
        gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("elretecPreviewExit", params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the result into a call to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        setEmojitones();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Loading the list goes ahead even when the permission is denied.
        setEmojitones();
    }
}
