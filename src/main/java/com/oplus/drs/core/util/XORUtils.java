package com.oplus.drs.core.util;

import java.nio.charset.StandardCharsets;

/** XOR-8 obfuscation of the app key and secret: each byte XOR 8 (the same call both ways). */
public final class XORUtils {

    private XORUtils() {
    }

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ 8);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
