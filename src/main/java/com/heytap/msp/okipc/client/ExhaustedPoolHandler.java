/*
 * Rejection policy for a ThreadPoolExecutor that refuses a task by throwing
 * RejectedExecutionException, with a message naming the pool and giving its queue length and
 * active thread count.
 */
package com.heytap.msp.okipc.client;

import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class ExhaustedPoolHandler implements RejectedExecutionHandler {

    public final String threadName;

    public ExhaustedPoolHandler(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // Locale.US keeps the digits ASCII; prefix "ipc" with 8 queued and 4 active gives "ipc
        // thread pool exhausted, queue size: 8, active threads: 4".
        String message = String.format(
                Locale.US, "%s thread pool exhausted, queue size: %d, active threads: %d",
                threadName, executor.getQueue().size(), executor.getActiveCount());
        throw new RejectedExecutionException(message);
    }
}
