package trace;

import com.heytap.log.dto.TraceConfigDto;

import java.io.File;

import app.logging.LogController;

/**
 * The trace config in force: the pushed task's config, or the logger's own default (cachedDto)
 * when none is.
 */
public final class TracePipeline {

    public final LogController controller;
    public int maxCount;
    public TraceConfigDto traceDto;
    public TraceConfigDto cachedDto;

    public TracePipeline(LogController controller) {
        this.controller = controller;
    }

    public void setTraceConfig(TraceConfigDto dto) {
        traceDto = dto != null ? dto : cachedDto;
    }

    /** Deletes a file or a directory with everything in it; a missing path does nothing. */
    public static void deleteDir(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
