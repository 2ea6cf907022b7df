// Stands in for the DRS channel service of the other app (package
// com.oplus.framework.network.drs), which the statistics SDK binds for the action
// com.oplus.framework.network.drs.action.DRS_CHANNEL and sends its cached events to.
package com.oplus.framework.network.drs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.msp.okipc.aidl.IChannel;
import com.heytap.msp.okipc.aidl.IChannelCallback;

import ipc.BundleMap;
import ipc.IpcRequest;
import ipc.IpcResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers "getIpcFreq" with {@link #ipcFreqSeconds}, and "trackRaw" (a JSON array of events) with
 * {"success":[{"id"}],"fails":[{"id","code","msg"}]} built from the events' "uuid"s: an event whose
 * uuid is in {@link #refused} (or every event, under the key "*") fails with that code, any other
 * succeeds. With {@link #answer} off
 * it keeps silent. Received events are kept in {@link #received}.
 */
public class DrsChannelService extends Service {

    public static final String ACTION = "com.oplus.framework.network.drs.action.DRS_CHANNEL";

    public static volatile int ipcFreqSeconds = 1;
    public static volatile boolean answer = true;
    public static final Map<String, Integer> refused = new ConcurrentHashMap<>();
    public static final List<JSONObject> received = new CopyOnWriteArrayList<>();

    private final IChannel.Stub binder = new IChannel.Stub() {
        @Override
        public void call(IpcRequest request, IChannelCallback callback) throws RemoteException {
            if (!answer) {
                return;
            }
            String reply;
            int status = 200;
            if ("getIpcFreq".equals(request.name)) {
                reply = String.valueOf(ipcFreqSeconds);
            } else if ("trackRaw".equals(request.name)) {
                try {
                    reply = track(new JSONArray(new String(request.body, StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    status = 400;
                    reply = "bad body: " + e.getMessage();
                }
            } else {
                status = 404;
                reply = "unknown method " + request.name;
            }
            callback.onResult(new IpcResponse(reply.getBytes(StandardCharsets.UTF_8), new BundleMap(), status));
        }
    };

    private static String track(JSONArray events) throws JSONException {
        JSONArray success = new JSONArray();
        JSONArray fails = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            received.add(event);
            String uuid = event.optString("uuid");
            Integer code = refused.containsKey(uuid) ? refused.get(uuid) : refused.get("*");
            if (code == null) {
                success.put(new JSONObject().put("id", uuid));
            } else {
                fails.put(new JSONObject().put("id", uuid).put("code", code).put("msg", "refused"));
            }
        }
        return new JSONObject().put("success", success).put("fails", fails).toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
