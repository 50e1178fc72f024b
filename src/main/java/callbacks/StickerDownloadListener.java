package callbacks;

/** Hears when every file of a sticker pack download has ended, saved or failed. */
public interface StickerDownloadListener {

    void onDownloadsComplete();
}
