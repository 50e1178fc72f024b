// Stand-in for the Fyber offer wall SDK: only the members the app calls.
package com.fyber.ads.ofw;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The offer wall screen: it lists no offers (nothing is paid) and stays until the user closes it. */
public class OfferWallActivity extends Activity {
    public static final String EXTRA_PLACEMENT_ID = "placement_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout wall = new LinearLayout(this);
        wall.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Offers");
        wall.addView(title);
        TextView none = new TextView(this);
        none.setText("No offers right now");
        wall.addView(none);
        setContentView(wall);
    }
}
