package com.oplus.drs.statistics.data;

/** The app was started. */
public class AppStartBean extends TrackEvent {

    public AppStartBean(long startTime) {
        trackInfo.put("startTime", startTime);
    }
}
