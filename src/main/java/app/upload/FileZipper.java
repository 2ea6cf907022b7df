package app.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the log files written in a time range (modified at or after its start) into
 * <logDir>/.zip/<name>.zip and hands the zip to a callback. A report's zip is kept under its
 * session id until clearSession.
 */
public final class FileZipper {

    /** No log file in the range. */
    public static final int NO_FILE = -2;
    /** The zip could not be written. */
    public static final int ZIP_ERROR = -3;

    public interface Callback {
        void onZipped(int mode, File zip);

        /** mode carries the failure code (NO_FILE, ZIP_ERROR). */
        void onZipFailed(int mode, String msg);
    }

    private static final Map<String, File> SESSIONS = new ConcurrentHashMap<>();

    private FileZipper() {
    }

    public static void zip(String logDir, long from, long to, String name, int mode, String sessionId,
            Callback callback) {
        List<File> files = new ArrayList<>();
        File[] all = new File(logDir).listFiles();
        if (all != null) {
            for (File file : all) {
                if (file.isFile() && !file.getName().contains(".zip") && file.lastModified() >= from) {
                    files.add(file);
                }
            }
        }
        if (files.isEmpty()) {
            callback.onZipFailed(NO_FILE, "no log file from " + from + " to " + to);
            return;
        }
        File dir = new File(logDir, ".zip");
        dir.mkdirs();
        File zip = new File(dir, name + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            byte[] buf = new byte[8192];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            zip.delete();
            callback.onZipFailed(ZIP_ERROR, e.toString());
            return;
        }
        if (sessionId != null) {
            SESSIONS.put(sessionId, zip);
        }
        callback.onZipped(mode, zip);
    }

    /** Deletes the zip kept for a report session. */
    public static void clearSession(String sessionId) {
        if (sessionId == null) {
            return;
        }
        File zip = SESSIONS.remove(sessionId);
        if (zip != null) {
            zip.delete();
        }
    }
}
