// Stand-in for the XMPP client library's stanza id generator (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client;

import java.util.concurrent.atomic.AtomicLong;

public final class UIDGenerator {

    private static final AtomicLong COUNTER = new AtomicLong(System.currentTimeMillis());

    private UIDGenerator() {
    }

    public static String next() {
        return Long.toString(COUNTER.incrementAndGet(), 36);
    }
}
