/*
 * Tells whether the device is interactive, using PowerManager.isInteractive from API 20 and
 * isScreenOn on earlier releases. isScreenOn(Context) first fetches the PowerManager through
 * SystemServices.
 */
package app.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import app.utils.SystemServices;

public final class PowerUtils {

	private static PowerUtils instance;
	public static PowerUtils getInstance() {
		if (instance == null) {
			synchronized (PowerUtils.class) {
				if (instance == null) {
					instance = new PowerUtils();
				}
			}
		}
		return instance;
	}

	private PowerUtils() {}

	public boolean isScreenOn(Context context) {
		PowerManager powerManager = SystemServices.getInstance().getPowerManager(context);
        return isInteractive(powerManager);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public boolean isInteractive(PowerManager powerManager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			// isInteractive() is available from API 20
        	return powerManager.isInteractive();
        }
        else {
        	// Earlier releases offer only isScreenOn, so screen state stands in for interactivity
        	// there.
        	return powerManager.isScreenOn();
        }
	}

}
