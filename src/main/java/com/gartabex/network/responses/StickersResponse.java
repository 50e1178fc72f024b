package com.gartabex.network.responses;

import java.io.Serializable;

/**
 * The sticker packs the store offers: {"stickerEntitlements": [...]}.
 */
public class StickersResponse extends Response<StickersResponse.StickersEntitlement> {

    public StickersResponse() {
        super(StickersEntitlement.class);
    }

    public static class StickersEntitlement implements Serializable {
        private StickerEntitlement[] stickerEntitlements;

        public StickerEntitlement[] getStickerEntitlements() {
            return stickerEntitlements;
        }

        public void setStickerEntitlements(StickerEntitlement[] stickerEntitlements) {
            this.stickerEntitlements = stickerEntitlements;
        }
    }

    /**
     * One sticker pack, unlocked by the entitlement of its code.
     */
    public static class StickerEntitlement implements Serializable {
        private String id;
        private String code;
        private boolean enabled;
        private StickerAsset stickerAsset;

        public String getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public StickerAsset getStickerAsset() {
            return stickerAsset;
        }
    }

    public static class StickerAsset implements Serializable {
        private StickerInformation stickerInformation;

        public StickerInformation getStickerInformation() {
            return stickerInformation;
        }
    }

    public static class StickerInformation implements Serializable {
        private String packId;
        private String brandId;
        private String brandName;
        private String vendor;
        private String storeImage;
        private String tabImage;
        private int promoSlot;
        private String[] stickerUrls;

        public String getPackId() {
            return packId;
        }

        public String getBrandId() {
            return brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getVendor() {
            return vendor;
        }

        public String getStoreImage() {
            return storeImage;
        }

        public String getTabImage() {
            return tabImage;
        }

        public int getPromoSlot() {
            return promoSlot;
        }

        public String[] getStickerUrls() {
            return stickerUrls;
        }
    }
}
