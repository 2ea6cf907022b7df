package com.oplus.drs.statistics.data;

/** A key-value log event; eventBody is a JSON text holding its "eventID". */
public class AppLogBean extends TrackEvent {

    public AppLogBean(String eventBody) {
        trackInfo.put("eventBody", eventBody);
    }
}
