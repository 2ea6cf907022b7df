// Stand-in for the vendor UI library's COUIPreference (com.coui.appcompat.preference), written from
// the app's callers: a Preference with a title colour and an "assignment" (a status text shown at
// the row's end, in the widget frame).
package com.coui.appcompat.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class COUIPreference extends Preference {
    private ColorStateList titleColor;
    private CharSequence assignment;

    public COUIPreference(Context context) {
        super(context);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTitleColor(ColorStateList color) {
        titleColor = color;
        notifyChanged();
    }

    public void setAssignment(CharSequence text) {
        assignment = text;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View title = holder.findViewById(android.R.id.title);
        if (titleColor != null && title instanceof TextView) {
            ((TextView) title).setTextColor(titleColor);
        }
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (frame instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) frame;
            TextView assignmentView = group.findViewWithTag(ASSIGNMENT_TAG);
            if (assignment != null && assignmentView == null) {
                assignmentView = new TextView(getContext());
                assignmentView.setTag(ASSIGNMENT_TAG);
                group.addView(assignmentView);
            }
            if (assignmentView != null) {
                assignmentView.setText(assignment);
                assignmentView.setVisibility(assignment == null ? View.GONE : View.VISIBLE);
                group.setVisibility(assignment == null && group.getChildCount() == 1 ? View.GONE : View.VISIBLE);
            }
        }
    }

    private static final String ASSIGNMENT_TAG = "coui_assignment";
}
