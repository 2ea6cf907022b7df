package com.oplus.drs.rom.sdk.comm.exception;

/** The SDK's collector of its own exceptions (one per process). */
public final class ExceptionCollector {

    private static final ExceptionCollector INSTANCE = new ExceptionCollector();

    private ExceptionCollector() {
    }

    public static ExceptionCollector getInstance() {
        return INSTANCE;
    }
}
