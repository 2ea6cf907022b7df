package prinodor;

import app.router.InterceptorChain;

public interface RouteCallback {
    /**
     * Single-method interface, so it can be given as a lambda.
     */
    void accept(InterceptorChain intercepted);
}
