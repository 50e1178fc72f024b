// Stand-in for In-App Messaging's impression store (R8-renamed internal); it holds no impressions.
package inapp;

import rx.RxMaybe;

public final class ImpressionStore {

    public RxMaybe loadImpressions() {
        return RxMaybe.just(null);
    }
}
