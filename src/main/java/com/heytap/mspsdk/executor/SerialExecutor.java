/*
 * Queues wrapped tasks and hands them to the inner executor one at a time; each task's finally
 * schedules the next. Both methods lock on this instance, so enqueueing and scheduling do not
 * interleave.
 */
package com.heytap.mspsdk.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs its tasks one at a time, in order, on the executor it wraps. */
public final class SerialExecutor implements Executor {
    public final Executor executor;
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable r) {
        tasks.offer(() -> {
            try {
                r.run();
            } finally {
                // In finally so that a task which throws still passes control to the next queued
                // one.
                scheduleNext();
            }
        });
        // Only an idle executor starts the queue; otherwise the running task's finally picks this
        // task up.
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            executor.execute(active);
        }
    }
}
