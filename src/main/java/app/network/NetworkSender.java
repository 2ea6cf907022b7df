package app.network;

/**
 * The logger's network sender slot; the upload manager does the sending.
 */
public final class NetworkSender {
}
