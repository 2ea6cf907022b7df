// Stand-in for the track SDK's com.oplus.nearx.track.TrackExceptionCollector: one collector per
// app id, holding the app's exception hook.
package com.oplus.nearx.track;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class TrackExceptionCollector {
    private static final Map<Long, TrackExceptionCollector> COLLECTORS = new HashMap<>();

    public IExceptionProcess exceptionProcess;

    public static synchronized TrackExceptionCollector get(Context context, long appId) {
        TrackExceptionCollector collector = COLLECTORS.get(appId);
        if (collector == null) {
            collector = new TrackExceptionCollector();
            COLLECTORS.put(appId, collector);
        }
        return collector;
    }

    public void setExceptionProcess(IExceptionProcess process) {
        exceptionProcess = process;
    }
}
