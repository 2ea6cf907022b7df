// Stand-in for the vendor UI library's COUICardListHelper (com.coui.appcompat.cardlist), written
// from the app's callers: gives a list row a rounded card background and tells a preference's
// place among its group's visible rows.
package com.coui.appcompat.cardlist;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

public final class COUICardListHelper {
    private COUICardListHelper() {
    }

    public static void setItemCardBackground(View view, int position) {
        if (view == null) {
            return;
        }
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(12 * view.getResources().getDisplayMetrics().density);
        view.setBackground(card);
    }

    /** Index of [preference] among the visible rows of its parent group (0 when it has none). */
    public static int getPositionInGroup(Preference preference) {
        PreferenceGroup parent = preference.getParent();
        if (parent == null) {
            return 0;
        }
        int position = 0;
        for (int i = 0; i < parent.getPreferenceCount(); i++) {
            Preference child = parent.getPreference(i);
            if (child == preference) {
                return position;
            }
            if (child.isVisible()) {
                position++;
            }
        }
        return position;
    }
}
