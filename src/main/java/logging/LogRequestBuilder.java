/*
 * Builds the log server's upload and report URLs from the endpoint in the given options. Both
 * start from a shared base that adds the same eight query parameters, and each public method then
 * appends its own parameters before rendering the URI as a string.
 */
package logging;

import android.net.Uri;

/**
 * URLs of the log server: <endpoint>/hlog/upload for a trace task's zip and
 * <endpoint>/hlog/report for a report of recent logs, the facts as query parameters.
 */
public final class LogRequestBuilder {

    private LogRequestBuilder() {
    }

    public static String buildUploadUrl(String appId, String traceId, String fileName, int mode, String extra,
            int logType, String pkgAppId, LogOptions config, String customId, String token) {
        // An upload URL adds only extra after the eight base parameters.
        return base(config, "upload", appId, traceId, fileName, mode, logType, pkgAppId, customId, token)
                .appendQueryParameter("extra", extra)
                .build().toString();
    }

    public static String buildReportUrl(String appId, String traceId, String fileName, int mode, String extra,
            int logType, String pkgAppId, String subType, String extraData, String time, String sessionId,
            String extraInfo, String appKey, LogOptions config, String customId, String token) {
        // A report URL adds extra, subType, extraData, time, sessionId, extraInfo and appKey in
        // this order. appKey comes from the argument, not from config.
        return base(config, "report", appId, traceId, fileName, mode, logType, pkgAppId, customId, token)
                .appendQueryParameter("extra", extra)
                .appendQueryParameter("subType", subType)
                .appendQueryParameter("extraData", extraData)
                .appendQueryParameter("time", time)
                .appendQueryParameter("sessionId", sessionId)
                .appendQueryParameter("extraInfo", extraInfo)
                .appendQueryParameter("appKey", appKey)
                .build().toString();
    }

    private static Uri.Builder base(LogOptions config, String path, String appId, String traceId, String fileName,
            int mode, int logType, String pkgAppId, String customId, String token) {
        // appendPath adds segments after any path the endpoint already has, so an endpoint ending
        // in /api yields /api/hlog/report. Uri.Builder percent-encodes the query values, and mode
        // and logType are sent as decimal text.
        return Uri.parse(config.endpoint).buildUpon().appendPath("hlog").appendPath(path)
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("traceId", traceId)
                .appendQueryParameter("fileName", fileName)
                .appendQueryParameter("mode", String.valueOf(mode))
                .appendQueryParameter("logType", String.valueOf(logType))
                .appendQueryParameter("pkgAppId", pkgAppId)
                .appendQueryParameter("customId", customId)
                .appendQueryParameter("token", token);
    }
}
