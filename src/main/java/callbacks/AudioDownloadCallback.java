package callbacks;

/** Hears an audio download (voice note, voicemail): its URL and the saved file's path, or a failure. */
public interface AudioDownloadCallback {

    void onDownloaded(String url, String path);

    void onFailure();
}
