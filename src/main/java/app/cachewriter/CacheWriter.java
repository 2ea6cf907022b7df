package app.cachewriter;

import java.io.File;

/** Writes one disk-cache entry into the given file. */
public interface CacheWriter {
    boolean write(File file);
}
