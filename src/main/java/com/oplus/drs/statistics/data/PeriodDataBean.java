package com.oplus.drs.statistics.data;

import java.util.Map;

/**
 * A value reported once a period; group and id travel in the map ("logTag", "eventID").
 * Not a CommonBean, so DrsRecorder dispatches it to its own handler.
 */
public class PeriodDataBean extends TrackEvent {

    public PeriodDataBean(String logTag, String eventID, Map<String, String> values) {
        if (values != null) {
            trackInfo.putAll(values);
        }
        trackInfo.put("logTag", logTag);
        trackInfo.put("eventID", eventID);
    }
}
