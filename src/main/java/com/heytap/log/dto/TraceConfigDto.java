/*
 * Holds one trace task as mutable fields, written through setters and read through getters. Its
 * only logic is in isInEffect, which compares the current wall-clock time with the stored window,
 * and in toString, which prints a subset of the fields. No setter checks its input.
 */
package com.heytap.log.dto;

/**
 * One trace task pushed by the log server: which logs to collect (level, keywords, package),
 * over which time range, and how (console, sizes, sampling). Each field is noted with its JSON
 * keys.
 */
public class TraceConfigDto {
    private long traceId;          // traceId
    private String imei;           // imei
    private String openId;         // openId, encryClientId
    private long beginTime;        // beginTime
    private long endTime;          // endTime
    private int force;             // force
    private String tracePkg;       // tracePkg
    private int level;             // level
    private int console;           // console
    private int maxLogSize;        // maxLogSize
    private int configurationChecks; // configurationChecks, timesPerDay
    private int maxLogInCache;     // maxLogInCache
    private int sampleRate;        // nearxTraceSimpleRate, sample
    private String keyWords;       // keyWords
    private String business;       // business
    private int isUpload;          // isUpload
    private int source;            // source
    private int exactMatchTracePkg; // exactMatchTracePkg
    private String commons;        // commons
    private int logType;

    /**
     * Values are stored as given, so a window with beginTime after endTime, or a negative size, is
     * kept unchanged.
     */
    public void setTraceId(long v) { traceId = v; }
    public void setImei(String v) { imei = v; }
    public void setOpenId(String v) { openId = v; }
    public void setBeginTime(long v) { beginTime = v; }
    public void setEndTime(long v) { endTime = v; }
    public void setForce(int v) { force = v; }
    public void setTracePkg(String v) { tracePkg = v; }
    /**
     * The field is named level but is read and written as logLevel.
     */
    public void setLogLevel(int v) { level = v; }
    public void setConsole(int v) { console = v; }
    public void setMaxLogSize(int v) { maxLogSize = v; }
    public void setConfigurationChecks(int v) { configurationChecks = v; }
    public void setMaxLogInCache(int v) { maxLogInCache = v; }
    public void setSampleRate(int v) { sampleRate = v; }
    public void setKeyWords(String v) { keyWords = v; }
    public void setBusiness(String v) { business = v; }
    public void setIsUpload(int v) { isUpload = v; }
    public void setSource(int v) { source = v; }
    public void setExactMatchTracePkg(int v) { exactMatchTracePkg = v; }
    public void setCommons(String v) { commons = v; }

    public long getTraceId() { return traceId; }
    public String getImei() { return imei; }
    public String getOpenId() { return openId; }
    public long getBeginTime() { return beginTime; }
    public long getEndTime() { return endTime; }
    public int getForce() { return force; }
    public String getTracePkg() { return tracePkg; }
    public int getLogLevel() { return level; }
    public int getConsole() { return console; }
    public int getMaxLogSize() { return maxLogSize; }
    public int getConfigurationChecks() { return configurationChecks; }
    public int getMaxLogInCache() { return maxLogInCache; }
    public int getSampleRate() { return sampleRate; }
    public String getKeyWords() { return keyWords; }
    public int getIsUpload() { return isUpload; }
    public String getBusiness() { return business; }
    public int getSource() { return source; }

    /** In effect: now lies within [beginTime, endTime]. */
    public boolean isInEffect() {
        long now = System.currentTimeMillis();
        // Both bounds are inclusive. With beginTime 1000 and endTime 2000, a now of 2000 is in
        // effect and 2001 is not. When both times are left at 0, or when beginTime is after
        // endTime, the method is false at any current time.
        return beginTime <= now && now <= endTime;
    }

    public void setLogType(int logType) { this.logType = logType; }

    public int getLogType() { return logType; }

    @Override
    public String toString() {
        // Prints traceId, business, the time window, force, level, source and isUpload. imei,
        // openId, keywords and the size settings are left out.
        return "TraceConfigDto{traceId=" + traceId + ", business=" + business + ", beginTime=" + beginTime
                + ", endTime=" + endTime + ", force=" + force + ", level=" + level + ", source=" + source
                + ", isUpload=" + isUpload + "}";
    }
}
