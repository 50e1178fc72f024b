package com.gartabex.multimedia;

import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.data.VoiceMailCallLog;
import com.gartabex.data.impl.ImageUpload;

import java.util.List;

/**
 * Loads avatars, pictures, GIFs, videos and voice notes, and uploads media.
 */
public interface ImageLoaderService {

    /**
     * Where a media asset belongs; the name is what the backend stores as the asset type.
     */
    enum MultiMediaAssetType {
        Message, Stickers, StickersLol, Game, WalkieTalkie, Video, VoiceMail, Avatar;

        /**
         * Matches the name ignoring case; null or an unknown name gives null.
         */
        public static MultiMediaAssetType fromString(String assetType) {
            if (assetType != null) {
                for (MultiMediaAssetType type : values()) {
                    if (type.name().equalsIgnoreCase(assetType)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    void addListener(ImageLoaderListener listener);

    void removeListener(ImageLoaderListener listener);

    void downloadMessageMedia(Message message, Object receiver);

    void loadGif(MultiMediaMessage message, Object receiver);

    void loadGifFromUrl(String url, Object receiver);

    void loadImage(String url, Object receiver);

    default void getImage(String url, Object imageView) {
        loadImage(url, imageView);
    }

    void loadAvatarBitmap(String url, Object receiver);

    void loadImageCached(String url, Object receiver);

    void loadStickerImage(String fileName, String path, Object placeholder, Object receiver);

    void loadAvatar(List<String> keys, Object placeholder, Object receiver, boolean cropToCircle, int width, int height);

    void loadCircleAvatar(List<String> keys, Object placeholder, Object receiver, int width, int height);

    void loadUncroppedAvatar(List keys, Object placeholder, Object receiver, boolean playGif, int width, int height);

    void loadMediaFile(MultiMediaMessage message, Object receiver);

    void loadMultiMedia(Object context, Message message, Object imageView, Object callback);

    void loadVideo(MultiMediaMessage message, Object receiver);

    void loadVoicemail(VoiceMailCallLog callLog, Object receiver);

    ImageUpload uploadImage(String destinationPath, MultiMediaAssetType multiMediaAssetType, String mediaType,
                            String sourcePath, String mediaUrl, String format, String captchaToken, Object extraData);

    void destroy();
}
