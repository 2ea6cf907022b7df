package com.oplus.drs.base;

public final class R {

    /**
     * Hide the default constructor
     */
    private R() {
        /* Intentionally blank */
    }

}
