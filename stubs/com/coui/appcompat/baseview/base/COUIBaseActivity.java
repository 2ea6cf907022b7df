// Stand-in for the vendor UI library's com.coui.appcompat.baseview.base.COUIBaseActivity: an
// AppCompatActivity that offers a status-bar-high spacer view for the pages' app bars.
package com.coui.appcompat.baseview.base;

import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;

public class COUIBaseActivity extends AppCompatActivity {
    private View statusBarView;

    /** The page's orientation mode for an index; subclasses say which. */
    public int getOrientation(int index) {
        return 0;
    }

    /** A spacer as high as the status bar, with its layout params; the same view on every call. */
    public View getStatusBarView() {
        if (statusBarView == null) {
            int height = 0;
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id != 0) {
                height = getResources().getDimensionPixelSize(id);
            }
            statusBarView = new View(this);
            statusBarView.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        return statusBarView;
    }
}
