/*
 * Reports a display's size in its unrotated orientation: getScreenSize takes a WindowManager's
 * default display, and getDisplaySize reads its current size with the API the running release
 * supports. It then swaps width and height when isRotated reports a quarter turn. Any exception is
 * logged, and the Point is returned as filled so far, possibly 0x0.
 */
package app.device;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DisplayUtils {

	private final Logger log = LoggerFactory.getLogger(DisplayUtils.class);

	private static DisplayUtils instance;
	/**
	 * Lazily builds the one shared instance; the second null check inside the lock stops two
	 * threads that both saw null from each creating one.
	 */
	public static DisplayUtils getInstance() {
		if (instance == null) {
			synchronized (DisplayUtils.class) {
				if (instance == null) {
					instance = new DisplayUtils();
				}
			}
		}
		return instance;
	}

	private DisplayUtils() {}

	public Point getScreenSize(WindowManager windowManager) {
		Display display = windowManager.getDefaultDisplay();
		return getDisplaySize(display);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@SuppressWarnings({"deprecation", "NewApi"})
	public Point getDisplaySize(Display display) {
		Point size = new Point();
		try {
			// getSize exists from API 13; older releases only have the separate getWidth and
			// getHeight calls.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			    display.getSize(size);
			} else {
			    size.x = display.getWidth();
			    size.y = display.getHeight();
			}
			
			if (isRotated(display)) {
			    // Example: a 1080x1920 panel read as 1920x1080 at ROTATION_90 comes back as
			    // 1080x1920, its size at rotation 0.
			    size.set(size.y, size.x);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	    return size;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@SuppressWarnings("deprecation")
	public boolean isRotated(Display display) {
		// Only ROTATION_90 and ROTATION_270 give true; any other value, or an exception, leaves
		// false.
		boolean isRotated = false;  // 0 or 180 = portrait
		// 90 or 270 = landscape
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				int rotation = display.getRotation();
			    switch (rotation) {
			        case Surface.ROTATION_90: isRotated = true;
			            break;
			        case Surface.ROTATION_180: isRotated = false;
			            break;
			        case Surface.ROTATION_270: isRotated = true;
			            break;
			        case Surface.ROTATION_0: isRotated = false;
			            break;
			    }
			}
			else {
				// Before API 8 the rotation comes from getOrientation, whose values are matched
				// against the same Surface constants.
				int orientation = display.getOrientation();
				switch (orientation) {
	            	case Surface.ROTATION_90 : isRotated = true;
	            		break;
	            	case Surface.ROTATION_180 : isRotated = false;
	            		break;
	            	case Surface.ROTATION_270 : isRotated = true;
	            		break;
	            	case Surface.ROTATION_0 : isRotated = false;
	            		break;
	            }
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return isRotated;
	}
}
