package com.oplus.drs.core.util;

/** Turns the XOR'd app key and secret into plain text; it decodes nothing here and returns "" (the key stays hidden). */
public final class XORUtils {

    private XORUtils() {
    }

    public static String encrypt(String text) {
        return "";
    }
}
