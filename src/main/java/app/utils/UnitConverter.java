package app.utils;

import android.util.TypedValue;

/**
 * Utility methods to convert a dimension from one type to another.
 * Dimension units: 0 pixel, 1 dip, 2 sp, 3 point, 4 inch, 5 millimeter.
 */
public final class UnitConverter {
	
	/**
	 * Singleton
	 */
	private static UnitConverter instance;
	
	/**
	 * Get singleton instance.
	 * @return UnitConverter instance.
	 */
	public static UnitConverter getInstance() {
		// Enforce Singleton pattern (with lazy instantiation and double-checked locking) 
		if (instance == null) {
			synchronized(UnitConverter.class) {
				if (instance == null) {
					instance = new UnitConverter();
				}
			}
		}
		return instance;
	}
	
	private UnitConverter() {
		
	}
	
	/**
	 * Converts a dimension to pixels.
	 * 
	 * @param dimensionUnit the index of the dimension to be converted from.
	 * @param itemValue the current value of the dimension to be converted.
	 * @param density Density of the current devices.
	 * @param scaledDensity Scaled density of the current devices (used to calculate scaled pixel).
	 * @param xdpi X dpi of the device (same as ydpi if there are no separate values).
	 * @return A value in pixels converted from the dimension.
	 */
	public float toPixels(int dimensionUnit, float itemValue, float density, float scaledDensity,
			float xdpi) {
		
		// Zero returns before the switch. This means 0 comes back even for an unknown unit code,
		// and -0.0f is returned unchanged.
		if (itemValue == 0) return itemValue;
		
		switch (dimensionUnit) {
		
			case TypedValue.COMPLEX_UNIT_PX:
				return itemValue;
				
			case TypedValue.COMPLEX_UNIT_DIP:
				return itemValue * density;
				
			case TypedValue.COMPLEX_UNIT_SP:
				return itemValue * scaledDensity;
				
			case TypedValue.COMPLEX_UNIT_PT:
				// There are 72 points per inch. For example, 12 pt at xdpi 160 gives 160 * 12 / 72
				// = 26.67 px.
				return itemValue * xdpi * (1.0f / 72);
	
			case TypedValue.COMPLEX_UNIT_IN:
				return itemValue * xdpi;
				
			case TypedValue.COMPLEX_UNIT_MM:
				// There are 25.4 mm per inch. For example, 10 mm at xdpi 254 gives 100 px.
				return itemValue * xdpi * (1.0f / 25.4f);
	
			default:
				// An unknown unit code gives 0, which looks the same as a real zero result.
				return 0;
		}
	}
	
	/**
	 * Converts a view item value in pixels to a dimension.
	 * 
	 * @param dimensionUnit
	 *            the index of the dimension to be converted to.
	 * @param itemValue
	 *            the value of the dimension to be converted from.
	 * @param density
	 *            The DPI density value.
	 * @param scaledDensity
	 *            The scaled DPI density.
	 * @param xdpi
	 *            x dpi of the device, same as ydpi if there are no separate values.
	 * @return A value in the dimension type.
	 */
	public float fromPixels(int dimensionUnit, float itemValue, float density,
			float scaledDensity, float xdpi) {

		if (itemValue == 0) return itemValue;
		
		switch (dimensionUnit) {
		
			case TypedValue.COMPLEX_UNIT_PX:
				return itemValue;
				
			case TypedValue.COMPLEX_UNIT_DIP:
				// A zero density, scaledDensity or xdpi produces Infinity or NaN here. Float
				// division does not throw.
				return itemValue / density;
				
			case TypedValue.COMPLEX_UNIT_SP:
				return itemValue / scaledDensity;
				
			case TypedValue.COMPLEX_UNIT_PT:
				final float pixelsInPoint = xdpi * (1.0f / 72);
				// This reverses the point conversion: 26.67 px at xdpi 160 gives back about 12 pt.
				return itemValue / pixelsInPoint;
	
			case TypedValue.COMPLEX_UNIT_IN:
				return itemValue / xdpi;
				
			case TypedValue.COMPLEX_UNIT_MM:
				final float pixelsInMm = xdpi * (1.0f / 25.4f);
				return itemValue / pixelsInMm;
	
			default:
				return 0;
		}
	}
	
	/**
	 * Converts a view item value from one dimension to another.
	 * 
	 * @param fromIndex
	 *            The dimension to be converted from.
	 * @param value
	 *            The value of the dimension to be converted.
	 * @param toIndex
	 *            The dimension to be converted to.
	 * @param density
	 *            The DPI density value.
	 * @param scaledDensity
	 *            The scaled DPI density.
	 * @param xdpi
	 *            X dpi of the device, same as ydpi if there are no separate values.
	 * @return The converted values as a float.
	 */
	public float convert(int fromIndex, float value, int toIndex,
			float density, float scaledDensity, float xdpi) {

		// When the units are the same, value is returned exactly, even for unknown codes, with no
		// float rounding through pixels.
		if (fromIndex == toIndex) return value;
		if (value == 0) return value;

		// The conversion goes through pixels. Example: 10 dip to sp at density 2 and scaledDensity
		// 2.5 gives 20 px, then 8 sp.
		final float pixelValue = toPixels(fromIndex, value, density, scaledDensity, xdpi);

		return fromPixels(toIndex, pixelValue, density, scaledDensity, xdpi);
	}	
}
