package app.http;

/**
 * The answer to a NetworkRequest: the status code (0 when none was sent) and the body text.
 */
public final class NetworkResponse {
    public int code;
    public String body;
}
