package com.gartabex.data;

/**
 * Whether an owned sticker pack is shown, and where in the tray. Stored as JSON.
 */
public class MyStickerDetails {

    private boolean enabled;
    private int position;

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

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
