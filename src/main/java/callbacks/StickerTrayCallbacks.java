package callbacks;

/** The sticker tray as its pages and grids see it. */
public interface StickerTrayCallbacks {

    /** A sticker was tapped: its URL (or saved file's URI), its pack id and its id in the pack. */
    void onStickerSelected(String stickerUrl, String packId, String stickerId);

    void showBottomTab(boolean show);
}
