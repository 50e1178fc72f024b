/*
 * Fills a media message row once its file and thumbnail are downloaded. The thumbnail is decoded
 * at a reduced sample size and shown at no more than a third of the screen height. The play icon
 * is revealed and the progress and error views are hidden. When a duration view is given, the
 * downloaded file's length is read and shown as mm:ss. The constructor tags the image view with
 * the message's media URL. Both callbacks return early unless that tag is still the same URL
 * object, so a reused view that now shows another message is left alone.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gartabex.data.MultiMediaMessage;

import java.io.File;
import java.util.concurrent.TimeUnit;

import callbacks.MediaDownloadCallback;

/**
 * ImageMessageCallback is a wrapper to set image bitmap to media message and handle adapter
 */
public class ImageMessageCallback implements MediaDownloadCallback {

    public final ImageView image;
    public final TextView durationText;
    public final ProgressBar progressBar;
    public final LinearLayout errorView;
    public final MultiMediaMessage message;
    public final BaseAdapter adapter;
    public final ImageView playIcon;

    /**
     * Creates a instance of {@link ImageMessageCallback} to be used as a image download callback.
     *
     * @param image        the image view
     * @param message      the media message
     * @param durationText the message duration view (used for audio and video only)
     * @param progressBar  the progress bar shown while downloading
     * @param errorView    the view shown when the download fails
     * @param playIcon     the play icon shown over the image
     */
    public ImageMessageCallback(@NonNull ImageView image, @NonNull MultiMediaMessage message, TextView durationText,
                         ProgressBar progressBar, LinearLayout errorView, ImageView playIcon) {
        this.image = image;
        this.message = message;
        this.durationText = durationText;
        this.progressBar = progressBar;
        this.errorView = errorView;
        this.playIcon = playIcon;
        this.adapter = null;
        // This tag is the reference both callbacks compare against before touching any views.
        image.setTag(message.getMediaUrl());
    }

    @Override
    public void onDownloaded(File downloadedFile, File thumbnail) {
        // The comparison uses `!=`, which checks for the same object rather than equal text.
        if (this.image.getTag() != message.getMediaUrl()) {
            return;
        }

        int sampleSize = 1;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds into `outWidth` and `outHeight`, without
        // allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(thumbnail.getPath(), options);

        if (options.outHeight > 1024 || options.outWidth > 1024) {

            final int halfHeight = options.outHeight / 2;
            final int halfWidth = options.outWidth / 2;

            // For a 4000×3000 thumbnail the halves are 2000×1500. At size 1 both halves are at
            // least 1024, so the size doubles to 2. Then 1000 < 1024 stops the loop. Both halves
            // must reach 1024, so a 3000×1500 thumbnail (halves 1500×750) keeps size 1.
            while ((halfHeight / sampleSize) >= 1024 && (halfWidth / sampleSize) >= 1024) {
                sampleSize *= 2;
            }
        }

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        // The second pass decodes real pixels, using `inSampleSize` to shrink each side by that
        // factor.
        Bitmap bmp = BitmapFactory.decodeFile(thumbnail.getPath(), options);

        // Caps the view height at a third of the screen; for example, a 2400-pixel-tall display
        // gives 800.
        int maxHeight = image.getResources().getDisplayMetrics().heightPixels / 3;
        image.setMaxHeight(maxHeight);

        this.image.setImageBitmap(bmp);
        this.image.setVisibility(View.VISIBLE);

        if (playIcon != null) {
            playIcon.setVisibility(View.VISIBLE);
        }

        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (durationText != null) {
            try {
                //Reads the media duration to show it in the message box
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                String duration;
                try {
                    mmr.setDataSource(downloadedFile.getPath());
                    duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } finally {
                    mmr.release();
                }
                // `parseLong` throws for a null or non-numeric duration, and the outer catch then
                // clears the text.
                Long durationInMilis = Long.parseLong(duration);

                // For example, 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, shown as
                // "02:05". Minutes are not wrapped into hours, so 3725000 ms shows "62:05".
                String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(durationInMilis),
                        TimeUnit.MILLISECONDS.toSeconds(durationInMilis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMilis)));
                durationText.setText(time);
            } catch (Exception e) {
                durationText.setText("");
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure() {
        // The same tag check as on success keeps a reused view from showing another message's
        // error.
        if (image.getTag() != message.getMediaUrl()) {
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (playIcon != null) {
            playIcon.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
