// Stand-in for the Tapjoy SDK (offer wall): only the members the app calls.
package com.tapjoy;

import android.content.Context;
import android.content.Intent;

/**
 * An offer-wall placement: requestContent() reports success and content ready once Tapjoy is
 * connected; showContent() opens the wall (TJAdUnitActivity) and reports it shown; closing the wall
 * reports it dismissed.
 */
public class TJPlacement {
    private final Context context;
    private final String name;
    final TJPlacementListener listener;
    private boolean contentReady;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.context = context;
        this.name = placementName;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return contentReady;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        if (!Tapjoy.isConnected()) {
            listener.onRequestFailure(this, new TJError(-1, "not connected"));
            return;
        }
        contentReady = true;
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        TJAdUnitActivity.showing = this;
        context.startActivity(new Intent(context, TJAdUnitActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        listener.onContentShow(this);
    }
}
