package com.belnonia.android.acm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays another installed app that offers the collector service, through Robolectric's package
 * manager.
 */
public final class OtherCollector {

	public static final String PACKAGE = "com.example.othercollector";

	public static final String SERVICE = "com.belnonia.service.svcRSM";

	public static final int UID = 10321;

	private OtherCollector() {
	}

	public static void install(Context context) {
		offerService(context, PACKAGE);
	}

	/**
	 * Lets the package answer the collector service's action; installs it first if needed.
	 */
	public static void offerService(Context context, String packageName) {
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		if (!packageName.equals(context.getPackageName())) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = packageName;
			info.applicationInfo.uid = UID;
			info.applicationInfo.targetSdkVersion = 23;
			info.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(packageName).toString();
			packages.installPackage(info);
		}
		ComponentName service = new ComponentName(packageName, SERVICE);
		packages.addServiceIfNotPresent(service);
		packages.addIntentFilterForService(service, new IntentFilter(SERVICE));
	}

	/**
	 * Stores a "Serial" in the other app's world-readable preferences.
	 */
	@SuppressWarnings("deprecation")
	public static void setSerial(Context context, String serial) throws Exception {
		Context other = context.createPackageContext(PACKAGE, 0);
		other.getSharedPreferences(PACKAGE, Context.MODE_WORLD_READABLE).edit().putString("Serial", serial).commit();
	}
}
