package com.oplus.drs.statistics.data;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A plain event of the app (a click, a result): group (log tag), event id and its values. */
public class CommonBean extends TrackEvent {

    private final String logTag;
    private final String eventID;
    private final Map<String, String> logMap;

    public CommonBean(String logTag, String eventID, Map<String, String> logMap) {
        this.logTag = logTag;
        this.eventID = eventID;
        this.logMap = logMap == null ? new HashMap<>() : new HashMap<>(logMap);
        trackInfo.put("logTag", logTag);
        trackInfo.put("eventID", eventID);
        trackInfo.put("logMap", getLogMap());
    }

    public String getLogTag() {
        return logTag;
    }

    public String getEventID() {
        return eventID;
    }

    /** The values as a JSON object text. */
    public String getLogMap() {
        return new JSONObject(logMap).toString();
    }
}
