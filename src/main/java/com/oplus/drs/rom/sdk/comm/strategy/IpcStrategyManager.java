/*
 * Sends pending cached records in batches over IPC on a private handler thread and applies each
 * returned result back to the cache. triggerUpload checks flow control, CTA permission and the
 * pending count, then scheduleIpcUpload posts uploadRunnable after the boot-protection delay or
 * the IPC interval. executeIpcUpload reads candidates, keeps one appId, packs them into a JSON
 * array under a byte limit, marks them uploading and sends them asynchronously. The flags
 * isScheduled, isUploading and isReleased, together with uploadToken, coordinate the runnable, the
 * 15 s timeout watchdog and the result callbacks. Results are mapped from uuid back to database
 * id, so rows are deleted, returned to pending or flow-controlled, and channel health is reported
 * to IpcFailoverManager.
 */
package com.oplus.drs.rom.sdk.comm.strategy;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.heytap.msp.okipc.exception.IPCServerExceptionType;
import com.oplus.drs.common.store.KvStore;
import com.oplus.drs.core.model.TrackType;
import com.oplus.drs.rom.sdk.comm.ClientCallback;
import com.oplus.drs.rom.sdk.comm.DrsChannelManager;
import com.oplus.drs.rom.sdk.comm.DrsSdkCore;
import com.oplus.drs.rom.sdk.comm.cache.ClientDataCacheManager;
import com.oplus.drs.rom.sdk.comm.db.ClientDataEntity;
import com.oplus.drs.rom.sdk.comm.exception.ExceptionCollector;
import com.oplus.drs.rom.sdk.comm.ipc.IPCCallback;
import com.oplus.drs.rom.sdk.comm.ipc.IPCClientManager;
import com.oplus.drs.rom.sdk.comm.log.TrackLogger;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 不重试
 * 解析成功/失败；
 * 失败时上报 IpcFailoverManager，以便切换到老通道；
 * 无论是否有错误码，只要存在失败项就记为 failed；
 * 只要返回 fails 数组或 success 数组，就只对「出现在 success/fails 中」的 id 做删除或 pending；
 * 一条都没出现在其中的 id 直接 pending，不删除；
 * 否则（fails、success 都空或缺失）整批 pending 不删除、不回调成功
 */
public class IpcStrategyManager {

    private static final String TAG = "DRS_SDK_COMMON_UploadStrategyManager";

    // ============ Configuration Constants ============

    /** IPC 调用超时时间（毫秒） */
    private static final long IPC_CALL_TIMEOUT_MS = 15_000;

    /** 最大 IPC 传输大小限制（512000 字节） */
    private static final int MAX_IPC_SIZE = 512000;

    /** IPC 调度间隔（毫秒） 默认兜底值；失败时保持该值，成功时会被 getIpcFreq 覆盖（单位：秒->毫秒）。 */
    private static final long DEFAULT_IPC_SCHEDULE_INTERVAL_MS = 1000;

    /** IPC 调用实际生效的调度间隔（毫秒）。 成功通过 getIpcFreq 获取后替换。 */
    private volatile long ipcScheduleIntervalMs = DEFAULT_IPC_SCHEDULE_INTERVAL_MS;

    /** 是否已成功获取并应用 ipcFreq（成功后不再走 IPC 获取）。 */
    private volatile boolean ipcFreqResolved = false;

    /** getIpcFreq 请求标志位：用于避免重复发送 IPC 请求（不加锁）。 */
    private final AtomicBoolean ipcFreqFetchInFlight = new AtomicBoolean(false);

    /** 开机后保护时间（毫秒，10分钟） 用于延迟首次调度，避免开机早期频繁触发上传。 */
    private static final long BOOT_PROTECTION_TIME = 10 * 60 * 1000;

    /**
     * IPC Body bytes 上限（300KB）
     * 这里以 UTF-8 字节数计算。
     */
    private static final int MAX_IPC_BODY_BYTES = 300 * 1024;

    /** 拼接成 JSONArray 时的附加开销（1 个 '[' + 1 个 ']'） */
    private static final int JSON_ARRAY_WRAPPER_BYTES = 2;

    /** 一次 IPC 发送的批次. */
    public static final class Batch {
        /**
         * The records whose data was packed into bodyBytes, kept in the same order.
         * executeIpcUpload takes their ids for the mark, delete and pending calls. When nothing
         * fitted, this list is empty and bodyBytes is null.
         */
        final List<ClientDataEntity> entities;

        /**
         * 用于IPC send 的 bodyBytes（与 entities 顺序一致）
         */
        final byte[] bodyBytes;

        /**
         * uuid -> dbId 的映射
         */
        final Map<String, Long> uuidToIdMap;

        /**
         * Stores the three values as given, with no copy and no check. Within this class,
         * buildIpcBatchByBodySize is the only code that creates a Batch.
         */
        public Batch(List<ClientDataEntity> entities,
                     byte[] bodyBytes,
                     Map<String, Long> uuidToIdMap) {
            this.entities = entities;
            this.bodyBytes = bodyBytes;
            this.uuidToIdMap = uuidToIdMap;
        }
    }

    /**
     * 构造 Batch 的核心方法
     * 按 body 字节上限从候选数据中依次取出本轮发送的数据
     */
    private Batch buildIpcBatchByBodySize(List<ClientDataEntity> candidates, int maxBodyBytes) {
        // Walks the candidates in read order and adds each one greedily while the running UTF-8
        // size of "[a,b,...]" stays within maxBodyBytes. For example, with items of 100 and 50
        // bytes, payloadBytes goes 2 → 102 → 103 (comma) → 153. The loop stops at the first item
        // that does not fit. A single item that cannot fit even alone is skipped instead of
        // stopping the loop.
        List<ClientDataEntity> batchEntities = new ArrayList<>();
        Map<String, Long> uuidToIdMap = new HashMap<>();

        // payloadBytes：拼接后的 JSON 字节数(从 JSONArray 包装 2 个字节开始累加)
        int payloadBytes = JSON_ARRAY_WRAPPER_BYTES;

        // Null entities and entities with empty data never enter the batch. They are neither
        // marked, sent nor deleted in this round.
        for (ClientDataEntity entity : candidates) {
            if (entity == null) {
                continue;
            }

            String jsonData = entity.getData();
            if (jsonData == null || jsonData.isEmpty()) {
                continue;
            }

            // 按 UTF-8 计算本条数据的字节长度
            int itemBytesActual = jsonData.getBytes(StandardCharsets.UTF_8).length;
            int itemBytesEffective = itemBytesActual;

            // 事件之间用 ',' 分隔, 需要提前追加到累加值中，避免校验不通过
            if (!batchEntities.isEmpty()) {
                // The comma is counted before the limit test, so the test measures the exact body
                // size. With limit 10, a first 5-byte item gives 7; a second 2-byte item gives 8 +
                // 2 = 10, which still fits.
                payloadBytes += 1; // ',' 分隔符
            }

            // 本批次不为空且加入本条数据后超限：结束本批次
            if (!batchEntities.isEmpty()
                    && (payloadBytes + itemBytesEffective) > maxBodyBytes) {
                // Stopping here rather than skipping keeps read order. The item that did not fit,
                // and every item after it, wait for a later round.
                break;
            }
            // 单条超过阈值：跳过该条
            if (batchEntities.isEmpty() && (payloadBytes + itemBytesEffective) > maxBodyBytes) {
                // This is reached only while the batch is still empty, so the item alone is larger
                // than maxBodyBytes − 2. payloadBytes stays at 2, and the next item is tested from
                // scratch. The skipped item is not marked or deleted by this class.
                TrackLogger.w(TAG,
                        "single event too large for ipc body, skip. id=%s, bytes=%s, limit=%s",
                        entity.getId(), itemBytesEffective, maxBodyBytes);
                continue;
            }

            // payloadBytes now already includes any comma added above, so after the last item it
            // equals the final body length.
            batchEntities.add(entity);
            payloadBytes += itemBytesEffective;

            // Each item is fully parsed as JSON to read its top-level uuid. The resulting map is
            // the only way onSuccess turns the ids in the response back into database ids.
            String uuid = extractTopLevelUuid(jsonData);
            if (!TextUtils.isEmpty(uuid)) {
                // 检测是否存在重复 uuid
                Long oldId = uuidToIdMap.put(uuid, entity.getId());
                // 存在重复
                if (oldId != null && oldId != entity.getId()) {
                    // The later record overwrites the map entry, so a response for that uuid
                    // resolves only to the later dbId. The earlier row is still sent, but it never
                    // matches a result, and it ends up in the missing-result group. That group is
                    // returned to pending.
                    TrackLogger.w(TAG,
                            "duplicate top-level uuid detected, uuid=%s, oldDbId=%s, newDbId=%s",
                            uuid, oldId, entity.getId());
                }
            } else {
                // 缺少顶层 uuid，无法建立 uuid -> dbId 映射
                TrackLogger.w(TAG,
                        "skip uuid mapping: top-level uuid missing, dbId=%s",
                        entity.getId());
            }
        }

        // 无任何数据
        if (batchEntities.isEmpty()) {
            // A null body is only returned with an empty entity list, and executeIpcUpload checks
            // the list before it uses the body.
            return new Batch(batchEntities, null, uuidToIdMap);
        }

        // 拼装数据
        StringBuilder sb = new StringBuilder(
                payloadBytes
                        + 16
        );
        // Each item's data is appended verbatim between brackets and commas. The encoded length
        // equals 2 + the item bytes + (n − 1) commas, which is never more than maxBodyBytes. The
        // StringBuilder capacity is only an initial hint.
        sb.append('[');
        for (int i = 0; i < batchEntities.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(batchEntities.get(i).getData());
        }
        sb.append(']');

        byte[] bodyBytes = sb.toString().getBytes(StandardCharsets.UTF_8);

        return new Batch(batchEntities, bodyBytes, uuidToIdMap);
    }


    /**
     * Parses the whole string as a JSON object and returns its top-level "uuid" value. It returns
     * null when the input is empty, the key is absent or empty, or parsing throws, for example
     * when the text is a JSON array.
     */
    private static String extractTopLevelUuid(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            String u = obj.optString("uuid", null);
            return TextUtils.isEmpty(u) ? null : u;
        } catch (Exception e) {
            return null;
        }
    }

    /** 供外部调用的上传回调. */
    private final ClientCallback callback;

    /**
     * The application context is stored, so the manager does not keep a shorter-lived context
     * alive. It is also used for failover checks and the KvStore read.
     */
    private final Context context;
    /**
     * A fallback appId for records that have none. It is also the key for flow-control checks and
     * marks, even when a batch was grouped under a different appId read from the records.
     */
    private final String appId;
    /**
     * Only the batch size is read from this config. It limits how many pending rows are read per
     * round.
     */
    private final UploadConfig uploadConfig;
    private final ClientDataCacheManager cacheManager;
    /**
     * Never null after construction. Failover reports and the CTA check always use this value. The
     * AppConfig override in executeIpcUpload applies only to one DCS check.
     */
    private final TrackType trackType;
    private final ExceptionCollector exceptionCollector;

    /**
     * Created in the constructor and set to null by release. The upload runnable, its reposts and
     * the watchdogs all run serially on this thread.
     */
    private HandlerThread uploadThread;
    private Handler uploadHandler;

    /** 通过 AtomicBoolean 减少锁的使用，保证线程安全. */
    private final AtomicBoolean isScheduled = new AtomicBoolean(false);
    /**
     * Set by executeIpcUpload's compareAndSet, so only one send is in flight. Every exit path
     * clears it: the early returns, onSuccess, onFail, the watchdog and the outer catch.
     * isReleased, below it, is never reset once set.
     */
    private final AtomicBoolean isUploading = new AtomicBoolean(false);
    private final AtomicBoolean isReleased = new AtomicBoolean(false);

    /**
     * 上传会话令牌：watchdog 用它判断超时是否属于当前这一轮上传。
     */
    private final AtomicLong uploadToken = new AtomicLong(0);

    /**
     * Keeps per-appId flow-control marks. triggerUpload stops early while the appId is marked, and
     * onSuccess sets the mark on codes 601/602.
     */
    private final FlowControlManager flowControlManager;

    /** 调度的上传任务：执行一轮 IPC 上传，结束后清除已调度标记。 */
    private final Runnable uploadRunnable = new Runnable() {
        // The finally clears isScheduled even when executeIpcUpload throws. Because the send is
        // asynchronous, the mark is cleared as soon as the send starts. A trigger during an
        // in-flight send can therefore post another run, which then returns at the isUploading
        // check.
        @Override
        public void run() {
            try {
                executeIpcUpload();
            } catch (Exception e) {
                TrackLogger.e(TAG, "IPC upload exception", e);
            } finally {
                // 清除已调度标记
                isScheduled.set(false);
            }
        }
    };

    /**
     * 方法说明：
     * - 构造函数：校验入参，初始化流控管理与 uploadThread/uploadHandler。
     * 使用说明：
     * - 入参：context=应用 Context；config=上传配置；cacheManager=提供待上传数据与状态更新；callback=上传结果回调；trackType=OBUS/DCS（为空时使用 OBUS）。
     * - 返回：无（context/config/cacheManager 为空时抛出 IllegalArgumentException）。
     */
    public IpcStrategyManager(Context context, String appId, UploadConfig config,
                              ClientDataCacheManager cacheManager,
                              ClientCallback callback, TrackType trackType) {
        // appId and callback are not checked. The callback may be null, and every call on it is
        // guarded.
        if (context == null) {
            TrackLogger.e(TAG, "Context cannot be null");
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (config == null) {
            TrackLogger.e(TAG, "UploadConfig cannot be null");
            throw new IllegalArgumentException("UploadConfig cannot be null");
        }
        if (cacheManager == null) {
            TrackLogger.e(TAG, "ClientDataCacheManager cannot be null");
            throw new IllegalArgumentException("ClientDataCacheManager cannot be null");
        }

        this.context = context.getApplicationContext();
        this.appId = appId;
        this.uploadConfig = config;
        this.cacheManager = cacheManager;
        this.callback = callback;
        // A null trackType falls back to OBUS, so later comparisons never see null.
        this.trackType = trackType == null ? TrackType.OBUS : trackType;
        this.exceptionCollector = ExceptionCollector.getInstance();
        this.flowControlManager = new FlowControlManager(this.context);

        // Starts the thread and sends the first getIpcFreq request. The interval may therefore
        // change before the first upload is scheduled.
        initUploadThread(); // 初始化上传线程
    }

    private void executeIpcUpload() {
        // Runs on the upload thread. After release, no new work starts.
        if (isReleased.get()) {
            return;
        }

        // DCS 强制老通道窗口期内，跳过本轮 IPC 上传
        if (trackType == TrackType.DCS && IpcFailoverManager.isForceDcsOldChannelActive(context)) {
            // This first DCS check uses IpcFailoverManager and the constructor's trackType. It
            // runs before isUploading is taken, so there is nothing to clear. A retry is posted
            // only when less than a minute remains: 45000 ms left gives a repost in 46000 ms. With
            // 5 minutes left, nothing is posted, and a later triggerUpload must start the next
            // round. The direct post does not set isScheduled.
            TrackLogger.w(TAG, "DCS force old channel active, skip IPC upload");

            // 仅在窗口即将结束（1 分钟内）时安排重试，避免空转。
            if (uploadHandler != null) {
                // The remaining time comes from the stored deadline that getRemainingForceWindowMs
                // reads. When it returns 0, no retry is posted.
                long remain = getRemainingForceWindowMs();
                if (remain > 0 && remain < 60_000L) {
                    uploadHandler.postDelayed(uploadRunnable, remain + 1000L);
                    TrackLogger.i(TAG, "Schedule IPC retry in %s ms (near window end)", (remain + 1000L));
                }
            }
            return;
        }

        // A run that arrives while a send still awaits its result ends here. The runnable's
        // finally still clears isScheduled.
        if (!isUploading.compareAndSet(false, true)) {
            TrackLogger.d(TAG, "IPC upload already in progress, skip");
            return;
        }

        try {
            // 解析本轮使用的 trackType：优先 AppConfig，其次 Manager 初始化时传入的 fallback
            TrackType resolvedTrackType = trackType;
            // Any Throwable from the app config is swallowed, so the constructor's trackType
            // remains in use. resolvedTrackType is used only for the DrsChannelManager check just
            // below.
            try {
                if (DrsSdkCore.getAppConfig() != null && DrsSdkCore.getAppConfig().getTrackType() != null) {
                    resolvedTrackType = DrsSdkCore.getAppConfig().getTrackType();
                }
            } catch (Throwable ignored) {
            }

            // DCS 强制老通道仍在窗口期内，则直接跳过并按剩余时间重试调度
            if (resolvedTrackType == TrackType.DCS && DrsChannelManager.isForceDcsOldChannelActive()) {
                // isUploading is already held on this path, so it is cleared before returning. The
                // run is reposted after remaining + 1 s, for example 30000 → 31000 ms. Unlike the
                // first check, there is no one-minute bound here.
                long remainMs = DrsChannelManager.getForceDcsOldRemainingMs();
                TrackLogger.e(TAG,
                        "DCS forced-old-channel active, skip IPC upload. remainingMs=%s", remainMs);

                // 重置上传标志位，并按剩余时间重新调度下一轮（避免无限空转）
                isUploading.set(false);
                if (remainMs > 0 && uploadHandler != null && !isReleased.get()) {
                    uploadHandler.postDelayed(uploadRunnable, remainMs + 1000L);
                }
                return;
            }

            // 1. 统计当前待上传总条数
            int totalCount = cacheManager.getPendingCount();

            // 2. 读取本次待发送的数据（仅用于拼装 bodyBytes；发送只走 bodyBytes）
            int readLimit = (uploadConfig != null) ? uploadConfig.getBatchSize() : 100;
            // The constructor rejects a null config, so the batch size is normally used, and 100
            // is only a fallback. totalCount, read just before, serves only the remainingApprox
            // estimate.
            List<ClientDataEntity> candidates = cacheManager.readPendingData(readLimit);

            // With nothing to read, no next run is scheduled. Uploading resumes on the next
            // triggerUpload.
            if (candidates == null || candidates.isEmpty()) {
                TrackLogger.d(TAG, "No pending data to upload");
                isUploading.set(false); //重置标志位
                return;
            }

            // 3. 选择本轮 IPC 使用的 appId（优先 DB 里缓存的 appId），并按同一个 appId 分组发送 */
            String targetAppId = chooseBatchAppId(candidates, appId);
            // chooseBatchAppId picks the first non-empty appId in read order, and the filter keeps
            // rows whose appId matches it, with a blank appId counted as the default. With
            // candidates [A, blank, B] and default D, only the A row is sent. Rows filtered out
            // are not marked here.
            List<ClientDataEntity> filtered = filterByAppId(candidates, targetAppId, appId);

            // 4. 构建 IPC Body Bytes（按 MAX_IPC_BODY_BYTES 限制）
            Batch batch = buildIpcBatchByBodySize(filtered, MAX_IPC_BODY_BYTES);
            List<ClientDataEntity> entities = batch.entities;
            byte[] bodyBytes = batch.bodyBytes;
            Map<String, Long> uuidToIdMap = batch.uuidToIdMap;
            // 判空处理
            if (entities.isEmpty()) {
                // Reached when every filtered row was null, empty or too large for one body. No
                // next run is scheduled.
                TrackLogger.w(TAG, "No data fits in IPC body limit, skip");
                isUploading.set(false); //重置标志位
                return;
            }

            int sendCount = entities.size();
            int payloadBytesForLog = (bodyBytes != null) ? bodyBytes.length : 0;

            // 剩余估算：总条数减去本次发送条数（不代表精确剩余）
            int remainingApprox = Math.max(0, totalCount - sendCount);

            // remainingApprox is fixed here, before the send. onSuccess later uses it to decide
            // whether to schedule another round.
            TrackLogger.i(TAG,
                    "Sending %s records, ipcBodyBytes=%s (limit=%s), pendingBefore=%s, remaining(approx)=%s, targetAppId=%s",
                    sendCount, payloadBytesForLog, MAX_IPC_BODY_BYTES, totalCount, remainingApprox, targetAppId);

            // Batch entities are never null, so ids has the same size and order as entities. These
            // ids are what gets marked uploading just below.
            final List<Long> ids = new ArrayList<>();
            for (ClientDataEntity entity : entities) {
                if (entity != null) {
                    ids.add(entity.getId());
                }
            }
            if (ids.isEmpty()) {
                TrackLogger.e(TAG, "No valid IDs");
                isUploading.set(false); //重置标志位
                return;
            }

            // 标记为上传中
            cacheManager.markAsUploading(ids);

            // ------------------- 启动 IPC 上传 -------------------
            // 3. IPC 发送总超时保护（避免 AIDL 卡死）
            final long token = uploadToken.incrementAndGet();

            // A new token is drawn for each send and captured by this watchdog. It fires on the
            // upload thread after 15 s and acts only if isUploading is still set and the token is
            // unchanged, meaning no callback has finished this send and no newer send has started.
            // It then returns the rows to pending, reports a timeout, clears both marks and
            // schedules again.
            final Runnable ipcWatchDog = new Runnable() {
                @Override
                public void run() {
                    if (isReleased.get()) {
                        return;
                    }
                    if (!isUploading.get() || uploadToken.get() != token) {
                        // 已经返回过或进入下一轮，忽略
                        return;
                    }

                    // 判定超时
                    TrackLogger.e(TAG,
                            "IPC call timeout, force release and retry. token=%s, ids=%s, bodyBytes=%s",
                            token, ids.size(), bodyBytes != null ? bodyBytes.length : 0);
                    // Exceptions from the cache or the failover report are swallowed, so the flags
                    // are still reset and the next run is still scheduled.
                    try {
                        cacheManager.markAsPending(ids);
                        IpcFailoverManager.onIpcCallFailed(context, trackType, "IPC call timeout");
                    } catch (Throwable ignored) {
                    }

                    isUploading.set(false); // 重置标志位

                    // 超时强制调度下一次任务
                    isScheduled.compareAndSet(true, false);
                    scheduleIpcUpload();

                }
            };

            // After release, the handler is null and no watchdog is posted.
            if (uploadHandler != null) {
                uploadHandler.postDelayed(ipcWatchDog, IPC_CALL_TIMEOUT_MS);
            }

            // 4. trackRaw thread
            IPCCallback<String> callback = new IPCCallback<String>() {

                /**
                 * 回包格式：success / fails 数组，元素含 id(uuid)，fails 元素另含 code、msg。
                 */
                @Override
                public void onSuccess(String resultJson) {
                    // 回包到达，取消超时检测
                    if (uploadHandler != null) {
                        // Removes only this send's watchdog, so a timeout cannot later return the
                        // processed rows to pending.
                        uploadHandler.removeCallbacks(ipcWatchDog);
                    }

                    // 解析 success / fails：
                    //  - 成功：success 里的条目 -> delete
                    //  - 失败：fails 里给出的逐条错误（code 按组） -> pending
                    //  - 流控码：pending，并标记该 appId 流控
                    boolean hasFail = false;
                    // hasFail decides whether a failure is reported to IpcFailoverManager.
                    // hasFlowControl stops the next round from being scheduled.
                    boolean hasFlowControl = false;

                    try {
                        if (resultJson == null || resultJson.isEmpty()) {
                            // 空回包按整批成功处理
                            handleUploadSuccess(ids, entities.size());
                            IpcFailoverManager.onIpcCallSuccess(trackType);
                        } else {
                            TrackLogger.i(TAG, "on ipc success, %s",  resultJson);
                            // Text that is not a JSON object throws here, and the catch below then
                            // treats the whole batch as successful.
                            JSONObject root = new JSONObject(resultJson);
                            JSONArray fails = root.optJSONArray("fails");

                            // 1) 收集 success 的 dbId, 按uuid解析
                            List<Long> successIds = new ArrayList<>();
                            // Each success entry's "id" is the uuid that was sent. Entries that
                            // are not objects, have no id, or have a uuid not in this batch are
                            // ignored.
                            JSONArray successArr = root.optJSONArray("success");
                            TrackLogger.i(TAG, "map: %s", uuidToIdMap);
                            if (successArr != null) {
                                for (int i = 0; i < successArr.length(); i++) {
                                    JSONObject so = successArr.optJSONObject(i);
                                    if (so == null) {
                                        continue;
                                    }
                                    String id = so.optString("id", null);
                                    if (id == null || id.isEmpty()) {
                                        continue;
                                    }
                                    Long dbId = uuidToIdMap.get(id);
                                    if (dbId != null) {
                                        successIds.add(dbId);
                                    }
                                }
                            }
                            TrackLogger.i(TAG, "successArr: %s", successArr);
                            TrackLogger.i(TAG, "successIds: %s", successIds);

                            // 2) 收集 fails：按 code 分组，key 为 uuid 映射到的 dbId
                            Map<Integer, List<Long>> codeToIds = new HashMap<>();
                            // Fail entries are grouped by code, and a missing code defaults to 3.
                            // For example, fails [{id:u1,code:601},{id:u2,code:500},{id:u3}]
                            // becomes {601:[db1], 500:[db2], 3:[db3]}.
                            if (fails != null) {
                                for (int i = 0; i < fails.length(); i++) {
                                    JSONObject fo = fails.optJSONObject(i);
                                    if (fo == null) {
                                        continue;
                                    }

                                    String id = fo.optString("id", null);
                                    int code = fo.optInt("code", 3);
                                    String msg = fo.optString("msg", "");

                                    if (id == null || id.isEmpty()) {
                                        continue;
                                    }

                                    Long dbId = uuidToIdMap.get(id);
                                    // An unknown uuid matches no row in this batch, so nothing is
                                    // marked for it.
                                    if (dbId == null) {
                                        // 找不到映射：跳过，避免错误删除
                                        continue;
                                    }

                                    List<Long> list = codeToIds.get(code);
                                    if (list == null) {
                                        list = new ArrayList<>();
                                        codeToIds.put(code, list);
                                    }
                                    list.add(dbId);
                                }
                            }
                            TrackLogger.i(TAG, "fail groups: %s", codeToIds);
                            // 3) 找出本轮“漏回包漏掉”的 ids（total - success - allFailIds）
                            List<Long> needRetryIds = new ArrayList<>(ids);
                            needRetryIds.removeAll(successIds);
                            for (List<Long> ListItem : codeToIds.values()) {
                                needRetryIds.removeAll(ListItem);
                            }
                            TrackLogger.i(TAG, "totals: %s", needRetryIds);
                            TrackLogger.i(TAG, "remainingIds: %s", needRetryIds);

                            // 4) success -> delete + callback
                            if (!successIds.isEmpty()) {
                                // Only the matched rows are deleted, and the success callback
                                // receives their count.
                                handleUploadSuccess(successIds, successIds.size());
                            }

                            // 5) 群控码对应的 ids：不删，pending，并标记该 appId 群控；其他错误码按失败处理
                            for (Map.Entry<Integer, List<Long>> e : codeToIds.entrySet()) {
                                int code = e.getKey();
                                List<Long> batchIds = e.getValue();

                                if (batchIds == null || batchIds.isEmpty()) {
                                    continue;
                                }

                                if (isServerFlowControlCode(code)) {
                                    hasFlowControl = true;
                                    cacheManager.markAsPending(batchIds);
                                    flowControlManager.markFlowControlTriggered(appId); // 触发群控

                                    TrackLogger.w(TAG,
                                            "IPC flow-control blocked: code=%s, count=%s, keep pending, appId=%s "
                                                    + "blocked until next day",
                                            code, batchIds.size(), appId);
                                } else {
                                    // 失败
                                    hasFail = true;
                                    handleUploadFailure(batchIds, batchIds.size(), code,
                                            "IPC track partial failed, code=" + code);
                                }
                            }

                            // 6) 漏回包漏掉：按失败处理，pending，不删
                            if (!needRetryIds.isEmpty()) {
                                // Rows left unmatched are returned to pending and reported with
                                // code 3.
                                hasFail = true;
                                String msg = "IPC track result missing for some ids";
                                handleUploadFailure(needRetryIds, needRetryIds.size(), 3, msg);
                            }

                            // 7) 无 fails / 无漏回包：IPC 通道成功；有失败：记录失败
                            boolean hasAnyFail = (fails != null && fails.length() != 0) || !needRetryIds.isEmpty();
                            // hasAnyFail is true if the fails array had any entry, even one that
                            // matched no row, or if any rows were unmatched. When only
                            // flow-control codes failed, or only unmatched fail entries were
                            // present, neither success nor failure is reported to
                            // IpcFailoverManager.
                            if (!hasAnyFail) {
                                IpcFailoverManager.onIpcCallSuccess(trackType);
                            } else if (hasFail) {
                                // 群控不记频控
                                recordIpcFailure("IPC track partial failure");
                            }
                        }

                    } catch (Exception ex) {
                        // 解析失败：按整批成功处理
                        TrackLogger.e(TAG, "Parse IPC track result failed, fallback to SUCCESS. raw=%s", ex, resultJson);
                        // Any exception thrown inside the try ends here, including one from the
                        // cache calls above. The whole batch is then deleted and reported as a
                        // success.
                        handleUploadSuccess(ids, entities.size());
                        IpcFailoverManager.onIpcCallSuccess(trackType);
                    }

                    // 11. 释放 UPLOADING 状态（已回写为 PENDING/或通过 delete 清理）
                    // 12. 调度下一轮（如果还有数据）
                    isScheduled.compareAndSet(true, false);
                    // The next round depends on the estimate taken before sending, not on what was
                    // returned to pending. With 250 pending and 100 sent, 150 remain and a run is
                    // scheduled. With 100 pending and all 100 sent, no run is scheduled, even if
                    // some rows went back to pending.
                    if (!hasFlowControl && remainingApprox > 0) {
                        TrackLogger.i(TAG, "Still has %s records remaining, schedule next IPC", remainingApprox);
                        scheduleIpcUpload();
                    } else if (hasFlowControl) {
                        // 命中流控：今日短路，不再调度；隔日由外部触发再尝试
                        TrackLogger.w(TAG, "Flow control triggered, stop scheduling IPC until next day for appId=%s", appId);
                    }
                    // Cleared only after scheduling. The next run is delayed by at least the
                    // interval, so it finds the mark cleared.
                    isUploading.set(false); // 重置标志位
                }

                @Override
                public void onFail(int code, String msg, Throwable e) {
                    if (uploadHandler != null) {
                        uploadHandler.removeCallbacks(ipcWatchDog);
                    }
                    // A failed call returns the whole batch to pending, reports one failure with
                    // the code passed through unchanged, and records an IPC failure.
                    TrackLogger.e(TAG, "IPC track failed, code=%s, msg=%s", e, code, msg);

                    // IPC 调用失败：按失败处理（pending，不删除）
                    int mapped = mapIpcErrorCode(code);
                    handleUploadFailure(ids, entities.size(), mapped,
                            "IPC track failed: code=" + code + ", msg=" + msg);

                    // 记录失败频控：只要 IPC 调用失败/异常就记录
                    recordIpcFailure("IPC track failed: code=" + code + ", msg=" + msg);
                    isScheduled.compareAndSet(true, false);
                    TrackLogger.i(TAG, "schedule next ipc try due to last ipc failed.");
                    // Unlike onSuccess, this always schedules a retry, with no remaining-count
                    // check. Retries therefore repeat at the schedule interval for as long as
                    // calls fail.
                    scheduleIpcUpload();
                    isUploading.set(false); // 重置标志位
                }
            };

            // Sending is asynchronous. From here, isUploading is cleared by onSuccess, onFail or
            // the watchdog; a send that throws at once returns the rows to PENDING here, and the
            // catch below clears the flag.
            try {
                // Once sent, the callbacks or the watchdog own the cleanup. If the send throws at
                // once, the rows are returned to pending and the watchdog later finds isUploading
                // cleared and does nothing.
                IPCClientManager.getInstance().trackRaw(bodyBytes, callback);
            } catch (Exception e) {
                cacheManager.markAsPending(ids);
                throw e;
            }

        } catch (Exception e) {
            // Any exception from the steps above lands here. Both marks are cleared and the
            // callback gets code 3, but no next run is scheduled.
            TrackLogger.e(TAG, "IPC upload exception", e);

            // 异常没有明确 code：重置标志位并回调失败
            try {
                isUploading.set(false); //重置标志位
                isScheduled.compareAndSet(true, false);
            } catch (Throwable ignored) {
            }

            if (this.callback != null) {
                this.callback.onUploadFailed(3, "IPC upload exception: " + e.getMessage());
            }
        }
    }

    /**
     * Deletes the given rows. The callback receives size, not the deleted count: with 3 ids and 2
     * rows deleted it gets 3. When nothing is deleted, there is no callback.
     */
    private void handleUploadSuccess(List<Long> ids, int size) {
        if (ids == null || ids.isEmpty()) {
            TrackLogger.e(TAG, "handleUploadSuccess: IDs list is null or empty");
            return;
        }

        // 删除已成功上传的数据
        int deleted = cacheManager.deleteUploadedData(ids);

        // 回调成功
        if (deleted > 0 && callback != null) {
            callback.onUploadSuccess(size);
        }

        TrackLogger.i(TAG, "IPC upload successful, deleted %s records", deleted);
    }

    /**
     * 上传失败：仅将状态重置为 PENDING（不删除），用于下次再尝试。
     */
    private void handleUploadFailure(List<Long> ids, int size, int errorCode, String errorMessage) {
        // 把 UPLOADING 恢复为 PENDING（不删除），等待下次上传重试
        cacheManager.markAsPending(ids);

        // One failure callback is made per call, whatever the number of ids.
        if (callback != null) {
            callback.onUploadFailed(errorCode, errorMessage);
        }

        TrackLogger.w(TAG, "IPC upload failed: %s, count=%s (kept pending, no delete)", errorMessage, size);
    }

    /**
     * 初始化上传线程与调度句柄。
     * 仅在Manager创建的时候被调用。
     */
    private void initUploadThread() {
        // All posts go to this thread's looper and run one at a time. The upload runnable, its
        // reposts and the watchdogs never overlap one another.
        uploadThread = new HandlerThread("UploadThread");
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());
        // MAX_IPC_SIZE appears only in this log line. Batches are limited by MAX_IPC_BODY_BYTES.
        TrackLogger.i(TAG,
                "UploadThread started, IPC interval: %s ms (default=%s ms), max size: %s bytes",
                ipcScheduleIntervalMs, DEFAULT_IPC_SCHEDULE_INTERVAL_MS, MAX_IPC_SIZE);

        // 主动查询 IPC 调度间隔
        refreshIpcScheduleIntervalFromIpc();
    }

    /**
     * 方法说明：
     * - 获取上一次开机时间戳（用于开机保护判断）。
     */
    private long getLastBootTimestampMs() {
        // The result is the wall-clock time minus the time since boot, deep sleep included. A
        // wall-clock change moves it as well.
        try {
            // For example, now = 1,000,000,000 and elapsed = 300,000 give a boot time of
            // 999,700,000. If an exception occurs, the method returns 0, which
            // isInBootProtectionPeriod treats as outside protection.
            final long now = System.currentTimeMillis();
            final long elapsed = SystemClock.elapsedRealtime(); // 开机后从 0 递增的相对时间（含深度睡眠）, 无法跨重启
            // 推导“开机时刻”的绝对时间（不依赖特权 API）
            return now - elapsed; // 开机时刻的绝对时间戳（毫秒）
        } catch (Exception e) {
            TrackLogger.e(TAG, "Failed to compute last boot timestamp", e);
        }
        return 0;
    }

    /**
     * Scans the enum values in order and returns the first whose status code equals code. It
     * returns null when none matches.
     */
    private IPCServerExceptionType resolveServerExceptionType(int code) {
        IPCServerExceptionType[] values = IPCServerExceptionType.values();
        for (IPCServerExceptionType type : values) {
            if (type.getStatusCode() == code) {
                return type;
            }
        }
        return null;
    }

    /**
     * 通过 getIpcFreq 获取 IPC 调度间隔（单位：秒 -> 毫秒）。
     * - 成功后只更新调度间隔，后续不再触发 IPC 请求；失败不重试。
     */
    private void refreshIpcScheduleIntervalFromIpc() {
        // 成功后不再发送新的 getIpcFreq IPC 请求
        if (ipcFreqResolved) {
            // Once an interval has been applied, this instance never requests it again.
            return;
        }
        // No in-flight mark is set on this path, so each later schedule checks again.
        if (!DrsChannelManager.isDrsInstalled()) {
            TrackLogger.i(TAG, "refreshIpcScheduleIntervalFromIpc: DRS apk not installed, skip IPC call");
            return;
        }

        // Only one getIpcFreq request runs at a time. The mark is cleared in both callbacks and
        // when the call throws synchronously.
        if (!ipcFreqFetchInFlight.compareAndSet(false, true)) {
            return;
        }
        try {
            IPCClientManager.getInstance().getIpcFreq(new IPCCallback<Integer>() {
                @Override
                public void onSuccess(Integer ipcFreq) {
                    try {
                        // The interval is kept and not marked resolved. The finally still clears
                        // the in-flight mark, so the next schedule asks again.
                        if (ipcFreq == null || ipcFreq <= 0) {
                            TrackLogger.w(TAG,
                                    "getIpcFreq onSuccess but ipcFreq invalid: %s, keep intervalMs=%s",
                                    ipcFreq, ipcScheduleIntervalMs);
                            return;
                        }

                        // 使用long避免溢出, ipcFreq 单位秒 -> 毫秒
                        long newIntervalMs = ipcFreq.longValue() * 1000L;
                        // The product is computed in long arithmetic. For ipcFreq 30 the interval
                        // becomes 30000 ms, and since ipcFreq is at least 1 here, the result is at
                        // least 1000.
                        if (newIntervalMs < 1000) {
                            TrackLogger.w(TAG,
                                    "getIpcFreq overflow/invalid, ipcFreq=%s, keep intervalMs=%s",
                                    ipcFreq, ipcScheduleIntervalMs);
                            return;
                        }

                        // The interval is written before the resolved mark. Both are volatile, so
                        // the upload thread sees the new value on its next schedule.
                        ipcScheduleIntervalMs = newIntervalMs;
                        ipcFreqResolved = true;
                        TrackLogger.i(TAG,
                                "IPC schedule interval updated by ipcFreq=%ss -> intervalMs=%s",
                                ipcFreq, ipcScheduleIntervalMs);
                    } finally {
                        ipcFreqFetchInFlight.set(false);
                    }
                }

                @Override
                public void onFail(int code, String msg, Throwable e) {
                    TrackLogger.e(TAG, "getIpcFreq failed, code=%s, msg=%s", e, code, msg);
                    ipcFreqFetchInFlight.set(false);
                }
            });
        } catch (Throwable t) {
            TrackLogger.e(TAG, "refreshIpcScheduleIntervalFromIpc: exception", t);
            ipcFreqFetchInFlight.set(false);
        }
    }

    /**
     * 服务端错误码：601/602 为群控/流控触发，不计入失败频控。
     */
    private boolean isServerFlowControlCode(int code) {
        // Only 601 and 602 are flow-control codes. They keep rows pending and block the appId
        // instead of counting as failures.
        switch (code) {
            case 601:
            case 602:
                return true;
            default:
                return false;
        }
    }

    /**
     * 映射 IPC 异常错误码, 当前沿用原生错误码
     */
    private int mapIpcErrorCode(int code) {
        // Returns the code unchanged, so callbacks get the IPC layer's own code.
        return code;
    }

    /**
     * IPC 调用失败时上报给 IpcFailoverManager。
     */
    private void recordIpcFailure(String reason) {
        // Always reports under the constructor's trackType, never the AppConfig override.
        IpcFailoverManager.onIpcCallFailed(context, trackType, reason);
    }

    /**
     * 检查是否处于开机保护期内（开机后 10 分钟）。
     * - 用于避免开机后短期内频繁上传。
     */
    private boolean isInBootProtectionPeriod() {
        // A non-positive boot time counts as outside protection, so uploads are not held back.
        long lastBootTime = getLastBootTimestampMs();
        if (lastBootTime <= 0) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // This works out to roughly elapsedRealtime, apart from drift between the two clock reads.
        // Four minutes after boot, it gives 240 s, and protection has 360 s remaining.
        long timeSinceBoot = currentTime - lastBootTime;

        boolean inProtection = timeSinceBoot < BOOT_PROTECTION_TIME;
        if (inProtection) {
            long remaining = BOOT_PROTECTION_TIME - timeSinceBoot;
            TrackLogger.d(TAG, "Still in boot protection period, remaining: %s seconds", remaining / 1000);
        }
        return inProtection;
    }

    /**
     * 调度下一轮 IPC 上传。
     * - 连接远程 DRS 且处于开机保护期时，延迟到保护期结束。
     */
    private void scheduleIpcUpload() {
        if (isReleased.get()) {
            return;
        }
        // Every schedule request may retry the interval fetch, so a failed or skipped fetch gets
        // another chance.
        refreshIpcScheduleIntervalFromIpc();
        // RemoteDRS IPC方式，开机后需在10分钟后开始调度!!!
        if (DrsChannelManager.isConnectRemoteDrs() && isInBootProtectionPeriod()) {
            // The delay is recomputed from fresh clock reads. Four minutes after boot, it is about
            // 360000 ms.
            long lastBootTime = getLastBootTimestampMs();
            long currentTime = System.currentTimeMillis();
            long protectionEndTime = lastBootTime + BOOT_PROTECTION_TIME;
            long delayTime = protectionEndTime - currentTime;
            // 简单方案：延迟第一次调度，保护期结束后开始上报
            TrackLogger.i(TAG, "In boot protection period, schedule delayed by %s seconds. lastBootTime: %s",
                    delayTime / 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(getLastBootTimestampMs())));

            // 延迟到保护期结束后再开始调度
            if (uploadHandler != null) {
                // Only one delayed run is posted during protection. The method returns either way,
                // so the normal interval is not used until protection ends.
                if (isScheduled.compareAndSet(false, true)) {
                    uploadHandler.postDelayed(uploadRunnable, delayTime);
                }
            }

            return;
        }

        // 正常调度
        if (uploadHandler != null && isScheduled.compareAndSet(false, true)) {
            // ipcScheduleIntervalMs is at least 1000 after any update, so the fallback only guards
            // against an unexpected value.
            long delayMillis = (ipcScheduleIntervalMs > 0) ? ipcScheduleIntervalMs : DEFAULT_IPC_SCHEDULE_INTERVAL_MS;
            uploadHandler.postDelayed(uploadRunnable, delayMillis);
            TrackLogger.d(TAG, "IPC upload scheduled in %s ms", delayMillis);
        } else {
            // Also reached when a run is already pending, or when the handler is null.
            TrackLogger.d(TAG, "IPC upload already scheduled, skip");
        }
    }

    /**
     * 释放管理器资源（停止线程与调度）。
     * - 仅负责结束 UploadThread 与取消任务，不直接修改缓存条目状态。
     */
    public void release() {
        // release is idempotent. Only the first call does the work, and isReleased then stops
        // every later schedule, run and watchdog.
        if (!isReleased.compareAndSet(false, true)) {
            return;
        }

        TrackLogger.i(TAG, "Releasing UploadStrategyManager resources");

        if (uploadHandler != null) {
            // Only the upload runnable is removed explicitly. quitSafely below drops the delayed
            // messages not yet due, which includes pending watchdogs. Rows still marked uploading
            // are left as they are.
            uploadHandler.removeCallbacks(uploadRunnable);
            // Later callbacks check for a null handler before removing their watchdog, and they
            // skip scheduling because isReleased is set.
            uploadHandler = null;
        }

        if (uploadThread != null) {
            uploadThread.quitSafely();
            try {
                // Waits at most one second for the thread to finish messages already due.
                uploadThread.join(1000);
            } catch (InterruptedException e) {
                TrackLogger.e(TAG, "UploadThread join interrupted", e);
            }
            uploadThread = null;
        }

        TrackLogger.i(TAG, "UploadStrategyManager released");
    }

    /**
     * 触发上传：先校验流控 / CTA / 待上传数量，再进入调度逻辑。
     */
    public void triggerUpload() {
        // 群控判断：该 appId 被群控时，今日直接结束
        if (flowControlManager.isFlowControlActive(appId)) {
            // The flow-control check runs first and uses the constructor's appId. It skips the
            // trigger for as long as FlowControlManager reports the appId as blocked.
            TrackLogger.w(TAG, "appId=%s is under flow control (triggered date: %s), skip upload until next day",
                    appId, flowControlManager.getFlowControlDate(appId));
            return;
        }

        // 对于 OBUSRemote IPC 方式，需要检查 CTA 许可
        boolean needCtaCheck = (trackType == TrackType.OBUS)
                && DrsChannelManager.isConnectRemoteDrs()
                && !IpcFailoverManager.isForceStandaloneActive(context, trackType);

        // CTA permission is checked only for OBUS connected to the remote service, and only when
        // failover has not forced the standalone path.
        if (needCtaCheck) {
            if (!DrsSdkCore.isEnableNetRequest()) {
                TrackLogger.w(TAG, "OBUS Remote IPC mode: CTA not allow, skip upload");
                return;
            }
        }

        // 检查是否已释放
        if (isReleased.get()) {
            // This check comes after the flow-control and CTA checks, so those may still run after
            // release.
            TrackLogger.w(TAG, "UploadStrategyManager already released, ignore trigger");
            return;
        }

        // 触发IPC上传前需要获取pending数量
        int pendingCount = cacheManager.getPendingCount();
        // Only a count of exactly zero stops the trigger.
        if (pendingCount == 0) {
            TrackLogger.d(TAG, "No pending data, skip trigger");
            return;
        }

        TrackLogger.d(TAG, "Upload triggered, pending count: %s, trackType: %s, shouldCheckCta: %s",
                pendingCount, trackType, needCtaCheck);
        // Scheduling is skipped if a run is already pending, so repeated triggers do not stack
        // runs.
        scheduleIpcUpload();

    }

    /**
     * 过滤出指定 appId 的数据。
     */
    private static List<ClientDataEntity> filterByAppId(List<ClientDataEntity> source, String targetAppId, String defaultAppId) {
        // Null or empty input is returned as is. When both the target and the default appId are
        // empty, the list is returned unfiltered, nulls included.
        if (source == null || source.isEmpty()) {
            return source;
        }

        if (TextUtils.isEmpty(targetAppId)) {
            targetAppId = defaultAppId;
        }
        if (TextUtils.isEmpty(targetAppId)) {
            return source;
        }

        List<ClientDataEntity> filtered = new ArrayList<>(source.size());
        for (ClientDataEntity entity : source) {
            if (entity == null) {
                continue;
            }

            String entityAppId = entity.getAppId();
            // A row with a blank appId counts as the default. With default D and target D, rows
            // with blank and D appIds are both kept.
            if (TextUtils.isEmpty(entityAppId)) {
                entityAppId = defaultAppId;
            }

            if (TextUtils.equals(targetAppId, entityAppId)) {
                filtered.add(entity);
            }
        }
        return filtered;
    }

    /**
     * 选取本次批次使用的 appId。
     */
    private static String chooseBatchAppId(List<ClientDataEntity> candidates, String defaultAppId) {
        // The first non-empty appId in read order wins, so the oldest rows decide which app is
        // sent next.
        if (candidates == null || candidates.isEmpty()) {
            return defaultAppId;
        }
        for (ClientDataEntity entity : candidates) {
            if (entity == null) {
                continue;
            }
            String e = entity.getAppId();
            if (!TextUtils.isEmpty(e)) {
                return e;
            }
        }
        return defaultAppId;
    }

    /**
     * 获取当前 DCS 强制老通道窗口剩余毫秒数（<=0 表示未生效）。
     */
    private long getRemainingForceWindowMs() {
        try {
            // The deadline is read from the "drs_sdk_storage" store, and a missing key reads as 0,
            // meaning no window. A deadline 45000 ms ahead gives 45000. A past deadline, or any
            // error, gives 0.
            long until = KvStore.get(context, "drs_sdk_storage").getLong("ipc_force_dcs_old_until_ms", 0L);
            long now = System.currentTimeMillis();
            if (until <= now) {
                return 0L;
            }
            return until - now;
        } catch (Throwable t) {
            TrackLogger.e(TAG, "getRemainingForceWindowMs error", t);
            return 0L;
        }
    }
}
