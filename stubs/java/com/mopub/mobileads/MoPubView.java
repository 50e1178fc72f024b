// Stand-in for the MoPub SDK's banner view: a plain container for the ad's content; destroy()
// empties it.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public MoPubView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
