/*
 * Makes threads all named Prinodor Route, with the daemon flag fixed at construction; Dispatcher
 * asks for non-daemon ones.
 */
package prinodor;

public final class RouteThreadFactory implements java.util.concurrent.ThreadFactory {
    public final java.lang.String myName = "Prinodor Route";

    public final java.lang.Boolean isDaemon;

    public RouteThreadFactory(java.lang.Boolean isDaemon) {

        this.isDaemon = isDaemon;
    }

    @Override
    public final java.lang.Thread newThread(java.lang.Runnable r) {
        java.lang.Thread thread = new java.lang.Thread(r, myName);
        // A null isDaemon fails here with NullPointerException on unboxing.
        thread.setDaemon(isDaemon);
        return thread;
    }
}
