package com.oplus.drs.statistics.data;

import java.util.Map;

/**
 * The state of a setting; group and id travel in the map ("logTag", "eventID").
 * Not a CommonBean, so DrsRecorder dispatches it to its own handler.
 */
public class SettingKeyDataBean extends TrackEvent {

    public SettingKeyDataBean(String logTag, String eventID, Map<String, String> values) {
        if (values != null) {
            trackInfo.putAll(values);
        }
        trackInfo.put("logTag", logTag);
        trackInfo.put("eventID", eventID);
    }
}
