package com.gartabex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * GIFs of the GIF provider: {"data": [{"id", "images": {"fixed_width": {...},
 * "fixed_width_downsampled": {...}}}]}.
 */
public class TrendingGifsResponse extends Response<TrendingGifsResponse.TrendingGifsBody> {

    public TrendingGifsResponse() {
        super(TrendingGifsBody.class);
    }

    public static class TrendingGifsBody {
        private GifImage[] data;

        public GifImage[] getData() {
            return data;
        }
    }

    public static class GifImage {
        private String id;
        @SerializedName("images")
        private GifImages gifImages;

        public String getId() {
            return id;
        }

        public GifImages getGifImages() {
            return gifImages;
        }
    }

    public static class GifImages {
        @SerializedName("fixed_width")
        private Image fixedWidth;
        @SerializedName("fixed_width_downsampled")
        private Image fixedWidthDownsampled;

        public Image getFixedWidth() {
            return fixedWidth;
        }

        public Image getFixedWidthDownsampled() {
            return fixedWidthDownsampled;
        }
    }

    public static class Image {
        private String url;
        private String width;
        private String height;

        public String getUrl() {
            return url;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }
    }
}
