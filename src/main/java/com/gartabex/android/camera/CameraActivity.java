/*
 * Records a video of about 30 seconds at most, lets the user review it in a preview dialog and
 * returns its Uri to the caller. A record click starts capture into a timestamped file and starts
 * a countdown. A second click or the end of the countdown stops it, and the capture callback then
 * opens CameraPreviewDialogFragment. Confirming there emits the Uri, which onVideoConfirmed puts
 * in the result intent under EXTRA_VIDEO_URI before finishing. The flash and facing toggles share
 * useFlash and originalBrightness, and the preview fragment is saved and subscribed to again when
 * the activity is recreated.
 */
package com.gartabex.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.databinding.ActivityCameraBinding;
import com.jakewharton.rxbinding2.view.RxView;
import com.wonderkiln.camerakit.CameraKitVideo;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import app.ads4.MediaUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CameraActivity extends BaseActivity {

    public static final String TAG = "CameraFragment";
    public static final String EXTRA_VIDEO_URI = "com.gartabex.android.camera.EXTRA_VIDEO_URI";
    /**
     * Milliseconds. The extra 400 ms keeps ticks that arrive just after start showing 00:30, since
     * 30350 / 1000 = 30 under integer division.
     */
    private static final int COUNTDOWN_START_TIME = 30400;

    private ImageView flashIcon;
    private TextView countDownDisplay;
    private CountDownTimer countDownTimer;
    private View frontFlash;
    private View recordVideo;
    private CameraPreviewDialogFragment cameraPreview;
    private CameraView cameraView;
    /**
     * The wanted flash setting. updateFlashState applies it either as the camera's flash mode or
     * as the frontFlash overlay, depending on facing.
     */
    private boolean useFlash;
    /**
     * Decides whether toggleRecording starts or stops a capture; resetTimer and the stop path
     * clear it.
     */
    private boolean isRecording = false;
    /**
     * Window brightness saved before the front flash forces 1.0 and restored when that flash is
     * turned off. 0.5 is used until a value has been saved.
     */
    private float originalBrightness = 0.5f;


    /**
     * Launches the camera for a result. When the user confirms a recording, the returned Intent
     * carries the video Uri under EXTRA_VIDEO_URI.
     */
    public static void startActivityForResult(Activity act, int requestCode) {
        Intent intent = new Intent(act, CameraActivity.class);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Subscribes to the current preview's confirm events on the main thread, so a confirmed Uri
     * finishes this activity with it. It must be called again whenever cameraPreview is replaced
     * or restored.
     */
    private void attachPreviewObservable() {
        addToDisposables(cameraPreview.getVideoConfirmObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoUri -> onVideoConfirmed(this, videoUri)));
    }

    /**
     * Stores the preview in outState under the fragment's TAG, the same key that
     * onRestoreInstanceState reads back.
     */
    public static void onPreviewDialogReady(CameraActivity activity, Bundle outState, CameraPreviewDialogFragment preview) {
        activity.getSupportFragmentManager().putFragment(outState, CameraPreviewDialogFragment.TAG, preview);
    }

    /**
     * Casts the value to Uri, so any other type fails with ClassCastException, then finishes the
     * same way as a confirmed preview.
     */
    public static void onResult(CameraActivity activity, Object videoUri) {
        onVideoConfirmed(activity, (Uri) videoUri);
    }

    /**
     * Takes the same path as onResult, using the trimmed video's Uri.
     */
    public static void onVideoTrimComplete(CameraActivity activity, Object trimmedUri) {
        onVideoConfirmed(activity, (Uri) trimmedUri);
    }

    /**
     * Requires activity.cameraPreview to be set, because the dialog is dismissed first.
     * dismissAllowingStateLoss avoids an exception if state has already been saved. The Uri is
     * then returned with RESULT_OK and the activity finishes.
     */
    public static void onVideoConfirmed(CameraActivity activity, Uri videoUri) {
        activity.cameraPreview.dismissAllowingStateLoss();
        Intent result = new Intent();
        result.putExtra(EXTRA_VIDEO_URI, videoUri);
        activity.setResult(RESULT_OK, result);
        activity.finish();
    }

    /**
     * Runs from the captureVideo callback. It shows a preview of the recorded file, subscribes to
     * its confirmation and returns the recorder to idle with the countdown reset.
     */
    private void showPreviewDialog(@NonNull File file, CameraKitVideo error) {
        this.cameraPreview = CameraPreviewDialogFragment.newInstance(Uri.fromFile(file));
        this.cameraPreview.show(getSupportFragmentManager(), TAG);
        attachPreviewObservable();
        resetTimer();
    }


    /**
     * Puts the UI back to idle: it clears the recording flag, stops the countdown and shows the
     * full 00:30 again.
     */
    private void resetTimer() {
        this.isRecording = false;
        countDownTimer.cancel();
        countDownDisplay.setText(String.format(Locale.getDefault(), "00:%02d", 30));
    }


    private void setupCountDown() {
        // Ticks every second. onTick formats the whole seconds remaining with %02d, so 9400 ms
        // shows 00:09. onFinish calls toggleRecording while isRecording is true, which stops the
        // capture.
        countDownTimer = new CountDownTimer(COUNTDOWN_START_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownDisplay.setText(String.format(Locale.getDefault(), "00:%02d", millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                toggleRecording();
            }
        };
    }

    /**
     * Switches facing between 1 and 0 and leaves any other value as it is. The flash is applied
     * again afterwards because its handling depends on facing.
     */
    private void toggleFacing() {
        switch (this.cameraView.getFacing()) {
            case 1:
                this.cameraView.setFacing(0);
                break;
            case 0:
                this.cameraView.setFacing(1);
                break;
            default:
                //do nothing
        }
        updateFlashState();
    }

    private void toggleFlash() {

        // Flips the flash preference, applies it for the current facing and swaps the icon to
        // match.
        useFlash = !useFlash;
        updateFlashState();
        int flashIconResource;

        if (useFlash) {
            flashIconResource = R.drawable.ic_flash_on_vector;
        } else {
            flashIconResource = R.drawable.ic_flash_off_vector;
        }

        flashIcon.setImageDrawable(ContextCompat.getDrawable(this, flashIconResource));
    }

    private void updateFlashState() {
        // For facing 0 the camera's own flash mode is set and the overlay is hidden. Brightness is
        // restored only if the overlay was showing, so a value that the other branch never saved
        // is not written back.
        if (this.cameraView.getFacing() == 0) {
            this.cameraView.setFlash(useFlash ? 3 : 0);
            if (this.frontFlash.getVisibility() == View.VISIBLE) {
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = originalBrightness;
                window.setAttributes(layoutParams);
            }
            this.frontFlash.setVisibility(View.GONE);
        } else {
            // For other facing values the flash is simulated: the current brightness is saved, the
            // window is forced to full brightness and the frontFlash view is shown.
            if (useFlash) {
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                originalBrightness = layoutParams.screenBrightness;
                layoutParams.screenBrightness = 1.0f;
                window.setAttributes(layoutParams);
                this.frontFlash.setVisibility(View.VISIBLE);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = originalBrightness;
                window.setAttributes(layoutParams);
                this.frontFlash.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The stop path clears the flag, deactivates the button, cancels the countdown and stops the
     * camera's capture. The start path names the file with a yyyyMMdd_HHmmss timestamp in the
     * Videos directory and runs the 30 second countdown alongside capture.
     */
    private void toggleRecording() {
        if (this.isRecording) {
            this.isRecording = false;
            this.recordVideo.setActivated(false);
            countDownTimer.cancel();
            cameraView.stopVideo();
        } else {
            this.isRecording = true;
            this.recordVideo.setActivated(true);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File myDir = MediaUtils.getFileInDir(this, "MP4_" + timeStamp + ".mp4", "Videos");
            // start recording into the file; the preview is shown once the video is delivered
            cameraView.captureVideo(myDir, video -> showPreviewDialog(myDir, video));
            countDownTimer.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCameraBinding cameraBinding = DataBindingUtil.setContentView(this, R.layout.activity_camera);

        cameraView = cameraBinding.camera;
        cameraView.setJpegQuality(100);
        cameraView.setVideoQuality(6);
        flashIcon = cameraBinding.cameraFlash;
        countDownDisplay = cameraBinding.cameraCountdown;
        recordVideo = cameraBinding.cameraRecordVideo;
        frontFlash = cameraBinding.cameraFrontFlash;

        // The flip button is shown only when the device reports more than one camera.
        int cameraCount = Camera.getNumberOfCameras();
        cameraBinding.cameraFlip.setVisibility(cameraCount > 1 ? View.VISIBLE : View.GONE);

        setupCountDown();

        // Each click stream ends when its view detaches and keeps only the first click in each
        // throttle window. The flip button accepts one click per 2 seconds, and the other buttons
        // one per 250 ms.
        addToDisposables(RxView.clicks(cameraBinding.cameraFlip)
                .takeUntil(RxView.detaches(cameraBinding.cameraFlip))
                .throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    toggleFacing();
                }));

        addToDisposables(RxView.clicks(flashIcon)
                .takeUntil(RxView.detaches(cameraBinding.cameraFlash))
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    toggleFlash();
                }));

        addToDisposables(RxView.clicks(recordVideo)
                .takeUntil(RxView.detaches(cameraBinding.cameraRecordVideo))
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    toggleRecording();
                }));

        // Closing finishes without setting a result, so the caller receives RESULT_CANCELED.
        addToDisposables(RxView.clicks(cameraBinding.cameraClose)
                .takeUntil(RxView.detaches(cameraBinding.cameraRecordVideo))
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    finish();
                }));
    }

    @Override
    public void onPause() {

        // Returns to idle before the camera stops, so a resumed activity does not act as if it
        // were still recording.
        resetTimer();
        // stop the camera if it is running
        if (cameraView.isStarted()) {
            cameraView.stop();
        }
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Recovers the preview that onSaveInstanceState stored. If there is one, this new instance
        // subscribes to it so that confirmations reach this activity rather than the one that
        // created the preview.
        cameraPreview = (CameraPreviewDialogFragment) getSupportFragmentManager()
                .getFragment(savedInstanceState, CameraPreviewDialogFragment.TAG);
        Optional.ofNullable(cameraPreview).ifPresent(cpdf -> {
            attachPreviewObservable();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // start the camera when the needed permissions are granted, otherwise request them
        if (!cameraView.isStarted() && cameraView.isEnabled()) {
            int cameraPermission = ContextCompat.checkSelfPermission(cameraView.getContext(),
                    "android.permission.CAMERA");
            int audioPermission = ContextCompat.checkSelfPermission(cameraView.getContext(),
                    "android.permission.RECORD_AUDIO");
            // Mode 0 needs both the camera and audio grants, while modes 1 and 2 need only the
            // camera grant and differ in the flag passed to requestPermissions. When a grant is
            // missing the method returns without starting the camera, and the next resume checks
            // again.
            int permissionMode = cameraView.getPermissions();
            if (permissionMode == 0) {
                if (cameraPermission != PackageManager.PERMISSION_GRANTED
                        || audioPermission != PackageManager.PERMISSION_GRANTED) {
                    cameraView.requestPermissions(true);
                    return;
                }
            } else if (permissionMode == 1) {
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    cameraView.requestPermissions(true);
                    return;
                }
            } else if (permissionMode == 2 && cameraPermission != PackageManager.PERMISSION_GRANTED) {
                cameraView.requestPermissions(false);
                return;
            }
            cameraView.postDelayed(cameraView::start, 100L);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // putFragment only accepts a fragment attached to this manager, so a preview that is not
        // added, or no preview at all, is skipped.
        Optional.ofNullable(cameraPreview).filter(prev -> cameraPreview.isAdded())
                .ifPresent(prev -> getSupportFragmentManager().putFragment(outState, CameraPreviewDialogFragment.TAG, cameraPreview));
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies hideSystemUI again each time the window regains focus.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
