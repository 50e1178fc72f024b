/*
 * Reports a left-application callback to the ad event listener as an "open" / "adLeftApplication"
 * event carrying the placement id, or a null id when there is no placement. With no listener it
 * does nothing, and the listener is cast to b_2 before e is called.
 */
package app.ads.events;

import app.ads.contract.AdContract;
import app.ads.model.AdPlacement;

import androidx.annotation.Nullable;

public final class LeftApplicationListener implements com.vungle.warren.utility.a_2.f_2 {

    public final AdContract.EventListener listener;

    public final AdPlacement advertisement;

    public LeftApplicationListener(@Nullable AdContract.EventListener eventListener, @Nullable AdPlacement placement) {
        this.listener = eventListener;
        this.advertisement = placement;
    }

    @Override
    public final void a() {
        if (this.listener == null) {
            return;
        }
        AdPlacement placement = this.advertisement;
        ((com.vungle.warren.b_2) this.listener).e("open", "adLeftApplication", placement == null ? null : placement.id);
    }
}
