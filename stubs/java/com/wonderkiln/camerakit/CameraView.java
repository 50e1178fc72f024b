// Stand-in for CameraKit's CameraView (CameraKit is not served on Maven Central and drives camera
// hardware). A plain view that keeps the settings it is given; a recording writes the file it was
// asked for (empty: there is no camera) and hands it to the callback when the video is stopped.
package com.wonderkiln.camerakit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

public class CameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    public static final int PERMISSIONS_STRICT = 0;
    public static final int PERMISSIONS_LAZY = 1;
    public static final int PERMISSIONS_PICTURE = 2;

    private int facing = FACING_BACK;
    private int flash;
    private int jpegQuality = 100;
    private int videoQuality;
    private int permissions = PERMISSIONS_STRICT;
    private boolean started;
    private File videoFile;
    private CameraKitEventCallback<CameraKitVideo> videoCallback;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Asks for the camera permission, and the microphone's too when requested. */
    public void requestPermissions(boolean withAudio) {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        String[] wanted = withAudio
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.CAMERA};
        activity.requestPermissions(wanted, 16);
    }

    public void captureVideo(File file, CameraKitEventCallback<CameraKitVideo> callback) {
        this.videoFile = file;
        this.videoCallback = callback;
    }

    public void stopVideo() {
        File file = videoFile;
        CameraKitEventCallback<CameraKitVideo> callback = videoCallback;
        videoFile = null;
        videoCallback = null;
        if (file == null || callback == null) {
            return;
        }
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            return;
        }
        callback.callback(new CameraKitVideo(file));
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
