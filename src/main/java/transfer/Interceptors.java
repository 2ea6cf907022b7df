package transfer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prinodor.RouteInterceptor;

/** The route interceptors of a PrinodorContext, in the order they run. */
public final class Interceptors {
    public final List<RouteInterceptor> interceptors = new CopyOnWriteArrayList<>();
}
