package com.heytap.log.core;

/**
 * Settings of the log core: where files go, their size limits and retention, the file
 * encryption key and IV, and the flush interval.
 */
public final class LogCoreConfig {
    public String cacheDir;
    public String logDir;
    public long maxFileSize;
    public long maxTotalSize;
    public long retentionMs;
    public byte[] encryptKey;
    public byte[] encryptIv;
    public String fileNamePrefix;
    public long flushIntervalMs = 500L;
    public long baseTime;
    public int maxLogCount;
}
