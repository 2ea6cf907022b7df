/*
 * Tints background colors that match the theme's surface color toward an overlay color as
 * elevation grows, keeping the original alpha. The constructor reads the theme values and screen
 * density once into final fields, and applyElevationOverlay uses only those fields and
 * OVERLAY_ACCENT_ALPHA.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.coloros.gamesettings.R;

import color.AttrUtils;
import resources.ThemeAttributes;

public final class ElevationOverlayProvider
{
    public final boolean elevationOverlayEnabled;
    public final int elevationOverlayColor;
    public final int elevationOverlayAccentColor;
    public final int colorSurface;
    public final float displayDensity;
    public static final int OVERLAY_ACCENT_ALPHA;
    /**
     * 构造函数，从主题属性读取海拔覆盖的配置。
     * @param context 上下文
     */
    public ElevationOverlayProvider(@NonNull final Context context)
    {
        boolean enabled = false;
        final TypedValue value = ThemeAttributes.resolve(context, R.attr.elevationOverlayEnabled);
        // The overlay is enabled only when the attribute resolves to a boolean type with nonzero
        // data; a missing attribute leaves it off.
        if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0) {
            enabled = true;
        }
        // Colors missing from the theme fall back to 0.
        final int overlayColor = AttrUtils.getColor(context, R.attr.elevationOverlayColor, 0);
        final int accentColor = AttrUtils.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        final int surfaceColor = AttrUtils.getColor(context, R.attr.colorSurface, 0);
        final float density = context.getResources().getDisplayMetrics().density;
        this.elevationOverlayEnabled = enabled;
        this.elevationOverlayColor = overlayColor;
        this.elevationOverlayAccentColor = accentColor;
        this.colorSurface = surfaceColor;
        this.displayDensity = density;
    }
    /**
     * 计算并返回带有指定海拔的覆盖颜色。
     * 未启用覆盖或颜色不是表面颜色时，原样返回颜色。
     * @param elevation 海拔高度
     * @param color 背景颜色
     * @return int 着色后的颜色值，保留原透明度。
     */
    @ColorInt
    public final int applyElevationOverlay(final float elevation, @ColorInt int color)
    {
        // The color is compared with its alpha forced to 255, so a surface color at 50% alpha
        // still gets the overlay.
        if (elevationOverlayEnabled && ColorUtils.setAlphaComponent(color, 255) == this.colorSurface) {
            final float density = this.displayDensity;
            float overlayAlphaFraction;
            if (density <= 0.0f || elevation <= 0.0f) {
                overlayAlphaFraction = 0.0f;
            }
            else {
                // Elevation is divided by density before the log curve. For example, elevation 8
                // at density 2 gives (4.5 × ln 5 + 2) / 100 ≈ 0.092; the result is capped at 1.
                overlayAlphaFraction = Math.min((4.5f * (float)Math.log1p(elevation / density) + 2.0f) / 100.0F, 1.0f);
            }
            final int alpha = Color.alpha(color);
            int blended = AttrUtils.layer(ColorUtils.setAlphaComponent(color, 255), overlayAlphaFraction, this.elevationOverlayColor);
            if (overlayAlphaFraction > 0.0f) {
                // An accent color of 0 means no accent layer is added, and the accent is only laid
                // on when some overlay was applied.
                if (this.elevationOverlayAccentColor != 0) {
                    blended = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(this.elevationOverlayAccentColor, ElevationOverlayProvider.OVERLAY_ACCENT_ALPHA), blended);
                }
            }
            // The original alpha, saved before blending on the opaque color, is put back here.
            color = ColorUtils.setAlphaComponent(blended, alpha);
        }
        return color;
    }
    
    static {
        // 5.1 rounds to 5, the accent's alpha on the 0–255 scale.
        OVERLAY_ACCENT_ALPHA = (int)Math.round(5.1000000000000005);
    }
}
