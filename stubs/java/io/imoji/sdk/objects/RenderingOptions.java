// Stand-in for the Imoji SDK's rendering options (border, format, size of a sticker picture).
package io.imoji.sdk.objects;

public class RenderingOptions {

    public enum BorderStyle {
        None, Sticker
    }

    public enum ImageFormat {
        Png, WebP
    }

    public enum Size {
        Thumbnail, Resolution320, Resolution512, FullResolution
    }

    public RenderingOptions(BorderStyle borderStyle, ImageFormat imageFormat, Size size) {
    }
}
