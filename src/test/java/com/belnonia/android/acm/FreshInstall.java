package com.belnonia.android.acm;

import com.belnonia.android.acm.config.StoragePaths;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Robolectric keeps the SDK's singletons and StoragePaths' files between tests, while each test
 * gets a new application: this drops both, so every test starts as a new install would.
 */
public final class FreshInstall {

	private static final String[] STATEFUL = {
		"com.belnonia.android.acm.data.AgreementState",
		"com.belnonia.android.acm.data.DeviceIdProvider",
		"com.belnonia.android.acm.sender.dispatch.LogDatabase",
		"com.belnonia.android.acm.sender.dispatch.SendScheduler",
		"app.net.request.VolleyManager",
		"app.device.NetworkChecker",
		"device.monitor.PackageHelper",
		"device.monitor.LocationHelper",
	};

	private FreshInstall() {
	}

	public static void reset() throws Exception {
		newProcess();
		for (String path : new String[] {StoragePaths.serialDatFile, StoragePaths.serialBinFile, StoragePaths.surveyPanelDateFile}) {
			new File(path).delete();
		}
	}

	/**
	 * Drops the singletons only, as a restart of the app's process would.
	 */
	public static void newProcess() throws Exception {
		for (String name : STATEFUL) {
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
