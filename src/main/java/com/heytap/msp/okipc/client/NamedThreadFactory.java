/*
 * Creates non-daemon threads named by a prefix and a counter; each thread lowers its own priority
 * to background before running its task.
 */
package com.heytap.msp.okipc.client;

import android.os.Process;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {

    public final AtomicInteger threadCounter = new AtomicInteger(1);
    public final String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The counter starts at 1, so prefix "ipc" gives "ipc-1", "ipc-2" and so on over the
        // factory's lifetime.
        String name = String.format(Locale.US, "%s-%d", namePrefix, threadCounter.getAndIncrement());
        final class PriorityRunnable implements Runnable {

            final Runnable runnable;

            PriorityRunnable(Runnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void run() {
                try {
                    // Set inside run because setThreadPriority applies to the calling thread; if
                    // it fails, the task still runs at the default priority.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable ignored) {
                }
                runnable.run();
            }
        }

        Thread thread = new Thread(new PriorityRunnable(runnable), name);
        thread.setDaemon(false);
        return thread;
    }
}
