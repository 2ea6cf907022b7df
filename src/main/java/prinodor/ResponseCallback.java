package prinodor;

/** Receives the result of a route. */
public interface ResponseCallback {
    void onResponse(PrinodorResponse response);
}
