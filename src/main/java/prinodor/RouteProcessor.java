package prinodor;

public interface RouteProcessor {
    String getName();

    /**
     * Ignores the request and answers synchronously with build().
     */
    default void process(RouteRequest request, Callback2 callback) {
        callback.onResponse(build());
    }

    PrinodorRequest build();
}
