package com.gartabex.android.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import app.ads4.MediaUtils;

/**
 * Picture files and the gallery picker; the picker is that of {@link MediaUtils}.
 */
public final class MediaUtil {

    private MediaUtil() {
    }

    public static void startImagePickFromGalleryActivity(Activity activity, int requestCode) {
        MediaUtils.startImagePicker(activity, requestCode);
    }

    /** A file URI for a new picture in the shared directory of the type (pictures when null). */
    public static Uri createOutputUri(String fileName, String dirType) {
        File dir = Environment.getExternalStoragePublicDirectory(dirType != null ? dirType : Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return Uri.fromFile(new File(dir, fileName));
    }
}
