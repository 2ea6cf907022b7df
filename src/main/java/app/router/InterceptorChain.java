/*
 * Runs a request through a list of route interceptors one at a time: each proceed call hands the
 * interceptor at index a new chain pointing at index + 1, so an interceptor continues by calling
 * proceed on the chain it receives. Running past the end yields an error response, so some
 * interceptor has to answer the callback itself.
 */
package app.router;

import java.util.List;

import prinodor.ResponseCallback;
import prinodor.PrinodorResponse;
import prinodor.RouteInterceptor;
import prinodor.RouteRequest;

public final class InterceptorChain {

    public final List<RouteInterceptor> interceptors;
    public final int index;
    public final RouteRequest request;
    public final ResponseCallback callback;
    public final boolean async;

    public InterceptorChain(List<RouteInterceptor> interceptors, int index, RouteRequest request, ResponseCallback callback, boolean async) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    public final void proceed() {
        if (this.index < this.interceptors.size()) {
            InterceptorChain interceptorChain = new InterceptorChain(this.interceptors, this.index + 1, this.request, this.callback, this.async);
            this.interceptors.get(this.index).accept(interceptorChain);
            return;
        }

        // With two interceptors that both proceed, chains at indices 0, 1 and 2 are used and the
        // third reports this error; an empty list errors at once.
        PrinodorResponse failure = PrinodorResponse.error(this.request.componentName + '#' + this.request.actionName + " cannot be proceeded");
        this.callback.onResponse(failure);
    }

}
