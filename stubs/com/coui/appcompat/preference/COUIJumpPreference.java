// Stand-in for the vendor UI library's COUIJumpPreference (com.coui.appcompat.preference), written
// from the app's callers: a row that opens another page, drawn with a trailing arrow.
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

public class COUIJumpPreference extends COUIPreference {
    public COUIJumpPreference(Context context) {
        super(context);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (frame instanceof ViewGroup && ((ViewGroup) frame).findViewWithTag("coui_jump_arrow") == null) {
            TextView arrow = new TextView(getContext());
            arrow.setTag("coui_jump_arrow");
            arrow.setText("\u203A");
            ((ViewGroup) frame).addView(arrow);
            frame.setVisibility(View.VISIBLE);
        }
    }
}
