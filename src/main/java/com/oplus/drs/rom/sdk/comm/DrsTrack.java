package com.oplus.drs.rom.sdk.comm;

import android.content.Context;

import com.oplus.drs.core.model.OTrackEvent;
import com.oplus.drs.core.model.TrackType;
import com.oplus.drs.core.util.OTrackEventUtil;
import com.oplus.drs.rom.sdk.comm.cache.ClientDataCacheManager;
import com.oplus.drs.rom.sdk.comm.log.TrackLogger;
import com.oplus.drs.rom.sdk.comm.strategy.IpcStrategyManager;
import com.oplus.drs.rom.sdk.comm.strategy.UploadConfig;
import com.oplus.drs.rom.sdk.comm.util.NetworkUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The events of one app code: committed events go into the local cache, and its upload strategy
 * sends them to the DRS service. An upload is triggered after each commit and when the network
 * comes back.
 */
public final class DrsTrack {

    private static final String TAG = "DRS_SDK_COMMON_DrsTrack";
    private static final Map<String, DrsTrack> TRACKS = new ConcurrentHashMap<>();

    private final Context context;
    private final String appCode;
    private final ClientDataCacheManager cacheManager;
    private final IpcStrategyManager strategyManager;

    private DrsTrack(Context context, String appCode, UploadConfig config) {
        this.context = context;
        this.appCode = appCode;
        this.cacheManager = ClientDataCacheManager.getInstance(context);
        this.strategyManager = new IpcStrategyManager(context, appCode, config, cacheManager,
                new ClientCallback() {
                    @Override
                    public void onUploadSuccess(int count) {
                        TrackLogger.i(TAG, "upload success: appCode=%s, count=%s", appCode, count);
                    }

                    @Override
                    public void onUploadFailed(int code, String msg) {
                        TrackLogger.w(TAG, "upload failed: appCode=%s, code=%s, msg=%s", appCode, code, msg);
                    }
                }, TrackType.DCS);
    }

    /** Starts the cache and upload of the app code (again, with this config). */
    public static synchronized DrsTrack init(Context context, String appCode, UploadConfig config) {
        Context app = context.getApplicationContext();
        AppCxt.set(app);
        DrsSdkCore.setAppConfig(new DrsSdkCore.AppConfig(TrackType.DCS));
        DrsTrack old = TRACKS.remove(appCode);
        if (old != null) {
            old.strategyManager.release();
        }
        DrsTrack track = new DrsTrack(app, appCode,
                config == null ? new UploadConfig(UploadConfig.DEFAULT_BATCH_SIZE) : config);
        TRACKS.put(appCode, track);
        NetworkUtil.registerNetworkListener(app, DrsTrack::triggerAll);
        return track;
    }

    /** The tracker of the app code in this application, started with the default config if needed. */
    public static synchronized DrsTrack get(Context context, String appCode) {
        DrsTrack track = TRACKS.get(appCode);
        if (track == null || track.context != context.getApplicationContext()) {
            track = init(context, appCode, null);
        }
        return track;
    }

    private static void triggerAll() {
        for (DrsTrack track : TRACKS.values()) {
            track.strategyManager.triggerUpload();
        }
    }

    /**
     * Caches the event for upload and triggers one. An event that fails validation is dropped and
     * reported to the callback, if any.
     */
    public void commitData(OTrackEvent event, ClientCallback callback) {
        if (!OTrackEventUtil.validate(event)) {
            TrackLogger.w(TAG, "invalid event dropped: group=%s, id=%s", event.getEventGroup(), event.getEventId());
            if (callback != null) {
                callback.onUploadFailed(-1, "invalid event");
            }
            return;
        }
        long rowId = cacheManager.insert(event.getAppId(), event.toJson());
        TrackLogger.d(TAG, "event cached: row=%s, bytes=%s, appCode=%s", rowId,
                OTrackEventUtil.calculateSize(event), appCode);
        strategyManager.triggerUpload();
    }

    public IpcStrategyManager getStrategyManager() {
        return strategyManager;
    }

    public ClientDataCacheManager getCacheManager() {
        return cacheManager;
    }
}
