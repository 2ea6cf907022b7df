package com.oplus.drs.rom.sdk.comm;

import com.oplus.drs.core.model.TrackType;
import com.oplus.drs.statistics.OTrackContext;

/** The SDK's app-wide settings: the channel the app's events go to, and the network consent. */
public final class DrsSdkCore {

    private static volatile AppConfig sAppConfig;

    private DrsSdkCore() {
    }

    public static void setAppConfig(AppConfig config) {
        sAppConfig = config;
    }

    public static AppConfig getAppConfig() {
        return sAppConfig;
    }

    /** Network requests need the user's consent (the accepted privacy statement). */
    public static boolean isEnableNetRequest() {
        return OTrackContext.isCatPassed();
    }

    public static final class AppConfig {
        private final TrackType trackType;

        public AppConfig(TrackType trackType) {
            this.trackType = trackType;
        }

        public TrackType getTrackType() {
            return trackType;
        }
    }
}
