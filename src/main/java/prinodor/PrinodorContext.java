/*
 * Holds the router's shared state in a lazily created singleton: a thread-safe processor table,
 * pending interceptors, an interceptor chain, a call dispatcher, a service registry and an
 * activity tracker. init binds the singleton to the Application and hooks the tracker into
 * activity lifecycle events.
 */
package prinodor;

import android.app.Application;
import android.content.Context;

import com.heytap.mspsdk.proxy.MspProxy;
import config.RouteConfig;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import app.router.ActivityTracker;
import app.router.ServiceRegistry;
import transfer.Interceptors;

public final class PrinodorContext {

    public static PrinodorContext getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PrinodorContext();
            }
        }
        return instance;
    }

    public static PrinodorContext instance;
    /**
     * Thread-safe map from string keys to processors; pending below is a plain ArrayList with no
     * locking of its own.
     */
    public final ConcurrentHashMap<String, RouteProcessor> routes = new ConcurrentHashMap<>();
    public final ArrayList<RouteInterceptor> pending = new ArrayList<>();
    public final MspProxy mspProxy;
    public final RouteConfig config;
    public final Interceptors chain;
    public final Dispatcher dispatcher;
    public final ServiceRegistry router;
    public final ActivityTracker dispatchHelper;
    public Context context;
    public Application application;

    /** Keeps the application context for the router and registers the activity tracker, once. */
    public static void init(Application app) {
        PrinodorContext prinodor = getInstance();
        // compareAndSet lets only the first call store the Application and register the listener;
        // later calls, even with another Application, change nothing.
        if (initialized.compareAndSet(false, true)) {
            prinodor.application = app;
            prinodor.context = app.getApplicationContext();
            app.registerActivityLifecycleCallbacks(prinodor.dispatchHelper.lifecycleListener);
        }
    }

    public PrinodorContext() {
        // Every instance shares the static MspProxy and RouteConfig, while the chain, registry,
        // dispatcher and tracker are made fresh per instance.
        mspProxy = proxy;
        config = defaultConfig;
        chain = new Interceptors();
        router = new ServiceRegistry();
        dispatcher = new Dispatcher();
        dispatchHelper = new ActivityTracker();
    }

    public static final MspProxy proxy = new MspProxy();
    public static final RouteConfig defaultConfig = new RouteConfig();
    public static final Object lock = new Object();
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

}
