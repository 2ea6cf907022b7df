package com.oplus.drs.statistics.data;

/** An exception the app caught and reports. */
public class ExceptionBean extends TrackEvent {

    public ExceptionBean(Throwable throwable) {
        trackInfo.put("exception", String.valueOf(throwable));
    }
}
