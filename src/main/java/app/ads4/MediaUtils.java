/*
 * Static, stateless helpers for media handling: camera capture, image picking, gallery insertion,
 * downsampled bitmap decoding, resolving URIs to file paths, MIME detection and classifying
 * multimedia messages. For capture, dispatchTakePictureIntent places a target file via
 * getFileInDir and getExternalOrCacheDir, hands its URI to the camera and returns it to the
 * caller. addImageToGallery then records that image in MediaStore using resolveMimeType and the
 * EXIF orientation. getPathFromUri relies on getDataColumn for every content-provider lookup.
 */
package app.ads4;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.lorlavel.textplus.R;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Matcher;

public final class MediaUtils {
    public static final int NONE = 0;

    /**
     * The pattern has one-second resolution, so two calls within the same second return the same
     * name. It also formats the time in the default time zone.
     */
    public static String createJpegFileName() {
        return "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
    }

    /**
     * Only builds the File object; nothing is created on disk. A null dirType selects the root of
     * the app's external files directory.
     */
    public static File getFileInDir(Context context, String fileName, String dirType) {
        return new File(getExternalOrCacheDir(context, dirType).getAbsolutePath() + File.separator + fileName);
    }

    /**
     * Reads the image from data when it is non-null and from filePath otherwise. It scales the
     * image down toward the screen size and returns null when memory runs out even at the largest
     * allowed sample size. Must run off the main thread.
     */
    public static Bitmap decodeSampledBitmap(Context context, byte[] data, String filePath) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalArgumentException("Don't call this method on the main thread");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating any pixels.
        options.inJustDecodeBounds = true;
        if (data != null) {
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } else {
            BitmapFactory.decodeFile(filePath, options);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Integer ratios of image size to screen size; the larger one wins. For example, a
        // 4000x3000 image on a 1080x1920 screen gives max(4000/1080, 3000/1920) = max(3, 1) = 3.
        options.inSampleSize = Math.max(options.outWidth / displayMetrics.widthPixels, options.outHeight / displayMetrics.heightPixels);
        // Caps the retries. For 4000x3000 the cap is min(32, 3000/32 = 93) = 32; for 300x200 it is
        // min(32, 6) = 6. Any side under 32 pixels makes the cap 0, so the first out-of-memory
        // error returns null.
        int min = Math.min(32, Math.min(options.outWidth, options.outHeight) / 32);
        // An image smaller than the screen gives a ratio of 0, so the sample size is raised to 1,
        // meaning full resolution.
        options.inSampleSize = Math.max(1, options.inSampleSize);
        options.inJustDecodeBounds = false;
        // Double the sample size after each out-of-memory failure until the limit is exceeded
        while (true) {
            try {
                if (data != null) {
                    return BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
                return BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError e) {
                // Starting from 3 with a cap of 32, the retries run at 6, 12 and 24. The next
                // doubling to 48 exceeds 32 and returns null.
                options.inSampleSize <<= 1;
                if (options.inSampleSize > min) {
                    return null;
                }
            }
        }
    }

    /**
     * Returns the "_data" column of the first matching row, or null when the query returns no
     * cursor or no rows. The finally block closes the cursor even when getColumnIndexOrThrow
     * throws because the provider has no such column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static File getExternalOrCacheDir(Context context, String dirType) {
        // Only the state "mounted" uses external storage; any other state, such as read-only or
        // removed, uses the internal cache directory.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return context.getCacheDir();
        }
        try {
            // Per the platform, this can also return null when shared storage is unavailable, and
            // that null is passed on to callers.
            return context.getExternalFilesDir(dirType);
        } catch (Exception e) {
            e.toString();
            LogHelper.logDebug();
            return context.getCacheDir();
        }
    }

    public static String resolveMimeType(Context context, String url, String fallbackType) {
        Matcher matcher;
        String mimeTypeFromUrl;
        String resolvedType;
        try {
            // A null url makes matcher throw, and the catch treats it as a non-web string.
            matcher = Patterns.WEB_URL.matcher(url);
        } catch (Exception e) {
            LogHelper.logError();
            matcher = null;
        }
        if (matcher == null || !matcher.matches()) {
            try {
                // Strings that are not web URLs are treated as content URIs and asked of the
                // resolver.
                resolvedType = context.getContentResolver().getType(Uri.parse(url));
            } catch (Exception e) {
                e.toString();
                LogHelper.logDebug();
                resolvedType = null;
            }
            // webp images keep the fallback type
            mimeTypeFromUrl = (resolvedType != null && (!resolvedType.startsWith("image") || !resolvedType.contains("webp"))) ? resolvedType : null;
        } else {
            // Web URLs are typed only by extension. For example, ".../photo.png" gives
            // "image/png", while a URL with no extension gives null and so the fallback type.
            mimeTypeFromUrl = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        }
        return mimeTypeFromUrl != null ? mimeTypeFromUrl : fallbackType;
    }

    /**
     * Handles document URIs from three known providers, plain content URIs through the "_data"
     * column and file URIs through getPath. Every other case returns null, including documents
     * from other providers and non-primary external volumes.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String pathFromPublicDownloads;
        Uri contentUri = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:DCIM/a.jpg" splits into the volume "primary" and
                // the relative path "DCIM/a.jpg", which is appended to the external storage root.
                String[] idParts = documentId.split(":");
                if ("primary".equalsIgnoreCase(idParts[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + idParts[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // The downloads document id must be numeric, because Long.valueOf throws
                // NumberFormatException otherwise; such ids yield null.
                try {
                    return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id such as "image:42" selects the Images table and queries the
                // row with _id 42. A type other than image, video or audio leaves contentUri null.
                String[] idParts = DocumentsContract.getDocumentId(uri).split(":");
                String type = idParts[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{idParts[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For Google Photos URIs, the last path segment is returned directly instead of
            // querying the "_data" column.
            if (isGooglePhotosUri(uri)) {
                pathFromPublicDownloads = uri.getLastPathSegment();
            } else {
                pathFromPublicDownloads = getDataColumn(context, uri, null, null);
            }
            return pathFromPublicDownloads;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * All of the message classifiers first require a MultiMediaMessage with a non-null MIME type
     * and a non-null asset type that MultiMediaAssetType.fromString recognizes; any other message
     * returns false.
     */
    public static boolean isWalkieTalkieMessage(Message message) {
        if (message instanceof MultiMediaMessage) {
            MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
            // Walkie-talkie messages are recognized by an exact, case-sensitive match on the asset
            // type alone; the MIME type only has to be present.
            if (multiMediaMessage.getMimeType() != null && multiMediaMessage.getAssetType() != null && ImageLoaderService.MultiMediaAssetType.fromString(multiMediaMessage.getAssetType()) != null && multiMediaMessage.getAssetType().equals(ImageLoaderService.MultiMediaAssetType.WalkieTalkie.toString())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isGifMessage(Message message) {
        if (message instanceof MultiMediaMessage) {
            MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
            // Any recognized asset type counts here, so a sticker whose MIME type contains "gif"
            // is also reported as a GIF.
            return (multiMediaMessage.getMimeType() == null || multiMediaMessage.getAssetType() == null || ImageLoaderService.MultiMediaAssetType.fromString(multiMediaMessage.getAssetType()) == null || !multiMediaMessage.getMimeType().contains("gif")) ? false : true;
        }
        return false;
    }

    public static boolean isImageMessage(Message message) {
        if (message instanceof MultiMediaMessage) {
            MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
            // Only the Message asset type with a MIME type containing "image" counts as an image;
            // stickers are excluded.
            if (multiMediaMessage.getMimeType() != null && multiMediaMessage.getAssetType() != null && ImageLoaderService.MultiMediaAssetType.fromString(multiMediaMessage.getAssetType()) != null && !isStickerMessage(message) && multiMediaMessage.getAssetType().equals(ImageLoaderService.MultiMediaAssetType.Message.toString()) && multiMediaMessage.getMimeType().contains("image")) {
                return true;
            }
        }

        return false;
    }

    public static boolean isStickerMessage(Message message) {
        if (message instanceof MultiMediaMessage) {
            MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
            // StickersLol must match exactly, while Stickers is compared ignoring case.
            if (multiMediaMessage.getMimeType() != null && multiMediaMessage.getAssetType() != null && ImageLoaderService.MultiMediaAssetType.fromString(multiMediaMessage.getAssetType()) != null && (multiMediaMessage.getAssetType().equals(ImageLoaderService.MultiMediaAssetType.StickersLol.toString()) || multiMediaMessage.getAssetType().equalsIgnoreCase(ImageLoaderService.MultiMediaAssetType.Stickers.toString()))) {
                return true;
            }
        }

        return false;
    }

    public static boolean isImageUrl(final String url) {
        // Judges by extension only, never by content. getFileExtensionFromUrl drops any query and
        // fragment, so ".../a.jpg?x=1" gives "jpg", which maps to "image/jpeg", and the result is
        // true.
        final String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        return (mimeTypeFromExtension != null && mimeTypeFromExtension.startsWith("image/"));
    }

    public static boolean isVideoMessage(Message message) {
        if (message instanceof MultiMediaMessage) {
            MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
            // As with GIFs, any recognized asset type counts; only a MIME type containing "video"
            // is required.
            return (multiMediaMessage.getMimeType() == null || multiMediaMessage.getAssetType() == null || ImageLoaderService.MultiMediaAssetType.fromString(multiMediaMessage.getAssetType()) == null || !multiMediaMessage.getMimeType().contains("video")) ? false : true;
        }
        return false;
    }

    public static void addImageToGallery(final Context context, final Uri imageUri) {
        // Stays 0 when the orientation is normal, flipped or transposed, or when reading the EXIF
        // data fails.
        int degrees = 0;
        // The MIME type falls back to "image/jpeg" when it cannot be resolved from the URI.
        final String cameraImage = resolveMimeType(context, imageUri.toString(), "image/jpeg");
        final ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, cameraImage);
        contentValues.put(MediaStore.Images.Media.DATA, imageUri.getPath());
        int orientation;
        try {
            ExifInterface exifInterface;
            // From Android N, ExifInterface can read from a stream, which works for content URIs.
            // Earlier versions need a path, so file: URIs pass their path and other URIs pass the
            // whole URI string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try (InputStream stream = context.getContentResolver().openInputStream(imageUri)) {
                    exifInterface = new ExifInterface(stream);
                }
            } else {
                if (imageUri.toString().startsWith("file:")) {
                    String path = imageUri.getPath();
                    exifInterface = new ExifInterface(path);
                } else {
                    String path = imageUri.toString();
                    exifInterface = new ExifInterface(path);
                }
            }
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException iOException) {
            LogHelper.logError();
        }
        contentValues.put(MediaStore.Images.Media.ORIENTATION, degrees);

        try {
            // A failed insert is caught and logged, and the user is shown a toast instead of the
            // error propagating.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (Exception e) {
            LogHelper.logError();
            if (context != null) {
                Toast.makeText(context, context.getResources().getString(R.string.media_capture_error_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the 1mb URL first, then the 2mb URL, then the 5mb URL, and returns the first non-null
     * one parsed as a Uri. Returns null when all three are null.
     */
    public static Uri getZalnomexUri(Zalnomex zalnomex) {
        if (zalnomex.getGif1mbUrl() != null) {
            return Uri.parse(zalnomex.getGif1mbUrl());
        }
        if (zalnomex.getGif2mbUrl() != null) {
            return Uri.parse(zalnomex.getGif2mbUrl());
        }
        if (zalnomex.getGif5mbUrl() != null) {
            return Uri.parse(zalnomex.getGif5mbUrl());
        }
        return null;
    }

    /**
     * Starts the camera with request code 1337, asking it to write into a file named fileName in
     * the app's external files root. The returned URI is where the picture will appear, so the
     * caller must keep it until onActivityResult.
     */
    public static Uri dispatchTakePictureIntent(Activity activity, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, file URIs cannot be handed to another app, so a FileProvider content
            // URI is used. Its authority is the package name plus ".provider", which must match a
            // provider declared in the manifest.
            final String authority = activity.getApplicationContext().getPackageName() + ".provider";
            Uri uriForFile = FileProvider.getUriForFile(activity.getApplicationContext(), authority, getFileInDir(activity, fileName, null));
            try {
                Intent cameraImageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraImageCaptureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraImageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                activity.startActivityForResult(cameraImageCaptureIntent, 1337);
            } catch (UnsupportedOperationException | ActivityNotFoundException e) {
                LogHelper.logError();
            }
            return uriForFile;
        } else if (activity == null) {
            LogHelper.logDebug();
            return null;
        } else {
            Uri fileUri = getFileUri(activity, fileName, null);
            Objects.toString(fileUri);
            LogHelper.logDebug();
            try {
                Intent cameraImageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraImageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                activity.startActivityForResult(cameraImageCaptureIntent, 1337);
            } catch (UnsupportedOperationException | ActivityNotFoundException e) {
                LogHelper.logError();
            }
            return fileUri;
        }
    }

    /**
     * CATEGORY_OPENABLE limits the picker to documents that can be opened as streams. The chosen
     * image is delivered to onActivityResult under requestCode, and a missing picker is only
     * logged.
     */
    public static void startImagePicker(Activity activity, int requestCode) {
        try {
            Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickImageIntent.setType("image/*");
            activity.startActivityForResult(pickImageIntent, requestCode);
        } catch (UnsupportedOperationException | ActivityNotFoundException e) {
            LogHelper.logError();
        }
    }

    public static Uri getFileUri(Context context, String fileName, String cameraDir) {
        return Uri.fromFile(getFileInDir(context, fileName, cameraDir));
    }

    /**
     * Recognizes Google Photos content URIs solely by their authority.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
