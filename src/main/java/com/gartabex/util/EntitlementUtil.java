package com.gartabex.util;

import com.gartabex.data.User;

/**
 * Checks of paid features against the user's entitlements. Expired entitlements (by server time)
 * grant nothing.
 */
public final class EntitlementUtil {

    /**
     * Entitlement code of the ad-free purchase.
     */
    public static final String AD_FREE = "AD_FREE";

    private EntitlementUtil() {
    }

    public static boolean hasAdFree(User user) {
        return user != null && user.hasEntitlement(AD_FREE);
    }

    /**
     * Whether the user owns the entitlement with this code (a sticker pack's, for one).
     */
    public static boolean hasEntitlement(User user, String code) {
        return user != null && user.hasEntitlement(code);
    }
}
