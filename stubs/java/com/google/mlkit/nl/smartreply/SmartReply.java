// Stand-in for ML Kit smart reply's entry point: hands out a generator that answers on a single
// background thread.
package com.google.mlkit.nl.smartreply;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class SmartReply {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "smart-reply");
        thread.setDaemon(true);
        return thread;
    });

    private SmartReply() {
    }

    public static SmartReplyGenerator getClient() {
        return new SmartReplyGenerator(EXECUTOR);
    }

    public static SmartReplyGenerator getClient(Executor executor) {
        return new SmartReplyGenerator(executor);
    }
}
