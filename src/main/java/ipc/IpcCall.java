package ipc;

/** One IPC call, as the call event listeners see it. */
public interface IpcCall {
}
