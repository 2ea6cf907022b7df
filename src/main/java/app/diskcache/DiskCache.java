package app.diskcache;

import java.io.File;

import app.cachekey.CacheKey;
import app.cachewriter.CacheWriter;

/** A disk cache: put an entry through a writer, get its file (null when absent). */
public interface DiskCache {
    void put(CacheKey key, CacheWriter writer);

    File get(CacheKey key);
}
