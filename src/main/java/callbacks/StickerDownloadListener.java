package callbacks;

/** Hears when every file of a sticker pack download is saved. */
public interface StickerDownloadListener {

    void onDownloadsComplete();
}
