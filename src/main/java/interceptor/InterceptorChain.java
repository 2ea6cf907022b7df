/*
 * Runs a list of interceptors in order. Each interceptor gets a fresh chain positioned one step
 * further on, and calling proceed on it hands the request, possibly replaced, to the next one. The
 * value each interceptor returns passes back up through the earlier ones.
 */
package interceptor;

import ipc.AbstractIpcCall;
import ipc.IpcRequest;

import java.util.List;

/** The interceptors of one call from index on. */
public final class InterceptorChain<T> {

    public final List<Object> interceptors;
    public final int index;
    public final IpcRequest request;
    public final AbstractIpcCall call;

    public InterceptorChain(List<Object> interceptors, int index, IpcRequest request, AbstractIpcCall call) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.call = call;
    }

    /** Runs the next interceptor with this request. */
    @SuppressWarnings("unchecked")
    public T proceed(IpcRequest request) throws Exception {
        // With three interceptors, the chain at index 3 has none left, so the last interceptor
        // must produce its result without calling proceed.
        if (index >= interceptors.size()) {
            throw new IndexOutOfBoundsException("interceptors out bounds");
        }
        // The list holds plain Objects, so each entry is cast to Interceptor here. The result is
        // cast to T without a check.
        return (T) ((Interceptor) interceptors.get(index))
                .intercept(new InterceptorChain<T>(interceptors, index + 1, request, call));
    }
}
