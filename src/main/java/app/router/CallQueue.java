package app.router;

import prinodor.Dispatcher;

/** Route calls queued on a prinodor.Dispatcher. */
public final class CallQueue {
    /** Runs its work, then tells the dispatcher it has finished so ready calls move up. */
    public static final class AsyncCall implements Runnable {
        public final Runnable work;
        public final Dispatcher dispatcher;

        public AsyncCall(Runnable work, Dispatcher dispatcher) {
            this.work = work;
            this.dispatcher = dispatcher;
        }

        @Override
        public void run() {
            try {
                work.run();
            } finally {
                dispatcher.finish(this, true);
            }
        }
    }
}
