/*
 * Holds route handlers and interceptors in separate concurrent maps keyed by string, so threads
 * can register and look them up without extra locking; null keys and values are rejected.
 */
package app.router;

import java.util.concurrent.ConcurrentHashMap;

import prinodor.RouteHandler;
import y3.Interceptor;

public final class ServiceRegistry {

    public final ConcurrentHashMap<String, RouteHandler> handlers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Interceptor> interceptors = new ConcurrentHashMap<>();

    public ServiceRegistry() {
        new ConcurrentHashMap<>();
    }

}
