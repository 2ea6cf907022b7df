package ipc;

/** A partial reply sent before the response. */
public final class IpcIntermediate {
    public final byte[] body;

    public IpcIntermediate(byte[] body) {
        this.body = body == null ? new byte[0] : body;
    }
}
