package app.router;

import java.util.List;

import prinodor.ResponseCallback;
import prinodor.PrinodorResponse;
import prinodor.RouteCallback;
import prinodor.RouteRequest;

public final class InterceptorChain {

    public final List<RouteCallback> interceptors;
    public final int index;
    public final RouteRequest request;
    public final ResponseCallback callback;
    public final boolean async;

    public InterceptorChain(List<RouteCallback> list, int i, RouteRequest routeRequest, ResponseCallback callback, boolean z) {
        this.interceptors = list;
        this.index = i;
        this.request = routeRequest;
        this.callback = callback;
        this.async = z;
    }

    public final void proceed() {
        if (this.index < this.interceptors.size()) {
            InterceptorChain interceptorChain = new InterceptorChain(this.interceptors, this.index + 1, this.request, this.callback, this.async);
            ((RouteCallback) this.interceptors.get(this.index)).accept(interceptorChain);
            return;
        }

        PrinodorResponse failure = PrinodorResponse.error(this.request.componentName + '#' + this.request.actionName + " cannot be proceeded");
        this.callback.onResponse(failure);
    }

}
