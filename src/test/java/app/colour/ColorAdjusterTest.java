/*
 * Checks that ColorAdjuster lays the theme's elevation overlay colour over the surface colour only
 * under a dark Material theme. The expected blend comes from MaterialColors.layer with the
 * adjuster's own computeAlpha. Colours other than the surface, zero elevation and the light theme
 * must all come back unchanged.
 */
package app.colour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorAdjusterTest {

    @Test
    public void blendsTheOverlayOntoTheSurfaceByElevationAndLeavesItWhenOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ContextThemeWrapper dark = new ContextThemeWrapper(activity, R.style.Theme_MaterialComponents);
        ColorAdjuster adjuster = new ColorAdjuster(dark);
        int surface = MaterialColors.getColor(dark, R.attr.colorSurface, 0);
        int overlay = MaterialColors.getColor(dark, R.attr.elevationOverlayColor, 0);
        // 8 dp in pixels: at density 2.0 this is 16 px.
        float elevation = 8 * dark.getResources().getDisplayMetrics().density;

        assertTrue(adjuster.isEnabled());
        int raised = adjuster.adjustColor(surface, elevation);
        // The blend must equal the library's layer at the alpha computed for this elevation.
        assertEquals(MaterialColors.layer(surface, overlay, adjuster.computeAlpha(elevation)), raised);
        // Under the dark theme the overlay makes the surface lighter, so the red channel rises.
        assertTrue(Color.red(raised) > Color.red(surface));
        // Blue is not the surface colour, so it is returned unchanged even at the same elevation.
        assertEquals(Color.BLUE, adjuster.adjustColor(Color.BLUE, elevation));
        // At zero elevation the surface is returned as it is.
        assertEquals(surface, adjuster.adjustColor(surface, 0));

        ColorAdjuster light = new ColorAdjuster(new ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light));
        int lightSurface = MaterialColors.getColor(new ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light), R.attr.colorSurface, 0);
        // The light Material theme turns the elevation overlay off, so even a raised surface is
        // unchanged.
        assertEquals(lightSurface, light.adjustColor(lightSurface, elevation));
    }
}
