/*
 * Checks that CollectionStateChecker reports only another app's collection. A collector service
 * running under this app's own package, or offered by it, is ignored. One running under the
 * collector package counts, and an installed collector package counts only while its usage-stats
 * app op is allowed.
 */
package com.belnonia.android.acm.detect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;

import com.belnonia.android.acm.OtherApps;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectionStateCheckerTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void anotherPackagesRunningCollectorCountsButThisPackagesOwnDoesNot() {
		runCollectorOf(context.getPackageName());
		assertFalse(CollectionStateChecker.getInstance().isCollecting(context));

		// setServices replaces the whole list, so here only the collector package's service is
		// running.
		runCollectorOf(OtherApps.COLLECTOR);
		assertTrue(CollectionStateChecker.getInstance().isCollecting(context));
	}

	@Test
	public void anotherCollectorPackageCountsOnlyWithUsageAccess() {
		OtherApps.offerCollectorService(context, context.getPackageName());
		assertFalse(CollectionStateChecker.getInstance().isCollecting(context));

		// No service is running in this test, so detection rests on the installed package and its
		// usage access alone.
		OtherApps.installCollector(context);
		assertTrue(CollectionStateChecker.getInstance().isCollecting(context));

		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// Setting the usage-stats op to MODE_IGNORED for the collector's uid and package withdraws
		// its usage access, and detection stops.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, OtherApps.COLLECTOR_UID, OtherApps.COLLECTOR, AppOpsManager.MODE_IGNORED);
		assertFalse(CollectionStateChecker.getInstance().isCollecting(context));
	}

	/**
	 * Makes the given package's COLLECTOR_SERVICE the only running service, replacing any earlier
	 * list.
	 */
	private void runCollectorOf(String packageName) {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(packageName, OtherApps.COLLECTOR_SERVICE);
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setServices(Collections.singletonList(running));
	}
}
