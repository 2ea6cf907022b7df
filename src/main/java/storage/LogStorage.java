/*
 * Counts started activities through lifecycleCallbacks, which only hears events once registered
 * with the Application. When a stop brings the count to zero, each ActivityListener in listeners
 * gets onBackground, and entries of other types are skipped.
 */
package storage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

import app.logging.LogController;
import handler.ActivityListener;

/**
 * Follows the app's activities: when the last started one stops (the app goes to the
 * background), each listener is told, so the logs get written out.
 */
public final class LogStorage {

    public LogController controller;
    public List listeners;
    /**
     * Activities started and not yet stopped; only the two callbacks below change it.
     */
    private int started;

    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    started++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Clamped at zero, so a stop with no matching start, such as one for an
                    // activity started before registration, cannot drive the count negative. Two
                    // starts and then two stops go 2, 1, 0, and only the second stop notifies.
                    started = Math.max(0, started - 1);
                    if (started == 0 && listeners != null) {
                        for (Object listener : listeners) {
                            if (listener instanceof ActivityListener) {
                                ((ActivityListener) listener).onBackground();
                            }
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
}
