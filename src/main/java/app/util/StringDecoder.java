/*
 * Decodes Base64 strings and memoizes each result by its encoded input in a shared concurrent map;
 * the static fields are filled through decode during class initialization.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.util.concurrent.ConcurrentHashMap;

public final class StringDecoder {

    /**
     * Declared before the decoded fields because static initializers run in textual order and
     * decode needs this map to exist.
     */
    public static final ConcurrentHashMap cache = new ConcurrentHashMap(16);

    public static final String decodedB = decode("");
    public static final String decodedC = decode("");
    public static final String decodedD;
    public static final String decodedE;
    public static final String decodedF;
    public static final String decodedG;
    public static final String decodedH;
    public static final String decodedI;

    static {
        decode("");
        decodedD = decode("");
        decode("");
        decodedE = decode("");
        decodedF = decode("");
        decode("");
        decode("");
        decode("");
        decode("");
        decode("");
        decode("");
        decodedG = decode("");
        decodedH = decode("");
        decodedI = decode("");
    }

    public static String decode(String str) {
        ConcurrentHashMap concurrentHashMap = cache;
        String str2 = (String) concurrentHashMap.get(str);
        // A cached value that is empty counts as a miss, so it is decoded and stored again; flag 0
        // is Base64.DEFAULT and the bytes use the platform charset.
        if (TextUtils.isEmpty(str2)) {
            str2 = new String(Base64.decode(str.getBytes(), 0));
            concurrentHashMap.put(str, str2);
        }
        return str2;
    }

}
