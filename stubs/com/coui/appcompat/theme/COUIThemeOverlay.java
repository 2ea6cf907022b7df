// Stand-in for the vendor UI library's com.coui.appcompat.theme.COUIThemeOverlay: applies the
// system's colour theme overlays to an activity. This host has none, so the activity keeps the
// app theme.
package com.coui.appcompat.theme;

import android.content.Context;

public final class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    private COUIThemeOverlay() {
    }

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    public void applyThemeOverlays(Context context) {
        // No system overlays exist here: nothing to apply.
    }
}
