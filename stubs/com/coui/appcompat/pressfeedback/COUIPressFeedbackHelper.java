// Stand-in for the vendor UI library's com.coui.appcompat.pressfeedback.COUIPressFeedbackHelper:
// scales its view down a little while pressed and back on release.
package com.coui.appcompat.pressfeedback;

import android.view.View;

public class COUIPressFeedbackHelper {
    private static final float PRESSED_SCALE = 0.95f;
    private static final long DURATION_MS = 150L;
    private final View view;

    public COUIPressFeedbackHelper(View view, int type) {
        this.view = view;
    }

    public void executeFeedbackAnimator(boolean pressed) {
        float scale = pressed ? PRESSED_SCALE : 1f;
        view.animate().cancel();
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS).start();
    }
}
