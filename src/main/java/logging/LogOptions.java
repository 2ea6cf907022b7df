package logging;

import android.content.Context;

import app.kit.ResultUtil;

/**
 * The options of one logger: ids, levels, directories, the HTTP helpers and the log server.
 * The server's address is the system property "hlog.endpoint" (a setting pointing at this
 * machine), default http://localhost:8080.
 */
public final class LogOptions {

    /** An id the business supplies for its uploads. */
    public interface CustomIdProvider {
        String getCustomID();
    }

    /** The device's ids. */
    public interface IdProvider {
        String getGuid();

        String getDuid();

        String getOuid();
    }

    public Context context;
    public String packageName;
    public String name = "HLog";
    public String appId = "";
    public String appKey = "";
    public String keyData = "";
    public String secretData = "";
    public String business = "";
    public String subBusiness;
    public String cacheDir;
    public String logDir = "";
    public String uploadDir;
    public int logLevel;
    public int logType;
    public int retentionDays = 7;
    public boolean debug;
    public long flushIntervalMs;
    public ResultUtil resultUtil;
    public ResultUtil uploadResultUtil;
    public CustomIdProvider identity;
    public IdProvider idProvider;
    /** Which device id makes the upload token: 1 GUID, 2 OUID, anything else DUID. */
    public int source;
    public String endpoint = System.getProperty("hlog.endpoint", "http://localhost:8080");

    /** The base directory of the HeyTap log folders: the app's files directory. */
    public static String resolveBaseDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static final class Builder {
        public LogOptions options = new LogOptions();

        public Builder(Context context, CustomIdProvider customIdProvider, IdProvider idProvider) {
            options.context = context;
            options.identity = customIdProvider;
            options.idProvider = idProvider;
        }
    }
}
