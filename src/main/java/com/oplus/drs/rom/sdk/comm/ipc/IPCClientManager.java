package com.oplus.drs.rom.sdk.comm.ipc;

import android.content.Context;

import com.heytap.msp.okipc.IPCMethod;
import com.heytap.msp.okipc.client.ClientCall;
import com.heytap.msp.okipc.client.ClientResultCallback;
import com.heytap.msp.okipc.client.ClientResult;
import com.heytap.msp.okipc.client.IPCClient;
import com.heytap.msp.okipc.client.RealClientCall;
import com.heytap.msp.okipc.client.ResponseConverter;
import com.heytap.msp.okipc.exception.IPCException;
import com.oplus.drs.rom.sdk.comm.AppCxt;
import com.oplus.drs.rom.sdk.comm.DrsChannelManager;

import ipc.IpcRequest;

import java.nio.charset.StandardCharsets;

/**
 * The SDK's requests to the DRS service over the IPC client: "trackRaw" sends a JSON array of
 * events and answers the service's result JSON; "getIpcFreq" answers the upload interval in
 * seconds.
 */
public final class IPCClientManager {

    private static final String TAG = "drs_sdk";
    /** The failure code of an error without a status of its own. */
    private static final int CODE_UNKNOWN = 3;
    private static final IPCClientManager INSTANCE = new IPCClientManager();

    private volatile IPCClient client;

    private IPCClientManager() {
    }

    public static IPCClientManager getInstance() {
        return INSTANCE;
    }

    /** The client of the current application context (a new one when it changes). */
    private synchronized IPCClient client() {
        Context context = AppCxt.getOrNull();
        if (context == null) {
            throw new IllegalStateException("statistics SDK not initialised");
        }
        if (client == null || client.context != context) {
            client = new IPCClient(context, null, DrsChannelManager.ACTION_DRS_CHANNEL);
        }
        return client;
    }

    public void trackRaw(byte[] body, IPCCallback<String> callback) {
        send("trackRaw", body, bytes -> new String(bytes, StandardCharsets.UTF_8), callback);
    }

    public void getIpcFreq(IPCCallback<Integer> callback) {
        send("getIpcFreq", null, bytes -> {
            try {
                return Integer.valueOf(new String(bytes, StandardCharsets.UTF_8).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }, callback);
    }

    private <T> void send(String name, byte[] body, ResponseConverter<byte[], T> converter,
                          final IPCCallback<T> callback) {
        IpcRequest request = new IpcRequest(name, TAG, IPCMethod.Service, body);
        new RealClientCall<>(request, client(), converter).enqueue(new ClientResultCallback<T>() {
            @Override
            public void onResponse(ClientCall<T> call, ClientResult<T> result) {
                callback.onSuccess(result == null ? null : result.value);
            }

            @Override
            public void onFailure(ClientCall<T> call, Throwable t) {
                int code = t instanceof IPCException ? ((IPCException) t).code : CODE_UNKNOWN;
                callback.onFail(code, String.valueOf(t.getMessage()), t);
            }
        });
    }
}
