/*
 * FilenameFilter that accepts only the directory entry whose name equals the pack id of a sticker
 * entitlement, for use with File.list or listFiles.
 */
package app.media;

import com.gartabex.network.responses.StickersResponse;
import com.gartabex.util.LogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Objects;

public final class StickerPackFilter implements FilenameFilter {
    public final StickersResponse.StickerEntitlement entitlement;
    public final AvatarImageLoader loader;

    public StickerPackFilter(AvatarImageLoader loader, StickersResponse.StickerEntitlement stickerEntitlement) {
        this.loader = loader;
        this.entitlement = stickerEntitlement;
    }

    public boolean accept(File file, String filename) {
        try {
            String logTag = this.loader.logTag;
            Objects.toString(file);
            LogHelper.logDebug();
            // A missing entitlement, asset or sticker information rejects the entry instead of
            // throwing.
            if (this.entitlement == null || this.entitlement.getStickerAsset() == null || this.entitlement.getStickerAsset().getStickerInformation() == null) {
                return false;
            }
            return filename.equals(this.entitlement.getStickerAsset().getStickerInformation().getPackId());
        } catch (Exception e) {
            String logTag = this.loader.logTag;
            LogHelper.logError();
            return false;
        }
    }
}
