// Stand-in for the vendor OS API com.oplus.wrapper.os.SystemProperties: reads a system property
// through the platform's android.os.SystemProperties.
package com.oplus.wrapper.os;

public final class SystemProperties {
    private SystemProperties() {
    }

    /** The property's value, or "" when it is not set. */
    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }
}
