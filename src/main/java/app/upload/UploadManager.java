/*
 * Runs log uploads and strategy fetches on one "HLog-Upload" handler thread, so the work posted
 * here runs one item at a time. Each upload asks the file writer, when set, to flush, then has
 * FileZipper zip the log directory. The zip result goes to UploadZipCallback, or for reports to
 * ReportZipCallback with a ReportSession. A CdnRequestMessage fetches the strategy into
 * strategyCache, and a RequeryMessage reruns the kit config query on this thread. failUpload and
 * reportFailure count retries and pass failures to statistics or the Listener.
 */
package app.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.heytap.log.nx.obus.TaskStatisicsBean;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.discrete.DiscreteStrategy;
import app.http.NetworkRequest;
import app.http.NetworkResponse;
import app.kit.KitConfigQueryTask;
import app.kit.KitStrategyHelper;
import app.kit.ResultUtil;
import app.logging.LogController;
import hlog.HLogCore;
import logfile.LogFileWriter;
import logging.LogOptions;
import trace.TracePipeline;

/**
 * Zips and uploads logs to the log server (LogOptions.endpoint) on its own thread: a finished
 * trace task's logs (uploadMulti, answered through UploadZipCallback) and a report of recent logs
 * (queryConfig, answered through ReportZipCallback and the reporter). It also fetches the upload
 * strategy (cdn request) into strategyCache.
 */
public final class UploadManager {

    /** Told how a report ended. */
    public interface Listener {
        void onReporterSuccess(upload.UploadResult result);

        /**
         * msg is "code: message" as built by reportFailure.
         */
        void onReporterFailed(String msg, ReportBody body);
    }

    /** The callback a cdn request carries. */
    public interface CdnCallback {
    }

    public final LogOptions config;
    public final TracePipeline pipeline;
    public final HLogCore core;
    public final LogController log;
    /**
     * Optional; when null, uploads zip what is already on disk without a flush.
     */
    public LogFileWriter fileWriter;
    public boolean uploadEnabled = true;
    public final Handler handler;
    public final DiscreteStrategy discreteStrategy = new DiscreteStrategy();
    public String configCache;
    public String strategyCache;
    public Listener reporter;
    public ResultUtil httpDelegate;
    public String customId;
    public String token;
    public final Parser parser = new Parser();
    /**
     * Id of the latest report; each queryConfig replaces it.
     */
    public String sessionId;
    public String appKey;
    /**
     * Increased by each failUpload and reportFailure call.
     */
    public int retryCount;

    /**
     * Takes httpDelegate and appKey from the options and hands the controller to the discrete
     * strategy before the upload thread starts.
     */
    public UploadManager(LogOptions options, TracePipeline pipeline, HLogCore core, LogController controller) {
        this.config = options;
        this.pipeline = pipeline;
        this.core = core;
        this.log = controller;
        this.httpDelegate = options.uploadResultUtil;
        this.appKey = options.appKey;
        this.discreteStrategy.controller = controller;
        HandlerThread thread = new HandlerThread("HLog-Upload");
        // The thread must be started before getLooper, which otherwise returns null.
        thread.start();
        this.handler = new Handler(thread.getLooper(), this::handleMessage);
    }

    /**
     * Message objects of any other type are ignored; returning true marks every message as
     * handled.
     */
    private boolean handleMessage(Message message) {
        if (message.obj instanceof CdnRequestMessage) {
            fetchStrategy(((CdnRequestMessage) message.obj).appKey);
        } else if (message.obj instanceof RequeryMessage) {
            // The query runs right here, so this thread blocks until the provider answers.
            new KitConfigQueryTask(KitStrategyHelper.getInstance(), log.context, appKey).run();
        }
        return true;
    }

    private void fetchStrategy(String key) {
        try {
            NetworkRequest request = new NetworkRequest();
            // A null key gives an empty parameter; endpoint "E" and key "k" give
            // "E/hlog/strategy?appKey=k".
            request.url = config.endpoint + "/hlog/strategy?appKey=" + (key == null ? "" : key);
            NetworkResponse response = ResultUtil.performRequest(request);
            // Only a 200 reply replaces strategyCache; other codes keep the previous value.
            if (response.code == 200) {
                strategyCache = response.body;
            }
            log.logVerbose("UpMgr", "cdn strategy code: " + response.code);
        } catch (Exception e) {
            // A failed request only logs a warning and leaves strategyCache as it was.
            log.logWarn("UpMgr", "cdn strategy failed: " + e);
        }
    }

    /** Zips the logs of [body.begin, body.end] and uploads them after delayMs. */
    public void uploadMulti(UploadBody body, long delayMs) {
        // Runs on the upload thread after delayMs, queued behind any earlier work.
        handler.postDelayed(() -> {
            if (fileWriter != null) {
                fileWriter.flushNow();
            }
            // The name is the trace id plus the current time in ms; trace "42" at 1000 gives
            // "HLog_42_1000.zip" under <logDir>/.zip.
            body.uploadName = "HLog_" + body.traceId + "_" + System.currentTimeMillis();
            // No session id is given, so FileZipper does not keep this zip; it picks log files
            // modified at or after body.begin.
            FileZipper.zip(log.core.logDir, body.begin, body.end, body.uploadName, 0, null,
                    new UploadZipCallback(this, body));
        }, delayMs);
    }

    /** Zips the logs of [body.from, body.to] and reports them; the reporter hears the outcome. */
    public void queryConfig(ReportBody body, int retry) {
        handler.post(() -> {
            if (fileWriter != null) {
                fileWriter.flushNow();
            }
            // A new id for each report; FileZipper keeps the zip under it until clearSession.
            sessionId = UUID.randomUUID().toString();
            FileZipper.zip(log.core.logDir, body.from, body.to, "HLog_report_" + body.time, 0, sessionId,
                    new ReportZipCallback(new ReportSession(this, body)));
        });
    }

    /** The business gave a way to name this device: a custom id or the device ids. */
    public static boolean verifyId(LogOptions config) {
        // A null config gives false.
        return config != null && (config.identity != null || config.idProvider != null);
    }

    public String encodeCustomId(String id) {
        return encode(id);
    }

    public String encodeSecret(String key) {
        return encode(key);
    }

    private static String encode(String text) {
        // Null or empty text gives "" rather than an encoding.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Uses the URL-safe alphabet without line breaks but with padding: "ab?" gives "YWI_"
        // where plain Base64 gives "YWI/".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** The device id named by source: 1 GUID, 2 OUID, anything else DUID; "" when unknown. */
    public String readKey(int source) {
        LogOptions.IdProvider ids = config.idProvider;
        if (ids == null) {
            return "";
        }
        String key = source == 1 ? ids.getGuid() : source == 2 ? ids.getOuid() : ids.getDuid();
        return key == null ? "" : key;
    }

    /** Records a failed trace upload in statistics (status = code) and counts a retry. */
    public void failUpload(UploadBody body, int code, String msg) {
        retryCount++;
        log.logWarn("UpMgr", "upload failed " + code + ": " + msg);
        long traceId;
        try {
            // A null or non-numeric trace id, such as "abc", is recorded as 0.
            traceId = Long.parseLong(body.traceId);
        } catch (NumberFormatException e) {
            traceId = 0L;
        }
        log.reportStatistics(log.context, "sdk_report_task",
                new TaskStatisicsBean(traceId, body.appId, body.uploadName, code, msg, 0L, 0));
    }

    public void finishUpload() {
        log.logVerbose("UpMgr", "upload finished");
    }

    public void reportFailure(ReportBody body, int code, String msg) {
        retryCount++;
        if (reporter != null) {
            // For code 500 and msg "timeout" the listener gets "500: timeout"; with no reporter
            // only the count changes.
            reporter.onReporterFailed(code + ": " + msg, body);
        }
    }

    /** Applies the task list an upload reply may carry ({"tasks": [...]}) to the stored tasks. */
    public final class Parser {
        public void parse(String body) {
            // Malformed replies are dropped silently, so the stored tasks stay as they were.
            try {
                // optString gives "" when the reply has no "tasks" key.
                String tasks = new org.json.JSONObject(body).optString("tasks");
                java.util.ArrayList list = ResultUtil.parseTraceConfigList(tasks);
                // Tasks are saved only when the list parsed and settings exist.
                if (list != null && log.settings != null) {
                    log.settings.saveTraces(list);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static final class UploadBody {
        public final String appId;
        public final long begin;
        public final long end;
        public final boolean isNow;
        public final String traceId;
        public int logType = 1;
        public String uploadName;

        public UploadBody(String appId, long begin, long end, boolean isNow, String traceId) {
            this.appId = appId;
            this.begin = begin;
            this.end = end;
            this.isNow = isNow;
            this.traceId = traceId;
        }

        @Override
        public String toString() {
            // Leaves out isNow, logType and uploadName.
            return "UploadBody{appId=" + appId + ", begin=" + begin + ", end=" + end + ", traceId=" + traceId + "}";
        }
    }

    /**
     * Time range and ids of one report; subType, extra and extraInfo default to empty strings.
     */
    public static final class ReportBody {
        public final long from;
        public final long to;
        public final String appId;
        public final String time;
        public final String keyData;
        public final String secretData;
        public String traceId;
        public int logType = 1;
        public String subType = "";
        public String extra = "";
        public String extraInfo = "";

        public ReportBody(long from, long to, String appKey, String reportTime, String keyData, String secretData) {
            this.from = from;
            this.to = to;
            // The app key is kept as appId, and reportTime names the report zip.
            this.appId = appKey;
            this.time = reportTime;
            this.keyData = keyData;
            this.secretData = secretData;
        }
    }

    /** Re-queries the kit config. */
    public static final class RequeryMessage {
    }

    /** Fetches the upload strategy for appKey. */
    public static final class CdnRequestMessage {
        public final String appKey;
        public CdnCallback callback;

        public CdnRequestMessage(String appKey) {
            this.appKey = appKey;
        }
    }
}
