package app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods to convert a dimension from one type to another.
 */
public final class DimensionConverter {
 
    private final Logger logger = LoggerFactory.getLogger(DimensionConverter.class);

    /**
	 * Singleton
	 */
	private static DimensionConverter instance;
 
	/**
	 * Returns singleton DimensionConverter instance.
	 * @return {@link DimensionConverter} instance.
	 */
    public static DimensionConverter getInstance() {
		// Enforce Singleton pattern (with lazy instantiation and double-checked locking)
		if (instance == null) {
			synchronized(DimensionConverter.class) {
				if (instance == null) {
					instance = new DimensionConverter();
				}
			}
		}
		return instance;
	}

    private DimensionConverter() {

    }

    /**
     * Converts a dimension to pixels.
     * @param displayMetrics {@link DisplayMetrics} to be used.
     * @param dimensionUnit Dimension to be used to convert the item value.
     * @param itemValue float value in a given dimension.
     * @return The converted value in pixels.
     */
    public float toPixels(DisplayMetrics displayMetrics, int dimensionUnit, float itemValue) {
        // Passes density for dip, scaledDensity for sp and xdpi for point, inch and mm. Unit codes
        // follow UnitConverter (0 px to 5 mm), and an unknown code gives 0.
        return UnitConverter.getInstance().toPixels(dimensionUnit, itemValue, displayMetrics.density, displayMetrics.scaledDensity, displayMetrics.xdpi);
    }
    
    /**
     * Converts a dimension to pixels.
     * @param context {@link Context} object.
     * @param dimensionUnit Dimension to be used to convert the item value.
     * @param itemValue float value in a given dimension.
     * @return float value as converted into pixels.
     */
    public float toPixels(Context context, int dimensionUnit, float itemValue) {
    	// context may be null. In that case the system-wide metrics are used, as described in
    	// getDisplayMetrics.
    	DisplayMetrics dm = getDisplayMetrics(context);
    	return toPixels(dm, dimensionUnit, itemValue);
    }

    /**
     * Converts a dimension value from one type to another.
     * @param displayMetrics {@link DisplayMetrics} object.
     * @param dimensionUnit The dimension to be converted from.
     * @param pxValue value in the {@code dimensionUnit} dimension.
     * @param newDimensionUnit The dimension to be converted to.
     * @return The converted value in the given type.
     */
    public float convert(DisplayMetrics displayMetrics, int dimensionUnit, float pxValue, int newDimensionUnit) {
        // pxValue is expressed in dimensionUnit, not always in pixels. The value passes through
        // pixels only when the two units differ.
        return UnitConverter.getInstance().convert(dimensionUnit, pxValue, newDimensionUnit, displayMetrics.density, displayMetrics.scaledDensity, displayMetrics.xdpi);
    }

    /**
     * Converts a dimension value from one type to another.
     * @param context {@link Context} object.
     * @param dimensionUnit The dimension to be converted from.
     * @param pxValue value in the {@code dimensionUnit} dimension.
     * @param newDimensionUnit The dimension to be converted to.
     * @return The converted value in the given type.
     */
    public float convert(Context context, int dimensionUnit, float pxValue, int newDimensionUnit) {
    	DisplayMetrics dm = getDisplayMetrics(context);
        return convert(dm, dimensionUnit, pxValue, newDimensionUnit);
    }
    
    /**
     * Converts a value from dip to pixel.
     *
     * @param context {@link Context}
     * @param dp The dip value to convert to pixel.
     * @return pixel value of {@code dp}.
     */
    public float dipToPixels(Context context, float dp){
        return toPixels(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    /**
     * Converts a value from dip to pixel, rounded to the nearest integer.
     *
     * @param context {@link Context}
     * @param dp The dip value to convert to pixel.
     * @return rounded pixel value of {@code dp}.
     */
    public int dipToPixelsRounded(Context context, float dp){
        // Example: 10 dp at density 2.0 gives 20.0 px.
        float px = dipToPixels(context, dp);
        // Math.round rounds halves upward: 1.5 becomes 2 and -1.5 becomes -1.
        return Math.round(px);
    }

    /**
     * Converts a value from dip to sp.
     *
     * @param context {@link Context}
     * @param dp The dip value.
     * @return sp value of {@code dp}.
     */
    public float dipToSp(Context context, float dp) {
        return convert(context, TypedValue.COMPLEX_UNIT_DIP, dp, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * Metrics are chosen in this order: a null context uses the system resources, an Activity uses
     * its window's display, and any other context uses its own resources.
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) {
            // Without a context only the system-wide metrics are available, so no app-specific
            // resource configuration is applied.
            return Resources.getSystem().getDisplayMetrics();
        } else if (context instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = ((Activity) context).getWindowManager();
            // Fills a new DisplayMetrics from the Activity's default display. Each call gets its
            // own object, so a caller may change it.
            wm.getDefaultDisplay().getMetrics(dm);
            return dm;
        } else {
            // Application and service contexts have no window, so the metrics come from their
            // resources.
            return context.getResources().getDisplayMetrics();
        }
    }
}
