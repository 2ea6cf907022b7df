package prinodor;

/** Receives the result of a route. */
public interface Callback2 {
    void onResponse(PrinodorRequest response);
}
