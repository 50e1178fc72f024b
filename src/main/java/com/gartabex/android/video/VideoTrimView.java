/*
 * A custom ConstraintLayout that shows a strip of twelve thumbnails from a video, lets the user
 * drag two trim handles over it, and writes the chosen span to an MP4 file. populateVideoFrames
 * must be called first: it reads the duration, places the handles and builds the thumbnails. Each
 * drag goes through restrictBounds and updateTrimPosition, then startMs and endMs are recomputed
 * from handle pixels relative to the image strip width. When a MediaPlayer is set and its position
 * leaves that range, seekToObservable emits startMs. getTrimmedVideo then copies samples between
 * startMs and endMs with MediaExtractor and MediaMuxer.
 */
package com.gartabex.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.lorlavel.textplus.R;
import com.jakewharton.rxrelay2.PublishRelay;
import com.gartabex.android.databinding.ViewVideoTrimmerBinding;
import com.gartabex.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import java.util.Optional;

import app.ads4.MediaUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class VideoTrimView extends ConstraintLayout {

    private static final String TAG = "tp/VideoTrimView";
    /**
     * Sets how many thumbnails are shown and into how many equal time intervals the duration is
     * split.
     */
    private final int NUM_IMAGES = 12;
    private LinearLayout imageHolder;
    private List<ImageView> frames;
    private Uri videoUri;

    /**
     * Trim bounds in milliseconds, derived from handle positions; getTrimmedVideo reads them as
     * the copy range.
     */
    public long startMs;
    public long endMs;

    /**
     * Width passed in by the caller; restrictBounds uses it as the right clamp for both handles.
     */
    private int screenWidth;
    private View trimStart;
    private View trimEnd;

    /**
     * Duration in milliseconds read from metadata; zero until populateVideoFrames runs.
     */
    private long totalVideoLength;
    private View loadingSpinner;
    private Paint shadePaint;
    public MediaPlayer mediaPlayer;

    private final int VIDEO_PROGRESS_INTERVAL = 50;
    /**
     * Set only for videos of at least MAX_VIDEO_TIME; while true, updateTrimPosition keeps the
     * handle gap at or below maxTrimDistance.
     */
    private boolean lockTrimDistance;
    private final long MAX_VIDEO_TIME = 30000; // 30 seconds
    /**
     * Pixel width matching MAX_VIDEO_TIME on the strip; stays -1 for shorter videos.
     */
    private int maxTrimDistance = -1;
    /**
     * Emits millisecond positions the player should seek to; this view only emits and never seeks
     * the player itself.
     */
    public final PublishRelay<Integer> seekToObservable = PublishRelay.create();

    public VideoTrimView(Context context) {
        super(context);
        init(context);
    }

    public VideoTrimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoTrimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        ViewVideoTrimmerBinding binding = ViewVideoTrimmerBinding.inflate(
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                this, true);

        trimStart = binding.videoTrimStart;
        trimEnd = binding.videoTrimEnd;
        imageHolder = binding.videoTrimImageHolder;
        loadingSpinner = binding.trimmerLoadingSpinner;

        addTouchListener(trimStart);
        addTouchListener(trimEnd);

        shadePaint = new Paint();
        shadePaint.setColor(ContextCompat.getColor(context, R.color.video_trimmer_border));
    }

    /**
     * Thumbnails are decoded on the calling thread, while handle placement and adding views are
     * scheduled on the main thread. For example, a 1080 px width and a 30 px bar give an image
     * size of (1080 - 60) / 12 = 85 px.
     */
    public void populateVideoFrames(Uri videoUri, int screenWidth) throws IOException {
        this.screenWidth = screenWidth;
        this.videoUri = videoUri;

        int barMargin = getResources().getDimensionPixelSize(R.dimen.video_trimmer_bar_width);
        int imageSize = (screenWidth - (barMargin * 2)) / NUM_IMAGES;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        retriever.setDataSource(getContext(), videoUri);

        // If the duration metadata is missing, Long.parseLong throws NumberFormatException and
        // nothing is populated.
        totalVideoLength = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        Observable.just(totalVideoLength)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(videoLength -> setInitialTrimLocation(videoLength, screenWidth - barMargin))
                .subscribe();


        // For a 60000 ms video, the interval is 5000, so frames come from 0, 5000, … 55000 ms.
        // These are multiplied by 1000 because getFrameAtTime takes microseconds.
        long interval = totalVideoLength / NUM_IMAGES;
        frames = new ArrayList<>();

        for (int n = 0; n < NUM_IMAGES; n++) {
            long i = n * interval;
            long microseconds = i * 1000;
            Bitmap bitmap = retriever.getFrameAtTime(microseconds);
            addVideoFrame(bitmap, imageSize);
        }

        Observable.just(imageHolder)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(v -> addFramesToHolder(imageHolder))
                .doOnNext(v -> hideLoadingSpinner(imageHolder))
                .subscribe();

        } finally {
            // Runs in finally, so the native retriever is released even when frame extraction
            // throws.
            retriever.release();
        }
    }

    /**
     * Clamps a handle to [0, screenWidth - end handle width] and keeps a 1 px gap between the
     * handles. For example, with the end handle at x=500 and a start handle 40 px wide, an
     * intended start of 480 gives 480+40 >= 500, which returns 459.
     */
    private int restrictBounds(int intendedNewX, View view) {
        if (intendedNewX < 0) {
            return 0;
        }
        else if (intendedNewX > screenWidth - trimEnd.getWidth()) {
            return screenWidth - trimEnd.getWidth();
        }
        else if (view.equals(trimStart) && intendedNewX + trimStart.getWidth() >= trimEnd.getX()) {
            return (int) (trimEnd.getX() - trimStart.getWidth() - 1);
        }
        else if (view.equals(trimEnd) && intendedNewX <= trimStart.getX() + trimStart.getWidth()) {
            return (int) trimStart.getX() + trimStart.getWidth() + 1;
        }
        return intendedNewX;
    }

    /**
     * Static entry point that swallows any exception from adding frames and only logs it.
     */
    public static void onLinearLayout(VideoTrimView view, LinearLayout holder) {
        try {
            view.addFramesToHolder(holder);
        } catch (Exception e) {
            LogHelper.logError();
        }
    }

    /**
     * Adds the prebuilt ImageViews to imageHolder in list order, so the strip reads left to right
     * in time.
     */
    private void addFramesToHolder(LinearLayout holder) throws Exception {
        Iterator iterator = frames.iterator();
        while (iterator.hasNext()) {
            imageHolder.addView((ImageView) iterator.next());
        }
    }

    /**
     * For a 60000 ms video and 1050 px, maxTrimDistance = 30000/60000*1050 = 525, so the end
     * handle starts at 525 px and the selection covers 30 seconds. Shorter videos put the end
     * handle at the full given width.
     */
    private void setInitialTrimLocation(long videoLength, int screenWidth) {
        startMs = 0;

        if (videoLength >= MAX_VIDEO_TIME) {
            maxTrimDistance = (int) ((float) MAX_VIDEO_TIME / videoLength * screenWidth);
            trimEnd.setX(maxTrimDistance);
            lockTrimDistance = true;
            endMs = calculateEndMs();

        } else {
            trimEnd.setX(screenWidth);
            invalidate();
            endMs = calculateEndMs();
        }
    }

    /**
     * Each thumbnail has a fixed width and the full height, and is center-cropped; the blue
     * background shows wherever the bitmap leaves space.
     */
    private void addVideoFrame(Bitmap bitmap, int imageSize) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        imageView.setBackgroundColor(Color.BLUE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, LayoutParams.MATCH_PARENT));
        frames.add(imageView);
    }

    /**
     * Draws after the children, so both bars overlay the thumbnails. They span from the start
     * handle's left edge to the end handle's right edge, one borderWidth tall just above and just
     * below imageHolder.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int borderWidth = getResources().getDimensionPixelSize(R.dimen.video_trimmer_border_width);

        // draw the top rectangle
        canvas.drawRect(trimStart.getX(), imageHolder.getTop() - borderWidth, trimEnd.getX() + trimEnd.getWidth(), imageHolder.getTop(), shadePaint);

        //draw the bottom rectangle
        canvas.drawRect(trimStart.getX(), imageHolder.getBottom(), trimEnd.getX() + trimEnd.getWidth(), imageHolder.getBottom() + borderWidth, shadePaint);
    }

    /**
     * Each handle gets its own listener with its own touch-down state. Returning true consumes
     * ACTION_DOWN, so the same handle keeps receiving ACTION_MOVE.
     */
    private void addTouchListener(View trimView) {
        trimView.setOnTouchListener(new OnTouchListener() {
            private float touchDownX = 0;
            private float lastViewX = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        lastViewX = trimView.getX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The new position is the position at the last move plus how far the
                        // finger now sits from where it first touched inside the handle.
                        float intendedX = lastViewX + event.getX() - touchDownX;
                        intendedX = restrictBounds((int) intendedX, trimView);
                        updateTrimPosition(trimView, intendedX);
                        // Both bounds are recomputed, since updateTrimPosition may also have moved
                        // the other handle.
                        startMs = calculateStartMs();
                        endMs = calculateEndMs();
                        lastViewX = intendedX;
                        // A seek is requested only when playback is outside the new range, so
                        // small drags inside the range do not interrupt playback.
                        if (mediaPlayer != null && (mediaPlayer.getCurrentPosition() < startMs || mediaPlayer.getCurrentPosition() > endMs)) {
                            seekToObservable.accept((int) startMs);
                        }
                        invalidate();
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Recursion goes at most one level deep: after the partner moves, the gap equals
     * maxTrimDistance and the check fails. For example, with a 525 px limit, start at 100 and end
     * dragged to 700, the gap is 600, so start moves to 175.
     */
    private void updateTrimPosition(View view, float x) {
        view.setX(x);
        if (!lockTrimDistance) {
            return;
        }
        if (trimEnd.getX() - trimStart.getX() > maxTrimDistance) {
            if (view.equals(trimStart)) {
                updateTrimPosition(trimEnd, trimStart.getX() + maxTrimDistance);
            } else {
                updateTrimPosition(trimStart, trimEnd.getX() - maxTrimDistance);
            }
        }
    }


    private void hideLoadingSpinner(LinearLayout holder) throws Exception {
        loadingSpinner.setVisibility(GONE);
    }

    /**
     * Uses the start handle's right edge. With x=0, width 40, a 1000 px strip and 60000 ms, that
     * gives 40/1000*60000 = 2400 ms; the float math avoids integer truncation.
     */
    private long calculateStartMs() {
        return (long) ((trimStart.getX() + trimStart.getWidth()) / imageHolder.getWidth() * totalVideoLength);
    }

    /**
     * Uses the end handle's left edge. With x=525 on a 1000 px strip and 60000 ms, that gives
     * 31500 ms.
     */
    private long calculateEndMs() {
        return (long) ((trimEnd.getX() / imageHolder.getWidth()) * totalVideoLength);
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs this
     * view.
     */
    private final Handler progressHandler = new Handler();

    /**
     * Re-posts itself every VIDEO_PROGRESS_INTERVAL ms until stopRunnable removes the pending
     * post.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            Optional.ofNullable(mediaPlayer).ifPresent(mp -> LogHelper.logDebug());
            progressHandler.postDelayed(this, VIDEO_PROGRESS_INTERVAL); // Update every 50 milliseconds
        }
    };

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Acts only once a player is set. Becoming VISIBLE requests a seek to startMs, and any
        // other visibility stops the progress loop.
        Optional.ofNullable(mediaPlayer).ifPresent(mp -> handleVisibilityChange(visibility, mp));
    }

    private void handleVisibilityChange(int visibility, MediaPlayer mp) {
        if (visibility == View.VISIBLE) {
            seekToObservable.accept((int) startMs);
        }
        else {
            stopRunnable();
        }
    }

    public Observable<Integer> getSeekToObservable() {
        return seekToObservable;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // Starts the progress loop at once; each call starts another self-posting chain.
        progressRunnable.run();
    }

    public void stopRunnable() {
        progressHandler.removeCallbacks(progressRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mediaPlayer != null) {
            // Pending posts are removed before restarting, so reattaching leaves a single chain
            // running.
            stopRunnable();
            progressRunnable.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the Handler keeps no pending post referring to this view after detach.
        stopRunnable();
        super.onDetachedFromWindow();
    }

    /**
     * Copies the audio and video samples of videoUri from startMs up to endMs into a file in the cache directory.
     *
     * @return Trimmed video - Uri of the written file
     */
    public Uri getTrimmedVideo() throws IOException {
        Context context = getContext();
        Uri videoUri = this.videoUri;
        int startMs = (int) this.startMs;
        int endMs = (int) this.endMs;
        int rotation = MediaUtils.NONE;
        // The file name is fixed, so each call overwrites the previous output in the cache
        // directory.
        File outputFile = new File(context.getCacheDir(), "trimmed_video.mp4");
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        MediaMetadataRetriever m = null;
        try {
        extractor.setDataSource(context, videoUri, null);
        int trackCount = extractor.getTrackCount();
        // Set up MediaMuxer for the destination. Trimmed video mp4 file will be written using this mediaMuxer.
        muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Set up the tracks.
        HashMap<Integer, Integer> indexMap = new HashMap<>(trackCount);

        // Set up the tracks and retrieve the max buffer size for selected
        // tracks.
        int maxBufferSize = -1;
        // Every audio and video track is selected and mapped to a muxer track in indexMap, and the
        // buffer is sized to the largest KEY_MAX_INPUT_SIZE among them. Unselected tracks never
        // yield samples from the extractor.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            boolean selectCurrentTrack = false;
            if (mime.startsWith("audio/")) {
                selectCurrentTrack = true;
            } else if (mime.startsWith("video/")) {
                selectCurrentTrack = true;
            }
            if (selectCurrentTrack) {
                extractor.selectTrack(i);
                int dstIndex = muxer.addTrack(format);
                indexMap.put(i, dstIndex);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    maxBufferSize = newSize > maxBufferSize ? newSize : maxBufferSize;
                }
            }
        }


        // Fall back to a default buffer size when no track reports one.
        if (maxBufferSize < 0) {
            // 20 * 1024 = 20480 bytes.
            maxBufferSize = 20 * 1024;
        }


        // Set up video rotation in output video.
        m = new MediaMetadataRetriever();
        // The orientation hint must be set before muxer.start(), so rotation is read here ahead of
        // copying.
        m.setDataSource(context, videoUri);
        String retrieved = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (retrieved != null) {
            rotation = Integer.parseInt(retrieved);
            if (rotation >= 0) {
                muxer.setOrientationHint(rotation);
            }
        }


        // Copy the samples from MediaExtractor to MediaMuxer. We will loop
        // for copying each sample and stop when we get to the end of the source
        // file or exceed the end time of the trimming.
        // Seek to the start time, if specified.
        if (startMs > 0) {
            // Converts to microseconds with a long multiply, e.g. 2400 ms becomes 2400000 µs.
            // SEEK_TO_CLOSEST_SYNC lands on the nearest sync frame, so output may begin slightly
            // before or after startMs.
            extractor.seekTo(startMs  * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
        // Copy the samples.
        ByteBuffer buffer = ByteBuffer.allocate(maxBufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        muxer.start();
        // readSampleData returns a negative size at end of stream. The first sample past endMs
        // from any track ends the loop for all tracks, and an endMs of 0 means no end limit.
        while (true) {
            bufferInfo.offset = 0;
            bufferInfo.size = extractor.readSampleData(buffer, bufferInfo.offset);
            if (bufferInfo.size < 0) {
                bufferInfo.size = 0;
                break;
            } else {
                bufferInfo.presentationTimeUs = extractor.getSampleTime();
                if (endMs > 0 && bufferInfo.presentationTimeUs > endMs * 1000L) {
                    LogHelper.logInfo();
                    break;
                } else {
                    bufferInfo.flags = extractor.getSampleFlags();
                    int trackIndex = extractor.getSampleTrackIndex();
                    // The lookup always finds an entry, because only tracks selected above deliver
                    // samples.
                    muxer.writeSampleData(indexMap.get(trackIndex), buffer,
                            bufferInfo);
                    extractor.advance();
                }
            }
        }


        // Cleanup:
        // release muxer.
        muxer.stop();
        muxer.release();
        return Uri.parse(outputFile.getPath());
        } finally {
            // The finally block releases the extractor, the retriever and the muxer on both
            // success and failure paths.
            extractor.release();
            if (m != null) {
                m.release();
            }
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
