package app.privacy;

import java.util.regex.Pattern;

/**
 * Masks URLs in log text: scheme and host stay, path and query become "***".
 */
public final class LogSanitizer {

    private static final Pattern URL = Pattern.compile("(https?://[^/\\s?#]+)[^\\s]*");

    public static String maskUrl(String text) {
        if (text == null) {
            return null;
        }
        return URL.matcher(text).replaceAll("$1/***");
    }
}
