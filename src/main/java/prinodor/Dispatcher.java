/*
 * Queues asynchronous calls and runs them on a thread pool, letting at most 64 run at once. finish
 * first updates the two deques for the given call, then moves waiting calls into the running set
 * and starts them until 64 run or none are waiting.
 */
package prinodor;

import app.router.CallQueue;

public final class Dispatcher {
    public java.util.concurrent.ExecutorService executorService;
    public final java.util.ArrayDeque<CallQueue.AsyncCall> readyCalls;
    public final java.util.ArrayDeque<CallQueue.AsyncCall> runningCalls;

    public Dispatcher() {
        synchronized (this) {
            if (executorService == null) {
                // No core threads, no upper bound and a hand-off queue: each execute reuses an
                // idle thread or starts a new one, and idle threads end after 60 seconds.
                executorService = new java.util.concurrent.ThreadPoolExecutor(0, java.lang.Integer.MAX_VALUE, 60, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.SynchronousQueue(false), new RouteThreadFactory(false));
            }
        }
        readyCalls = new java.util.ArrayDeque();
        runningCalls = new java.util.ArrayDeque();
    }

    public final void finish(CallQueue.AsyncCall call, boolean promoteCalls) {
        synchronized (this) {
            runningCalls.remove(call);
            // false enqueues a new call (nothing to remove above); a running call that ends, as
            // CallQueue.AsyncCall does, passes true.
            if ((promoteCalls == false)) {
                readyCalls.add(call);
            }
        }
        synchronized (this) {
            if ((!((runningCalls.size() >= 64) || readyCalls.isEmpty()))) {
                java.util.Iterator i = readyCalls.iterator();
                while (true) {
                    if ((!i.hasNext())) {
                        break;
                    }
                    CallQueue.AsyncCall next = (CallQueue.AsyncCall) i.next();
                    runningCalls.add(next);
                    executorService.execute(next);
                    readyCalls.remove(next);
                    // With 63 running and 3 ready, one call is promoted, the count reaches 64 and
                    // the other two stay ready.
                    if ((!(runningCalls.size() < 64))) {
                        break;
                    }
                }
            }
        }
    }
}
