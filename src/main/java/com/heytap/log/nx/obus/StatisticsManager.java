/*
 * Reports task statistics events to the nearx track SDK and sets that SDK up on first use. The
 * first report call runs init, which sets started, checks by reflection that the track classes
 * exist, and configures both the static SDK and instance 126900. Only a successful setup sets
 * initialized. Later calls skip init and return silently if initialized stayed false, so report
 * does not retry a failed setup. Each report fills extra fields into the bean, flattens it with
 * toMap and tracks it under the event_log group.
 */
package com.heytap.log.nx.obus;

import android.app.Application;
import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import codec.StringDecoder;
import app.logging.LogController;

import com.oplus.nearx.track.IExceptionProcess;
import com.oplus.nearx.track.TrackApi;
import com.oplus.nearx.track.TrackApiHelper;
import com.oplus.nearx.track.TrackExceptionCollector;

public final class StatisticsManager {

  private static final String TAG = "StatisticsManager";

  /** Placeholder for the encoded track app key. */
  public static final int[] keyData = {0, 0, 0, 0};
  /** Placeholder for the encoded track app secret. */
  public static final int[] secretData = {0, 0, 0, 0};

  public final LogController controller;
  public StatisticsContext statisticsContext;
  /**
   * Set only after the track instance is fully configured; report sends nothing while it is false.
   */
  public boolean initialized = false;
  /**
   * Set before any check in init, so report calls init at most once even when setup fails.
   */
  public boolean started = false;

  public StatisticsManager(
      LogController controller,
      StatisticsContext statisticsContext) {
    this.controller = controller;
    this.statisticsContext = statisticsContext;
  }

  /**
   * Any Throwable from filling, mapping or tracking is logged and swallowed, so callers never see
   * it.
   */
  public final void report(Context context, String eventId, TaskStatisicsBean statisicsBean) {
    if (!started) {
      init(statisticsContext);
    }
    if (!initialized) {
      return;
    }
    try {
      TaskStatisicsBean.fillExtraData(context, statisicsBean);
      ArrayMap<String, Object> map = toMap(statisicsBean);
      // Uses the same instance id that init configured.
      TrackApi.getInstance(126900L).track("event_log", eventId, map);
      Log.d(TAG, "reportStatistic, " + statisicsBean);
    } catch (NoClassDefFoundError e) {
      Log.e(TAG, e.toString());
    } catch (Throwable e) {
      Log.e(TAG, e.toString());
    }
  }

  /**
   * A null Context throws at getPackageName before started is set, so the next report tries again;
   * a non-Application Context fails the cast below and is only logged.
   */
  public final void init(StatisticsContext context) {
    this.statisticsContext = context;
    Context ctx = context.getContext();
    ctx.getPackageName();
    started = true;
    boolean enable = true;
    try {
      //判断是否用了track,如果没用，直接返回
      Class.forName("com.oplus.nearx.track.TrackApiHelper");
    } catch (ClassNotFoundException e) {
      Log.e(TAG, "当前业务没有集成埋点SDK,请集成com.oplus.nearx:track:3.4.29.1或更新版本!");
      // Skips all SDK setup, leaving initialized false.
      enable = false;
    }
    if (enable) {
      try {
        // SDK logging follows the controller's log switch.
        TrackApi.StaticConfig statisticsConfig =
            new TrackApi.StaticConfig.Builder(TrackApiHelper.INSTANCE.getRegion())
                .enableLog(controller.isLogEnabled())
                .defaultToDeviceProtectedStorage(true)
                .build();
        TrackApi.staticInitIfUninitialized(((Application) ctx), statisticsConfig);

        // The app key and secret come from decoding keyData and secretData.
        TrackApi.Config apiConfig =
            new TrackApi.Config.Builder(StringDecoder.decode(new int[][] {keyData}),
                StringDecoder.decode(new int[][] {secretData})).build();
        TrackApi.getInstance(126900L).init(apiConfig);
        TrackExceptionCollector.get(ctx, 126900L)
            .setExceptionProcess(new ExceptionProcess());
        initialized = true;
      } catch (NoClassDefFoundError e) {
        // Reached when the class lookup succeeded but a track class failed to load.
        initialized = false;
        Log.e(TAG, "a.尝试使用统计上报库v3[com.oplus.nearx:track]失败:数据未成功上报，库未接入");
      } catch (Throwable e) {
        // Other failures are only logged, and initialized keeps its prior value.
        Log.w(TAG, "[nearx:track]数据初始化失败", e);
      }
    }
  }

  /**
   * Copies the fourteen bean fields into a map keyed by their field names; a null bean throws,
   * which report catches.
   */
  public static ArrayMap<String, Object> toMap(TaskStatisicsBean bean) {
    ArrayMap<String, Object> ret = new ArrayMap<>();
    ret.put("track_id", bean.track_id);
    ret.put("h_business", bean.h_business);
    ret.put("taskType", bean.taskType);
    ret.put("task_channel", bean.task_channel);
    ret.put("track_pkg", bean.track_pkg);
    ret.put("track_pkg_ver", bean.track_pkg_ver);
    ret.put("kit_ver", bean.kit_ver);
    ret.put("msp_ver", bean.msp_ver);
    ret.put("hlog_sdk_ver", bean.hlog_sdk_ver);
    ret.put("h_file_size", bean.h_file_size);
    ret.put("free_space", bean.free_space);
    ret.put("h_status", bean.h_status);
    ret.put("h_error_code", bean.h_error_code);
    ret.put("h_error_msg", bean.h_error_msg);
    return ret;
  }

  /**
   * Declares no methods, so it keeps whatever IExceptionProcess provides.
   */
  public static final class ExceptionProcess implements IExceptionProcess {
  }
}
