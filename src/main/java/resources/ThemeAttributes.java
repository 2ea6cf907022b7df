package resources;

import android.content.Context;
import android.util.TypedValue;

/** Reads attributes of a context's theme. */
public final class ThemeAttributes {
    /** The attribute's value in the theme, or null when the theme does not set it. */
    public static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }
}
