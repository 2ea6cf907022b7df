// Stand-in for the feedback SDK's com.customer.feedback.sdk.util.HeaderInfoHelper: the app code
// sent with uploads; here the app's package name.
package com.customer.feedback.sdk.util;

import android.content.Context;

public final class HeaderInfoHelper {
    private HeaderInfoHelper() {
    }

    public static String getAppCode(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
