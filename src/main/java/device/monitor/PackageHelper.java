/*
 * Queries the package manager about installed packages: it creates contexts for other packages,
 * lists packages whose services handle an intent action, checks for a named activity and reads
 * version names. Most failures are logged and turned into empty lists, false or null rather than
 * thrown. The app's own version name is cached in the singleton after the first successful lookup.
 */
package device.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>Package information</h1>
 * 
 *
 */
public final class PackageHelper {
	private final Logger log = LoggerFactory.getLogger(PackageHelper.class);
	private static PackageHelper instance = null;
	
	public static PackageHelper getInstance() {
		if(instance == null) {
			synchronized (PackageHelper.class) {
				if(instance == null) {
					instance = new PackageHelper();
				}
			}
		}
		
		return instance;
	}
	
	// Private Fields
	private String versionName = null;
	 
	private final Object lock = new Object();
	
	// Constructor Methods
	private PackageHelper() { }
	
	/**
	 * Create package contexts
	 */
	public List<Context> createPackageContexts(final Context context, final List<String> packageNames) {
		List<Context> packageContexts = null;
		try {
			// The list exists before the loop, so a null packageNames throws inside the try and an
			// empty list is returned.
			packageContexts = new ArrayList<>();
			
			for(int i = 0; i < packageNames.size(); i++) {
				try {
					String packageName = packageNames.get(i);
					
					Context packageContext = null;
					try {
						// Flags 0 request a plain context for the package. An uninstalled name
						// throws NameNotFoundException, which is logged as a warning and the name
						// is skipped, so the result keeps the input order minus missing packages.
						packageContext = context.createPackageContext(packageName, 0);
					} catch (android.content.pm.PackageManager.NameNotFoundException nex) {
						log.warn(nex.getMessage(), nex);
					}
					
					if(packageContext != null)
						packageContexts.add(packageContext);
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		
		return packageContexts;
	}

	/**
	 * Query service apps in the device that handle the given action.
	 * 
	 * @return resolved service app's package names.
	 */
	public List<String> queryServicePackages(final PackageManager manager, final String action) {
		List<String> packageNames = null;
		try {
			List<ResolveInfo> list = null;
			
			Intent intent = new Intent(action);
			
			// MATCH_ALL on API 23 and up turns off the platform's default result filtering; older
			// levels pass no flags.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				list = manager.queryIntentServices(intent, PackageManager.MATCH_ALL);
			else
				list = manager.queryIntentServices(intent, 0);
			
			// A failing query leaves the result null, because this list is created only
			// afterwards. Once it is created, a null query list ends in an empty result. A package
			// with several matching services appears once per service.
			packageNames = new ArrayList<>();
			
			for (ResolveInfo res : list) {
				try {
					packageNames.add(res.serviceInfo.packageName);
				} catch (Exception e) {
					log.warn(e.getMessage(), e);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		
		return packageNames;
	}
	
	public boolean hasActivity(final PackageManager packageManager,
			final String packageName, final String activityName) {
		boolean activityFound =false;
		try {
			PackageInfo packageInfo = 
					packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

			if(packageInfo.activities != null) {
				for (ActivityInfo activity : packageInfo.activities) {
					// Activity names are full class names, compared ignoring case; a missing
					// package or a null activities array gives false.
					if (activity.name.equalsIgnoreCase(activityName)) {
						activityFound = true;
						break;
					}
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		
		return activityFound;
	}

	public String getVersionName(final PackageManager packageManager, final String packageName) {

		String versionName = null;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.error(e.getMessage(), e);
		}

		return versionName;
	}
	
	/**
	 * @return version currently installed in app
	 */
	public String getAppVersionName(final Context context) {
		// The check is repeated under the lock. A null version name (package not found) is not
		// cached, so the lookup repeats on the next call.
		if (versionName == null) {
			synchronized (lock) {
				if (versionName == null) {
					PackageManager packageManager = context.getPackageManager();
					String packageName = context.getPackageName();
					versionName = getVersionName(packageManager, packageName);
				}
			}
		}
		
		return versionName;
	}
}
