package com.oplus.drs.rom.sdk.comm.log;

import androidx.annotation.Nullable;

/**
 * 托管日志输出（可被外部覆盖输出行为）。
 * <p>
 * 同步实现：方法应快速返回，避免长耗时操作（如网络/磁盘阻塞 IO）。
 */
public interface ILogHook {
    /**
     * 日志消费钩子，每个方法对应一个日志等级：v/d/i/w/e。
     *
     * @param tag   日志标签。
     * @param msg   日志内容；默认输出时若 args 非空，按 Locale.US 使用 String.format(msg, args) 格式化。
     * @param th    可选异常；为 null 表示无异常。
     * @param args  可选格式化参数。
     * @return true 表示钩子已接管并完成输出；false 表示未接管，继续走默认输出策略。
     */
    boolean e(String tag, String msg, @Nullable Throwable th, Object... args);
    /**
     * Exceptions thrown here are swallowed by TrackLogger and treated as false, so default output
     * still happens. msg and args arrive unformatted.
     */
    boolean i(String tag, String msg, @Nullable Throwable th, Object... args);
    boolean w(String tag, String msg, @Nullable Throwable th, Object... args);
    boolean d(String tag, String msg, @Nullable Throwable th, Object... args);
    boolean v(String tag, String msg, @Nullable Throwable th, Object... args);
}
