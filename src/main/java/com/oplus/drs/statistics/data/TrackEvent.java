package com.oplus.drs.statistics.data;

import java.util.HashMap;
import java.util.Map;

/** One statistics event: its fields as a map (a fresh copy on every call). */
public abstract class TrackEvent {

    protected final Map<String, Object> trackInfo = new HashMap<>();

    public Map<String, Object> getTrackInfo() {
        return new HashMap<>(trackInfo);
    }
}
