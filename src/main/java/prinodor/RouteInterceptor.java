/*
 * Single-method hook handed an InterceptorChain to act on.
 */
package prinodor;

import app.router.InterceptorChain;

public interface RouteInterceptor {
    void accept(InterceptorChain chain);
}
