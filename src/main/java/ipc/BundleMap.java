/*
 * Copies the keys of an Android Bundle into a TreeMap of strings, so entries stay sorted by key
 * and print in that order. The printed form lets request and response objects show their headers
 * in a readable way.
 */
package ipc;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class BundleMap {
    /**
     * Final reference but a mutable map, so headers can be added after construction.
     */
    public final TreeMap<String, String> entries;

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        Iterator<Map.Entry<String, String>> iterator = this.entries.entrySet().iterator();
        // Puts the separator before every entry except the first, giving "[a:1, b:2]" for two
        // entries and "[]" for none.
        boolean first = true;
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(next.getKey());
            stringBuilder.append(":");
            stringBuilder.append(next.getValue());
            first = false;
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    public BundleMap(Bundle bundle) {
        this();
        // A null bundle leaves the map empty instead of failing.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // getString yields null for values that are not strings, so such keys are kept
                // with a null value.
                this.entries.put(key, bundle.getString(key));
            }
        }
    }

    public BundleMap() {
        this.entries = new TreeMap<>();
    }
}
