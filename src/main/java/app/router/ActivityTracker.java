/*
 * Keeps a stack of the app's live activities in creation order, fed by the inner lifecycle
 * listener: a create callback pushes a weak reference and a destroy callback removes the matching
 * one. The stack only changes through those callbacks, so lifecycleListener has to receive
 * Android's activity callbacks for it to fill. Weak references let activities be collected even
 * while an entry remains, and every change locks the tracker instance, which other readers of
 * activities should also lock.
 */
package app.router;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

public final class ActivityTracker {

    public final Stack<WeakReference<Activity>> activities;
    public final ActivityLifecycleListener lifecycleListener;

    public ActivityTracker() {
        this.activities = new Stack<>();
        this.lifecycleListener = new ActivityLifecycleListener();
    }

    final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
            // Null activities are ignored, so no entry is ever created for a null activity.
            if (activity != null) {
                synchronized (ActivityTracker.this) {
                    ActivityTracker.this.activities.push(new WeakReference<>(activity));
                }
            }

        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            if (activity != null) {
                synchronized (ActivityTracker.this) {
                    // Scans from the top and compares by identity, removing only the first match
                    // and then returning; an exception on any entry is swallowed and the scan
                    // moves on to the next one.
                    for (int index = activities.size() - 1; index >= 0; index--) {
                        try {
                            WeakReference<Activity> weakReference = ActivityTracker.this.activities.get(index);
                            if (weakReference != null) {
                                Activity tracked = weakReference.get();
                                if (tracked == activity) {
                                    ActivityTracker.this.activities.remove(index);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                }
            }
        }

        @Override
        public final void onActivityResumed(final Activity activity) {

        }

        @Override
        public final void onActivityPaused(Activity activity) {

        }

        @Override
        public final void onActivityStopped(Activity activity) {

        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public final void onActivityStarted(Activity activity) {

        }

    }

}
