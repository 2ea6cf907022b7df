/*
 * Runs the logger's startup work once it is posted to a thread. The first run to flip the shared
 * KitStrategyHelper's initialized flag checks brand, region and kit support, then stores
 * canAccessKit and useKitMode on the helper and starts the kit when allowed. Each run then does
 * more if the kit is supported: it registers the replacement controller under the app key, queues
 * a config re-query and posts a requery message. Unless kit mode is active, it sends a CDN
 * request, possibly delayed by a persisted random time. The file writer is started last.
 */
package app.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mspsdk.MspSdk;
import com.heytap.mspsdk.log.MspLog;
import com.opos.process.bridge.client.BaseProviderClient;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.crash.MspCrashListener;
import app.discrete.DiscreteStrategy;
import app.kit.KitConfigQueryTask;
import app.kit.KitCrashCallback;
import app.kit.KitStrategyHelper;
import app.kit.ResultUtil;
import app.msp.MspSettings;
import app.provider.KitProviderClient;
import app.upload.UploadManager;
import app.util.DeviceUtil;
import app.util.DigestUtil;
import app.util.KitSupportChecker;
import app.util.PushInfoStore;
import app.util.ThreadUtils;
import logging.LogOptions;

public final class KitInitTask implements Runnable {

    public final LogController controller;
    /**
     * Stored in the helper's controllerMap under the app key, taking the place of any earlier
     * controller for that key.
     */
    public final LogController replacement;
    /**
     * Receives a new ResultUtil if its resultUtil is still null.
     */
    public final LogOptions info;

    public KitInitTask(LogController controller, LogController replacement, LogOptions info) {
        this.controller = controller;
        this.replacement = replacement;
        this.info = info;
    }

    @Override
    public void run() {

        KitStrategyHelper kitHelper = KitStrategyHelper.getInstance();
        Context context = controller.context;
        AtomicBoolean kitStarted = kitHelper.kitStarted;
        // The context check comes before the flag is set, so a failing run leaves initialization
        // open for a later run.
        if (context == null) {
            throw new IllegalStateException("kit initial failure : logger is null !");
        }
        AtomicBoolean initialized = kitHelper.initialized;
        // The flag is set before the checks, so later runs skip this block even if the checks
        // throw; only the run that sets it enters.
        if (initialized.compareAndSet(false, true)) {
            kitHelper.context = context;
            boolean canAccessKit;
            try {
                String brand = Build.BRAND;
                boolean isHomeBrand;
                try {
                    // 品牌校验：比较品牌名的摘要
                    String brandHash = DigestUtil.md5(brand.toUpperCase());
                    // The brand counts as the home brand only if its digest equals one of three
                    // fixed hex strings; an IOException from hashing counts as no match.
                    isHomeBrand = TextUtils.equals("67843bc0e7e7b09cc369beabf05e9d30", brandHash)
                            || TextUtils.equals("60c89617499cd5202c71062b5f22087d", brandHash)
                            || TextUtils.equals("5836b6c1f251363d1ebc8e1c2e1fb9b9", brandHash);
                } catch (IOException e) {
                    Log.e("HLog_BrandUtil", "isOwnBrand", e);
                    isHomeBrand = false;
                }
                boolean isOversea = DeviceUtil.isOversea();
                int mode = MspSettings.mode;
                BaseProviderClient client = new KitProviderClient(context, null);
                boolean isKitSupport;
                try {
                    // Kit support needs a non-empty provider authority and a positive
                    // KitSupportChecker result; any Throwable from either is treated as
                    // unsupported.
                    isKitSupport = !TextUtils.isEmpty(client.getAuthority()) && KitSupportChecker.isSupported(context);
                } catch (Throwable e) {
                    isKitSupport = false;
                }
                // All three must hold: not oversea, home brand, and kit support. For example, a
                // home-brand device in the oversea region gets false.
                canAccessKit = !isOversea && isHomeBrand && isKitSupport;
                KitStrategyHelper.debugLog("canAccessKit : " + canAccessKit + " isOversea : " + isOversea
                        + " isHomeBrand : " + isHomeBrand + " isKitSupport : " + isKitSupport);
                // startKit is skipped when kitStarted is already set, so the two start points in
                // this block never start it twice from one run.
                if (canAccessKit && !kitStarted.get()) {
                    kitHelper.startKit(context);
                }
            } catch (Exception e) {
                Log.e("HLog_KitStrategyHelper", "canAccessKit exception : " + e);
                canAccessKit = false;
            }
            kitHelper.canAccessKit = canAccessKit;
            if (kitHelper.isKitSupported()) {
                KitCrashCallback crashCallback = new KitCrashCallback(kitHelper);
                MspCrashListener crashListener = new MspCrashListener(crashCallback);
                // One listener is registered for both the kit process name and the base package
                // process.
                MspSdk.addMspProcessCrashListener(context, "com.heytap.htms:kit_hlog", crashListener);
                MspSdk.addMspProcessCrashListener(context, "com.heytap.htms", crashListener);
                int sdkMode = MspSettings.mode;
                MspSdk.init(context);
                ResultUtil.appContext = context;
                ResultUtil.hostContext = context;
                boolean useKitMode;
                if (kitHelper.isKitSupported()) {
                    long minSdkVer = kitHelper.getStrategy().minSdkVer;
                    int kitVersion;
                    try {
                        BaseBundle metaData = context.getPackageManager()
                                .getApplicationInfo("com.heytap.htms", PackageManager.GET_META_DATA).metaData;
                        if (metaData != null) {
                            // A missing key reads as 0 from the bundle, while a missing package or
                            // no metadata yields -1. Either value fails any positive
                            // minKitVerCode.
                            kitVersion = metaData.getInt("kit_hlog_vercode");
                        } else {
                            kitVersion = -1;
                        }
                    } catch (Throwable e) {
                        MspLog.e("SalvageManager", e);
                        kitVersion = -1;
                    }
                    long localKitVer = kitVersion;
                    long minKitVerCode = kitHelper.getStrategy().minKitVerCode;
                    KitStrategyHelper.debugLog("localSdkVer: 1111 localKitVer : " + localKitVer + " remoteKitVer: "
                            + localKitVer + " minSdkVer: " + minSdkVer + " minKitVerCode : " + minKitVerCode
                            + " salvageModel : " + kitHelper.getStrategy().salvageModel);
                    // The fixed value 1111, logged as localSdkVer, must be at least minSdkVer, and
                    // the installed kit version must reach minKitVerCode. For example, with
                    // minSdkVer 1000, minKitVerCode 5 and kit version 7, kit mode follows
                    // salvageModel, and any non-zero value selects it.
                    if (1111L >= minSdkVer && localKitVer >= minKitVerCode) {
                        KitStrategyHelper.debugLog("++++getStrategyMode result : "
                                + (kitHelper.getStrategy().salvageModel != 0));
                        useKitMode = kitHelper.getStrategy().salvageModel != 0;
                    } else {
                        useKitMode = false;
                    }
                } else {
                    useKitMode = false;
                }
                KitStrategyHelper.debugLog("useKitMode : " + useKitMode);
                if (useKitMode && !kitStarted.get()) {
                    kitHelper.startKit(context);
                }
                // Stored after a possible startKit, so readers of useKitMode see true only once
                // the kit has been asked to start.
                kitHelper.useKitMode = useKitMode;
                KitStrategyHelper.debugLog("KitStrategyHelper canUseKitMode : "
                        .concat(useKitMode ? "\u5f53\u524dKIT\u6a21\u5f0f" : "\u5f53\u524dSDK\u6a21\u5f0f"));
            }
        }

        if (KitStrategyHelper.getInstance().isKitSupported()) {
            controller.logVerbose("Logger", "init start using reQueryKitConfig ...");
            KitStrategyHelper registerHelper = KitStrategyHelper.getInstance();
            String registerKey = controller.appInfo.appKey;
            // The entry is removed and then put again. A null key or null replacement makes
            // ConcurrentHashMap throw, and the empty catch swallows that.
            ConcurrentHashMap controllerMap = registerHelper.controllerMap;
            if (controllerMap != null) {
                try {
                    controllerMap.remove(registerKey);
                    controllerMap.put(registerKey, replacement);
                } catch (Throwable ignored) {
                }
            }
            KitStrategyHelper queryHelper = KitStrategyHelper.getInstance();
            Context queryContext = controller.context;
            String queryKey = controller.appInfo.appKey;
            try {
                // The re-query runs on a worker thread only when the helper is initialized and
                // supports the kit. Otherwise it only writes a debug log.
                if (!queryHelper.initialized.get()) {
                    KitStrategyHelper.debugLog("reQueryKitConfig : intance not initial .");
                } else if (!queryHelper.isKitSupported()) {
                    KitStrategyHelper.debugLog("reQueryKitConfig : can not support kit!");
                } else {
                    ThreadUtils.execute(new KitConfigQueryTask(queryHelper, queryContext, queryKey));
                }
            } catch (Throwable ignored) {
            }
            UploadManager kitUploader = controller.uploader;
            if (kitUploader.uploadEnabled) {
                UploadManager.RequeryMessage requery = new UploadManager.RequeryMessage();
                Message message = Message.obtain();
                message.obj = requery;
                // The requery message is delivered to the uploader's handler after 60 seconds.
                kitUploader.handler.sendMessageDelayed(message, 60000L);
            }
        }

        if (info.resultUtil == null) {
            info.resultUtil = new ResultUtil();
        }
        String appKey = controller.appInfo.appKey;
        UploadManager uploader = controller.uploader;
        if (uploader != null) {
            CdnRequestCallback callback = new CdnRequestCallback(controller);
            if (uploader.uploadEnabled) {
                LogController uploadController = uploader.log;
                // In kit mode no CDN request message is built or sent; only a verbose log line is
                // written.
                if (KitStrategyHelper.getInstance() != null && KitStrategyHelper.getInstance().isKitMode()) {
                    uploadController.logVerbose("UpMgr", "kit \u6a21\u5f0f\u4e0d\u53d1\u8d77cdn\u8bf7\u6c42");
                } else {
                    Message message = Message.obtain();
                    UploadManager.CdnRequestMessage request = new UploadManager.CdnRequestMessage(appKey);
                    request.callback = callback;
                    message.obj = request;
                    Handler handler = uploader.handler;
                    DiscreteStrategy discrete = uploader.discreteStrategy;
                    boolean scheduled;
                    // 离散请求：按随机时长推迟 cdn 请求
                    if (discrete.enabled && handler != null) {
                        long now = System.currentTimeMillis();
                        if (discrete.random == null) {
                            discrete.random = new Random();
                        }
                        SharedPreferences prefs = PushInfoStore.getInstance().prefs;
                        String prefKey = discrete.prefKey;
                        // The target time is kept in preferences, so a later run reuses the same
                        // target and does not draw a new random delay.
                        long savedTime = prefs.getLong(prefKey, 0L);
                        LogController discreteLogger = discrete.controller;
                        long delay;
                        // Saved time in the past sends now and clears the stored time. For
                        // example, with a saved time 5000 ms ahead, the delay is 5000 and the same
                        // time is written back. A saved time equal to now gives a delay of 0 in
                        // the else branch.
                        if (savedTime > 0L) {
                            if (savedTime < now) {
                                PushInfoStore store = PushInfoStore.getInstance();
                                delay = 0L;
                                store.putLong(prefKey, 0L);
                                discreteLogger.logDebug("Discrete",
                                        "makeRandomDiscreteLen \u79bb\u6563\u65f6\u95f4\u5df2\u8fc7\uff0c\u7acb\u5373\u6267\u884c\u8bf7\u6c42\uff01");
                            } else {
                                delay = savedTime - now;
                                discreteLogger.logDebug("Discrete",
                                        "makeRandomDiscreteLen \u79bb\u4e0a\u6b21\u7ea6\u5b9a\u7684\u79bb\u6563\u65f6\u95f4\u8fd8\u5dee \uff1a"
                                        + delay);
                                PushInfoStore.getInstance().putLong(prefKey, now + delay);
                            }
                        } else {
                            // This draws a delay from 2000 to maxDelay inclusive. For example,
                            // maxDelay 10000 gives nextInt(8001) + 2000. maxDelay must be at least
                            // 2000, or nextInt throws on a non-positive bound.
                            int raiseLen = discrete.random.nextInt(discrete.maxDelay - 2000 + 1) + 2000;
                            delay = raiseLen;
                            long discreteTime = now + delay;
                            PushInfoStore.getInstance().putLong(prefKey, discreteTime);
                            discreteLogger.logDebug("Discrete", "makeRandomDiscreteLen raiseLen : " + raiseLen);
                            discreteLogger.logDebug("Discrete", "makeRandomDiscreteLen discreteTime : " + discreteTime);
                        }
                        discreteLogger.logDebug("Discrete",
                                "needDiscrete \u903b\u8f91\u5c06\u5728" + delay
                                + "\u6beb\u79d2\u540e\u5f00\u59cb\u8bf7\u6c42cdn");
                        handler.sendMessageDelayed(message, delay);
                        scheduled = true;
                    } else {
                        scheduled = false;
                    }
                    if (!scheduled) {
                        uploadController.logVerbose("UpMgr", "\u4e0d\u9700\u8981\u79bb\u6563\uff0c\u8d70\u539f\u6709\u9ed8\u8ba4\u903b\u8f91");
                        // When both the config and strategy caches are empty, the request is held
                        // back 2000 ms; otherwise it is sent at once.
                        if (TextUtils.isEmpty(uploader.configCache) && TextUtils.isEmpty(uploader.strategyCache)) {
                            uploader.handler.sendMessageDelayed(message, 2000L);
                        } else {
                            uploader.handler.sendMessage(message);
                        }
                    }
                }
            }
        }

        // Reached on every run that does not throw, whether kit or SDK mode is chosen. A null
        // context throws earlier, so the writer is never started.
        controller.fileWriter.start();
    }
}
