// Stand-in for the track SDK's com.oplus.nearx.track.TrackApi: one instance per app id that, once
// initialised with its key and secret, records each tracked event (type, id, fields) in `events`.
package com.oplus.nearx.track;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TrackApi {
    private static final Map<Long, TrackApi> APIS = new HashMap<>();
    private static StaticConfig staticConfig;

    public final long appId;
    public Config config;
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private TrackApi(long appId) {
        this.appId = appId;
    }

    public static synchronized TrackApi getInstance(long appId) {
        TrackApi api = APIS.get(appId);
        if (api == null) {
            api = new TrackApi(appId);
            APIS.put(appId, api);
        }
        return api;
    }

    public static synchronized void staticInitIfUninitialized(Application app, StaticConfig config) {
        if (staticConfig == null) {
            staticConfig = config;
        }
    }

    public void init(Config config) {
        this.config = config;
    }

    /** Records the event; before init (or static init) it is dropped, as the SDK would. */
    public boolean track(String eventType, String eventId, Map<String, Object> fields) {
        if (config == null || staticConfig == null) {
            return false;
        }
        events.add(new Event(eventType, eventId, new LinkedHashMap<>(fields)));
        return true;
    }

    public static final class Event {
        public final String type;
        public final String id;
        public final Map<String, Object> fields;

        Event(String type, String id, Map<String, Object> fields) {
            this.type = type;
            this.id = id;
            this.fields = fields;
        }
    }

    public static final class StaticConfig {
        public final String region;
        public final boolean enableLog;
        public final boolean deviceProtectedStorage;

        StaticConfig(Builder b) {
            region = b.region;
            enableLog = b.enableLog;
            deviceProtectedStorage = b.deviceProtectedStorage;
        }

        public static final class Builder {
            private final String region;
            private boolean enableLog;
            private boolean deviceProtectedStorage;

            public Builder(String region) {
                this.region = region;
            }

            public Builder enableLog(boolean enable) {
                enableLog = enable;
                return this;
            }

            public Builder defaultToDeviceProtectedStorage(boolean enable) {
                deviceProtectedStorage = enable;
                return this;
            }

            public StaticConfig build() {
                return new StaticConfig(this);
            }
        }
    }

    public static final class Config {
        public final String appKey;
        public final String appSecret;

        Config(Builder b) {
            appKey = b.appKey;
            appSecret = b.appSecret;
        }

        public static final class Builder {
            private final String appKey;
            private final String appSecret;

            public Builder(String appKey, String appSecret) {
                this.appKey = appKey;
                this.appSecret = appSecret;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
