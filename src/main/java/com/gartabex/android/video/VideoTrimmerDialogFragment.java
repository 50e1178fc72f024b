package com.gartabex.android.video;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxrelay2.PublishRelay;
import com.gartabex.android.databinding.DialogFragmentVideoTrimmerBinding;
import com.gartabex.util.LogHelper;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A full-screen dialog that plays a picked video above a VideoTrimView. Confirm writes the
 * selected range (at most 30 seconds) to a file and emits its URI through
 * getVideoConfirmObservable; undo just dismisses it.
 */
public class VideoTrimmerDialogFragment extends DialogFragment {

    public static final String TAG = "tp/VideoTrimmerDialogFragment";
    private static final String EXTRA_VIDEO_URI = "com.gartabex.android.video.EXTRA_VIDEO_URI";

    private final PublishRelay<Uri> videoConfirmObservable = PublishRelay.create();
    private CompositeDisposable compositeDisposable;
    private final CompositeDisposable viewDisposables = new CompositeDisposable();
    private DialogFragmentVideoTrimmerBinding binding;
    private Uri videoUri;

    public static VideoTrimmerDialogFragment newInstance(Uri videoUri) {
        VideoTrimmerDialogFragment fragment = new VideoTrimmerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_VIDEO_URI, videoUri);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void addToDisposables(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        videoUri = getArguments().getParcelable(EXTRA_VIDEO_URI);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogFragmentVideoTrimmerBinding.inflate(getLayoutInflater(), container, false);
        VideoView videoView = binding.previewVideoView;
        VideoTrimView trimView = binding.videoTrimView;
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setLooping(true);
            trimView.setMediaPlayer(mediaPlayer);
            mediaPlayer.seekTo((int) trimView.startMs);
            mediaPlayer.start();
        });
        viewDisposables.add(trimView.getSeekToObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoView::seekTo));

        // the frame strip spans the screen's width; frames are read off the main thread
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        viewDisposables.add(Single.fromCallable(() -> {
                    trimView.populateVideoFrames(videoUri, displayMetrics.widthPixels);
                    return displayMetrics.widthPixels;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(width -> binding.loadingSpinner.setVisibility(View.GONE),
                        error -> binding.loadingSpinner.setVisibility(View.GONE)));

        addToDisposables(RxView.clicks(binding.previewConfirmVideo)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .takeUntil(RxView.detaches(binding.previewConfirmVideo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> trimVideo()));

        addToDisposables(RxView.clicks(binding.previewUndoVideo)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .takeUntil(RxView.detaches(binding.previewUndoVideo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> dismissAllowingStateLoss()));

        return binding.getRoot();
    }

    /**
     * Writes the selected range off the main thread, then hands the trimmed file's URI to the
     * subscribers and closes the dialog. A failed trim leaves the dialog open.
     */
    private void trimVideo() {
        binding.loadingSpinner.setVisibility(View.VISIBLE);
        binding.previewVideoView.pause();
        VideoTrimView trimView = binding.videoTrimView;
        trimView.stopRunnable();
        addToDisposables(Single.fromCallable(trimView::getTrimmedVideo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(trimmedUri -> {
                    videoConfirmObservable.accept(trimmedUri);
                    dismissAllowingStateLoss();
                }, error -> binding.loadingSpinner.setVisibility(View.GONE)));
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        viewDisposables.clear();
        if (binding != null) {
            binding.videoTrimView.stopRunnable();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    public static Object mapResult(VideoTrimmerDialogFragment fragment, Object result) {
        return result;
    }

    public static void handleView(VideoTrimmerDialogFragment fragment, View view) {
        LogHelper.logDebug();
    }

    /** Hands a trimmed file's URI to the subscribers and closes the dialog. */
    public static void onTrimResult(VideoTrimmerDialogFragment fragment, Object trimmedUri) {
        fragment.videoConfirmObservable.accept(Uri.parse(String.valueOf(trimmedUri)));
        fragment.dismissAllowingStateLoss();
    }

    public Observable<Uri> getVideoConfirmObservable() {
        return videoConfirmObservable;
    }
}
