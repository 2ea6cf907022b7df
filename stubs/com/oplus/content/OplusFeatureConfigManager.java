// Stand-in for the vendor OS API com.oplus.content.OplusFeatureConfigManager: answers whether the
// system declares a feature flag, through the platform's PackageManager.hasSystemFeature.
package com.oplus.content;

import android.app.ActivityThread;
import android.app.Application;

public final class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    private OplusFeatureConfigManager() {
    }

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        Application app = ActivityThread.currentApplication();
        return app != null && app.getPackageManager().hasSystemFeature(name);
    }
}
