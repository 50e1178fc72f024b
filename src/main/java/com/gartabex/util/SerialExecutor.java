package com.gartabex.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * A serial executor that runs its tasks one at a time on a delegate executor.
 */
public final class SerialExecutor implements Executor {
    /**
     * Guarded by this object's monitor. The fields are public, so outside access bypasses that
     * lock.
     */
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public Runnable active = null;
    public boolean paused = false;
    public final Executor delegate;

    /**
     * Takes a delegated executor to creates a serial executor.
     * @param delegate container executor
     */
    public SerialExecutor(final Executor delegate) {
        this.delegate = delegate;
    }

    /**
     * Drops queued tasks only; a task already running is unaffected.
     */
    public synchronized void clearTasks() {
        tasks.clear();
    }

    /**
     * Stops later tasks from being handed over; the running task continues.
     */
    public synchronized void pause() {
        paused = true;
    }

    /**
     * Lets tasks be handed over again, starting with the next queued one.
     */
    public synchronized void resume() {
        paused = false;
        scheduleNext();
    }

    public synchronized void scheduleNext() {
        // At most one task is with the delegate at a time: a non-null active blocks the next.
        if (active == null && !paused) {
            active = tasks.poll();
            if (active != null) {
                try {
                    delegate.execute(active);
                } catch (RejectedExecutionException e) {
                    LogHelper.logError();
                    active = null;
                }
            }
        }
    }

    @Override
    public synchronized void execute(final Runnable r) {
        final Runnable command = r;
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    // Runs in finally, so the next task is scheduled even when the command throws.
                    synchronized (SerialExecutor.this) {
                        active = null;
                        scheduleNext();
                    }
                }
            }
        });
        scheduleNext();
    }
}
