package com.oplus.drs.statistics.record;

import android.content.Context;

import com.oplus.drs.statistics.data.TrackEvent;

/** Takes one statistics event of an app (eventCode is the app code) and records it. */
public interface IRecorder {
    void addTrackEvent(Context context, String eventCode, TrackEvent event);
}
