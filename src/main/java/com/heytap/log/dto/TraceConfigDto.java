package com.heytap.log.dto;

/**
 * One trace task pushed by the log server: which logs to collect (level, keywords, package),
 * over which time range, and how (console, sizes, sampling). Accessor letters follow the JSON
 * keys noted on each field.
 */
public class TraceConfigDto {
    private long traceId;          // traceId: L / r
    private String imei;           // imei: G / m
    private String openId;         // openId, encryClientId: y / l
    private long beginTime;        // beginTime: u / a
    private long endTime;          // endTime: z / e
    private int force;             // force: B / g
    private String tracePkg;       // tracePkg: M / s
    private int level;             // level: E / j
    private int console;           // console: x / c
    private int maxLogSize;        // maxLogSize: F / k
    private int configurationChecks; // configurationChecks, timesPerDay: K / q
    private int maxLogInCache;     // maxLogInCache: H / n
    private int sampleRate;        // nearxTraceSimpleRate, sample: I / o
    private String keyWords;       // keyWords: D / i
    private String business;       // business: v / b
    private int isUpload;          // isUpload: C / h
    private int source;            // source: J / p
    private int exactMatchTracePkg; // exactMatchTracePkg: A
    private String commons;        // commons: w
    private int logType;

    public void L(long v) { traceId = v; }
    public void G(String v) { imei = v; }
    public void y(String v) { openId = v; }
    public void u(long v) { beginTime = v; }
    public void z(long v) { endTime = v; }
    public void B(int v) { force = v; }
    public void M(String v) { tracePkg = v; }
    public void E(int v) { level = v; }
    public void x(int v) { console = v; }
    public void F(int v) { maxLogSize = v; }
    public void K(int v) { configurationChecks = v; }
    public void H(int v) { maxLogInCache = v; }
    public void I(int v) { sampleRate = v; }
    public void D(String v) { keyWords = v; }
    public void v(String v) { business = v; }
    public void C(int v) { isUpload = v; }
    public void J(int v) { source = v; }
    public void A(int v) { exactMatchTracePkg = v; }
    public void w(String v) { commons = v; }

    public long r() { return traceId; }
    public String m() { return imei; }
    public String l() { return openId; }
    public long a() { return beginTime; }
    public long e() { return endTime; }
    public int g() { return force; }
    public String s() { return tracePkg; }
    public int j() { return level; }
    public int c() { return console; }
    public int k() { return maxLogSize; }
    public int q() { return configurationChecks; }
    public int n() { return maxLogInCache; }
    public int o() { return sampleRate; }
    public String i() { return keyWords; }
    public int h() { return isUpload; }
    public String b() { return business; }
    public int p() { return source; }

    /** In effect: now lies within [beginTime, endTime]. */
    public boolean t() {
        long now = System.currentTimeMillis();
        return beginTime <= now && now <= endTime;
    }

    public void setLogType(int logType) { this.logType = logType; }

    public int getLogType() { return logType; }

    public void setLogLevel(int level) { this.level = level; }

    @Override
    public String toString() {
        return "TraceConfigDto{traceId=" + traceId + ", business=" + business + ", beginTime=" + beginTime
                + ", endTime=" + endTime + ", force=" + force + ", level=" + level + ", source=" + source
                + ", isUpload=" + isUpload + "}";
    }
}
