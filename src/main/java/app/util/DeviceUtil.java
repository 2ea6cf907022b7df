package app.util;

import java.util.Locale;

/**
 * Device facts for the kit check.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** Overseas: the device's region is not mainland China. */
    public static boolean isOversea() {
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
