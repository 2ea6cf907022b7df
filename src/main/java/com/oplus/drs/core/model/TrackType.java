package com.oplus.drs.core.model;

/** The statistics channel an event belongs to. */
public enum TrackType {
    OBUS,
    DCS
}
