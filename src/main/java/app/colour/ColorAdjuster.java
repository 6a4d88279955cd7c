/*
 * Tints surface colours by elevation: the constructor reads the overlay flag, overlay colour,
 * surface colour and screen density once, and adjustColor blends only colours equal to the surface
 * colour while the overlay is on.
 */
package app.colour;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ColorAdjuster {
	private final boolean enabled;
	private final int targetColor;
	private final int tintColor;
	private final float density;

	public ColorAdjuster(Context context) {
		this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
		this.tintColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
		this.targetColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
		this.density = context.getResources().getDisplayMetrics().density;
	}

	public float computeAlpha(float heightPixels) {
		// A density or height of zero or below gives no tint at all.
		if (density <= 0 || heightPixels <= 0) return 0;
		// Height is first turned into density-independent units; for example, height/density ≈
		// 6.39 gives log1p 2, so (2 + 2 × 4.5) / 100 = 0.11.
		float result = (2.0f + (float) Math.log1p(heightPixels / density) * 4.5f) / 100.0f; // Convert to fraction
		return Math.min(result, 1.0f); // Cap at 100%
	}

	public int blendColor(int pureColor, float heightPixels) {
		float alpha = computeAlpha(heightPixels);
		// The blend is done on the fully opaque colour, and the input's own alpha is put back
		// afterwards.
		int opaqueColor = ColorUtils.setAlphaComponent(pureColor, 0xFF);
		int tintedColor = MaterialColors.layer(opaqueColor, tintColor, alpha);
		return ColorUtils.setAlphaComponent(tintedColor, Color.alpha(pureColor));
	}

	public int adjustColor(int pureColor, float heightPixels) {
		if (!enabled || !isTargetColor(pureColor))
			return pureColor; // Overlay disabled or not the target color
		return blendColor(pureColor, heightPixels);
	}

	private boolean isTargetColor(int pureColor) {
		// The input's alpha is ignored, so a translucent copy of the surface colour still matches.
		return ColorUtils.setAlphaComponent(pureColor, 0xFF) == targetColor;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
