// Stand-in for the vendor UI library's com.coui.appcompat.darkmode.COUIDarkModeUtil: whether the
// UI is in night mode (uiMode NIGHT_YES).
package com.coui.appcompat.darkmode;

import android.content.Context;
import android.content.res.Configuration;

public final class COUIDarkModeUtil {
    private COUIDarkModeUtil() {
    }

    public static boolean isNightMode(Context context) {
        if (context == null) return false;
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
