/*
 * Supplies a view's outline from the chip's own background drawable, so shadows and clipping
 * follow the chip's shape; it always uses the chip given at construction and ignores the view
 * argument.
 */
package app.chip;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {

    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getOutline(View view, @NonNull Outline outline) {
        if (chip.getChipDrawable() != null) {
            chip.getChipDrawable().getOutline(outline);
        } else {
            // With no chip drawable there is no shape to copy, so the outline gets alpha 0 and
            // casts no visible shadow.
            outline.setAlpha(0f);
        }
    }
}
