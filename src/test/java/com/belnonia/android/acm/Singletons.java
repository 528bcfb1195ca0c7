package com.belnonia.android.acm;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the SDK's singletons between tests, while each test gets a new application:
 * this drops the ones that hold state, so every test starts as a new process would.
 */
public final class Singletons {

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

	private Singletons() {
	}

	public static void reset() throws Exception {
		for (String name : STATEFUL) {
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
