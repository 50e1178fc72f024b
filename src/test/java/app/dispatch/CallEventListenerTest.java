package app.dispatch;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.gartabex.android.AppHost;
import com.gartabex.voice.CallStackWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An audio route change reaches the listener's handler through the pool (DeferredActionRunnable). */
@RunWith(RobolectricTestRunner.class)
public class CallEventListenerTest {

    @Test
    public void anAudioRouteChangeIsHandledOnTheListenersLooper() {
        List<Object> routes = new ArrayList<>();
        CallEventListener listener = new CallEventListener(Looper.getMainLooper()) {
            @Override
            public void handleAudioSource(CallStackWrapper.AudioSource audioSource, boolean active) {
                routes.add(audioSource);
                routes.add(active);
            }
        };

        listener.notifyAudioSourceChanged(CallStackWrapper.AudioSource.SPEAKER, true);
        assertEquals(0, routes.size());
        AppHost.idleMoment();

        assertEquals(List.of(CallStackWrapper.AudioSource.SPEAKER, true), routes);
    }
}
