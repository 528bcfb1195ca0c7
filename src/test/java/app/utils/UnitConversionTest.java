/*
 * Checks unit conversions in two ways. DimensionConverter runs against a real display density.
 * UnitConverter takes the density, scaled density and xdpi as arguments, and every unit converts
 * to pixels and back.
 */
package app.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UnitConversionTest {

	private final UnitConverter units = UnitConverter.getInstance();

	@Test
	@Config(qualifiers = "xhdpi")
	public void dipConvertsWithTheDisplayDensity() {
		Context context = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The xhdpi qualifier gives a density of 2, so 10.3 dip is 20.6 px, which rounds to 21.
		assertEquals(21, DimensionConverter.getInstance().dipToPixelsRounded(context, 10.3f));
		assertEquals(20, DimensionConverter.getInstance().dipToPixelsRounded(activity, 10));
		// At this density the scaled density equals the density, so 10 dip is 10 sp.
		assertEquals(10f, DimensionConverter.getInstance().dipToSp(context, 10), 0.001f);
		// Unit 2 is scaled by the scaled density: 15 × 2 = 30 px.
		assertEquals(30f, DimensionConverter.getInstance().toPixels(context, 2, 15), 0.001f);
	}

	@Test
	public void everyUnitConvertsThroughPixels() {
		float density = 2f, scaledDensity = 2.5f, xdpi = 160f;
		// Each row is unit, value, pixels. Unit 0 is already pixels, 1 multiplies by density, 2 by
		// scaled density, 3 by xdpi/72 (12 × 160/72 ≈ 26.667), 4 by xdpi and 5 by xdpi/25.4.
		float[][] cases = {{0, 10, 10}, {1, 10, 20}, {2, 10, 25}, {3, 12, 26.6667f}, {4, 1, 160}, {5, 25.4f, 160}};
		for (float[] c : cases) {
			assertEquals(c[2], units.toPixels((int) c[0], c[1], density, scaledDensity, xdpi), 0.001f);
			assertEquals(c[1], units.fromPixels((int) c[0], c[2], density, scaledDensity, xdpi), 0.001f);
		}
		// 10 in unit 1 is 20 px, and 20 px in unit 2 is 20 / 2.5 = 8.
		assertEquals(8f, units.convert(1, 10, 2, density, scaledDensity, xdpi), 0.001f);
	}

	@Test
	public void anUnknownUnitGivesZeroUnlessNothingIsConverted() {
		assertEquals(0f, units.toPixels(9, 5, 2, 2, 160), 0);
		assertEquals(0f, units.fromPixels(9, 5, 2, 2, 160), 0);
		// With the same unknown unit on both sides, the value passes through unchanged. With only
		// one side unknown, the result is 0.
		assertEquals(5f, units.convert(9, 5, 9, 2, 2, 160), 0);
		assertEquals(0f, units.convert(1, 5, 9, 2, 2, 160), 0);
	}
}
