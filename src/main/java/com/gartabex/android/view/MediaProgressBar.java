/*
 * Plays one voice note through a MediaPlayer and shows its playback position on a SeekBar whose
 * units are milliseconds. setVoiceNoteUri releases any previous player, creates a new one and
 * prepares it asynchronously; the bar stays disabled until the prepared callback sets the maximum
 * to the duration and installs the seek listener. play starts playback from the bar's position and
 * starts a Handler chain that copies the player's position into the bar every 100 ms. pause, stop,
 * reset, detaching and hiding each end playback in their own way, and the registered
 * ProgressBarListener hears about completion, errors and resets.
 */
package com.gartabex.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lorlavel.textplus.R;
import com.gartabex.util.Logger;

import java.io.IOException;

/**
 * An extension of the SeekBar that is used for playing voice notes.
 */
public class MediaProgressBar extends SeekBar {
    private static final String TAG = "MediaProgressBar";
    /**
     * Created anew by each setVoiceNoteUri call and set to null whenever reset or
     * onVisibilityChanged releases it, so every use checks for null or catches the failure.
     */
    private MediaPlayer mediaPlayer;
    private Uri voiceNoteUri = null;
    private boolean isReady = false;
    private ProgressBarListener mediaProgressBarListener = null;
    /**
     * Wall-clock time of the last play call; the polling handler compares the time elapsed since
     * then with the duration to decide when to stop reposting.
     */
    private long startTime;
    private boolean playing = false;
    /**
     * Position in milliseconds to seek to and play from once the player is prepared; -1 means no
     * resume is pending.
     */
    private int resumePosition = -1;
    private Drawable mThumb;

    /**
     * Each message 1 that passes the checks posts the next one 100 ms later, so one chain of
     * updates runs while playing. For a note of duration 8000 ms, the chain stops at the first
     * message where more than 8000 ms have passed since play, or earlier if the bar is disabled,
     * playing is false or the player is null.
     */
    private final Handler timeLeftHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                long diff = System.currentTimeMillis() - startTime;
                try {
                    if (mediaPlayer != null
                            && MediaProgressBar.this.isEnabled()
                            && playing
                            && diff <= mediaPlayer.getDuration())
                    {
                        // Elapsed time is negative only if the system clock went back after play
                        // was called.
                        if (diff >= 0L) {

                            MediaProgressBar.this.setProgress(mediaPlayer.getCurrentPosition());
                            timeLeftHandler.sendEmptyMessageDelayed(1, 100); // updates every
                            // one-tenth of a second
                        }
                        else {
                            // negative elapsed time: show the bar as finished
                            MediaProgressBar.this.setProgress(MediaProgressBar.this.getMax());
                        }
                    }
                }
                catch (IllegalStateException e) {
                    Logger.debug(TAG, e.toString());
                    Toast.makeText(
                            getContext(),
                            getResources().getString(R.string.voice_note_error_toast),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Callbacks for the owner of the bar: onCompleted when playback reaches the end, onError when
     * the player reports an error, and onReset on each reset call.
     */
    public interface ProgressBarListener {
        public void onCompleted();

        public void onError();

        public void onReset();
    }

    public MediaProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MediaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaProgressBar(Context context) {
        super(context);
    }

    public void setMediaProgressBarListener(ProgressBarListener mediaProgressBarListener) {
        this.mediaProgressBarListener = mediaProgressBarListener;
    }

    /**
     * Calls reset first, so the previous player is released and the listener gets onReset before
     * the new player is created.
     */
    public void setVoiceNoteUri(final String stringUri) {
        reset();
        resumePosition = -1;
        voiceNoteUri = Uri.parse(stringUri);
        mediaPlayer = new MediaPlayer();
        try {
            // The bar stays disabled and the seek listener removed until onPrepared, so the user
            // cannot seek a player that is not prepared yet.
            this.setEnabled(false);
            // if it causes any errors, we'll just disable the seek bar.
            this.setOnSeekBarChangeListener(null);
            // The error listener is registered before setDataSource so that errors raised during
            // preparation also reach the listener.
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setDataSource(getContext(), voiceNoteUri);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                // This method will be called when media player is successfully prepared
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Acts only if the prepared player is still the current one; a callback from a
                    // player that a later setVoiceNoteUri call replaced is ignored.
                    if (MediaProgressBar.this.mediaPlayer == mediaPlayer) {
                        MediaProgressBar.this.setEnabled(true);
                        // Setting the maximum to the duration makes progress values milliseconds,
                        // the same unit that seekTo and getCurrentPosition use.
                        MediaProgressBar.this.setMax(mediaPlayer.getDuration());
                        MediaProgressBar.this.setOnSeekBarChangeListener(onSeekBarChangeListener);
                        if (resumePosition >= 0) {
                            MediaProgressBar.this.setProgress(resumePosition);
                            resumePosition = -1;
                            play();
                        }
                    }
                }
            });
            // Returns at once; the bar becomes usable only when onPrepared runs later.
            mediaPlayer.prepareAsync();
        }
        catch (IOException e) {
            Logger.error(TAG + " voiceNoteUri " + voiceNoteUri, e);
            isReady = false;
        }
    }

    /**
     * As setVoiceNoteUri(String); with resume set, playback starts at position (ms) once the
     * player is prepared.
     */
    public void setVoiceNoteUri(final String stringUri, boolean resume, int position) {
        setVoiceNoteUri(stringUri);
        // This assignment takes effect because onPrepared runs later, after prepareAsync has
        // returned, and reads resumePosition only then.
        resumePosition = resume ? position : -1;
    }

    public void play() {
        try {
            int progress = getProgress();
            mediaPlayer.seekTo(progress);
            // If the bar is already at the end, for example progress 8000 of a duration of 8000,
            // playback restarts from 0 instead of ending at once.
            if (progress == mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(0);
            }
            startTime = System.currentTimeMillis();
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
            playing = true;
            // Starts the polling chain that keeps the bar in step with playback.
            timeLeftHandler.sendEmptyMessageDelayed(1, 100); // updates every
            // one-tenth of a
            // second
            mediaPlayer.setOnCompletionListener(onCompletionListener);
        }
        catch (Exception e) {
            Logger.error(TAG, e);
            Toast.makeText(
                    getContext(),
                    getResources().getString(R.string.voice_note_error_toast),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing playing makes the next polling message stop the chain; the bar keeps its position,
     * so a later play continues from there.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playing = false;
        }
    }

    /**
     * Pauses and rewinds only if audio is playing, but always sets the bar to 0 and drops pending
     * poll messages.
     */
    public void stop() {
        if (isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
        setProgress(0);
        timeLeftHandler.removeMessages(1);
    }

    /**
     * Releases the player, so setVoiceNoteUri must be called again before play. onReset fires on
     * every call, even when no player exists.
     */
    public void reset() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                playing = false;
            }
            catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        setProgress(0);
        timeLeftHandler.removeMessages(1);
        if (mediaProgressBarListener != null) {
            mediaProgressBarListener.onReset();
        }
    }

    /** The playback position shown, in milliseconds. */
    public int getPosition() {
        return getProgress();
    }

    /**
     * Treats a missing player as not playing, and logs an IllegalStateException from the player
     * and also reports false.
     */
    public boolean isPlaying() {
        boolean result = false;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                result = true;
            }
        }
        catch (IllegalStateException ise) {
            Logger.error(TAG, ise);
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending messages and callbacks are all removed before reset releases the player, so no
        // poll runs against the released player.
        super.onDetachedFromWindow();
        if (timeLeftHandler != null) {
            timeLeftHandler.removeCallbacksAndMessages(null);
        }
        reset();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the view releases a player that is playing, without resetting the bar or calling
        // the listener; the next poll message then finds no player and ends the chain.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            try {
                if (mediaPlayer != null && isEnabled() && mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playing = false;
                }
            }
            catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    /**
     * Only changes made by the user seek the player; the polling handler's own setProgress calls
     * arrive with fromUser false, so they do not seek back into the player.
     */
    private OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mediaPlayer != null) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mediaPlayer != null) {
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mediaPlayer != null && fromUser) {
                try {
                    mediaPlayer.seekTo(progress);
                }
                catch(Exception e) {
                    Logger.error(TAG, e);
                }
            }

        }
    };

    /**
     * Everything here happens only when a listener is set. When the view has a Handler, the bar
     * shows full and drops to 0 after 150 ms; without one, the bar and the player are both put
     * back to 0 at once. Either way the next play starts from the beginning.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (null != mediaProgressBarListener) {
                mediaProgressBarListener.onCompleted();
                final Handler handler = getHandler();
                if(handler == null) {
                    setProgress(0);
                    mediaPlayer.seekTo(0);
                } else {
                    setProgress(getMax());
                    // reset the progress after a short delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(0);
                        }
                    }, 150);
                }
            }
        }
    };
    
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (null != mediaProgressBarListener) {
                mediaProgressBarListener.onError();
            }
            // Returning false tells MediaPlayer the error was not handled, and MediaPlayer then
            // also calls its completion listener.
            return false;
        }
    };
}
