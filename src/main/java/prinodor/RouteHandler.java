package prinodor;

/** A handler registered for a route name in app.router.ServiceRegistry. */
public interface RouteHandler {
}
