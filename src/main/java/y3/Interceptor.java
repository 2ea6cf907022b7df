package y3;

/** An interceptor registered by name in app.router.ServiceRegistry. */
public interface Interceptor {
}
