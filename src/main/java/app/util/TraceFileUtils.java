/*
 * Helpers for trace data: one writes a byte array to usetrace.db inside a given directory,
 * creating the directory first, and the other expands a GZIP byte array in memory.
 */
package app.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class TraceFileUtils {

    public static void writeFile(byte[] data, String dirPath) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Opening the stream truncates any existing file, so each call replaces earlier
            // contents; failures are printed, not thrown, so callers cannot tell whether the write
            // succeeded.
            File traceFile = new File(dirPath + "/usetrace.db");
            fileOutputStream = new FileOutputStream(traceFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(data);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Closing the buffered stream flushes pending bytes to the file first; the file stream
            // is then closed separately in case the buffer was never created.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] gunzip(byte[] compressed) throws Exception {
        try (ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
             GZIPInputStream gis = new GZIPInputStream(bis)) {
            // Reads up to 1024 bytes per pass until end of stream; input without a valid GZIP
            // header fails in the constructor with an IOException that propagates to the caller.
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n;
            while ((n = gis.read(buffer, 0, 1024)) != -1) {
                bos.write(buffer, 0, n);
            }
            byte[] decompressed = bos.toByteArray();
            bos.flush();
            return decompressed;
        }

    }
}
