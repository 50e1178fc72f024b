// Stand-in for the Fyber offer wall SDK: only the members the app calls.
package com.fyber.ads.ofw;

import android.app.Activity;
import android.os.Bundle;

/** The offer wall screen: shown, then closed by the user (here at once). */
public class OfferWallActivity extends Activity {
    public static final String EXTRA_PLACEMENT_ID = "placement_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
