package com.gartabex.data;

/**
 * Whether an owned sticker pack is shown, and where in the tray. Stored as JSON.
 */
public class MyStickerDetails {

    private final boolean enabled;
    private final int position;

    public MyStickerDetails(boolean enabled, int position) {
        this.enabled = enabled;
        this.position = position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPosition() {
        return position;
    }
}
