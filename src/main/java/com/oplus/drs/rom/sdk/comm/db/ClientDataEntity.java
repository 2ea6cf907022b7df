/*
 * An immutable snapshot of one cache row, built by readPendingData from its columns in order;
 * state holds STATE_PENDING or STATE_UPLOADING, matching the table's state column.
 */
package com.oplus.drs.rom.sdk.comm.db;

/** One cached event: its app id, its JSON and whether it waits (PENDING) or is being sent. */
public final class ClientDataEntity {

    /**
     * Equals the column default, so a row inserted without a state reads as pending.
     */
    public static final int STATE_PENDING = 0;
    public static final int STATE_UPLOADING = 1;

    private final long id;
    private final String appId;
    private final String data;
    private final int state;
    private final long createTime;

    public ClientDataEntity(long id, String appId, String data, int state, long createTime) {
        this.id = id;
        this.appId = appId;
        this.data = data;
        this.state = state;
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getData() {
        return data;
    }

    public int getState() {
        return state;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        // The text includes the full event JSON held in data.
        return "ClientDataEntity(id=" + id + ", appId=" + appId + ", state=" + state + ", data=" + data + ")";
    }
}
