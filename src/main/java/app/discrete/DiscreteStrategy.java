package app.discrete;

import java.util.Random;

import app.logging.LogController;

/**
 * Spreads the first cdn request of many devices over a random delay of 2000..maxDelay ms; the
 * deadline is kept in prefs under prefKey. Off unless enabled.
 */
public final class DiscreteStrategy {
    public boolean enabled;
    public Random random;
    public String prefKey = "hlog_discrete_deadline";
    public LogController controller;
    public int maxDelay = 10_000;
}
