package app.dispatch;

import com.gartabex.android.activity.InCallActivity;
import com.gartabex.util.LogHelper;

import java.util.List;

public class EmojisListHandler extends MainThreadDispatcher {

    /** The call screen that shows the emojitones; set by the screen that owns this handler. */
    public InCallActivity activity;


    @Override
    public final void onResult(Object message) {

        if (message instanceof List) {
                    // Results that are not lists are ignored.
                    ((List) message).size();
                    LogHelper.logDebug();
                    activity.createEmojisView((List) message);
        }
    }
}
