// Stand-in for the Tapjoy SDK's full-screen content screen, here the offer wall: it lists the offer
// a test's own call set (Tapjoy.setOfferForTesting), or none. A completed offer is credited as
// Tapjoy's server credits it: to the app's backend (the backend replacement) for the Tapjoy user id.
// Closing the wall dismisses the placement's content.
package com.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.store.StoreLedger;

public class TJAdUnitActivity extends Activity {
    static TJPlacement showing;

    private TJPlacement placement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placement = showing;
        LinearLayout wall = new LinearLayout(this);
        wall.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Offers");
        wall.addView(title);
        String name = Tapjoy.offerName;
        int reward = Tapjoy.offerReward;
        String userId = Tapjoy.getUserID();
        if (name == null) {
            TextView none = new TextView(this);
            none.setText("No offers right now");
            wall.addView(none);
        } else {
            Button offer = new Button(this);
            offer.setText(name);
            offer.setOnClickListener(v -> {
                offer.setEnabled(false);
                if (userId != null) {
                    StoreLedger.credit(userId, "EARNED", reward);
                }
            });
            wall.addView(offer);
        }
        setContentView(wall);
    }

    @Override
    public void finish() {
        super.finish();
        if (placement != null) {
            placement.listener.onContentDismiss(placement);
            placement = null;
        }
    }
}
