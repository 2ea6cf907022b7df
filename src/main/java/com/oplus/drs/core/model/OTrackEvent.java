/*
 * Carries one statistics event from Builder to its JSON upload form. Builder takes six core values
 * in its constructor and the rest through chained setters; build passes the Builder to the private
 * constructor, which copies the fields and stamps the time and uuid. Because those two are taken
 * in the constructor, every build call, even on the same Builder, gives an event with its own time
 * and uuid. toJson is the only serialized form.
 */
package com.oplus.drs.core.model;

import com.oplus.drs.core.util.OTrackEventUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One statistics event as it is cached and uploaded. Its sequence id is a fresh uuid, which the
 * JSON carries as the top-level "uuid" that upload replies name.
 */
public final class OTrackEvent {

    /**
     * event_group and event_id are also reachable through getters; duid only through this field.
     */
    public final String event_group;
    public final String event_id;
    public final String duid;
    private final String ouid;
    private final String appId;
    private final TrackType trackType;
    private final int sdkCode;
    private final Map<String, Object> trackInfo;
    private final long eventTime;
    private final String sequenceId;
    private final String appKey;
    private final String pkgVersionName;
    private final long pkgVersionCode;
    private final String eventAccess;
    private final String userId;
    private final String customClientId;
    private final String clientId;
    private final int clientType;
    private final String userToken;
    private final String feedbackRegion;

    private OTrackEvent(Builder b) {
        event_group = b.group;
        event_id = b.eventId;
        duid = b.duid;
        ouid = b.ouid;
        appId = b.appId;
        trackType = b.trackType;
        sdkCode = b.sdkCode;
        // A null map becomes an empty HashMap; a non-null one is kept as passed, not copied, so
        // later changes by its owner show up in toJson.
        trackInfo = b.trackInfo == null ? new HashMap<>() : b.trackInfo;
        // The time is taken when build runs, in milliseconds since the epoch, not when the Builder
        // was created.
        eventTime = System.currentTimeMillis();
        sequenceId = UUID.randomUUID().toString();
        appKey = b.appKey;
        pkgVersionName = b.pkgVersionName;
        pkgVersionCode = b.pkgVersionCode;
        eventAccess = b.eventAccess;
        userId = b.userId;
        customClientId = b.customClientId;
        clientId = b.clientId;
        clientType = b.clientType;
        userToken = b.userToken;
        feedbackRegion = b.feedbackRegion;
    }

    public String getEventGroup() {
        return event_group;
    }

    public String getEventId() {
        return event_id;
    }

    public String getAppId() {
        return appId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    /** The event as a JSON object text (keys without a value are left out). */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose put value is null, so a null string or null trackType
            // leaves its key out, while the int and long fields always appear, as 0 when never
            // set.
            json.put("uuid", sequenceId);
            json.put("event_group", event_group);
            json.put("event_id", event_id);
            json.put("appId", appId);
            json.put("eventTime", eventTime);
            // The enum is written by its constant name, not its ordinal.
            json.put("trackType", trackType == null ? null : trackType.name());
            json.put("sdkCode", sdkCode);
            json.put("appKey", appKey);
            json.put("pkgVersionName", pkgVersionName);
            json.put("pkgVersionCode", pkgVersionCode);
            json.put("eventAccess", eventAccess);
            json.put("userId", userId);
            json.put("customClientId", customClientId);
            json.put("clientId", clientId);
            json.put("clientType", clientType);
            json.put("userToken", userToken);
            json.put("feedbackRegion", feedbackRegion);
            json.put("duid", duid);
            json.put("ouid", ouid);
            // trackInfo is nested under its own key as whatever OTrackEventUtil.mapToJsonObject
            // returns.
            json.put("trackInfo", OTrackEventUtil.mapToJsonObject(trackInfo));
        } catch (JSONException ignored) {
        }
        // If a put throws JSONException, the keys put before it stay and this partial object is
        // still returned.
        return json.toString();
    }

    /**
     * Each setter assigns one field and returns this for chaining; any field never set stays null,
     * or 0 for numbers.
     */
    public static final class Builder {
        private final String group;
        private final String eventId;
        private final Map<String, Object> trackInfo;
        private final String appId;
        private final TrackType trackType;
        private final int sdkCode;
        private String appKey;
        private String appSecret;
        private String pkgVersionName;
        private long pkgVersionCode;
        private String eventAccess;
        private String userId;
        private String customClientId;
        private String clientId;
        private int clientType;
        private String userToken;
        private String feedbackRegion;
        private String duid;
        private String ouid;

        /**
         * The six constructor values are final in the Builder; the others may be set in any order,
         * and a later call to the same setter overwrites the earlier value.
         */
        public Builder(String group, String eventId, Map<String, Object> trackInfo, String appId,
                       TrackType trackType, int sdkCode) {
            this.group = group;
            this.eventId = eventId;
            this.trackInfo = trackInfo;
            this.appId = appId;
            this.trackType = trackType;
            this.sdkCode = sdkCode;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setPkgVersionName(String pkgVersionName) {
            this.pkgVersionName = pkgVersionName;
            return this;
        }

        public Builder setPkgVersionCode(long pkgVersionCode) {
            this.pkgVersionCode = pkgVersionCode;
            return this;
        }

        public Builder setEventAccess(String eventAccess) {
            this.eventAccess = eventAccess;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setCustomClientId(String customClientId) {
            this.customClientId = customClientId;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientType(int clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        public Builder setFeedbackRegion(String feedbackRegion) {
            this.feedbackRegion = feedbackRegion;
            return this;
        }

        public Builder setDuid(String duid) {
            this.duid = duid;
            return this;
        }

        public Builder setOuid(String ouid) {
            this.ouid = ouid;
            return this;
        }

        /**
         * The Builder is not reset, so repeated calls give several events with the same fields but
         * different times and uuids.
         */
        public OTrackEvent build() {
            return new OTrackEvent(this);
        }
    }
}
