package device.monitor;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.utils.SystemServices;

/**
 * <h1>android.Manifest.permission.GET_USAGE_STATS</h1>
 * 
 *
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class AppOpsChecker {
	private final Logger log = LoggerFactory.getLogger(AppOpsChecker.class);
	private static AppOpsChecker instance = null;
	
	public static AppOpsChecker getInstance() {
		if(instance == null) {
			synchronized (AppOpsChecker.class) {
				if(instance == null) {
					instance = new AppOpsChecker();
				}
			}
		}
		
		return instance;
	}
	
	// Constructor Methods
	private AppOpsChecker() { }
	
	/**
	 * Check if an app op is allowed for the current package.
	 * 
	 * @return
	 * 		true if op opstr is allowed for the current package. Otherwise false.
	 */
	public boolean isOpAllowed(final Context context, final String opstr) {
		boolean allowed = false;
		try {
			ApplicationInfo appInfo = context.getApplicationInfo();
			AppOpsManager aom = SystemServices.getInstance().getAppOpsManager(context);
			allowed = checkOp(aom, opstr, appInfo.uid, appInfo.packageName);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return allowed;
	}

	/**
	 * Calls {@link AppOpsManager#checkOpNoThrow} to check if opstr is allowed.
	 * 
	 * @return
	 * 		true if op is allowed. Otherwise, false.
	 */
	public boolean checkOp(final AppOpsManager appOpsManager, final String opstr, int uid, String packageName) {
		int mode = appOpsManager.checkOpNoThrow(opstr, uid, packageName);
		return (mode == AppOpsManager.MODE_ALLOWED);
	}

	/**
	 * Check if android.Manifest.permission.GET_USAGE_STATS is granted.
	 * 
	 * @return
	 * 		true if permission is granted. Otherwise, false.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean hasUsageStatsPermission(final Context context) {
		return isOpAllowed(context, android.app.AppOpsManager.OPSTR_GET_USAGE_STATS);
	}
}
