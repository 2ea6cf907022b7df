/*
 * Holds the per-app logging components, including printer, file writer, uploader and statistics
 * reporter, and routes calls to them. Console output goes through the LogPrinter at levels 1–4,
 * and logDebug formats its own output. flush goes to the file writer. uploadMultiTrace and
 * fetchUploadConfig build request bodies from appInfo and hand them to the UploadManager. Each
 * public field is set from outside, so which calls work depends on which components have been
 * assigned.
 */
package app.logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.log.dto.TraceConfigDto;
import com.heytap.log.nx.obus.TaskStatisicsBean;

import java.util.concurrent.atomic.AtomicInteger;

import com.heytap.log.core.LogCoreConfig;
import com.heytap.log.nx.obus.StatisticsManager;
import app.network.NetworkSender;
import app.privacy.LogSanitizer;
import app.upload.UploadManager;
import app.util.LogPrinter;
import handler.CrashHandler;
import hlog.HLogCore;
import hlog.LogPolicy;
import log.trace.MultiConfigManager;
import logfile.LogFileWriter;
import logging.LogOptions;
import storage.LogStorage;
import trace.TracePipeline;

public final class LogController {

    public LogOptions appInfo;
    public Context context;

    public LogPrinter logger;         //控制日志打印/log输出

    public LogFileWriter fileWriter;
    public UploadManager uploader;     //控制日志上传
    public LogStorage storage;

    public MultiConfigManager settings;
    public NetworkSender networkSender;

    public LogPolicy policy;

    public TracePipeline pipeline;

    public LogCoreConfig core;
    public StatisticsManager statsReporter;
    public CrashHandler crashHandler;

    public static final int[] offsetTable = new int[]{
            0x21, 0x20, 0x23, 0x22,
            0x25, 0x24, 0x27, 0x26,
            0x29, 0x28, 0x21, 0x20,
            0x23, 0x22, 0x25, 0x24
    };

    public HLogCore config = new HLogCore();
    public boolean forceEnabled = false;

    public final AtomicInteger counter = new AtomicInteger(0);

    /**
     * 工具日志 打印
     */
    public void logVerbose(String tag, String msg) {
        if (logger != null) {
            logger.print(1, tag, msg);
        }
    }

    /**
     * Unlike logVerbose, this calls the printer with no null check, so logger must be assigned
     * first; the same holds for logWarn and uploadMultiTrace.
     */
    public void logInfo(String tag, String msg) {
        logger.print(3, tag, msg);
    }

    public void logDebug(String tag, String msg) {
        LogPrinter printer = logger;
        if (printer != null) {
            LogController owner = printer.controller;
            // Prints when the printer has no owner, the owner forces logging or the printer is
            // enabled, and the message is non-empty.
            if ((owner == null || owner.forceEnabled || printer.enabled) && !TextUtils.isEmpty(msg)) {
                if (TextUtils.isEmpty(tag)) {
                    tag = "";
                }
                // 含 http 的内容需脱敏
                String text = !TextUtils.isEmpty(msg) && msg.contains("http") && printer.enabled
                        && (owner == null || !owner.forceEnabled) ? LogSanitizer.maskUrl(msg) : msg;
                // Strips a "NearX-HLog_" marker and adds "HLog-". For example, "NearX-HLog_Upload"
                // becomes "HLog-Upload".
                String fullTag = "HLog-"
                        + (tag.contains("NearX-HLog_") ? tag.replace("NearX-HLog_", "") : tag);
                // Tags longer than 22 characters are cut to 22, and the printer's own tag is put
                // in brackets before the text.
                Log.d(fullTag.length() > 22 ? fullTag.substring(0, 22) : fullTag, "[" + printer.tag + "]" + text);
            }
        }
    }

    public void logWarn(String tag, String msg) {
        logger.print(4, tag, msg);
    }

    public void flush(boolean sync) {
        if (fileWriter != null) {
            logVerbose("Logger", "flush : " + sync);
            // A synchronous flush writes immediately; otherwise the writer's flush is called with
            // no callback.
            if (sync) {
                fileWriter.flushNow();
            } else {
                fileWriter.flush(null);
            }
        }
    }

    /**
     * 读取config 配置<br/>
     * 兼容 当前配置为null 情况<br/>
     */
    public HLogCore getConfig() {
        // Never returns null; with no config set, each call returns a fresh default HLogCore that
        // is not stored.
        return config == null ? new HLogCore() : config;
    }

    public void uploadMultiTrace(TraceConfigDto userTraceConfigDto) {

        String configTips = "innerMultiUpload userTraceConfigDto : " + userTraceConfigDto;
        logger.print(2, "Logger", configTips);

        //间隔15s内 过滤
        if (System.currentTimeMillis() >= userTraceConfigDto.getEndTime() - 15 * 1000) {
        String loguidTips = "start to upload log," + userTraceConfigDto.getTraceId();
        logger.print(2, "Logger", loguidTips);

        logVerbose("Logger", "uploading , configDto:" + userTraceConfigDto);
        String appKey = appInfo.appKey;

        String loguid = "" + userTraceConfigDto.getTraceId();
        long fromTime = userTraceConfigDto.getBeginTime() ;
        long toTime = userTraceConfigDto.getEndTime();
        // A force value of 0 marks the upload as immediate; any other value does not.
        boolean isNow = userTraceConfigDto.getForce() == 0;

        logVerbose("Logger", "uploadMulti:" + uploader);
        if (uploader != null) {
            logVerbose("Logger", "uploadMulti , traceId:" + loguid);
            UploadManager.UploadBody body = new UploadManager.UploadBody(appKey, fromTime, toTime, isNow, loguid);
            uploader.uploadMulti(body, 0L);
        }
        }
    }

    public boolean isLogEnabled() {
        // True when logging is forced, whatever the printer's own flag; logger must be non-null.
        return forceEnabled || logger.enabled;
    }

    /**
     * 事件上报接口
     */
    public void reportStatistics(Context context, String methodName, final TaskStatisicsBean result) {
        if (this.statsReporter != null) {
            statsReporter.report(context, methodName, result);
        }
    }

    public void fetchUploadConfig(final UploadManager.Listener callback){
        long to = System.currentTimeMillis();
        // The query covers the last hour. For example, to = 7,200,000 gives from = 3,600,000.
        long interval = 60 * 60 * 1000;

        if (uploader != null) {
            // The listener is set before the query is sent, so the response can reach it.
            uploader.reporter = callback;
        }

        String appKey = appInfo.appKey;
        String timestamp = to + "";
        long from = to - interval;
        String keyData = appInfo.keyData;
        String secretData = appInfo.secretData;

        if (uploader != null) {
            // The timestamp is built from to and is never empty, so reportTime always equals it.
            String reportTime = TextUtils.isEmpty(timestamp) ? to + "" : timestamp;
            uploader.queryConfig(new UploadManager.ReportBody(from, to, appKey, reportTime, keyData, secretData), 0);
        }
    }
}
