/*
 * Builds the context a view should be inflated with. It reads an overlay style from the view's
 * attributes and default style, and wraps the context in a ContextThemeWrapper using that overlay.
 * It then force-applies any theme set in the attributes so that theme wins over the overlay. It
 * returns the input context when no overlay resolves.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.R;
import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeOverlays {
    /**
     * The lookups below read these by position: index 0 is the framework theme attribute and index
     * 1 is the AppCompat one.
     */
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {com.coloros.gamesettings.R.attr.materialThemeOverlay};

    /**
     * Wraps the context with the theme overlay declared in the attributes, unless the context
     * already uses that overlay. A theme set on the view is applied on top of the overlay.
     */
    @NonNull
    public static Context wrapWithThemeOverlay(@NonNull Context context, @Nullable AttributeSet attributeSet, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        int alreadyApplied;
        TypedArray array = context.obtainStyledAttributes(attributeSet, overlayAttrs, defStyleAttr, defStyleRes);
        int overlayId = array.getResourceId(0, 0);
        array.recycle();
        // Comparing theme resource ids stops the same overlay being wrapped again when children
        // inflate with an already wrapped context.
        if (context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlayId) {
            alreadyApplied = 1;
        } else {
            alreadyApplied = 0;
        }
        if (overlayId == 0 || alreadyApplied != 0) {
            return context;
        }
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, overlayId);
        TypedArray themeArray = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int themeId = themeArray.getResourceId(0, 0);
        int appCompatThemeId = themeArray.getResourceId(1, 0);
        themeArray.recycle();
        // The framework attribute takes precedence, and the AppCompat value is only a fallback.
        // For example, with only the AppCompat theme set, themeId becomes appCompatThemeId.
        if (themeId == 0) {
            themeId = appCompatThemeId;
        }
        if (themeId != 0) {
            contextThemeWrapper.getTheme().applyStyle(themeId, true);
        }
        return contextThemeWrapper;
    }
}
