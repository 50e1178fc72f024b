package core.mobile.subscription;

import com.gartabex.data.TPSubscription;
import com.gartabex.data.User;

/**
 * The user's store subscriptions as the Go screens read them.
 */
public final class SubscriptionUtils {

    private SubscriptionUtils() {
    }

    /**
     * True when the user holds a subscription that has not expired; one on hold counts only when
     * countOnHold is set.
     */
    public static boolean isActive(User user, boolean countOnHold) {
        if (user == null || user.getSubscriptions() == null) {
            return false;
        }
        for (TPSubscription subscription : user.getSubscriptions()) {
            if (!subscription.isExpired() && (countOnHold || !"SUBSCRIPTION_ON_HOLD".equals(subscription.getSubscriptionStatus()))) {
                return true;
            }
        }
        return false;
    }
}
