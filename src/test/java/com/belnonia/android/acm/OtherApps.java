/*
 * Registers packages with Robolectric's package manager so code under test sees other apps. One
 * package answers the collector service action and gets a preferences file written the way that
 * app would write it. The other is a settings package with the usage-access activity. Install the
 * collector first with installCollector or offerCollectorService, because setCollectorSerial opens
 * the collector's package context.
 */
package com.belnonia.android.acm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays other installed apps through Robolectric's package manager: one that offers the collector
 * service, and the settings app with its usage-access screen.
 */
public final class OtherApps {

	public static final String COLLECTOR = "com.example.othercollector";

	/**
	 * Serves both as the service's class name and as the action its intent filter answers.
	 */
	public static final String COLLECTOR_SERVICE = "com.belnonia.service.svcRSM";

	public static final int COLLECTOR_UID = 10321;

	private OtherApps() {
	}

	/**
	 * Does the same as offerCollectorService for COLLECTOR.
	 */
	public static void installCollector(Context context) {
		offerCollectorService(context, COLLECTOR);
	}

	/**
	 * Lets the package answer the collector service's action; installs it first if needed.
	 */
	public static void offerCollectorService(Context context, String packageName) {
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		// For the app's own package nothing is installed. Only the service and its filter are
		// added to the existing package.
		if (!packageName.equals(context.getPackageName())) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = packageName;
			info.applicationInfo.uid = COLLECTOR_UID;
			info.applicationInfo.targetSdkVersion = Build.VERSION_CODES.N;
			// A real folder under Robolectric's temp directory, so the package context's
			// preferences path points somewhere writable.
			info.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(packageName).toString();
			packages.installPackage(info);
		}
		ComponentName service = new ComponentName(packageName, COLLECTOR_SERVICE);
		// The IfNotPresent call keeps a repeated call from adding the service twice. The filter
		// below makes an intent with the service's action resolve to it.
		packages.addServiceIfNotPresent(service);
		packages.addIntentFilterForService(service, new IntentFilter(COLLECTOR_SERVICE));
	}

	/**
	 * Writes a "Serial" into the other app's preferences file, as its own process would.
	 */
	public static void setCollectorSerial(Context context, String serial) throws Exception {
		// The file is named after the collector's package and sits inside that package's data
		// folder, where its default preferences would be.
		File file = context.createPackageContext(COLLECTOR, 0).getSharedPreferencesPath(COLLECTOR);
		// The preferences folder may not exist yet in a fresh data folder, so it is created first.
		file.getParentFile().mkdirs();
		// Uses the same XML layout as SharedPreferences, so a reader loading the file gets Serial
		// as a string entry.
		Files.write(file.toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
				+ "<string name=\"Serial\">" + serial + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
	}

	public static void installUsageAccessSettings(Context context) {
		// A single activity with the usage-access screen's class name, in a package named after
		// the settings app, so code looking for that screen finds it installed.
		ActivityInfo screen = new ActivityInfo();
		screen.name = "com.android.settings.Settings$UsageAccessSettingsActivity";
		screen.packageName = "com.android.settings";
		PackageInfo settings = new PackageInfo();
		settings.packageName = "com.android.settings";
		settings.activities = new ActivityInfo[] {screen};
		shadowOf(context.getPackageManager()).installPackage(settings);
	}
}
