// Stand-in for the vendor UI library's COUIPreferenceFragment (com.coui.appcompat.preference),
// written from the app's callers: a PreferenceFragmentCompat whose onCreatePreferences subclasses
// may call through to (it does nothing here).
package com.coui.appcompat.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class COUIPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
