/*
 * Contract for a logging backend: it is set up with init, then writes lines at five levels, each
 * in a plain form and in a form taking writeToLocalOnly. The remaining methods cover flushing,
 * uploading, checking uploads, two enable switches and a query for HLog support.
 */
package com.oplus.drs.base.log;

import android.content.Context;

/**
 * The log service: levels v, d, i, w, e, each with an optional writeToLocalOnly flag.
 */
public interface ILogService {

    void init(Context context);

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void v(String tag, String msg, boolean writeToLocalOnly);

    void d(String tag, String msg, boolean writeToLocalOnly);

    void i(String tag, String msg, boolean writeToLocalOnly);

    void w(String tag, String msg, boolean writeToLocalOnly);

    void e(String tag, String msg, boolean writeToLocalOnly);

    void flush(boolean closeLogAfterFlush);

    void uploadLog();

    void checkUploadLog();

    void setEnableLog(boolean enableLog);

    void setEnableUpload(boolean enableUpload);

    boolean isSupportHLog();
}
