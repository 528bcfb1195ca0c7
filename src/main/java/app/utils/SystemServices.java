/*
 * Gives one shared, lazily created instance that hands out the app's ApplicationInfo,
 * PackageManager and label, plus typed system services. Every service getter routes through one
 * private lookup on the passed Context and casts the result to the manager type for that service
 * name, so callers need no casts.
 */
package app.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

/**
 * Provide access to singleton SystemServices providing methods that provide
 * SystemService instances.
 */
public final class SystemServices {

	/**
	 * Singleton
	 */
	private static SystemServices instance = null;
	
	/**
	 * The unsynchronized check skips locking once the instance exists; the second check inside the
	 * lock keeps two racing threads from each building an instance.
	 */
	public static SystemServices getInstance() {
		// Enforce Singleton pattern (with lazy instantiation and double-checked locking) 
		if (instance == null) {
			synchronized(SystemServices.class) {
				if (instance == null) {
					instance = new SystemServices();
				}
			}
		}
		return instance;
	}
	
	private SystemServices() {
		
	}
	
	public ApplicationInfo getApplicationInfo(Context context) {
		return context.getApplicationInfo();
	}
	
	public String getAppName(Context context) {
		// loadLabel needs the PackageManager to resolve the label resource, and toString turns the
		// returned CharSequence into a String.
		return getApplicationInfo(context).loadLabel(getPackageManager(context)).toString();
	}
	
	public PackageManager getPackageManager(Context context) {
		return context.getPackageManager();
	}
	
	private Object getSystemService(Context context, String serviceName) {
		return context.getSystemService(serviceName);
	}
	
	public ActivityManager getActivityManager(Context context) {
		return (ActivityManager) getSystemService(context, Context.ACTIVITY_SERVICE);
	}
	
	/**
	 * The annotation only marks this method for KitKat and later; callers must check the version
	 * themselves, as checkPermission does by calling it only from M upward.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public AppOpsManager getAppOpsManager(Context context) {
		return (AppOpsManager) getSystemService(context, Context.APP_OPS_SERVICE);
	}
	
	public PowerManager getPowerManager(Context context) {
		return (PowerManager) getSystemService(context, Context.POWER_SERVICE);
	}
	
	public ConnectivityManager getConnectivityManager(Context context) {
		return  (ConnectivityManager) getSystemService(context, Context.CONNECTIVITY_SERVICE);
	}

	public LocationManager getLocationManager(Context context) {
		return (LocationManager) getSystemService(context, Context.LOCATION_SERVICE);
	}
	
	public WindowManager getWindowManager(Context context) {
		return (WindowManager) getSystemService(context, Context.WINDOW_SERVICE); 
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	public UsageStatsManager getUsageStatsManager(Context context) {
		return (UsageStatsManager) getSystemService(context, Context.USAGE_STATS_SERVICE);
	}
}
