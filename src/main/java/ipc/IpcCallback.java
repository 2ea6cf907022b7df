package ipc;

/** The caller's side of a call's outcome; the client's adapters implement it. */
public interface IpcCallback {
}
