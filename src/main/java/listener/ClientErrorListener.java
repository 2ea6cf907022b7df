package listener;

/** Told of an error on the client's side of a call (binding, sending, a full pool). */
public interface ClientErrorListener {
    void onClientError(Throwable t);
}
