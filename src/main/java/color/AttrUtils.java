package color;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

import resources.ThemeAttributes;

/** Colours from theme attributes. */
public final class AttrUtils {
    /** The colour the theme gives attr, or def when it gives none. */
    public static int getColor(Context context, int attr, int def) {
        TypedValue value = ThemeAttributes.resolve(context, attr);
        if (value == null) {
            return def;
        }
        if (value.resourceId != 0) {
            return context.getColor(value.resourceId);
        }
        return value.data;
    }

    /** overlay laid over color at the given alpha fraction (0..1). */
    public static int layer(int color, float fraction, int overlay) {
        int alpha = Math.round(android.graphics.Color.alpha(overlay) * fraction);
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlay, alpha), color);
    }
}
