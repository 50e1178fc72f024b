/*
 * Binds a list of Elretec items into a RecyclerView grid, loading each row's image on the
 * AvatarImageLoader's executor and attaching a click handler chosen at bind time. When an
 * OnEmojitonClicked listener is set, a tap only reports the row's position and item. Otherwise,
 * when an OnElretecClickListener is set, a tap plays the item's downloaded .wav file through the
 * InCallActivity behind that listener, also sends it into the call while the call streams, and
 * records an analytics event. The activity's isPlaying flag is the shared state that keeps
 * playback to one item at a time.
 */
package com.gartabex.android.adapter;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ads4.FileCipher;
import app.calls.CallManager;
import app.calls.PlayRecordingTask;
import app.elretec.ImageLoaderWrapperImpl;
import app.media.AvatarImageLoader;
import app.media.ImageCache;
import app.session.SessionHolder;
import app.services.AppServices;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.InCallActivity;
import com.gartabex.android.activity.InCallElretecListener;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.Elretec;
import com.gartabex.multimedia.ImageLoaderDelegate;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.LogHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the in-call elretec grid: each row loads its image through the shared image
 * loader, and a tap plays the elretec's downloaded audio.
 */
public class EmojitonesAdapter extends RecyclerView.Adapter<EmojitonesAdapter.EmojitonesViewHolder> {

    private static final String TAG = "EmojitonesAdapter";
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Backing list, kept as given rather than copied; getItemCount and every bind read it
     * directly.
     */
    private final List<Elretec> emojitones;
    private final AppServices gartaBexAPI;
    /**
     * Fallback tap listener, used only when onEmojitonClicked is null; it must be an
     * InCallElretecListener, since the tap handler casts it to that type.
     */
    private OnElretecClickListener onElretecClicked;

    /**
     * Interface with no methods; here it only carries the InCallElretecListener that the tap
     * handler casts it back to.
     */
    public interface OnElretecClickListener {
    }

    /** The preview screen's listener: a tap on a row hands its position and elretec. */
    public interface OnEmojitonClicked {
        void onImojitoneClicked(int position, Elretec elretec);
    }

    /**
     * Takes precedence over onElretecClicked when both are set.
     */
    private OnEmojitonClicked onEmojitonClicked;

    public EmojitonesAdapter(Activity activity, AppServices gartaBexAPI, LayoutInflater inflater, List<Elretec> emojitones) {
        this.activity = activity;
        this.gartaBexAPI = gartaBexAPI;
        this.inflater = inflater;
        this.emojitones = emojitones;
    }

    /**
     * Listeners are read when a row is bound, so a listener set later only reaches rows bound
     * after that. A null item at the position is only logged: the row gets no image load and no
     * click handler.
     */
    @Override
    public void onBindViewHolder(EmojitonesAdapter.EmojitonesViewHolder holder, final int position) {
        LogHelper.logDebug();
        if(emojitones.get(position) != null) {
            final Elretec elretec = emojitones.get(position);
            ImageLoaderService imageLoaderService = gartaBexAPI.getImageLoaderService();
            ImageView emojitonesImageView = holder.emojitonesImageView;
            // The image loader service must be an ImageLoaderWrapperImpl whose delegate is a
            // AvatarImageLoader; any other types fail these casts with ClassCastException.
            ImageLoaderDelegate imageLoaderDelegate = ((ImageLoaderWrapperImpl) imageLoaderService).delegate;
            // With no delegate the image is not loaded, but the click handler below is still
            // attached.
            if (imageLoaderDelegate != null) {
                AvatarImageLoader imageLoader = (AvatarImageLoader) imageLoaderDelegate;
                if (!(emojitonesImageView instanceof ImageView)) {
                    throw new IllegalArgumentException("We need an imageview as receiver and a drawable as placeholder.");
                }
                LogHelper.logDebug();
                // The image load runs on the loader's executor rather than on the calling thread,
                // and the task is given this row's ImageView to fill.
                imageLoader.executor.execute(imageLoader.new ElretecImageTask(elretec, emojitonesImageView));
            }
            if (onEmojitonClicked != null) {
                holder.emojiLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position captured at bind time is passed, with the item read from
                        // the list again at tap time.
                        onEmojitonClicked.onImojitoneClicked(position, emojitones.get(position));
                    }
                });
            } else if (onElretecClicked != null) {
                holder.emojiLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The registered listener must be an InCallElretecListener, because
                        // playback state lives on its InCallActivity.
                        InCallElretecListener listener = (InCallElretecListener) onElretecClicked;
                        Elretec elretec = emojitones.get(position);
                        InCallActivity inCallActivity = listener.inCallActivity;
                        // Only one elretec may play at a time
                        if (inCallActivity.isPlaying.compareAndSet(false, true)) {
                            // Whether the call is streaming is read once, before playback starts,
                            // and decides below whether the audio is also sent into the call.
                            boolean playIntoCall = ((CallManager) inCallActivity.gartaBexAPI.getCallingService()).isCallStreaming();
                            LogHelper.logDebug();
                            // The caching service must be an ImageCache; its elretecDirectory is
                            // the root of the audio lookup.
                            ImageCache mediaStorage = (ImageCache) inCallActivity.gartaBexAPI.getCaching();
                            // Look up the downloaded .wav file for this elretec in the "Audio" folder
                            File audioFile = null;
                            if (elretec != null) {
                                // Downloaded elretec audio is expected under elretecDirectory + separator
                                // + "Audio".
                                File audioDir = new File(mediaStorage.elretecDirectory.getAbsolutePath().concat(File.separator).concat("Audio"));
                                if (audioDir.exists() && audioDir.isDirectory()) {
                                    // The first file whose name matches the URL's cache name plus
                                    // ".wav", ignoring case, wins.
                                    for (File candidate : audioDir.listFiles()) {
                                        if (candidate.getName().equalsIgnoreCase(FileCipher.encode(elretec.getAudioUrl()).concat(".wav"))) {
                                            audioFile = candidate;
                                            break;
                                        }
                                    }
                                }
                            }
                            LogHelper.logDebug();
                            // A missing, vanished or zero-length file counts as no audio:
                            // isPlaying is cleared so a later tap can try again.
                            if (audioFile != null && audioFile.exists() && audioFile.length() > 0L) {
                                audioFile.toString();
                                LogHelper.logDebug();
                                // MediaPlayer.create returns null when it cannot prepare the file,
                                // and that case releases the isPlaying flag below.
                                inCallActivity.mediaPlayer = MediaPlayer.create(inCallActivity, Uri.parse(audioFile.getAbsolutePath()));
                                // Only this success path leaves isPlaying set to true; every other
                                // outcome of an accepted tap resets it.
                                if (inCallActivity.mediaPlayer != null) {
                                    inCallActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    inCallActivity.checkEmojitonesAudioVolume();
                                    inCallActivity.mediaPlayer.start();
                                    inCallActivity.mediaPlayer.setOnCompletionListener(inCallActivity.onCompletionListener);
                                    if (playIntoCall) {
                                        CallManager callManager = (CallManager) inCallActivity.gartaBexAPI.getCallingService();
                                        // A task handed to an executor that has been shut down
                                        // would be rejected, so the recording task is only queued
                                        // while the call manager's event executor still runs.
                                        if (!callManager.eventExecutor.isShutdown()) {
                                            callManager.eventExecutor.execute(new PlayRecordingTask(callManager, audioFile));
                                        }
                                    }
                                } else {
                                    inCallActivity.isPlaying.set(false);
                                }
                            } else {
                                LogHelper.logDebug();
                                inCallActivity.isPlaying.set(false);
                            }
                            // The event is sent for every accepted tap, whether or not audio was
                            // found and played; callType is APP when isNPCall is true and PSTN
                            // otherwise.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("callType", inCallActivity.isNPCall ? "APP" : "PSTN");
                            params.put("callid", ((CallManager) inCallActivity.gartaBexAPI.getCallingService()).getActiveCallName());
                            params.put("stickerid", elretec.getId());
                            params.put("screenname", "InCallScreen");
                            ((NPAnalyticsWrapperImpl) ((SessionHolder) inCallActivity.gartaBexAPI.getSessionHolder()).callback).trackEvent("elretecTapped", params);
                        } else {
                            // The tap is ignored while another elretec is playing.
                            LogHelper.logDebug();
                        }
                    }
                });
            }
        }else {
            LogHelper.logDebug();
        }

    }

    /**
     * Each row is inflated without being attached to the parent, since RecyclerView attaches rows
     * itself.
     */
    @Override
    public EmojitonesAdapter.EmojitonesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.emojitones_item_view, parent, false);
        return new EmojitonesAdapter.EmojitonesViewHolder(v);
    }

    @Override
    public void onViewRecycled(EmojitonesViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the image stops a reused row from showing the previous elretec while its new
        // image loads.
        holder.emojitonesImageView.setImageDrawable(null);
    }

    @Override
    public int getItemCount() {
        return emojitones.size();
    }

    public void setOnEmojitonClicked(OnEmojitonClicked onEmojitonClicked) {
        this.onEmojitonClicked = onEmojitonClicked;
    }

    public void setOnElretecClicked(OnElretecClickListener onElretecClicked) {
        this.onElretecClicked = onElretecClicked;
    }

    /**
     * Holds the image view that the loader task fills and the layout that receives the click
     * handler.
     */
    public class EmojitonesViewHolder extends RecyclerView.ViewHolder {

        public ImageView emojitonesImageView;
        public LinearLayout emojiLinearLayout;

        public EmojitonesViewHolder(View itemView) {
            super(itemView);
            emojitonesImageView = (ImageView) itemView.findViewById(R.id.elretec_imageView);
            emojiLinearLayout = (LinearLayout) itemView.findViewById(R.id.emojitones_item_linearLayout);
        }
    }
}
