package com.oplus.drs.base;

/**
 * How the DRS SDK runs: inside the DRS service's own package, or standalone in any other app.
 */
public enum ChannelMode {
    STANDALONE,
    DRS
}
