// Stand-in for libpag's org.libpag.PAGFile (the PAG renderer, Android-only native code).
// Loads the placeholder .pag assets of this project: ASCII text starting with "PAG", then
// optional "key=value" lines: duration=<milliseconds> (default 1000), color=#RRGGBB (fill).
package org.libpag;

import java.nio.charset.StandardCharsets;

public class PAGFile extends PAGComposition {
    private final long durationMs;
    private final int color;

    private PAGFile(long durationMs, int color) {
        this.durationMs = durationMs;
        this.color = color;
    }

    /** Parses the bytes of a .pag asset; null when they are not a PAG file. */
    public static PAGFile Load(byte[] bytes) {
        if (bytes == null || bytes.length < 3 || bytes[0] != 'P' || bytes[1] != 'A' || bytes[2] != 'G') {
            return null;
        }
        long duration = 1000L;
        int color = 0xFF3F7FBF;
        for (String line : new String(bytes, StandardCharsets.US_ASCII).split("\n")) {
            String l = line.trim();
            try {
                if (l.startsWith("duration=")) duration = Long.parseLong(l.substring(9).trim());
                if (l.startsWith("color=#")) color = 0xFF000000 | Integer.parseInt(l.substring(7).trim(), 16);
            } catch (NumberFormatException ignored) {
                // a bad value keeps the default
            }
        }
        return new PAGFile(Math.max(1L, duration), color);
    }

    @Override
    public long duration() {
        return durationMs * 1000L;
    }

    /** Fill colour the stand-in view draws. */
    public int color() {
        return color;
    }
}
