/*
 * Keeps work off the main thread: on the main looper a task goes to a cached pool that starts
 * threads as needed and retires them after 60 idle seconds, while elsewhere it runs synchronously
 * on the caller.
 */
package app.util;

import android.os.Looper;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadUtils {

    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
            TimeUnit.SECONDS,
            new SynchronousQueue());

    public static void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(runnable);
        } else {
            runnable.run();
        }

    }

}
