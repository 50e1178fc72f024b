package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(CallStackWrapper.AudioSource.SPEAKER, true), routes);
    }
}
