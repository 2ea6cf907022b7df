/*
 * Keeps a per-app list of trace configurations, each serialized as a JSON object with action
 * "enable_log_upload" and a content body, joined with "#" into one string held in cachedPushInfo
 * and persisted in PushInfoStore under cacheKey. Most methods first refill the in-memory string
 * from the store when it is empty, then split it and parse each piece with parseTraceDto; writers
 * rebuild the string through toUploadJson and persist it. The constructor and selectCurrentTrace
 * choose one entry and hand it to the logger's pipeline. checkAllPushTask, throttled to one pass
 * per 15 seconds, prunes old entries and starts uploads for finished ones, markUploaded records
 * completion, and saveTraces, removeTask and removeMissingTraces add or drop entries by traceId.
 */
package log.trace;

import android.text.TextUtils;

import app.logging.LogController;
import app.util.PushInfoStore;
import app.util.SystemAppChecker;

import com.heytap.log.dto.TraceConfigDto;

import hlog.HLogCore;
import hlog.LogRecord;
import hlog.LogWriter;

import java.util.ArrayList;
import java.util.Iterator;

import kit.KitClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.kit.KitStrategyHelper;

public final class MultiConfigManager
{
    /**
     * Built from a fixed prefix plus the package name, so each package keeps its own stored list;
     * it is set once in the constructor and every store read and write goes through it.
     */
    public final String cacheKey;
    // Stored trace configs as JSON strings joined with "#"
    public String cachedPushInfo;
    /**
     * How long after an entry's endTime the entry is kept before removeExpiredTasks drops it.
     */
    public long retentionMillis;
    public final LogController logger;
    /**
     * Wall-clock time of the last checkAllPushTask pass that got past the throttle; starting at 0
     * lets the first call through.
     */
    public long lastCheckMillis;
    
    public MultiConfigManager(LogController manager, String normalizedPackageName) {
        // The 7-day default (7 × 86400000 ms) is replaced right after by retentionDays in
        // milliseconds, e.g. 3 days gives 259200000.
        this.retentionMillis = 604800000L;
        this.lastCheckMillis = 0L;
        this.logger = manager;
        this.retentionMillis = manager.appInfo.retentionDays * 86400000L;
        this.cacheKey = "opush-nx-dto-" + normalizedPackageName;
        // cachedPushInfo is still null on a new object, so the constructor always loads the stored
        // string here.
        if (TextUtils.isEmpty(this.cachedPushInfo)) {
            this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
            manager.logInfo("HLog", "findCurrentTraceDto existPushInfo : " + this.cachedPushInfo);
        }
        if (!TextUtils.isEmpty(this.cachedPushInfo)) {
            final String[] split = this.cachedPushInfo.split("#");
            if (split.length > 0) {
                TraceConfigDto current = null;
                for (int length = split.length, i = 0; i < length; ++i) {
                    final TraceConfigDto dto = this.parseTraceDto(split[i]);
                    // The first parsed entry is taken regardless of business; later entries
                    // replace it only with a larger traceId and a business equal to this app's,
                    // ignoring case.
                    if (dto != null && (current == null || (dto.getTraceId() > current.getTraceId() && manager.appInfo.business.equalsIgnoreCase(dto.getBusiness())))) {
                        current = dto;
                    }
                }
                // Only an entry that parsed is applied; unlike selectCurrentTrace, neither
                // isUpload nor isInEffect is checked, and an empty store leaves the pipeline
                // untouched.
                if (current != null) {
                    manager.pipeline.setTraceConfig(current);
                }
            }
        }
    }
    
    /**
     * Walks the stored entries and starts an upload for each one whose endTime has passed,
     * choosing the route by source and, for source 1, by whether this is a system app or kit mode
     * is available.
     */
    public final void checkAllPushTask() {
        this.logger.logInfo("NearX-HLog_MultiConfigManager", "checkAllPushTask");
        final long currentTimeMillis = System.currentTimeMillis();
        // Rejected calls do not move lastCheckMillis: after a pass at time t, a call at t+10 s
        // only logs, while one at t+16 s runs.
        if (currentTimeMillis < this.lastCheckMillis + 15000L) {
            this.logger.logInfo("NearX-HLog_MultiConfigManager", "\u68c0\u67e5\u662f\u5426\u9700\u8981\u4e0a\u4f20\u592a\u9891\u7e41,\u5ffd\u7565");
        }
        else {
            this.lastCheckMillis = currentTimeMillis;
            if (TextUtils.isEmpty(this.cachedPushInfo)) {
                this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
            }
            this.logger.logInfo("NearX-HLog_MultiConfigManager", "checkAllPushTask existPushInfo : " + this.cachedPushInfo);
            if (!TextUtils.isEmpty(this.cachedPushInfo)) {
                // Pruning comes first because removeTask replaces cachedPushInfo, so the split
                // below reads the already pruned string.
                this.removeExpiredTasks();
                for (final String s : this.cachedPushInfo.split("#")) {
                    this.logger.logDebug("NearX-HLog_MultiConfigManager", "\u4efb\u52a1info : " + s);
                    final TraceConfigDto dto = this.parseTraceDto(s);
                    this.logger.logDebug("NearX-HLog_MultiConfigManager", "dto " + dto);
                    if (dto != null) {
                        // isUpload 1 means the task was already handled, so it is skipped.
                        if (dto.getIsUpload() == 1) {
                            this.logger.logInfo("NearX-HLog_MultiConfigManager", "checkAllPushTask dto \u5df2\u7ecf\u4e0a\u4f20\u6216\u8005kit\u4efb\u52a1 : " + dto.getTraceId());
                        }
                        else if (dto.getSource() == 1 && dto.getIsUpload() != 1) {
                            this.logger.logDebug("NearX-HLog_MultiConfigManager", "kit \u4efb\u52a1ID : " + dto.getTraceId());
                            // Entries whose endTime has not yet passed wait for a later check.
                            if (System.currentTimeMillis() <= dto.getEndTime()) {
                                continue;
                            }
                            // System apps upload through the logger directly; other apps need the
                            // kit helper in kit mode.
                            if (SystemAppChecker.isSystemApp()) {
                                this.logger.logDebug("NearX-HLog_MultiConfigManager", "\u662f\u7cfb\u7edf\u5e94\u7528,\u91c7\u7528SDK\u6a21\u5f0f\u4e0a\u4f20");
                                this.logger.uploadMultiTrace(dto);
                            }
                            else {
                                this.logger.logDebug("NearX-HLog_MultiConfigManager", "KitStrategyHelper:" + KitStrategyHelper.getInstance() + " isCanUseKitMode : " + (KitStrategyHelper.getInstance() != null && KitStrategyHelper.getInstance().isKitMode()));
                                // Without a helper or kit mode the entry is left as is and is
                                // tried again on a later pass.
                                if (KitStrategyHelper.getInstance() == null || !KitStrategyHelper.getInstance().isKitMode()) {
                                    continue;
                                }
                                this.logger.logDebug("NearX-HLog_MultiConfigManager", "\u5f00\u59cb\u89e6\u53d1kit \u4efb\u52a1ID : " + dto.getTraceId() + " \u4e0a\u4f20");
                                final KitStrategyHelper helper = KitStrategyHelper.getInstance();
                                final String business = dto.getBusiness();
                                // The kit request takes the traceId as a decimal string.
                                final String traceId = "" + dto.getTraceId();
                                // Any Throwable from the kit request is caught, so control always
                                // reaches markUploaded below whether or not the request went
                                // through, and the entry is then skipped on later passes.
                                try {
                                    if (helper.isKitMode()) {
                                        KitClient.requestUpload(helper.context, business, traceId);
                                    }
                                }
                                catch (Throwable ignored) {
                                }
                                this.markUploaded(dto.getTraceId());
                            }
                        }
                        else {
                            // Other sources upload only when the entry's business equals this
                            // app's, ignoring case, and its endTime has passed.
                            if (!this.logger.appInfo.business.equalsIgnoreCase(dto.getBusiness()) || System.currentTimeMillis() <= dto.getEndTime()) {
                                continue;
                            }
                            this.logger.uploadMultiTrace(dto);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Drops entries whose endTime lies more than retentionMillis in the past: with 7 days of
     * retention, an entry that ended 8 days ago goes and one that ended 6 days ago stays.
     */
    public final void removeExpiredTasks() {
        if (TextUtils.isEmpty(this.cachedPushInfo)) {
            this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
        }
        if (!TextUtils.isEmpty(this.cachedPushInfo)) {
            // The loop walks the split taken before any removal; each removeTask rebuilds
            // cachedPushInfo from the current string, so several removals accumulate.
            final String[] split = this.cachedPushInfo.split("#");
            if (split.length > 0) {
                for (int length = split.length, i = 0; i < length; ++i) {
                    final TraceConfigDto dto = this.parseTraceDto(split[i]);
                    if (dto != null && System.currentTimeMillis() - dto.getEndTime() > this.retentionMillis) {
                        this.removeTask(dto.getTraceId());
                        PushInfoStore.getInstance().putString(this.cacheKey, this.cachedPushInfo);
                    }
                }
            }
        }
    }
    
    /**
     * Writes the same keys that parseTraceDto reads, so an entry survives a round trip through the
     * store; registrationId is always written as "". A null argument or a JSONException gives "",
     * which callers treat as an entry to skip.
     */
    public final String toUploadJson(final TraceConfigDto traceConfigDto) {
        if (traceConfigDto == null) {
            return "";
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "enable_log_upload");
            final JSONObject content = new JSONObject();
            content.put("business", traceConfigDto.getBusiness());
            content.put("traceId", traceConfigDto.getTraceId());
            content.put("imei", traceConfigDto.getImei());
            content.put("openId", traceConfigDto.getOpenId());
            content.put("registrationId", "");
            content.put("beginTime", traceConfigDto.getBeginTime());
            content.put("endTime", traceConfigDto.getEndTime());
            content.put("force", traceConfigDto.getForce());
            content.put("tracePkg", traceConfigDto.getTracePkg());
            content.put("level", traceConfigDto.getLogLevel());
            content.put("console", traceConfigDto.getConsole());
            content.put("maxLogSize", traceConfigDto.getMaxLogSize());
            content.put("configurationChecks", traceConfigDto.getConfigurationChecks());
            content.put("maxLogInCache", traceConfigDto.getMaxLogInCache());
            content.put("nearxTraceSimpleRate", traceConfigDto.getSampleRate());
            content.put("keyWords", traceConfigDto.getKeyWords());
            content.put("source", traceConfigDto.getSource());
            content.put("isUpload", traceConfigDto.getIsUpload());
            jsonObject.put("content", content);
            return jsonObject.toString();
        }
        catch (JSONException ex) {
            // JSON errors are printed at level 5 and, when the writer exists and is ready, also
            // appended to it as a log record.
            final HLogCore core = this.logger.getConfig();
            final String message = ex.toString();
            core.printLog(5, "NearX-HLog_MultiConfigManager", message, false);
            final LogWriter writer = core.writer;
            if (writer != null && writer.isReady()) {
                final LogRecord logRecord = new LogRecord((byte)5, "NearX-HLog_MultiConfigManager", message);
                core.writer.append(logRecord);
            }
            return "";
        }
    }
    
    /**
     * Rebuilds the store from entries whose traceId differs from the given one and persists it. Unparsable
     * entries are dropped as well, and if nothing remains the stored value becomes "".
     */
    public final void removeTask(final long traceId) {
        if (TextUtils.isEmpty(this.cachedPushInfo)) {
            this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
        }
        if (!TextUtils.isEmpty(this.cachedPushInfo)) {
            final ArrayList<TraceConfigDto> list = new ArrayList<TraceConfigDto>();
            final String[] split = this.cachedPushInfo.split("#");
            if (split.length > 0) {
                for (int length = split.length, i = 0; i < length; ++i) {
                    final String s = split[i];
                    final TraceConfigDto dto = this.parseTraceDto(s);
                    if (dto != null && traceId == dto.getTraceId()) {
                        this.logger.logInfo("NearX-HLog_MultiConfigManager", "\u5220\u9664\u6307\u5b9ainfo \u4fe1\u606f : " + s);
                        this.logger.logInfo("NearX-HLog_MultiConfigManager", "\u5220\u9664\u6307\u5b9atraceid \u4fe1\u606f : " + traceId);
                        this.logger.logInfo("NearX-HLog_MultiConfigManager", "\u5220\u9664\u6307\u5b9aexistPushInfo \u4fe1\u606f : " + this.cachedPushInfo);
                    }
                    else if (dto != null) {
                        this.logger.logInfo("NearX-HLog_MultiConfigManager", "\u4e0d\u9700\u8981\u5220\u9664\u6307\u5b9ainfo \u4fe1\u606f : " + s);
                        list.add(dto);
                    }
                }
                if (list.size() >= 0) {
                    this.logger.logInfo("NearX-HLog_MultiConfigManager", "\u4e0d\u9700\u8981\u5220\u9664\u6307\u5b9ainfo \u4fe1\u606f : " + list);
                    // The rebuilt string starts with "#", so its first split piece is empty;
                    // parseTraceDto turns that into null and every reader skips it.
                    String cachedPushInfo = "";
                    for (final TraceConfigDto traceConfigDto : list) {
                        if (traceConfigDto != null) {
                            final String uploadJson = this.toUploadJson(traceConfigDto);
                            if (TextUtils.isEmpty(uploadJson)) {
                                continue;
                            }
                            cachedPushInfo += "#" + uploadJson;
                        }
                    }
                    this.cachedPushInfo = cachedPushInfo;
                    this.logger.logInfo("NearX-HLog_MultiConfigManager", "\u5220\u9664\u540eexistPushInfo \u4fe1\u606f : " + this.cachedPushInfo);
                    PushInfoStore.getInstance().putString(this.cacheKey, this.cachedPushInfo);
                }
            }
        }
    }
    
    /**
     * Picks the trace to apply. Entries with isUpload 1 or not in effect are never chosen; the first
     * remaining one is taken, and later ones replace it only with a larger traceId and this app's
     * business. With no candidate the pipeline config is cleared; with an empty store it is left
     * unchanged.
     */
    public final synchronized void selectCurrentTrace() {
        if (TextUtils.isEmpty(this.cachedPushInfo)) {
            this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
        }
        this.logger.logInfo("HLog", "findCurrentTraceDto existPushInfo : " + this.cachedPushInfo);
        if (!TextUtils.isEmpty(this.cachedPushInfo)) {
            final String[] split = this.cachedPushInfo.split("#");
            if (split.length > 0) {
                TraceConfigDto current = null;
                for (int length = split.length, i = 0; i < length; ++i) {
                    final TraceConfigDto dto = this.parseTraceDto(split[i]);
                    // Example: A (traceId 5, other business), B (traceId 7, this business), C
                    // (traceId 9, other business), all in effect and not uploaded. A is taken
                    // first, B replaces it, and C is rejected for its business.
                    if (dto != null && dto.getIsUpload() != 1 && ((current == null && dto.isInEffect()) || (dto.isInEffect() && dto.getTraceId() > current.getTraceId() && this.logger.appInfo.business.equalsIgnoreCase(dto.getBusiness())))) {
                        current = dto;
                    }
                }
                // With no candidate the pipeline's trace config is set to null, so a trace that
                // has ended stops applying.
                if (current == null || !current.isInEffect()) {
                    this.logger.pipeline.setTraceConfig(null);
                }
                else {
                    this.logger.logInfo("NearX-HLog_MultiConfigManager", "\u5f00\u59cb\u751f\u6548\u7684\u914d\u7f6e : " + current);
                    this.logger.pipeline.setTraceConfig(current);
                }
            }
        }
    }
    
    /**
     * Returns the first entry with the given traceId, or null if there is none.
     */
    public final TraceConfigDto findTraceDto(final long traceId) {
        if (TextUtils.isEmpty(this.cachedPushInfo)) {
            this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
        }
        if (!TextUtils.isEmpty(this.cachedPushInfo)) {
            for (String s : this.cachedPushInfo.split("#")) {
                final TraceConfigDto dto = this.parseTraceDto(s);
                if (dto != null && traceId == dto.getTraceId()) {
                    return dto;
                }
            }
        }
        return null;
    }
    
    /**
     * Unlike calling selectCurrentTrace alone, this always rereads the store first, so the choice
     * reflects what is persisted even when the in-memory string is non-empty.
     */
    public final void reloadCurrentTrace() {
        this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
        this.logger.logInfo("HLog", "flushCurrentTraceDto existPushInfo : " + this.cachedPushInfo);
        this.selectCurrentTrace();
    }
    
    /**
     * Only traceId is compared, so an entry with different settings but the same id counts as
     * present. With an empty store it returns false without reading the argument.
     */
    public final boolean containsTrace(final TraceConfigDto traceConfigDto) {
        if (TextUtils.isEmpty(this.cachedPushInfo)) {
            this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
        }
        if (!TextUtils.isEmpty(this.cachedPushInfo)) {
            final String[] split = this.cachedPushInfo.split("#");
            if (split.length > 0) {
                for (int length = split.length, i = 0; i < length; ++i) {
                    final TraceConfigDto dto = this.parseTraceDto(split[i]);
                    if (dto != null && traceConfigDto.getTraceId() == dto.getTraceId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * True when the entry exists and either its source is not 1, or it is source 1 on a system
     * app. A source 1 entry on a non-system app, or an unknown id, gives false.
     */
    public final boolean needsUpload(final long traceId) {
        final TraceConfigDto traceDto = this.findTraceDto(traceId);
        return (traceDto != null && SystemAppChecker.isSystemApp() && traceDto.getSource() == 1) || (traceDto != null && traceDto.getSource() != 1);
    }
    
    /**
     * Refuses only an id already stored with isUpload not 0; absent ids and stored ids not yet uploaded
     * are allowed.
     */
    public final boolean canAddTrace(final long traceId) {
        if (TextUtils.isEmpty(this.cachedPushInfo)) {
            this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
        }
        if (!TextUtils.isEmpty(this.cachedPushInfo)) {
            final String[] split = this.cachedPushInfo.split("#");
            if (split.length > 0) {
                for (int length = split.length, i = 0; i < length; ++i) {
                    final TraceConfigDto dto = this.parseTraceDto(split[i]);
                    if (dto != null && traceId == dto.getTraceId()) {
                        this.logger.logInfo("NearX-HLog_MultiConfigManager", "traceId " + dto.getTraceId() + " have already exsited in local !");
                        // Only the first entry with the id decides; any later duplicates are not
                        // examined.
                        if (dto.getIsUpload() != 0) {
                            this.logger.logInfo("NearX-HLog_MultiConfigManager", "traceId " + dto.getTraceId() + " have already uploaded in local !");
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * The lookup runs outside the lock and the rewrite under it. Every entry with the matching
     * traceId gets isUpload 1 and is written back.
     */
    public final void markUploaded(final long traceId) {
        final TraceConfigDto traceDto = this.findTraceDto(traceId);
        synchronized (this) {
            if (traceDto != null) {
                if (TextUtils.isEmpty(this.cachedPushInfo)) {
                    this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
                }
                if (!TextUtils.isEmpty(this.cachedPushInfo)) {
                    final ArrayList<TraceConfigDto> list = new ArrayList<TraceConfigDto>();
                    final String[] split = this.cachedPushInfo.split("#");
                    if (split.length > 0) {
                        for (int length = split.length, i = 0; i < length; ++i) {
                            final TraceConfigDto dto = this.parseTraceDto(split[i]);
                            if (dto != null && traceDto.getTraceId() == dto.getTraceId()) {
                                dto.setIsUpload(1);
                            }
                            if (dto != null) {
                                list.add(dto);
                            }
                        }
                        // When no piece parses, the store is left unchanged.
                        if (!list.isEmpty()) {
                            final StringBuilder sb = new StringBuilder();
                            for (final TraceConfigDto traceConfigDto : list) {
                                if (traceConfigDto != null) {
                                    final String uploadJson = this.toUploadJson(traceConfigDto);
                                    if (TextUtils.isEmpty(uploadJson)) {
                                        continue;
                                    }
                                    sb.append("#").append(uploadJson);
                                }
                            }
                            this.cachedPushInfo = sb.toString();
                            PushInfoStore.getInstance().putString(this.cacheKey, this.cachedPushInfo);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Removes stored entries whose traceId is absent from the given list. An empty list does nothing
     * rather than clearing the store. Each removal rewrites and persists the whole store.
     */
    public final void removeMissingTraces(final ArrayList<TraceConfigDto> list) {
        if (list.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(this.cachedPushInfo)) {
            this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
        }
        ArrayList<TraceConfigDto> storedList = null;
        if (!TextUtils.isEmpty(this.cachedPushInfo)) {
            final String[] split = this.cachedPushInfo.split("#");
            if (split.length > 0) {
                storedList = new ArrayList<TraceConfigDto>();
                for (int length = split.length, i = 0; i < length; ++i) {
                    final TraceConfigDto dto = this.parseTraceDto(split[i]);
                    if (dto != null) {
                        storedList.add(dto);
                    }
                }
            }
        }
        // The loop walks the snapshot storedList while each removeTask rereads and rewrites
        // cachedPushInfo, so earlier removals do not disturb iteration.
        if (storedList != null && storedList.size() > 0) {
            final Iterator<TraceConfigDto> cachedIterator = storedList.iterator();
            while (cachedIterator.hasNext()) {
                final TraceConfigDto traceConfigDto = cachedIterator.next();
                if (traceConfigDto != null) {
                    final long traceId = traceConfigDto.getTraceId();
                    final Iterator<TraceConfigDto> givenIterator = list.iterator();
                    // Linear search of the given list for an entry with the same traceId.
                    int found;
                    // found is reset to 0 on every pass and set to 1 only on a match. Example:
                    // stored ids 1, 2 and 3 with given ids 2 and 3 remove only id 1.
                    while (true) {
                        found = 0;
                        if (!givenIterator.hasNext()) {
                            break;
                        }
                        final TraceConfigDto givenDto = givenIterator.next();
                        if (givenDto != null && traceId == givenDto.getTraceId()) {
                            found = 1;
                            break;
                        }
                    }
                    if (found != 0) {
                        continue;
                    }
                    this.removeTask(traceId);
                }
            }
        }
    }
    
    /**
     * Returns null for empty input, for an action other than "enable_log_upload" (compared
     * ignoring case) and on a JSONException. Missing numeric keys read as 0 and missing strings as
     * "" through the opt getters.
     */
    public final TraceConfigDto parseTraceDto(final String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            final JSONObject jsonObject = new JSONObject(s);
            if (!"enable_log_upload".equalsIgnoreCase(jsonObject.optString("action"))) {
                return null;
            }
            final JSONObject content = jsonObject.optJSONObject("content");
            final TraceConfigDto traceConfigDto = new TraceConfigDto();
            traceConfigDto.setBusiness(content.optString("business"));
            traceConfigDto.setTraceId(content.optLong("traceId"));
            traceConfigDto.setImei(content.optString("imei"));
            traceConfigDto.setOpenId(content.optString("openId"));
            traceConfigDto.setBeginTime(content.optLong("beginTime"));
            traceConfigDto.setEndTime(content.optLong("endTime"));
            traceConfigDto.setForce(content.optInt("force"));
            traceConfigDto.setTracePkg(content.optString("tracePkg"));
            traceConfigDto.setLogLevel(content.optInt("level"));
            traceConfigDto.setConsole(content.optInt("console"));
            traceConfigDto.setMaxLogSize(content.optInt("maxLogSize"));
            traceConfigDto.setConfigurationChecks(content.optInt("configurationChecks"));
            traceConfigDto.setMaxLogInCache(content.optInt("maxLogInCache"));
            // The sample rate is read from the same key toUploadJson writes it under, keeping the
            // round trip intact.
            traceConfigDto.setSampleRate(content.optInt("nearxTraceSimpleRate"));
            traceConfigDto.setKeyWords(content.optString("keyWords"));
            traceConfigDto.setIsUpload(content.optInt("isUpload", 0));
            traceConfigDto.setSource(content.optInt("source", 0));
            return traceConfigDto;
        }
        catch (JSONException ex) {
            final HLogCore core = this.logger.getConfig();
            final String message = ex.toString();
            core.printLog(5, "NearX-HLog_MultiConfigManager", message, false);
            final LogWriter writer = core.writer;
            if (writer != null && writer.isReady()) {
                final LogRecord logRecord = new LogRecord((byte)5, "NearX-HLog_MultiConfigManager", message);
                core.writer.append(logRecord);
            }
            return null;
        }
    }
    
    /**
     * Discards the in-memory string and rereads the store without reselecting a trace;
     * reloadCurrentTrace does both.
     */
    public final void updateMemoryCache() {
        this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
        this.logger.logInfo("NearX-HLog_MultiConfigManager", this.cachedPushInfo);
        this.logger.logInfo("HLog", "updateMemoryCache existPushInfo : " + this.cachedPushInfo);
    }
    
    /**
     * New entries get source forced to 0 and are appended only when their traceId is not stored yet;
     * the check is repeated under the lock on the serialized form. The store is written once, at
     * the end.
     */
    public final void saveTraces(final ArrayList<TraceConfigDto> list) {
        if (list.isEmpty()) {
            return;
        }
        for (final TraceConfigDto traceConfigDto : list) {
            if (traceConfigDto != null) {
                // Setting source on the caller's own objects means they leave this method with
                // source 0 even when they are skipped.
                traceConfigDto.setSource(0);
            }
            if (this.containsTrace(traceConfigDto)) {
                continue;
            }
            final String uploadJson = this.toUploadJson(traceConfigDto);
            if (TextUtils.isEmpty(uploadJson)) {
                continue;
            }
            synchronized (this) {
                if (TextUtils.isEmpty(uploadJson)) {
                    continue;
                }
                // Checking again under the lock uses the parsed form of what is about to be
                // stored. A second entry in the list with the same traceId as one appended earlier
                // is found here and skipped.
                if (this.containsTrace(this.parseTraceDto(uploadJson))) {
                    continue;
                }
                if (TextUtils.isEmpty(this.cachedPushInfo)) {
                    this.cachedPushInfo = PushInfoStore.getInstance().getString(this.cacheKey);
                }
                // Each new entry is appended after a "#" separator, so the in-memory string grows
                // during the loop.
                this.cachedPushInfo = this.cachedPushInfo + "#" + uploadJson;
            }
        }
        // The store is written once after the loop, and only when there is something to write.
        if (!TextUtils.isEmpty(this.cachedPushInfo)) {
            PushInfoStore.getInstance().putString(this.cacheKey, this.cachedPushInfo);
        }
    }
}
