// Stand-in for the track SDK's com.oplus.nearx.track.TrackApiHelper: the data region of the device.
package com.oplus.nearx.track;

public final class TrackApiHelper {
    public static final TrackApiHelper INSTANCE = new TrackApiHelper();

    private TrackApiHelper() {
    }

    public String getRegion() {
        return "CN";
    }
}
