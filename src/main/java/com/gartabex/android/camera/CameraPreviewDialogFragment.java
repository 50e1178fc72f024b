/*
 * Shows a full-screen dialog that loops playback of a recorded video and lets the user confirm or
 * discard it. The video Uri arrives through the arguments set by newInstance and is read in
 * onCreate. Confirming emits the Uri on a relay that the host subscribes to through
 * getVideoConfirmObservable, while undo only dismisses the dialog. The button subscriptions go
 * into one CompositeDisposable that is disposed on dismiss. The instance is retained across
 * configuration changes, so the relay and the Uri survive.
 */
package com.gartabex.android.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxrelay2.PublishRelay;
import com.gartabex.android.databinding.DialogFragmentCameraPreviewBinding;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CameraPreviewDialogFragment extends DialogFragment {

    public static final String TAG = "tp/CameraPreviewDialogFragment";
    private static final String EXTRA_PREVIEW_URI = "com.gartabex.android.camera.EXTRA_PREVIEW_URI";

    private VideoView videoView;

    private Uri videoUri;

    private CompositeDisposable compositeDisposable;
    /**
     * Creates the composite on first use, which is why onDismiss must allow it to be null.
     */
    private void addToDisposables(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }

        compositeDisposable.add(disposable);
    }

    /**
     * Emits confirmations only to subscribers present at that moment, so a Uri accepted while
     * nothing is subscribed is dropped. Being a relay, it never completes or errors.
     */
    private final PublishRelay<Uri> videoConfirmObservable = PublishRelay.create();

    /**
     * This is the way to build the fragment, because onCreate reads the Uri from these arguments
     * and would fail without them.
     */
    public static CameraPreviewDialogFragment newInstance(Uri previewUri) {
        CameraPreviewDialogFragment fragment = new CameraPreviewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_PREVIEW_URI, previewUri);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining keeps this same instance, with its relay and Uri, through activity recreation,
        // which lets the host subscribe again after restore.
        setRetainInstance(true);
        videoUri = getArguments().getParcelable(EXTRA_PREVIEW_URI);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        DialogFragmentCameraPreviewBinding fragmentCameraPreviewBinding = DialogFragmentCameraPreviewBinding.inflate(getLayoutInflater(), container, false);
        videoView = fragmentCameraPreviewBinding.previewVideoView;
        videoView.setVisibility(View.VISIBLE);

        videoView.setVideoURI(videoUri);

        MediaController mediaController = new MediaController(getContext());
        mediaController.setVisibility(View.GONE);
        videoView.setMediaController(mediaController);
        // Playback starts and loops once the player is prepared. The controller is hidden, so no
        // playback controls appear on screen.
        videoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        });
        videoView.start();

        addToDisposables(RxView.clicks(fragmentCameraPreviewBinding.previewConfirmVideo)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .takeUntil(RxView.detaches(fragmentCameraPreviewBinding.previewConfirmVideo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Emits the Uri this dialog was created with. Clicks within 1000 ms of an
                    // accepted one are dropped, which limits duplicate confirmations.
                    videoConfirmObservable.accept(videoUri);
                }));

        addToDisposables(RxView.clicks(fragmentCameraPreviewBinding.previewUndoVideo)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .takeUntil(RxView.detaches(fragmentCameraPreviewBinding.previewUndoVideo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Undo only closes the dialog and emits nothing, so the host stays on the
                    // camera for another take.
                    dismissAllowingStateLoss();
                }));

        return fragmentCameraPreviewBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // a retained dialog must not send its dismiss message when only the view is destroyed
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Disposing ends both button subscriptions, whichever button closed the dialog.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }


    /**
     * Exposed as an Observable so that callers can subscribe but cannot emit.
     */
    public Observable<Uri> getVideoConfirmObservable() { return this.videoConfirmObservable; }
}
