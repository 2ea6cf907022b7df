package com.heytap.log.core;

/**
 * Holder of the model types of the log core.
 */
public final class LoganModel {

    private LoganModel() {
    }

    /** Marks a unit of work handed to the core (an upload or report session). */
    public interface Task {
    }
}
