package app.ads4;

import com.gartabex.util.ServerClock;

/**
 * Holds the elapsed realtime at which the server clock was last synced; ServerClock reads and sets
 * it under this object's lock.
 */
public final class SessionConfig implements ServerClock.TimeSource {

    public long syncElapsedRealtime;

    public SessionConfig() {
    }
}
