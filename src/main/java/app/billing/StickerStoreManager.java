package app.billing;

/**
 * The session's owned-sticker filter (EntitlementFilter).
 */
public interface StickerStoreManager {
}
