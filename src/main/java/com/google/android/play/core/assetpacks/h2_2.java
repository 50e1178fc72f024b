package com.google.android.play.core.assetpacks;

import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.Entitlement;
import com.gartabex.data.User;

import java.util.Collection;
import java.util.Locale;

/**
 * Entitlement checks: ad-free users, owned sticker packs, quick reply. A purchased entitlement is
 * the only thing that turns ads off or a paid feature on.
 */
public final class h2_2 {

    /** Entitlement code of the ad-free purchase. */
    public static final String AD_FREE = "AD_FREE";
    /** Entitlement code of the quick-reply feature. */
    public static final String QUICK_REPLY = "QUICK_REPLY";

    /** The remote flags, set at start. */
    public static RemoteConfigService e;

    private h2_2() {
    }

    /**
     * True for a user who must see no banner, rewarded or app-open ad: one owning the ad-free
     * entitlement.
     */
    public static boolean e(User user) {
        return user != null && g(user.getValidEntitlements(), AD_FREE);
    }

    /**
     * True for a user who must see no interstitial ad (the same ad-free entitlement).
     */
    public static boolean f(User user) {
        return e(user);
    }

    /**
     * With only a user id no entitlement is known, so ads stay on.
     */
    public static boolean f(String userId) {
        return false;
    }

    /**
     * True when the user owns the entitlement with this code.
     */
    public static boolean g(User user, String code) {
        return user != null && g(user.getValidEntitlements(), code);
    }

    /**
     * True when the entitlements (Entitlement objects or their codes) hold this code.
     */
    public static boolean g(Collection<?> entitlements, String code) {
        if (entitlements == null || code == null) {
            return false;
        }
        for (Object entitlement : entitlements) {
            String owned = entitlement instanceof Entitlement ? ((Entitlement) entitlement).getCode() : String.valueOf(entitlement);
            if (code.equalsIgnoreCase(owned)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the user may reply from a notification: the quick-reply entitlement.
     */
    public static boolean h(User user) {
        return g(user, QUICK_REPLY);
    }

    /**
     * An HTML tag name in the form the parser compares: trimmed and lower-case.
     */
    public static String normalizedTagName(String tagName) {
        return tagName.trim().toLowerCase(Locale.ROOT);
    }
}
