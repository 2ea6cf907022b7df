package com.oplus.drs.statistics.data;

/** How long the user stayed on a page. */
public class PageVisitBean extends TrackEvent {

    public PageVisitBean(String pageId, String fromPageId, long durationMs) {
        trackInfo.put("pageId", pageId);
        trackInfo.put("fromPageId", fromPageId);
        trackInfo.put("duration", durationMs);
    }
}
