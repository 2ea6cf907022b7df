package com.oplus.drs.statistics.util;

/** A lazily built value, such as a log message that is only formatted when it is printed. */
public interface Supplier<T> {
    T get();
}
