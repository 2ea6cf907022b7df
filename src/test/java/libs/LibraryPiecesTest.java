/*
 * Runs one short check per small library helper under Robolectric: the physics World's body list
 * and fixture step, TypeCapture's captured generic type, the string drop and random helpers, the
 * elevation overlay tint, the chip outline and theme overlay wrapping, and a_2's image header
 * helpers. material() gives a context themed with Theme.MaterialComponents for the widgets and
 * providers that read its attributes.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.chip.ChipOutlineProvider;
import app.random.impl.ThreadLocalRandomSource;
import app.theme.ThemeOverlays;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.coloros.gamesettings.R;
import com.google.android.material.chip.Chip;

import geometry.Vec2;
import kotlin.text.StringsDropKt;
import physics.PhysicalObject;
import physics.World;
import simulation.Body;
import typeref.TypeCapture;
import ui.elevation.ElevationOverlayProvider;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 16: the small library pieces, one check each. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryPiecesTest {
    static Context material() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents);
    }

    @Test
    public void worldKeepsBodiesAndStepsThem() {
        Context context = RuntimeEnvironment.getApplication();
        World world = new World(context);
        assertEquals("Ground", world.groundBody.tag);
        // A new World already holds the ground body; createBody puts the new body at the head,
        // linked to the ground body both ways, giving a count of 2.
        Body ball = world.createBody(new Vec2(1f, 2f), 1, 2, 0f, 1f, "Ball");
        assertSame(ball, world.bodyList.head);
        assertSame(world.groundBody, ball.next);
        assertSame(ball, world.groundBody.prev);
        assertEquals(2, world.bodyList.count);

        PhysicalObject object = new PhysicalObject();
        object.fixtures.put("gravity", transform -> transform.posY += 9.8f);
        // A null fixture must be skipped without error, so only the gravity fixture moves posY
        // from 0 to 9.8.
        object.fixtures.put("none", null);
        World.updateBody(object);
        assertEquals(9.8f, object.transform.posY, 1e-6f);
    }

    @Test
    public void typeCaptureOfASubclassCapturesItsType() {
        // The anonymous subclass keeps List<String> in its superclass signature, where the
        // captured type is read from.
        TypeCapture<List<String>> capture = new TypeCapture<List<String>>() { };
        assertSame(List.class, capture.rawType);
        assertEquals("java.util.List<java.lang.String>", capture.toString());
        // Two captures of the same type are equal, however each was made.
        assertEquals(new TypeCapture<Object>(capture.type), capture);
    }

    @Test
    public void kotlinCopiesBehaveLikeTheStdlib() {
        assertEquals("llo", StringsDropKt.dropFirst("hello", 2));
        // Dropping more characters than the string has gives an empty string; a negative count
        // throws IllegalArgumentException.
        assertEquals("", StringsDropKt.dropFirst("hello", 9));
        try {
            StringsDropKt.dropFirst("hello", -1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The lower bound is inclusive and the upper exclusive, so n is 3 or 4.
        int n = new ThreadLocalRandomSource().nextInt(3, 5);
        assertTrue(n >= 3 && n < 5);
    }

    @Test
    public void elevationOverlayTintsOnlyTheSurfaceColour() {
        Context context = material();
        ElevationOverlayProvider provider = new ElevationOverlayProvider(context);
        assertTrue(provider.elevationOverlayEnabled);
        int surface = provider.colorSurface;
        // 8 dp is turned into pixels by the display density; the raised surface colour must gain
        // red over the plain one.
        int raised = provider.applyElevationOverlay(8f * context.getResources().getDisplayMetrics().density, surface);
        assertTrue(Color.red(raised) > Color.red(surface));
        // Colours other than the surface colour, and zero elevation, come back unchanged.
        assertEquals(Color.RED, provider.applyElevationOverlay(8f, Color.RED));
        assertEquals(surface, provider.applyElevationOverlay(0f, surface));
    }

    @Test
    public void chipOutlineAndThemeOverlay() {
        Chip chip = new Chip(material());
        // The drawable needs bounds so the outline has a size.
        chip.getChipDrawable().setBounds(0, 0, 120, 40);
        Outline outline = new Outline();
        new ChipOutlineProvider(chip).getOutline(chip, outline);
        assertFalse(outline.isEmpty());

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark").build();
        // The overlay named in the attribute set becomes the wrapper's theme; wrapping that
        // wrapper again returns it unchanged.
        Context wrapped = ThemeOverlays.wrapWithThemeOverlay(RuntimeEnvironment.getApplication(), attrs, 0, 0);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        assertSame(wrapped, ThemeOverlays.wrapWithThemeOverlay(wrapped, attrs, 0, 0));
    }

    @Test
    public void glideHeaderHelpersAskTheParsers() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
                0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0};
        List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        LruArrayPool pool = new LruArrayPool();
        // DefaultImageHeaderParser is expected to report this byte array as PNG_A.
        assertEquals(ImageHeaderParser.ImageType.PNG_A, a_2.getType(pool, new ByteArrayInputStream(png), parsers));
        // A null stream gives UNKNOWN instead of throwing.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, a_2.getType(pool, null, parsers));
        // The same bytes yield no orientation, which is reported as -1.
        assertEquals(-1, a_2.getOrientation(pool, new ByteArrayInputStream(png), parsers));
    }
}
