package handler;

import hlog.HLogCore;
import hlog.LogPolicy;

/**
 * Writes the logs out when the app goes to the background.
 */
public final class ActivityListener {

    public final LogPolicy policy;
    public final HLogCore core;

    public ActivityListener(LogPolicy policy, HLogCore core) {
        this.policy = policy;
        this.core = core;
    }

    public void onBackground() {
        core.printLog(3, "ActivityListener", "app in background, flush", false);
        policy.flushNow();
    }
}
