/*
 * Drives the client side of the IPC upload under Robolectric: rows cached by
 * ClientDataCacheManager are sent by IpcStrategyManager through the IPC client to
 * DrsChannelService, bound in-process, whose static refused, received and answer fields let each
 * test choose the replies. setUp grants privacy consent and a DUID, clears the held IPC channel,
 * resets the DCS failover state and the service's records, and moves the fake clock eleven minutes
 * on. installDrsService then registers and binds the service for tests that need a reachable
 * channel. Tests push the fake clock with runFor and poll in real time for the upload threads,
 * comparing pending counts, the table's total row count and the callback counters. Two further
 * tests cover the network listener's fallback and an IPC call made with an empty channel.
 */
package com.oplus.drs.rom.sdk.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.Network;
import android.os.Binder;

import com.heytap.msp.okipc.IPCMethod;
import com.heytap.msp.okipc.client.ChannelHolder;
import com.heytap.msp.okipc.client.ClientCall;
import com.heytap.msp.okipc.client.ClientResultCallback;
import com.heytap.msp.okipc.client.ClientResult;
import com.heytap.msp.okipc.client.IPCClient;
import com.heytap.msp.okipc.client.RealClientCall;
import com.heytap.msp.okipc.exception.ClientCallCreateException;
import com.oplus.drs.core.model.OTrackEvent;
import com.oplus.drs.core.model.TrackType;
import com.oplus.drs.rom.sdk.comm.cache.ClientDataCacheManager;
import com.oplus.drs.rom.sdk.comm.db.ClientDataEntity;
import com.oplus.drs.rom.sdk.comm.strategy.FlowControlManager;
import com.oplus.drs.rom.sdk.comm.strategy.IpcFailoverManager;
import com.oplus.drs.rom.sdk.comm.strategy.IpcStrategyManager;
import com.oplus.drs.rom.sdk.comm.strategy.UploadConfig;
import com.oplus.drs.rom.sdk.comm.util.NetworkUtil;
import com.oplus.drs.statistics.OplusTrack;
import com.oplus.framework.network.drs.DrsChannelService;

import ipc.IpcRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import prefs.AceshotPrefs;

/** Issue 12: cached rows go over the IPC client to the DRS channel service (its stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IpcUploadTest {

    /**
     * App id under which rows are cached, uploads run and flow control is checked.
     */
    private static final String APP_ID = "OPLUS_TRACK_APP_ID";
    private Application app;
    private ClientDataCacheManager cache;
    private IpcStrategyManager manager;
    /**
     * Callback counters, updated from upload threads and read by the test thread.
     */
    private final AtomicInteger failures = new AtomicInteger();
    private final AtomicInteger successes = new AtomicInteger();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_state", true).putString("duid", "duid-1234").commit();
        AppCxt.set(app);
        cache = ClientDataCacheManager.getInstance(app);
        // Clearing the held channel keeps a channel bound in an earlier test from carrying over.
        ChannelHolder.SingletonHolder.INSTANCE.channel = null;
        // Reports a successful DCS call so failover state left by an earlier test does not carry
        // over.
        IpcFailoverManager.onIpcCallSuccess(TrackType.DCS);
        DrsChannelService.refused.clear();
        DrsChannelService.received.clear();
        DrsChannelService.answer = true;
        // past the 10-minute boot protection of the remote DRS channel
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        // Makes bindService call onServiceConnected during the bind call itself instead of posting
        // it to the main looper.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    @After
    public void tearDown() {
        // manager is set only by newManager, so tests that never call it have nothing to release.
        if (manager != null) {
            manager.release();
        }
    }

    /** Declares the stand-in for the DRS action, as the other app's manifest does. */
    private void installDrsService() {
        // The service is registered with an intent filter for ACTION so the bind intent resolves
        // to it, and bindService to that component hands back the binder from the service's own
        // onBind.
        ComponentName cn = new ComponentName(app, DrsChannelService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(DrsChannelService.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(cn,
                Robolectric.setupService(DrsChannelService.class).onBind(new Intent(DrsChannelService.ACTION)));
    }

    private IpcStrategyManager newManager() {
        // The callback adds each reported success count and counts each failure call once,
        // whatever its code.
        manager = new IpcStrategyManager(app, APP_ID, new UploadConfig(100), cache, new ClientCallback() {
            @Override
            public void onUploadSuccess(int count) {
                successes.addAndGet(count);
            }

            @Override
            public void onUploadFailed(int code, String msg) {
                failures.incrementAndGet();
            }
        }, TrackType.DCS);
        return manager;
    }

    private String addRow() {
        // Builds a DCS event for APP_ID and caches its JSON as a pending row; the sequence id is
        // returned to the caller.
        OTrackEvent event = new OTrackEvent.Builder("g", "e", null, APP_ID, TrackType.DCS, 40201).build();
        cache.insert(APP_ID, event.toJson());
        return event.getSequenceId();
    }

    /** Lets the fake clock pass, then waits (real time) for the upload threads. */
    private static void runFor(Duration fake, BooleanSupplier until) throws InterruptedException {
        // The fake clock moves once, then the condition is polled up to 100 times at 50 ms, about
        // 5 seconds of real time, before the final assertion.
        ShadowSystemClock.advanceBy(fake);
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("condition not reached", until.getAsBoolean());
    }

    /**
     * Counts every row of client_data, pending or in flight, whereas getPendingCount counts only
     * the pending ones.
     */
    private int countAll() {
        return (int) android.database.DatabaseUtils.queryNumEntries(
                app.openOrCreateDatabase("drs_client_data.db", 0, null), "client_data");
    }

    @Test
    public void appEventsAreUploadedAndAcknowledgedRowsDeleted() throws Exception {
        installDrsService();
        // After init, the two AceshotPrefs calls each add one cached row, so rows holds two.
        OplusTrack.getInstance(APP_ID).init(app, null, true);
        AceshotPrefs.reportPageClick(7);
        AceshotPrefs.recordResult("1.0", "success");
        List<ClientDataEntity> rows = cache.readPendingData(100);
        String refusedUuid = new JSONObject(rows.get(1).getData()).getString("uuid");
        // Giving the second row's uuid the status 500 makes the service refuse that row while
        // acknowledging the first.
        DrsChannelService.refused.put(refusedUuid, 500);

        // Both rows reach the service; only the acknowledged one is deleted, so the table holds
        // one row and that row is pending again.
        runFor(Duration.ofSeconds(2), () -> DrsChannelService.received.size() == 2 && countAll() == 1
                && cache.getPendingCount() == 1);
        assertEquals(refusedUuid, new JSONObject(cache.readPendingData(100).get(0).getData()).getString("uuid"));
    }

    @Test
    public void flowControlCodeKeepsRowsAndBlocksTheAppId() throws Exception {
        installDrsService();
        // The "*" entry with 601 is expected to refuse every row sent, as the two received rows
        // below show.
        DrsChannelService.refused.put("*", 601);
        addRow();
        addRow();
        newManager().triggerUpload();

        // Both rows are received yet both stay pending, the app id is under flow control, and
        // neither callback is called.
        runFor(Duration.ofSeconds(2), () -> DrsChannelService.received.size() == 2 && cache.getPendingCount() == 2);
        assertTrue(new FlowControlManager(app).isFlowControlActive(APP_ID));
        assertEquals(0, failures.get());
        assertEquals(0, successes.get());
    }

    @Test
    public void unboundChannelKeepsRowsPendingAndFailsOnce() throws Exception {
        // Binding to ACTION now fails, so no channel can be made.
        shadowOf(app).declareActionUnbindable(DrsChannelService.ACTION);
        addRow();
        newManager().triggerUpload();

        runFor(Duration.ofSeconds(2), () -> failures.get() == 1 && cache.getPendingCount() == 1);
        // The extra real-time wait checks that no second failure follows the first one.
        Thread.sleep(200);
        assertEquals(1, failures.get());
        assertEquals(1, countAll());
    }

    @Test
    public void watchdogReturnsRowsWhenNoReplyComes() throws Exception {
        installDrsService();
        // The service takes the rows but sends no reply.
        DrsChannelService.answer = false;
        addRow();
        newManager().triggerUpload();

        // While a reply is awaited the row is out of pending but still in the table.
        runFor(Duration.ofSeconds(2), () -> cache.getPendingCount() == 0 && countAll() == 1);
        // After 16 more seconds of fake time with no reply, the row must be pending again without
        // a success.
        runFor(Duration.ofSeconds(16), () -> cache.getPendingCount() == 1);
        assertEquals(0, successes.get());
    }

    @Test
    public void rowsReturnToPendingWhenTheSendThrowsAtOnce() throws Exception {
        addRow();
        AppCxt.set(null); // the SDK not initialised: the IPC client throws before sending
        newManager().triggerUpload();
        // The failure is reported once and the row goes back to pending.
        runFor(Duration.ofSeconds(2), () -> failures.get() == 1 && cache.getPendingCount() == 1);
    }

    @Test
    public void networkListenerFallsBackWhenRefusedAndSeesTheNetworkGo() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Unregistering first removes any listener left by an earlier test.
        NetworkUtil.unregisterNetworkListener(app);
        // With strict unregistration the shadow fails an unregister of a callback that was never
        // registered, so the release below is checked for real.
        shadowOf(cm).setStrictUnregistration(true);
        // A system that refuses the callback (as without ACCESS_NETWORK_STATE): the broadcast is
        // used instead, and releasing the listener must not throw.
        Context refusing = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return !CONNECTIVITY_SERVICE.equals(name) ? super.getSystemService(name)
                        : new ConnectivityManager(app, IConnectivityManager.Stub.asInterface(new Binder())) {
                            @Override
                            public void registerDefaultNetworkCallback(NetworkCallback callback) {
                                throw new SecurityException("ACCESS_NETWORK_STATE");
                            }
                        };
            }
        };
        // Registering through the refusing context must fall back to the broadcast, and releasing
        // that listener must not throw.
        NetworkUtil.registerNetworkListener(refusing, () -> { });
        NetworkUtil.unregisterNetworkListener(refusing);

        NetworkUtil.registerNetworkListener(app, () -> { });
        assertTrue(NetworkUtil.isNetworkConnected(app));
        Network network = cm.getActiveNetwork();
        // Clearing the active network info and calling onLost on every registered callback
        // simulates the network going, after which isNetworkConnected must report false.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        assertFalse(NetworkUtil.isNetworkConnected(app));
        NetworkUtil.unregisterNetworkListener(app);
    }

    @Test
    public void emptyChannelFailsTheCall() {
        IpcRequest request = new IpcRequest("trackRaw", "t", IPCMethod.Service, null);
        // An empty channel leaves the request with no auth or action to address.
        request.channel = "";
        AtomicReference<Throwable> error = new AtomicReference<>();
        new RealClientCall<String>(request, new IPCClient(app, null, ""), bytes -> "")
                .enqueue(new ClientResultCallback<String>() {
                    @Override
                    public void onResponse(ClientCall<String> call, ClientResult<String> result) {
                    }

                    @Override
                    public void onFailure(ClientCall<String> call, Throwable t) {
                        error.set(t);
                    }
                });
        // enqueue fails synchronously here, since the error is checked right after the call
        // without waiting; the cause's message names the empty auth or action.
        assertTrue(error.get() instanceof ClientCallCreateException);
        assertEquals("authOrAction is empty", error.get().getCause().getMessage());
    }
}
