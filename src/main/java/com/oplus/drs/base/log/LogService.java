/*
 * Routes tag/message log calls either to the Android log or, once enabled and initialised on the
 * DRS channel, into an HLog controller that writes, flushes and uploads log files. A single lazily
 * created instance holds the enable flags, the application context and the LogController built by
 * init. Callers are expected to call init, then setEnableLog(true). Nothing is written before
 * setEnableLog(true), and HLog output also needs upload enabled, the heytap-log classes loadable
 * and init to have completed. Each public level method funnels into logInternal, which picks the
 * sink or sinks. The upload methods ask the controller to fetch its upload config and log the
 * outcome.
 */
package com.oplus.drs.base.log;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.log.core.LogCoreConfig;
import com.heytap.log.dto.TraceConfigDto;
import com.heytap.log.nx.obus.StatisticsContext;
import com.heytap.log.nx.obus.StatisticsManager;
import com.oplus.drs.base.ChannelMode;
import com.oplus.drs.base.DrsRuntime;
import com.oplus.drs.base.util.PrefUtil;

import prefs.AceshotPrefs;

import handler.ActivityListener;
import handler.CrashHandler;
import handler.StartupRunnable;
import handler.UploadScheduler;

import hlog.HLogCore;
import hlog.LogPolicy;
import hlog.LogRecord;
import hlog.LogWriter;

import logfile.LogFileWriter;

import app.logging.KitInitTask;
import app.logging.LogController;
import logging.LogOptions;

import app.kit.ResultUtil;

import storage.LogStorage;

import log.trace.MultiConfigManager;
import trace.TracePipeline;

import app.upload.UploadManager;
import upload.UploadResult;

import app.util.LogPrinter;
import app.util.PushInfoStore;
import app.util.SystemAppChecker;
import app.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Log service that always writes to the Android log and, on the DRS channel with the
 * heytap-log library present, also forwards entries to HLog.
 */
public class LogService implements ILogService
{
    private static final String TAG         = "DRS-LOG";

    private static final String DRS_MDP_APP_KEY    = "YOUR_APP_KEY";
    private static final String DRS_MDP_APP_SECRET = "YOUR_APP_SECRET";
    private static final String DRS_MDP_BUSINESS   = "DRS";
    private static final String LOG_REASON         = "log_record";

    /**
     * Set once by the static block below and read by isHLogEnabled, init and isSupportHLog(). It
     * is never changed later.
     */
    private static boolean isSupportHLog = false;

    /**
     * Loading LogController probes for the heytap-log library. Any Throwable, including a linkage
     * error when the class cannot be resolved, is caught and leaves the flag false, so HLog paths
     * stay off instead of crashing class initialisation.
     */
    static
    {
        try
        {
            Class.forName(LogController.class.getName());
            isSupportHLog = true;
        }
        catch (Throwable ignored)
        {
            isSupportHLog = false;
        }
    }

    /**
     * Null until init runs its DRS setup. Every HLog call site reaches it only through
     * isHLogEnabled, which checks it for null first.
     */
    private LogController innerLog;

    /**
     * Set true only at the end of the DRS init path. Early returns for a null context, a non-DRS
     * channel or a missing library leave it false, so a later init call runs those checks again.
     */
    private boolean       logHasInit;
    private boolean       enableLog;
    private boolean       enableUpload;
    private Context       mContext;
    private static volatile ILogService logService;
    /**
     * Elapsed-realtime stamp of the last upload that checkUploadLog let through. It is volatile so
     * that calls on other threads see the new stamp.
     */
    private volatile     long        lastUploadElapsedMs;

    /**
     * 24 h in ms: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long UPLOAD_DEBOUNCE_MS = 24L * 60L * 60L * 1000L;

    /**
     * Defaults: logging off until setEnableLog(true), upload on, no controller and no init yet.
     */
    private LogService()
    {
        innerLog = null;

        logHasInit = false;
        enableLog = false;
        enableUpload = true;
        lastUploadElapsedMs = 0L;
    }

    /**
     * A null message becomes an empty string before it reaches android.util.Log.
     */
    private static void androidLog(int level, String tag, String msg)
    {
        if (msg == null)
        {
            msg = "";
        }
        // Levels 1 to 5 map to verbose, debug, info, warn and error, the same codes the public
        // methods pass.
        switch (level)
        {
            case 1:
            {
                Log.v(tag, msg);
                break;
            }
            case 2:
            {
                Log.d(tag, msg);
                break;
            }
            case 3:
            {
                Log.i(tag, msg);
                break;
            }
            case 4:
            {
                Log.w(tag, msg);
                break;
            }
            case 5:
            {
                Log.e(tag, msg);
                break;
            }
            // Any other level, for example 0 or 6, is written at debug level.
            default:
            {
                Log.d(tag, msg);
                break;
            }
        }
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads once the reference is non-null.
     */
    public static ILogService getInstance()
    {
        if (logService == null)
        {
            synchronized (LogService.class)
            {
                if (logService == null)
                {
                    logService = new LogService();
                }
            }
        }
        return logService;
    }

    private boolean isDrsChannel()
    {
        return DrsRuntime.channelMode() == ChannelMode.DRS;
    }

    /**
     * All six conditions must hold. Turning upload off with setEnableUpload(false) therefore also
     * stops HLog writes, flush and upload, and sends messages back to the Android log.
     */
    private boolean isHLogEnabled()
    {
        return enableLog
                && enableUpload
                && isSupportHLog
                && logHasInit
                && innerLog != null
                && isDrsChannel();
    }

    /**
     * Example: on the DRS channel with HLog ready and writeToLocalOnly false, the message goes
     * only to HLog. With writeToLocalOnly true, or off the DRS channel, or before init, it goes to
     * the Android log, plus HLog when HLog is enabled.
     */
    private void logInternal(int level, String tag, String msg, boolean writeToLocalOnly)
    {
        if (!enableLog)
        {
            return;
        }

        // The channel test is already part of isHLogEnabled. The expression reduces to "Android
        // log unless HLog is enabled and the entry is not local-only".
        boolean requireAndroidLog = !isDrsChannel()
                || writeToLocalOnly
                || !isHLogEnabled();

        if (requireAndroidLog)
        {
            androidLog(level, tag, msg);
        }

        if (!isHLogEnabled())
        {
            return;
        }

        // Only codes 1 to 5 reach HLog. Unknown levels were still printed by androidLog above but
        // are dropped here.
        switch (level)
        {
            case 1:
            {
                writeHLog(1, tag, msg, writeToLocalOnly);
                break;
            }
            case 3:
            {
                writeHLog(3, tag, msg, writeToLocalOnly);
                break;
            }
            case 2:
            {
                writeHLog(2, tag, msg, writeToLocalOnly);
                break;
            }
            case 4:
            {
                writeHLog(4, tag, msg, writeToLocalOnly);
                break;
            }
            case 5:
            {
                writeHLog(5, tag, msg, writeToLocalOnly);
                break;
            }
        }
    }

    // Prints the entry through HLog and queues it for the writer when that is ready.
    private void writeHLog(int level, String tag, String msg, boolean writeToLocalOnly)
    {
        HLogCore hLogCore = innerLog.getConfig();
        hLogCore.printLog(level, tag, msg, writeToLocalOnly);
        LogWriter writer = hLogCore.writer;
        // The writer may be missing or not yet ready during startup, when KitInitTask is still
        // running in the background. The entry is then only printed through printLog.
        if (writer != null && writer.isReady())
        {
            // The level fits in a byte because only 1 to 5 get here.
            LogRecord record = new LogRecord((byte) level, tag, msg, writeToLocalOnly);
            hLogCore.writer.append(record);
        }
    }

    /**
     * Unlike uploadLog, this is rate-limited to one upload request per UPLOAD_DEBOUNCE_MS.
     */
    @Override
    public void checkUploadLog()
    {
        if (!isHLogEnabled())
        {
            return;
        }

        long now = SystemClock.elapsedRealtime();
        // Example: with the last upload let through at 1,000 ms, a call at 86,400,999 ms is
        // skipped and one at 86,401,000 ms proceeds.
        if (now - lastUploadElapsedMs < UPLOAD_DEBOUNCE_MS)
        {
            return;
        }
        // The stamp is written before the asynchronous request, so a failed upload still blocks
        // retries for the full window.
        lastUploadElapsedMs = now;

        // Results arrive through the listener and are only logged; no retry is scheduled here.
        innerLog.fetchUploadConfig(new UploadManager.Listener()
        {
            @Override
            public void onReporterSuccess(UploadResult uploadResult)
            {
                Log.i(TAG, "hlog upload success");
            }

            @Override
            public void onReporterFailed(String s, UploadManager.ReportBody reportBody)
            {
                Log.w(TAG, "hlog upload failed: " + s);
            }
        });
    }

    /**
     * Each two-argument level method passes writeToLocalOnly = true, so its message also goes to
     * the Android log.
     */
    @Override
    public void d(String tag, String msg)
    {
        logInternal(2, tag, msg, true);
    }

    @Override
    public void e(String tag, String msg)
    {
        logInternal(5, tag, msg, true);
    }

    /**
     * Does nothing unless HLog is enabled, so a flush before init or on the standalone channel is
     * silently ignored.
     */
    @Override
    public void flush(boolean closeLogAfterFlush)
    {
        if (!isHLogEnabled())
        {
            return;
        }
        innerLog.flush(closeLogAfterFlush);
    }

    @Override
    public void i(String tag, String msg)
    {
        logInternal(3, tag, msg, true);
    }

    /**
     * mContext is taken from getApplicationContext so the instance does not hold an Activity.
     */
    @Override
    public void init(Context context)
    {
        if (logHasInit)
        {
            return;
        }

        if (context == null)
        {
            return;
        }

        mContext = context.getApplicationContext();

        // Off the DRS channel, or without the library, init returns after storing the context, and
        // logging stays Android-only.
        if (!isDrsChannel())
        {
            Log.i(TAG, "skip HLog init (ChannelMode=STANDALONE)");
            return;
        }

        if (!isSupportHLog)
        {
            Log.i(TAG, "skip HLog init (heytap-log not present)");
            return;
        }

        Log.i(TAG, "init HLog (ChannelMode=DRS)");

        // The custom ID is always empty and the GUID always null. DUID and OUID are read from
        // preferences on each call, using DrsRuntime's storage context rather than mContext.
        LogOptions.CustomIdProvider customIdProvider = new LogOptions.CustomIdProvider()
        {

            @Override
            public String getCustomID()
            {
                return "";
            }
        };
        LogOptions.IdProvider idProvider = new LogOptions.IdProvider()
        {

            @Override
            public String getGuid()
            {
                return null;
            }

            @Override
            public String getDuid()
            {
                return PrefUtil.getDUID(DrsRuntime.storageContext());
            }

            @Override
            public String getOuid()
            {
                return PrefUtil.getOUID(DrsRuntime.storageContext());
            }
        };
        LogOptions.Builder builder = new LogOptions.Builder(mContext,
                customIdProvider,
                idProvider);

        // The builder's options object is edited in place and assigned back to builder.options
        // further down.
        LogOptions options = builder.options;
        options.logLevel = 1;
        options.logType = 1;
        options.retentionDays = 7;
        options.debug = true;

        Context appContext = options.context;
        if (TextUtils.isEmpty(options.packageName))
        {
            options.packageName = appContext.getPackageName();
        }
        // The default cache root is <base>/HeyTap/HLog_cache, and the key is stored before the
        // isolation suffixes below are added.
        if (TextUtils.isEmpty(options.cacheDir))
        {
            options.cacheDir = LogOptions.resolveBaseDir(appContext) + File.separator
                    + "HeyTap" + File.separator + "HLog_cache";
            PushInfoStore.getInstance().putString("cache-nx-dir", options.cacheDir);
        }

        String business = options.business;
        String subBusiness = options.subBusiness;
        String packageSuffix = SystemAppChecker.getSuffix(options.context);
        // Example: cacheDir "/x/HLog_cache", business "a", subBusiness "b", suffix "s" gives
        // "/x/HLog_cache/a_b/s/". With only subBusiness "b" and no suffix it gives
        // "/x/HLog_cache/b/".
        StringBuilder sb = new StringBuilder();
        sb.append(options.cacheDir);
        if (!options.cacheDir.endsWith(File.separator))
        {
            sb.append(File.separator);
        }

        if (!TextUtils.isEmpty(business) && !TextUtils.isEmpty(subBusiness))
        {
            sb.append(business + "_" + subBusiness);
            sb.append(File.separator);
        }
        else
        {
            if (!TextUtils.isEmpty(business))
            {
                sb.append(business);
                sb.append(File.separator);
            }
            else
            {
                if (!TextUtils.isEmpty(subBusiness))
                {
                    sb.append(subBusiness);
                    sb.append(File.separator);
                }
            }
        }
        if (!TextUtils.isEmpty(packageSuffix))
        {
            sb.append(packageSuffix);
            sb.append(File.separator);
        }

        Log.d("HLog_Settings", "Isolated Cache paths generated: " + sb);

        // The final, isolated path overwrites the "cache-nx-dir" entry stored earlier.
        options.cacheDir = sb.toString();
        PushInfoStore.getInstance().putString("cache-nx-dir", options.cacheDir);
        File fileDir = new File(options.cacheDir);
        if (!fileDir.exists())
        {
            fileDir.mkdirs();
        }

        if (options.resultUtil == null)
        {

            options.resultUtil = new ResultUtil();
        }

        // When logDir is defaulted, the upload directory is set to the same folder, and both keys
        // point at it.
        if (TextUtils.isEmpty(options.logDir))
        {
            options.logDir = LogOptions.resolveBaseDir(appContext) + File.separator
                    + "HeyTap"
                    + File.separator + "HLog_file";
            PushInfoStore.getInstance().putString("log-nx-dir", options.logDir);
            options.uploadDir = options.logDir;

            PushInfoStore.getInstance().putString("opush-nx-dir", options.logDir);
        }

        File dir = new File(options.logDir);
        if (!dir.exists())
        {
            dir.mkdirs();
        }

        File uploadDir = new File(options.uploadDir);
        if (!uploadDir.exists())
        {
            uploadDir.mkdirs();
        }

        if (options.uploadResultUtil == null)
        {
            options.uploadResultUtil = new ResultUtil();
        }

        // flushIntervalMs is clamped to at least 500 ms; for example, 200 becomes 500.
        if (options.flushIntervalMs < 500L)
        {
            options.flushIntervalMs = 500L;
        }

        if (options.flushIntervalMs < 0L)
        {
            options.flushIntervalMs = 500L;
        }
        builder.options = options;

        // innerLog is assigned before the controller is fully configured. HLog writes still wait
        // for logHasInit, which is only set at the end.
        LogController logController = new LogController();
        innerLog = logController;

        Log.i("Logger", "hlog sdk version : 1.1.1.1");

        Context optionsContext = options.context;
        // A null options context still marks init as done, which keeps init from being retried.
        if (optionsContext == null)
        {
            Log.e("Logger", "init fail,context is null");
            logHasInit = true;
            return;
        }

        int logLevel = options.logLevel;
        int logType = options.logType;
        String currentProcessName = SystemAppChecker.getProcessName(optionsContext);
        // Full setup runs unless the current process name contains ":hlog". An empty or unknown
        // process name counts as the main process.
        if (TextUtils.isEmpty(currentProcessName) || !currentProcessName.contains(":hlog"))
        {
            logController.forceEnabled = options.debug;
            logController.context = options.context;
            SystemAppChecker.setContext(logController.context);
            SystemAppChecker.appContext = logController.context;
            if (!TextUtils.isEmpty("1.1.1.1"))
            {
                try
                {
                    String replace = "1.1.1.1".replace(".", "");
                    if (!TextUtils.isEmpty(replace) && replace.length() > 0)
                    {
                        SystemAppChecker.versionCode = Long.parseLong(replace);
                    }
                }
                catch (Throwable ignored)
                {
                }
            }
            logController.appInfo = options;
            LogCoreConfig coreConfig = new LogCoreConfig();
            coreConfig.cacheDir = options.cacheDir;
            coreConfig.logDir = options.logDir;
            // 8388608 bytes is 8 MiB per file, and 50 × 1024 × 1024 is a 50 MiB total cap.
            coreConfig.maxFileSize = 8388608L;
            coreConfig.maxTotalSize = 50L * 1024 * 1024;
            // With retentionDays = 7 this is 7 × 86,400,000 = 604,800,000 ms.
            coreConfig.retentionMs = options.retentionDays * 86400000L;
            // The key and the IV are both derived from LogController.offsetTable through the same
            // encodeOffsets call.
            coreConfig.encryptKey = AceshotPrefs.encodeOffsets(new int[][]{LogController.offsetTable})
                    .getBytes();
            coreConfig.encryptIv = AceshotPrefs.encodeOffsets(new int[][]{LogController.offsetTable})
                    .getBytes();
            coreConfig.fileNamePrefix = "HLog_File_" + options.business + "_";
            if (options.flushIntervalMs < 500L)
            {
                options.flushIntervalMs = 500L;
            }
            long flushIntervalMs = options.flushIntervalMs;
            if (flushIntervalMs >= 500L)
            {
                coreConfig.flushIntervalMs = flushIntervalMs;
            }
            coreConfig.baseTime = 1761607680L;
            coreConfig.maxLogCount = 50000;
            logController.core = coreConfig;
            logController.logger = new LogPrinter(logController);
            logController.fileWriter = new LogFileWriter(logController);
            logController.pipeline = new TracePipeline(logController);
            if (options.uploadResultUtil != null)
            {
                logController.pipeline.maxCount = 10;
            }
            // One TraceConfigDto carries the configured type and level, and cachedDto refers to
            // the same object as traceDto.
            TraceConfigDto traceConfigDto = new TraceConfigDto();
            traceConfigDto.setLogType(logType);
            traceConfigDto.setLogLevel(logLevel);
            TracePipeline tracePipeline = logController.pipeline;
            tracePipeline.traceDto = traceConfigDto;
            traceConfigDto.setLogLevel(logLevel);
            tracePipeline.traceDto.setLogType(logType);
            tracePipeline.cachedDto = tracePipeline.traceDto;
            LogPolicy logPolicy = new LogPolicy(logController.fileWriter);
            logController.policy = logPolicy;
            logController.storage = new LogStorage();
            HLogCore hLogCore = new HLogCore(logController.fileWriter,
                    logController.pipeline,
                    logController.policy,
                    logController);
            logController.config = hLogCore;
            LogStorage logStorage = logController.storage;
            LogPolicy storagePolicy = logController.policy;
            logStorage.controller = logController;
            Context application = SystemAppChecker.application;
            // Lifecycle callbacks are only registered when SystemAppChecker already holds an
            // application context. That context is cast to Application here.
            if (application != null)
            {
                ((Application) application).registerActivityLifecycleCallbacks(
                        logStorage.lifecycleCallbacks);
                ArrayList arrayList = new ArrayList();
                logStorage.listeners = arrayList;
                arrayList.add(new ActivityListener(storagePolicy, hLogCore));
            }
            String packageNameNormalized = logController.context.getPackageName().replace(".", "");
            String storedDto = PushInfoStore.getInstance()
                    .getString("opush-nx-dto-");
            // The stored value is only replaced when it is non-empty and differs, ignoring case,
            // from the package name with dots removed. An empty stored value is left as is.
            if (!TextUtils.isEmpty(storedDto) && !storedDto.equalsIgnoreCase(packageNameNormalized))
            {
                PushInfoStore.getInstance()
                        .putString("opush-nx-dto-", packageNameNormalized);
            }
            // The upload manager shares the options, pipeline, HLogCore and controller created
            // above, and receives the same file writer.
            UploadManager uploadManager =
                    logController.uploader = new UploadManager(options, logController.pipeline,
                            logController.config, logController);
            LogFileWriter logFileWriter = logController.fileWriter;
            if (logFileWriter != null)
            {
                uploadManager.fileWriter = logFileWriter;
            }
            logController.settings = new MultiConfigManager(logController,
                    packageNameNormalized);
            // The crash handler keeps the previous default handler in defaultHandler before it
            // installs itself as the default.
            if (logController.crashHandler == null)
            {
                CrashHandler crashHandler =
                        logController.crashHandler = new CrashHandler(logController.policy,
                                logController);
                crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            }
            UploadScheduler uploadScheduler =
                    new UploadScheduler(logController.policy, logController.config);
            // Startup upload scheduling runs on a background thread, so init returns without
            // waiting for it.
            ThreadUtils.execute(new StartupRunnable(uploadScheduler, logController.context));
            LogController pipelineController = logController.pipeline.controller;
            String logDir = pipelineController.appInfo.logDir;
            // Only top-level files whose names contain ".zip" are deleted; subdirectories are
            // skipped. listFiles returns null when the directory cannot be listed.
            File[] listFiles = new File(logDir).listFiles();
            if (listFiles != null)
            {
                for (File file : listFiles)
                {
                    if (!file.isDirectory() && file.getName().contains(".zip"))
                    {
                        pipelineController.logDebug("DynMgr",
                                "clearKitHistoryZipFiles com : " + file.getName());
                        pipelineController.logDebug("DynMgr",
                                "clearKitHistoryZipFiles com : " + file.getPath());
                        file.delete();
                    }
                }
            }
            // The "kws" and ".zip" subdirectories under logDir are removed after the loose files.
            TracePipeline.deleteDir(logDir + File.separator + "kws");
            TracePipeline.deleteDir(logDir + File.separator + ".zip");
            Context statsAppContext = logController.context;
            StatisticsContext.Builder statsBuilder = new StatisticsContext.Builder();
            statsBuilder.context = statsAppContext;
            String packageName = logController.appInfo.packageName;
            StatisticsContext statisticsContext = new StatisticsContext(statsBuilder);
            // A null context here throws out of init, leaving logHasInit false so a later init
            // call runs again.
            if (statisticsContext.context == null)
            {
                throw new IllegalStateException("hlog: AppContext is not initialization");
            }
            logController.statsReporter = new StatisticsManager(logController, statisticsContext);
            logController.logVerbose("Logger", "sdk version : 1.1.1.1");
            logController.logVerbose("Logger",
                    "sdk business : " + AceshotPrefs.formatBusiness(
                            logController.appInfo.business));
            // KitInitTask runs on the shared executor. The writer checked in writeHLog may not be
            // ready until it has run.
            KitInitTask kitInitTask = new KitInitTask(logController, logController, options);
            ThreadUtils.executor.execute(kitInitTask);
        }
        else if (options.debug)
        {
            // In a ":hlog" child process HLog is not initialised. With debug on, the process name
            // is logged at error level.
            Log.e("Logger",
                    "当前进程名 : " + currentProcessName + " 该进程是:hlog 子进程,hlog sdk不进行初始化");
        }

        // Reached by both the full-setup and the child-process branches.
        logHasInit = true;
    }

    /**
     * Reports library presence and DRS channel only; it does not require init or the enable flags.
     */
    @Override
    public boolean isSupportHLog()
    {
        return isSupportHLog && isDrsChannel();
    }

    @Override
    public void setEnableLog(boolean enableLog)
    {
        this.enableLog = enableLog;
    }

    @Override
    public void setEnableUpload(boolean enableUpload)
    {
        this.enableUpload = enableUpload;
    }

    /**
     * Requests an upload immediately and does not read or update the debounce stamp used by
     * checkUploadLog.
     */
    @Override
    public void uploadLog()
    {
        if (!isHLogEnabled())
        {
            return;
        }

        innerLog.fetchUploadConfig(new UploadManager.Listener()
        {
            @Override
            public void onReporterSuccess(UploadResult uploadResult)
            {
                Log.i(TAG, "hlog upload success");
            }

            @Override
            public void onReporterFailed(String s, UploadManager.ReportBody reportBody)
            {
                Log.w(TAG, "hlog upload failed: " + s);
            }
        });
    }

    @Override
    public void v(String tag, String msg)
    {
        logInternal(1, tag, msg, true);
    }

    @Override
    public void w(String tag, String msg)
    {
        logInternal(4, tag, msg, true);
    }

    /**
     * The three-argument variants let callers choose writeToLocalOnly. Passing false on an enabled
     * DRS setup keeps the entry out of the Android log.
     */
    @Override
    public void d(String tag, String msg, boolean writeToLocalOnly)
    {
        logInternal(2, tag, msg, writeToLocalOnly);
    }

    @Override
    public void e(String tag, String msg, boolean writeToLocalOnly)
    {
        logInternal(5, tag, msg, writeToLocalOnly);
    }

    @Override
    public void i(String tag, String msg, boolean writeToLocalOnly)
    {
        logInternal(3, tag, msg, writeToLocalOnly);
    }

    @Override
    public void v(String tag, String msg, boolean writeToLocalOnly)
    {
        logInternal(1, tag, msg, writeToLocalOnly);
    }

    @Override
    public void w(String tag, String msg, boolean writeToLocalOnly)
    {
        logInternal(4, tag, msg, writeToLocalOnly);
    }
}
