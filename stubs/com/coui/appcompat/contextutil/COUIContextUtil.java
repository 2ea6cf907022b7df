// Stand-in for the vendor UI library's com.coui.appcompat.contextutil.COUIContextUtil: reads a
// colour theme attribute.
package com.coui.appcompat.contextutil;

import android.content.Context;
import android.content.res.TypedArray;

public final class COUIContextUtil {
    private COUIContextUtil() {
    }

    /** The colour the context's theme gives [attr], or 0 when the theme does not set it. */
    public static int getAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
