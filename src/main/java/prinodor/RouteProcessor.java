/*
 * Default process answers synchronously by passing build's result to callback.
 */
package prinodor;

public interface RouteProcessor {
    String getName();

    default void process(RouteRequest request, ResponseCallback callback) {
        callback.onResponse(build());
    }

    PrinodorResponse build();
}
