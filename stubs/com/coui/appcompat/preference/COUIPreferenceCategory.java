// Stand-in for the vendor UI library's COUIPreferenceCategory (com.coui.appcompat.preference):
// the AndroidX PreferenceCategory.
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

public class COUIPreferenceCategory extends PreferenceCategory {
    public COUIPreferenceCategory(Context context) {
        super(context);
    }

    public COUIPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
