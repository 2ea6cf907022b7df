package com.heytap.log.nx.obus;

import android.content.Context;

import com.oplus.drs.base.util.AppUtils;

/**
 * One log task's outcome for statistics: the task, its channel and package, the versions
 * involved, the file size and free space, and the status with its error code and message.
 */
public final class TaskStatisicsBean {
    public long track_id;
    public String h_business;
    public int taskType;
    public int task_channel;
    public String track_pkg;
    public String track_pkg_ver;
    public String kit_ver = "";
    public String msp_ver = "";
    public String hlog_sdk_ver = "1.1.1.1";
    public long h_file_size;
    public long free_space;
    public int h_status;
    public int h_error_code;
    public String h_error_msg;
    public String uploadName;

    /** A report task: status 0 when code is 200, else 1. */
    public TaskStatisicsBean(int taskType, long traceId, String business, String pkgId, int code, String msg,
            long fileSize) {
        this.taskType = taskType;
        this.track_id = traceId;
        this.h_business = business;
        this.track_pkg = pkgId;
        this.h_status = code == 200 ? 0 : 1;
        this.h_error_code = code;
        this.h_error_msg = msg;
        this.h_file_size = fileSize;
    }

    /** An upload task: status 0 is success, any other value is also its error code. */
    public TaskStatisicsBean(long traceId, String business, String uploadName, int status, String errMsg,
            long fileSize, int channel) {
        this.track_id = traceId;
        this.h_business = business;
        this.uploadName = uploadName;
        this.h_status = status;
        this.h_error_code = status;
        this.h_error_msg = errMsg;
        this.h_file_size = fileSize;
        this.task_channel = channel;
    }

    /** Fills the package, its version and the free space; a set package is kept. */
    public static void fillExtraData(Context context, TaskStatisicsBean bean) {
        if (context == null || bean == null) {
            return;
        }
        if (bean.track_pkg == null || bean.track_pkg.isEmpty()) {
            bean.track_pkg = context.getPackageName();
        }
        bean.track_pkg_ver = AppUtils.getVersionName(context);
        bean.free_space = context.getFilesDir().getFreeSpace();
    }

    @Override
    public String toString() {
        return "TaskStatisicsBean{track_id=" + track_id + ", h_business=" + h_business + ", h_status=" + h_status
                + ", h_error_code=" + h_error_code + ", h_error_msg=" + h_error_msg + ", h_file_size=" + h_file_size
                + "}";
    }
}
