package app.billing;

import app.services.ConnectivityListener;

/**
 * The session's owned-sticker filter (EntitlementFilter).
 */
public interface StickerStoreManager extends ConnectivityListener {
}
