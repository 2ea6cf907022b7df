/*
 * Turns statistics TrackEvent beans into OTrackEvent records of track type DCS and hands them to
 * DrsTrack if SdkRuleManager lets them through. addTrackEvent picks a handler from the event's
 * runtime class. Each handler copies or normalizes the bean's trackInfo map and pulls shared
 * fields through the extract helpers: network, ssoid, GUID, client id and type, user token and
 * feedback region. It then fills an OTrackEvent.Builder, setting each optional field only when it
 * is non-empty or positive. Every handler ends in commitIfAllowed, the one place where rules are
 * checked and data is committed.
 */
package com.oplus.drs.statistics.record;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.oplus.drs.core.model.OTrackEvent;
import com.oplus.drs.core.model.TrackType;
import com.oplus.drs.core.util.XORUtils;
import com.oplus.drs.rom.sdk.comm.DrsTrack;
import com.oplus.drs.rom.sdk.comm.rule.SdkRuleManager;
import com.oplus.drs.rom.sdk.comm.util.NetworkUtil;
import com.oplus.drs.rom.sdk.comm.util.OpenIdUtils;
import com.oplus.drs.rom.sdk.comm.util.UserTokenHelper;
import com.oplus.drs.statistics.OTrackContext;
import com.oplus.drs.statistics.data.AppLogBean;
import com.oplus.drs.statistics.data.AppStartBean;
import com.oplus.drs.statistics.data.CommonBean;
import com.oplus.drs.statistics.data.ExceptionBean;
import com.oplus.drs.statistics.data.PageVisitBean;
import com.oplus.drs.statistics.data.PeriodDataBean;
import com.oplus.drs.statistics.data.SettingKeyDataBean;
import com.oplus.drs.statistics.data.TrackEvent;
import com.oplus.drs.statistics.util.ApkInfoUtil;
import com.oplus.drs.statistics.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields; all per-app routing comes from the eventCode (appCode) argument given
 * to each call.
 */
public class DrsRecorder implements IRecorder {

    private static final String TAG = "DrsRecorder";

    /**
     * These are inputs to XORUtils.encrypt below; the builders use only the encrypted results.
     */
    private static final String XOR8_DCS_APP_KEY    = "";
    private static final String XOR8_DCS_APP_SECRET = "";
    /**
     * Computed once at class initialisation and set as app key and app secret on every OTrackEvent
     * built here.
     */
    private static final String APP_KEY     = XORUtils.encrypt(XOR8_DCS_APP_KEY);
    private static final String APP_SECRET  = XORUtils.encrypt(XOR8_DCS_APP_SECRET);

    // 先经 SdkRuleManager 预过滤，允许上报时再通过 DrsTrack 提交
    // @param context 上下文
    // @param eventCode 应用编码（appCode）
    // @param event 待提交的 OTrackEvent
    private void commitIfAllowed(@NonNull Context context, String eventCode, @NonNull OTrackEvent event) {
        // Called on every commit, ahead of shouldUpload, with the same context and appCode that
        // the check and DrsTrack.get use.
        SdkRuleManager.getInstance().init(context, eventCode);
        String duid = event.duid;
        // The duid goes through maskDuid, so the log shows at most its last eight characters;
        // LogUtil receives a lambda rather than a finished string.
        LogUtil.d(TAG, () -> "dcs prefilter check, appCode=" + eventCode
                + ", group=" + event.event_group
                + ", eventId=" + event.event_id
                + ", duid=" + maskDuid(duid));
        // shouldUpload decides on appCode, event group, event id and duid together; a false result
        // drops the event here, and nothing reaches DrsTrack.
        if (!SdkRuleManager.getInstance().shouldUpload(eventCode, event.event_group, event.event_id, duid)) {
            LogUtil.i(TAG, () -> "event filtered before sdk-comm, appCode=" + eventCode
                    + ", group=" + event.event_group
                    + ", eventId=" + event.event_id
                    + ", duid=" + maskDuid(duid));
            return;
        }
        // Reached only when the rule check passed; DrsTrack.get takes the same context and appCode
        // as the init call above.
        DrsTrack.get(context, eventCode).commitData(event, null);
    }

    /**
     * A non-empty "clientID" entry in trackInfo wins; otherwise the DUID is used, but only when
     * isCatPassed() is true. Returns null when neither applies or a lookup throws, and callers
     * then skip setClientId.
     */
    private String extractClientId(Context context, Map<String, Object> trackInfo) {
        try {
            Object clientIdObj = trackInfo.get("clientID");
            // String.valueOf turns any non-null value into text, so an Integer 42 becomes "42"; an
            // entry whose text is empty falls through to the DUID branch.
            if (clientIdObj != null && !TextUtils.isEmpty(String.valueOf(clientIdObj))) {
                return String.valueOf(clientIdObj);
            }
            if (OTrackContext.isCatPassed()) {
                return OpenIdUtils.getDUID(context);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractClientId error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Accepts an Integer or a numeric String under "clientType": "3" gives 3, while "abc" throws
     * NumberFormatException, which is caught and yields 0. Any other type, such as a Long, also
     * yields 0. Callers set the client type only when the result is above 0.
     */
    private int extractClientType(Map<String, Object> trackInfo) {
        try {
            Object clientTypeObj = trackInfo.get("clientType");
            if (clientTypeObj != null) {
                if (clientTypeObj instanceof Integer) {
                    return (Integer) clientTypeObj;
                } else if (clientTypeObj instanceof String) {
                    return Integer.parseInt((String) clientTypeObj);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractClientType error: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Returns the GUID from OpenIdUtils unless it is empty or exactly the literal "0000"; both
     * cases count as no GUID and give null.
     */
    private String extractCustomClientId(Context context) {
        try {
            String guid = OpenIdUtils.getGUID(context);
            if (!TextUtils.isEmpty(guid) && !"0000".equals(guid)) {
                return guid;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractCustomClientId error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Takes "network" (checked first) or "event_access" from trackInfo's "logMap" when present;
     * otherwise returns the current network type from NetworkUtil. Null comes back only when
     * something throws.
     */
    private String extractEventAccess(Context context, Map<String, Object> trackInfo) {
        try {
            Object logMapObj = trackInfo.get("logMap");
            if (logMapObj != null) {
                String jsonStr = null;

                // A String logMap is parsed below only if it starts with "{". For example
                // {"network":"wifi"} gives wifi, while non-JSON text, or a JSON object with
                // neither key, falls through to NetworkUtil.
                if (logMapObj instanceof String) {
                    jsonStr = (String) logMapObj;
                } else if (logMapObj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> logMap = (Map<String, Object>) logMapObj;
                    Object networkObj = logMap.get("network");
                    if (networkObj != null) {
                        return String.valueOf(networkObj);
                    }
                    Object eventAccessObj = logMap.get("event_access");
                    if (eventAccessObj != null) {
                        return String.valueOf(eventAccessObj);
                    }
                }

                if (jsonStr != null && jsonStr.startsWith("{")) {
                    try {
                        // A JSONException from malformed text is swallowed, so the method still
                        // returns the NetworkUtil value instead of null.
                        JSONObject logMapJson = new JSONObject(jsonStr);
                        if (logMapJson.has("network")) {
                            return logMapJson.optString("network");
                        } else if (logMapJson.has("event_access")) {
                            return logMapJson.optString("event_access");
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }

            return NetworkUtil.getNetworkType(context);
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractEventAccess error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the "feedbackRegion" entry as text, or null if absent; handleCommonBean is its only
     * caller.
     */
    private String extractFeedbackRegion(Map<String, Object> trackInfo) {
        try {
            Object regionObj = trackInfo.get("feedbackRegion");
            if (regionObj != null) {
                return String.valueOf(regionObj);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractFeedbackRegion error: " + e.getMessage());
        }
        return null;
    }

    /**
     * The "ssoid" entry becomes the event's user id; a null result makes every handler skip
     * setUserId.
     */
    private String extractUserId(Map<String, Object> trackInfo) {
        try {
            Object ssoidObj = trackInfo.get("ssoid");
            if (ssoidObj != null) {
                return String.valueOf(ssoidObj);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractUserId error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the token from UserTokenHelper, or null when it is empty or the lookup throws.
     */
    private String extractUserToken(Context context) {
        try {
            String userToken = UserTokenHelper.getUserToken(context);
            if (!TextUtils.isEmpty(userToken)) {
                return userToken;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "extractUserToken error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Builds a "KVEvent" whose event id is the "eventID" field inside the JSON text stored under
     * "eventBody". Unlike the other per-type handlers it sets no client id, client type, user
     * token or feedback region.
     */
    private void handleAppLogBean(@NonNull Context context, String eventCode, @NonNull TrackEvent event) {
        try {
            // The builder gets this copy, while the extract helpers below read the bean's own map;
            // nothing is added to the copy, so both hold the same entries.
            Map<String, Object> trackInfo = new HashMap<>(event.getTrackInfo());

            // Objects.toString maps a missing eventBody to "", which skips parsing and leaves
            // eventId empty; malformed JSON also leaves it empty after logging.
            String eventBody = Objects.toString(trackInfo.get("eventBody"), "");
            String eventId = "";
            if (!TextUtils.isEmpty(eventBody)) {
                try {
                    JSONObject eventBodyJson = new JSONObject(eventBody);
                    eventId = eventBodyJson.optString("eventID", "");
                } catch (JSONException e) {
                    LogUtil.e(TAG, () -> "handleAppLogBean parse eventBody error: " + e.getMessage());
                }
            }

            String ssoid = extractUserId(event.getTrackInfo());

            String network = extractEventAccess(context, event.getTrackInfo());

            String guid = extractCustomClientId(context);

            // Every handler passes TrackType.DCS and 40201 and attaches the same key, secret and
            // package version name and code; only the first two strings and trackInfo differ per
            // bean type.
            OTrackEvent.Builder builder = new OTrackEvent.Builder("KVEvent", eventId, trackInfo,
                    eventCode, TrackType.DCS, 40201)
                    .setAppKey(APP_KEY)
                    .setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));

            if (!TextUtils.isEmpty(network)) {
                builder.setEventAccess(network);
            }
            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }
            if (!TextUtils.isEmpty(guid)) {
                builder.setCustomClientId(guid);
            }

            // DUID and OUID are gated on isCatPassed(), the same check extractClientId uses for
            // its DUID fallback.
            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                       .setOuid(OpenIdUtils.getOUID(context));
            }

            // Any exception from extraction, building or committing is caught below and only
            // logged, so addTrackEvent returns normally.
            commitIfAllowed(context, eventCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handleAppLogBean error: " + e.getMessage());
        }
    }

    // AppStartBean -> ClientStart 上报
    // @param context 上下文
    // @param eventCode 应用编码（appCode）
    // @param event TrackEvent（AppStartBean 实例）
    private void handleAppStartBean(@NonNull Context context, String eventCode, @NonNull TrackEvent event) {
        try {
            // Log tag and event id are both the fixed text "ClientStart"; the copy is passed on
            // with no entries added.
            Map<String, Object> trackInfo = new HashMap<>(event.getTrackInfo());

            String ssoid = extractUserId(event.getTrackInfo());
            String network = extractEventAccess(context, event.getTrackInfo());
            String guid = extractCustomClientId(context);
            String clientId = extractClientId(context, event.getTrackInfo());
            int clientType = extractClientType(event.getTrackInfo());
            String userToken = extractUserToken(context);

            OTrackEvent.Builder builder = new OTrackEvent.Builder("ClientStart", "ClientStart", trackInfo,
                    eventCode, TrackType.DCS, 40201)
                    .setAppKey(APP_KEY)
                    .setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));

            if (!TextUtils.isEmpty(network)) {
                builder.setEventAccess(network);
            }
            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }
            if (!TextUtils.isEmpty(guid)) {
                builder.setCustomClientId(guid);
            }
            if (!TextUtils.isEmpty(clientId)) {
                builder.setClientId(clientId);
            }
            // A client type of 0, the extractor's fallback, or any negative value leaves the
            // builder's client type unset.
            if (clientType > 0) {
                builder.setClientType(clientType);
            }
            if (!TextUtils.isEmpty(userToken)) {
                builder.setUserToken(userToken);
            }

            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                       .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, eventCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handleAppStartBean error: " + e.getMessage());
        }
    }

    // CommonBean 系列 -> TrackInfo 透传 + 公共字段提取后 DCS 上报
    // @param context 上下文
    // @param eventCode 应用编码（appCode）
    // @param event TrackEvent（CommonBean 实例）
    private void handleCommonBean(@NonNull Context context, String eventCode, @NonNull CommonBean event) {
        if (event instanceof CommonBean) {
            // This handler passes the map returned by getTrackInfo straight on without copying it
            // here, so normalizeLogMapInTrackInfo's replacement or removal of "logMap" happens on
            // that map.
            Map<String, Object> trackInfo = event.getTrackInfo();
            // This must run before extractEventAccess. A Bundle logMap is then either the event's
            // getLogMap() text, which that extractor can parse, or gone, which sends it to
            // NetworkUtil.
            normalizeLogMapInTrackInfo(trackInfo, event);

            String network = extractEventAccess(context, trackInfo);
            String ssoid = extractUserId(trackInfo);
            String guid = extractCustomClientId(context);
            String feedbackRegion = extractFeedbackRegion(trackInfo);
            String clientId = extractClientId(context, trackInfo);
            int clientType = extractClientType(trackInfo);
            String userToken = extractUserToken(context);

            // Log tag and event id come from the bean's getLogTag() and getEventID(). This is the
            // only handler that also sets feedbackRegion.
            OTrackEvent.Builder builder = new OTrackEvent.Builder(event.getLogTag(), event.getEventID(),
                    trackInfo, eventCode, TrackType.DCS, 40201)
                    .setAppKey(APP_KEY)
                    .setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));

            if (!TextUtils.isEmpty(network)) {
                builder.setEventAccess(network);
            }
            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }
            if (!TextUtils.isEmpty(guid)) {
                builder.setCustomClientId(guid);
            }
            if (!TextUtils.isEmpty(feedbackRegion)) {
                builder.setFeedbackRegion(feedbackRegion);
            }
            if (!TextUtils.isEmpty(clientId)) {
                builder.setClientId(clientId);
            }
            if (clientType > 0) {
                builder.setClientType(clientType);
            }
            if (!TextUtils.isEmpty(userToken)) {
                builder.setUserToken(userToken);
            }

            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                       .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, eventCode, builder.build());
        }
    }

    // ExceptionBean -> APPException 上报
    // @param context 上下文
    // @param eventCode 应用编码（appCode）
    // @param event TrackEvent（ExceptionBean 实例）
    private void handleExceptionBean(@NonNull Context context, String eventCode, @NonNull TrackEvent event) {
        try {
            // Sets the same fields as handleAppStartBean, with log tag and event id both fixed to
            // "APPException".
            Map<String, Object> trackInfo = new HashMap<>(event.getTrackInfo());

            String ssoid = extractUserId(event.getTrackInfo());
            String network = extractEventAccess(context, event.getTrackInfo());
            String guid = extractCustomClientId(context);
            String clientId = extractClientId(context, event.getTrackInfo());
            int clientType = extractClientType(event.getTrackInfo());
            String userToken = extractUserToken(context);

            OTrackEvent.Builder builder = new OTrackEvent.Builder("APPException", "APPException", trackInfo,
                    eventCode, TrackType.DCS, 40201)
                    .setAppKey(APP_KEY)
                    .setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));

            if (!TextUtils.isEmpty(network)) {
                builder.setEventAccess(network);
            }
            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }
            if (!TextUtils.isEmpty(guid)) {
                builder.setCustomClientId(guid);
            }
            if (!TextUtils.isEmpty(clientId)) {
                builder.setClientId(clientId);
            }
            if (clientType > 0) {
                builder.setClientType(clientType);
            }
            if (!TextUtils.isEmpty(userToken)) {
                builder.setUserToken(userToken);
            }

            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                       .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, eventCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handleExceptionBean error: " + e.getMessage());
        }
    }

    // PageVisitBean -> page_visit 上报
    // @param context 上下文
    // @param eventCode 应用编码（appCode）
    // @param event TrackEvent（PageVisitBean 实例）
    private void handlePageVisitBean(@NonNull Context context, String eventCode, @NonNull TrackEvent event) {
        try {
            Map<String, Object> trackInfo = new HashMap<>(event.getTrackInfo());

            // The key goes into the copy only; the extractors read the bean's map, which lacks
            // "eventType" but is otherwise equal.
            trackInfo.put("eventType", "page_visit");

            String ssoid = extractUserId(event.getTrackInfo());
            String network = extractEventAccess(context, event.getTrackInfo());
            String guid = extractCustomClientId(context);
            String clientId = extractClientId(context, event.getTrackInfo());
            int clientType = extractClientType(event.getTrackInfo());
            String userToken = extractUserToken(context);

            OTrackEvent.Builder builder = new OTrackEvent.Builder("page_visit", "page_visit", trackInfo,
                    eventCode, TrackType.DCS, 40201)
                    .setAppKey(APP_KEY)
                    .setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));

            if (!TextUtils.isEmpty(network)) {
                builder.setEventAccess(network);
            }
            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }
            if (!TextUtils.isEmpty(guid)) {
                builder.setCustomClientId(guid);
            }
            if (!TextUtils.isEmpty(clientId)) {
                builder.setClientId(clientId);
            }
            if (clientType > 0) {
                builder.setClientType(clientType);
            }
            if (!TextUtils.isEmpty(userToken)) {
                builder.setUserToken(userToken);
            }

            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                       .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, eventCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handlePageVisitBean error: " + e.getMessage());
        }
    }

    // PeriodDataBean -> period_data 上报（logTag/eventId 取 trackInfo）
    // @param context 上下文
    // @param eventCode 应用编码（appCode）
    // @param event TrackEvent（PeriodDataBean 实例）
    private void handlePeriodDataBean(@NonNull Context context, String eventCode, @NonNull TrackEvent event) {
        try {
            // Normalization and the added "eventType" change only this copy; the ssoid lookup
            // below still reads the bean's own map.
            Map<String, Object> trackInfo = new HashMap<>(event.getTrackInfo());
            // Normalization runs only when the bean is also a CommonBean; otherwise a Bundle
            // logMap stays in the copy as it is.
            if (event instanceof CommonBean) {
                normalizeLogMapInTrackInfo(trackInfo, (CommonBean) event);
            }
            trackInfo.put("eventType", "period_data");

            // For this type only the user id is extracted; network, GUID, client id and type and
            // token are not set.
            String ssoid = extractUserId(event.getTrackInfo());

            // logTag and eventID are read from trackInfo with String.valueOf, so a missing key
            // gives the text "null" rather than an exception.
            OTrackEvent.Builder builder = new OTrackEvent.Builder(
                    String.valueOf(trackInfo.get("logTag")),
                    String.valueOf(trackInfo.get("eventID")), trackInfo, eventCode, TrackType.DCS, 40201)
                    .setAppKey(APP_KEY)
                    .setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));

            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }

            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                       .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, eventCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handlePeriodDataBean error: " + e.getMessage());
        }
    }

    // SettingKeyDataBean -> setting_key 上报（logTag/eventId 取 trackInfo）
    // @param context 上下文
    // @param eventCode 应用编码（appCode）
    // @param event TrackEvent（SettingKeyDataBean 实例）
    private void handleSettingKeyDataBean(@NonNull Context context, String eventCode, @NonNull TrackEvent event) {
        try {
            // Mirrors handlePeriodDataBean step for step; only the "eventType" value "setting_key"
            // and the log text differ.
            Map<String, Object> trackInfo = new HashMap<>(event.getTrackInfo());
            if (event instanceof CommonBean) {
                normalizeLogMapInTrackInfo(trackInfo, (CommonBean) event);
            }
            trackInfo.put("eventType", "setting_key");

            String ssoid = extractUserId(event.getTrackInfo());

            OTrackEvent.Builder builder = new OTrackEvent.Builder(
                    String.valueOf(trackInfo.get("logTag")),
                    String.valueOf(trackInfo.get("eventID")), trackInfo, eventCode, TrackType.DCS, 40201)
                    .setAppKey(APP_KEY)
                    .setAppSecret(APP_SECRET)
                    .setPkgVersionName(ApkInfoUtil.getVersionName(context))
                    .setPkgVersionCode(ApkInfoUtil.getVersionCode(context));

            if (!TextUtils.isEmpty(ssoid)) {
                builder.setUserId(ssoid);
            }

            if (OTrackContext.isCatPassed()) {
                builder.setDuid(OpenIdUtils.getDUID(context))
                       .setOuid(OpenIdUtils.getOUID(context));
            }

            commitIfAllowed(context, eventCode, builder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, () -> "handleSettingKeyDataBean error: " + e.getMessage());
        }
    }

    // Error message texts, returned by the Supplier roles of ListenerAdapter, MultiCallbackHandler
    // and ActivityCallbackAdapter.
    public static String extractEventAccessError(Exception e) {
        // Produces the same text that extractEventAccess's catch block logs.
        return "extractEventAccess error: " + e.getMessage();
    }

    public static String parseEventBodyError(JSONException e) {
        // Matches the message handleAppLogBean logs when eventBody is not valid JSON.
        return "handleAppLogBean parse eventBody error: " + e.getMessage();
    }

    public static String extractClientIdError(Exception e) {
        // Matches the text extractClientId's catch block logs.
        return "extractClientId error: " + e.getMessage();
    }

    public static String handleCommonBeanError(Exception e) {
        return "handleCommonBean error: " + e.getMessage();
    }

    /**
     * Null or empty gives "(empty)", and eight characters or fewer are shown whole. Longer values
     * keep only their last eight, so a 12-character "abcdefghijkl" logs as "***efghijkl".
     */
    private static String maskDuid(String duid) {
        if (duid == null || duid.isEmpty()) return "(empty)";
        if (duid.length() <= 8) return duid;
        return "***" + duid.substring(duid.length() - 8);
    }

    /**
     * Only a Bundle under "logMap" is changed: it is replaced by event.getLogMap() when that is
     * non-empty and removed otherwise. String, Map or absent values stay as they are, and null
     * arguments make the call a no-op.
     */
    private static void normalizeLogMapInTrackInfo(Map<String, Object> trackInfo, CommonBean event) {
        if (trackInfo == null || event == null) return;
        Object logMapObj = trackInfo.get("logMap");
        if (logMapObj instanceof Bundle) {
            String logMapJson = event.getLogMap();
            if (logMapJson == null || logMapJson.isEmpty()) {
                trackInfo.remove("logMap");
            } else {
                trackInfo.put("logMap", logMapJson);
            }
        }
    }

    // 按 instanceof 顺序分发到对应的处理方法，不支持的类型抛出异常
    @Override
    public void addTrackEvent(@NonNull Context context, String eventCode, @NonNull TrackEvent event) {
        // Order matters: CommonBean is tested first, so an event that is also a CommonBean goes to
        // handleCommonBean even if it matches a later type.
        if (event instanceof CommonBean) {
            handleCommonBean(context, eventCode, (CommonBean) event);
        } else if (event instanceof PageVisitBean) {
            handlePageVisitBean(context, eventCode, event);
        } else if (event instanceof ExceptionBean) {
            handleExceptionBean(context, eventCode, event);
        } else if (event instanceof AppStartBean) {
            handleAppStartBean(context, eventCode, event);
        } else if (event instanceof PeriodDataBean) {
            handlePeriodDataBean(context, eventCode, event);
        } else if (event instanceof SettingKeyDataBean) {
            handleSettingKeyDataBean(context, eventCode, event);
        } else if (event instanceof AppLogBean) {
            handleAppLogBean(context, eventCode, event);
        } else {
            // Any TrackEvent outside the seven handled types ends here, and this exception reaches
            // the caller, unlike errors inside most handlers, which are caught and logged.
            throw new IllegalStateException("DrsRecorder::addTrackEvent unsupported type: "
                    + event.getClass().getName());
        }
    }
}
