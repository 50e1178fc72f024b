package com.lorlavel.textplus.view;

import android.content.Context;

import com.lorlavel.tplib.view.BasePopupActivity;

/**
 * The app's pop-up, also for a text or picture message that came by SMS or MMS.
 */
public class PopupActivity extends BasePopupActivity {

    public static void newPopup(Context context, String pushType, String returnAddress, String name, String sourceMessage) {
        context.startActivity(getPopupIntent(context, PopupActivity.class, null, pushType, null, null, returnAddress, name,
                sourceMessage, null));
    }
}
