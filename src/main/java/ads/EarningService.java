package ads;

import com.gartabex.ads.EarningServiceListener;

import app.ads3.AdContext;
import io.reactivex.Observable;

/**
 * Earning (rewarded video, offer wall) and interstitial ads, as the screens reach them through the
 * session.
 */
public interface EarningService {

    void addListener(EarningServiceListener listener);

    void removeListener(EarningServiceListener listener);

    /** Connects the offer wall and starts the rewarded pool. */
    void startEarning(AdContext context);

    /** Fills the rewarded pool. */
    void preload(AdContext context);

    /** Shows a ready rewarded video, or tells the listeners there is none. */
    void checkAvailability(AdContext context);

    /** Loads the interstitial of the cookie (again, after one closed). */
    void closeAd(Object cookie);

    boolean isReady(Object cookie);

    void showAd(Object cookie);

    /** Emits true once the interstitial ads are set up; null after destroy. */
    Observable<Boolean> getReadyState();
}
