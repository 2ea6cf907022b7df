package com.oplus.drs.statistics;

import android.content.Context;

import com.oplus.drs.rom.sdk.comm.AppCxt;
import com.oplus.drs.rom.sdk.comm.DrsTrack;
import com.oplus.drs.rom.sdk.comm.log.TrackLogger;
import com.oplus.drs.rom.sdk.comm.strategy.UploadConfig;
import com.oplus.drs.statistics.data.CommonBean;
import com.oplus.drs.statistics.data.PageVisitBean;
import com.oplus.drs.statistics.data.TrackEvent;
import com.oplus.drs.statistics.record.DrsRecorder;
import com.oplus.drs.statistics.record.IRecorder;
import com.oplus.drs.statistics.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The statistics SDK's entry: one instance per app id. After init, the app's events are handed to
 * the recorder (DrsRecorder) as beans, which caches them for the upload.
 */
public final class OplusTrack {

    private static final String TAG = "OplusTrack";
    private static final Map<String, OplusTrack> INSTANCES = new ConcurrentHashMap<>();

    /** The instance initialised last: the one the static report calls use. */
    private static volatile OplusTrack sCurrent;

    private final String appId;
    private final IRecorder recorder = new DrsRecorder();
    private volatile Context context;

    private OplusTrack(String appId) {
        this.appId = appId;
    }

    public static OplusTrack getInstance(String appId) {
        return INSTANCES.computeIfAbsent(appId, OplusTrack::new);
    }

    /**
     * Starts recording for this app id: the cache and its upload. A null config uses the default
     * batch size; enableLog turns on the SDK's debug lines.
     */
    public void init(Context context, UploadConfig config, boolean enableLog) {
        this.context = context.getApplicationContext();
        AppCxt.set(this.context);
        LogUtil.setEnableLog(enableLog);
        TrackLogger.initIfUninitialized(enableLog);
        DrsTrack.init(this.context, appId, config);
        sCurrent = this;
    }

    /** Records one event; before init it is dropped. */
    public void addTrackEvent(TrackEvent event) {
        Context ctx = context;
        if (ctx == null) {
            LogUtil.i(TAG, () -> "not initialised, event dropped: appId=" + appId);
            return;
        }
        recorder.addTrackEvent(ctx, appId, event);
    }

    /** A plain event (a click, a result) of the initialised app. */
    public static void onCommon(String logTag, String eventId, Map<String, String> logMap) {
        OplusTrack track = sCurrent;
        if (track == null) {
            LogUtil.i(TAG, () -> "no OplusTrack initialised, dropped: " + logTag + "/" + eventId);
            return;
        }
        track.addTrackEvent(new CommonBean(logTag, eventId, logMap));
    }

    /** A page stay of the initialised app. */
    public static void onPageVisit(String pageId, String fromPageId, long durationMs) {
        OplusTrack track = sCurrent;
        if (track == null) {
            LogUtil.i(TAG, () -> "no OplusTrack initialised, dropped page visit: " + pageId);
            return;
        }
        track.addTrackEvent(new PageVisitBean(pageId, fromPageId, durationMs));
    }
}
