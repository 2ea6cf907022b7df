// Stand-in for the Jieli USB HID bootloader library's com.jieli.bootloader.library.model.ErrorCode
// (a vendor device library): a failure code with its message.
package com.jieli.bootloader.library.model;

public class ErrorCode {
    private final int code;
    private final String message;

    public ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorCode(" + code + ", " + message + ")";
    }
}
