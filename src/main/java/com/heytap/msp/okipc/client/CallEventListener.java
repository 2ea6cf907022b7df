package com.heytap.msp.okipc.client;

import ipc.AbstractIpcCall;
import ipc.IpcCall;

/**
 * All hooks are no-ops, so subclasses override only the events they need.
 */
public abstract class CallEventListener {

    /**
     * Invoked as late as possible, just before a message is executed.
     *
     * @param call IPC调用
     */
    public void callStart(IpcCall call) {
    }

    /**
     * Invoked as soon as possible, after a message has finished execution, successfully or not.
     *
     * @param call IPC调用
     */
    public void callEnd(IpcCall call) {
    }

    /**
     * Invoked when a Call fails permanently. This may come before or after {@link #callStart} and
     * {@link #callEnd}.
     *
     * @param call IPC调用
     */
    public void callFailed(IpcCall call, Throwable e) {
    }

    /**
     * Invoked conditionally just before the ipc call executes.
     *
     * @param call IPC调用
     */
    public void requestStart(IpcCall call) {
    }

    /**
     * Invoked conditionally just after the ipc call executes.
     *
     * @param call IPC调用
     */
    public void requestEnd(IpcCall call) {
    }

    /**
     * Invoked conditionally just after the ipc call execute failed.
     *
     * @param call IPC调用
     */
    public void requestFailed(IpcCall call, Throwable e) {
    }

    /**
     * Invoked as soon as as a message is bound to a connection.
     *
     * @param call IPC调用
     */
    public void connectionAcquired(IpcCall call) {
    }

    /**
     * Invoked as soon as an attempt to make a call to a connection will start.
     *
     * @param call IPC调用
     */
    public void connectStart(IpcCall call) {
    }

    /**
     * Invoked as soon as an attempt to make a call to a connection ends.
     *
     * @param call IPC调用
     */
    public void connectEnd(IpcCall call) {
    }

    /**
     * Invoked when connect to a connection failed.
     *
     * @param call IPC调用
     */
    public void connectFailed(IpcCall call, Throwable e) {
    }

    /**
     * Invoked when disconnect from a connection.
     *
     * @param call IPC调用
     */
    public void disconnect(AbstractIpcCall call) {
    }

    /**
     * Builds one listener per call; createCall uses it for every new IPCClientCall.
     */
    public interface Factory {
        CallEventListener create(IpcCall call);
    }

    /**
     * Default listener, kept until a factory assigns a real one.
     */
    public static final CallEventListener NONE = new CallEventListener() {
    };

}
