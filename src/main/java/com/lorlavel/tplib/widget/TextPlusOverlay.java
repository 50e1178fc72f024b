/*
 * Shows a dialog pinned to the top-left corner of the screen, pushed down by an offset scaled to
 * the app's UI scale and allowed to extend past the screen edges. A touch outside the dialog, or a
 * finger-down inside its top strip, cancels it, which runs the listener given to the constructor.
 */
package com.lorlavel.tplib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;

public class TextPlusOverlay extends Dialog {

    private static final int Y_OFFSET = 34;
    private static final int VISIBLE_Y_OFFSET = 20;
    
    private float uiScale;

    protected TextPlusOverlay(Context context, DialogInterface.OnCancelListener onCancel) {
        super(context, R.style.TextPlusOverlayNoDim);
        
        setCanceledOnTouchOutside(true);
        setOnCancelListener(onCancel);
        
        uiScale = BaseApp.from(context).getUIScale();
        
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.LEFT;
        // The offset scales with the UI scale and is truncated to whole pixels, e.g. 34 at scale
        // 1.5 gives 51.
        wlp.y = (int)(Y_OFFSET * uiScale);
        wlp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        getWindow().setAttributes(wlp);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        
        int action = event.getAction();
        float y = event.getY();
        float yOffset = VISIBLE_Y_OFFSET * uiScale; 
        
        
        // Only a finger-down inside the top strip, 20 times the UI scale, cancels here; every
        // other touch goes to the default dialog handling, which cancels on touches outside.
        if (action == MotionEvent.ACTION_DOWN && y < yOffset) {
            cancel();
            consumed = true;
        } else {
            consumed = super.onTouchEvent(event);
        }

        return consumed;
    }

}
