package listeners;

/**
 * Told by the media pickers (menu, voice notes, sticker tray) what the user picked to send.
 */
public interface MediaSelectionListener {

    void onPictureSelected(String url);

    void onVideoSelected(String url, String mimeType, String key);

    void onGifSelected(String url);

    void onStickerSelected(String url, String stickerGroupPackId, String stickerName);

    void onStickerMenuSelected();

    /** An Imoji sticker picked in the search bar; its image is sent as a picture. */
    default void onImojiStickerSelected(String url, String imojiId) {
        onPictureSelected(url);
    }

    void onOptionMenuSelected();

    void onVoiceNoteRecorder(String path);

    void onVoiceNotesMenuSelected();
}
