package callbacks;

import java.io.File;

/** Hears a media download that saves two files (a video and its poster), or a failure. */
public interface MediaDownloadCallback {

    void onDownloaded(File file, File poster);

    void onFailure();
}
