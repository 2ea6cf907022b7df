package hlog;

import app.logging.LogController;
import logfile.LogFileWriter;
import trace.TracePipeline;

/**
 * The logger core: prints a line to the console through the controller's printer and holds the
 * writer that puts lines into the log files.
 */
public final class HLogCore {

    public LogWriter writer;
    public TracePipeline pipeline;
    public LogPolicy policy;
    public LogController controller;

    public HLogCore() {
    }

    public HLogCore(LogFileWriter writer, TracePipeline pipeline, LogPolicy policy, LogController controller) {
        this.writer = writer;
        this.pipeline = pipeline;
        this.policy = policy;
        this.controller = controller;
    }

    /**
     * A line that is not written to the local log only is printed here, through the HLog printer
     * (tag "HLog-..."); a local-only line has gone to android.util.Log already.
     */
    public void printLog(int level, String tag, String msg, boolean localOnly) {
        if (!localOnly && controller != null && controller.logger != null) {
            controller.logger.print(level, tag, msg);
        }
    }
}
