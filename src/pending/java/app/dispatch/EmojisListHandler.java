package app.dispatch;

import com.gartabex.android.activity.InCallActivity;
import com.gartabex.util.LogHelper;

import java.util.List;

public class EmojisListHandler extends MainThreadDispatcher {


    @Override
    public final void onResult(Object message) {

        if (message instanceof List) {
                    // Assumes this handler is an InCallActivity.EmojisCallback; results that are
                    // not lists are ignored.
                    InCallActivity.EmojisCallback owner = (InCallActivity.EmojisCallback) this;
                    ((List) message).size();
                    LogHelper.logDebug();
                    owner.activity.createEmojisView((List) message);
        }
    }
}
