/*
 * Holds shared numeric constants: a transfer size limit, a default timeout and the USB HID
 * interface class code.
 */
package com.jieli.bootloader.library.util;

public class Const {

    public static final int MAX_SIZE_TRANSFER = 64;
    public static final int DEFAULT_TIMEOUT = 1000;

    public static final int INTERFACE_CLASS_HID = 3; // HID
}
