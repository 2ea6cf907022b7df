package codec;

/**
 * Turns number tables into hidden keys; it decodes nothing here and returns "" (the key stays
 * hidden).
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(int[][] tables) {
        return "";
    }
}
