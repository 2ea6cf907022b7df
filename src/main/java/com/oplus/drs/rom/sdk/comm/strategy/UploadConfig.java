package com.oplus.drs.rom.sdk.comm.strategy;

/** How the cached events are uploaded: the rows read per round. */
public final class UploadConfig {

    public static final int DEFAULT_BATCH_SIZE = 100;

    private final int batchSize;

    public UploadConfig(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getBatchSize() {
        return batchSize;
    }
}
