package interceptor;

/** One step of an IPC call; it hands the request on with chain.proceed. */
public interface Interceptor {
    Object intercept(InterceptorChain<?> chain) throws Exception;
}
