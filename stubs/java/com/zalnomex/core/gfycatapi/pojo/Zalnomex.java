// Stand-in for the GIF SDK's GIF record (the SDK's service is gone): one GIF with the renditions
// the app reads, served by the backend replacement.
package com.zalnomex.core.gfycatapi.pojo;

import java.io.Serializable;

public class Zalnomex implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String gfyId;
    private final String title;
    private final String gif1mbUrl;
    private final String gif2mbUrl;
    private final String gif5mbUrl;

    public Zalnomex(String gfyId, String title, String gif1mbUrl, String gif2mbUrl, String gif5mbUrl) {
        this.gfyId = gfyId;
        this.title = title;
        this.gif1mbUrl = gif1mbUrl;
        this.gif2mbUrl = gif2mbUrl;
        this.gif5mbUrl = gif5mbUrl;
    }

    public String getGfyId() {
        return gfyId;
    }

    public String getTitle() {
        return title;
    }

    public String getGif1mbUrl() {
        return gif1mbUrl;
    }

    public String getGif2mbUrl() {
        return gif2mbUrl;
    }

    public String getGif5mbUrl() {
        return gif5mbUrl;
    }

    /** The service made poster images; the stand-in has none. */
    public String getPosterPngUrl() {
        return null;
    }

    public String getPosterMobileUrl() {
        return null;
    }
}
