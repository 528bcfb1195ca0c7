/*
 * Exercises PackageHelper, RunningServiceHelper, ServiceHelper and SystemServices against
 * Robolectric's shadow PackageManager and ActivityManager. Package lookups are checked on an
 * installed collector and on an absent package. Running-service lookups use a hand-made list of
 * three services, and service starts and stops are read back from the shadow application's
 * records.
 */
package device.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import app.utils.ServiceHelper;
import app.utils.SystemServices;

import com.belnonia.android.acm.FreshInstall;
import com.belnonia.android.acm.OtherApps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackagesAndServicesTest {

	private Context context;

	private PackageManager packages;

	@Before
	public void setUp() throws Exception {
		FreshInstall.newProcess();
		context = RuntimeEnvironment.getApplication();
		packages = context.getPackageManager();
	}

	@Test
	public void packageHelperFindsServicePackagesContextsAndVersions() {
		OtherApps.installCollector(context);
		// The version names are written into the shadow's stored package info, so getVersionName
		// and getAppVersionName have values to read.
		shadowOf(packages).getInternalMutablePackageInfo(OtherApps.COLLECTOR).versionName = "3.1";
		shadowOf(packages).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0";

		// Only the collector offers COLLECTOR_SERVICE, so a singleton list is expected.
		assertEquals(Collections.singletonList(OtherApps.COLLECTOR), PackageHelper.getInstance().queryServicePackages(packages, OtherApps.COLLECTOR_SERVICE));
		// The missing package is skipped rather than failing the call, leaving one context from
		// two names.
		List<Context> contexts = PackageHelper.getInstance().createPackageContexts(context, Arrays.asList("com.example.missing", OtherApps.COLLECTOR));
		assertEquals(1, contexts.size());
		assertEquals(OtherApps.COLLECTOR, contexts.get(0).getPackageName());
		assertEquals("3.1", PackageHelper.getInstance().getVersionName(packages, OtherApps.COLLECTOR));
		assertNull(PackageHelper.getInstance().getVersionName(packages, "com.example.missing"));
		assertEquals("1.0", PackageHelper.getInstance().getAppVersionName(context));
		// The collector is expected to have no activity named "Main".
		assertFalse(PackageHelper.getInstance().hasActivity(packages, OtherApps.COLLECTOR, "Main"));
	}

	@Test
	public void runningServicesAreFoundByClassAndByPackage() {
		ActivityManager activities = SystemServices.getInstance().getActivityManager(context);
		// Two packages run x.Sync, and com.example.b also runs x.Other.
		shadowOf(activities).setServices(Arrays.asList(running("com.example.a", "x.Sync"), running("com.example.b", "x.Sync"),
			running("com.example.b", "x.Other")));

		RunningServiceHelper helper = RunningServiceHelper.getInstance();
		// Each package appears once, in the order of the running list.
		assertEquals(Arrays.asList("com.example.a", "com.example.b"), helper.getServicePackages(activities, "x.Sync"));
		// The last argument caps the result: two services match x.Sync but only one is returned.
		assertEquals(1, helper.getRunningServicesByClass(activities, "x.Sync", 1).size());
		// "X.SYNC" still matches x.Sync, so the class comparison ignores case, and a null package
		// matches any package.
		assertTrue(helper.isServiceRunning(activities, "X.SYNC", null));
		// When a package is given, both the class and the package must match.
		assertTrue(helper.isServiceRunning(activities, "x.Other", "com.example.b"));
		assertFalse(helper.isServiceRunning(activities, "x.Other", "com.example.a"));

		// ServiceHelper takes the package before the class, the reverse of
		// RunningServiceHelper.isServiceRunning.
		assertTrue(ServiceHelper.getInstance().isServiceRunning(context, "com.example.b", "x.Other"));
		assertFalse(ServiceHelper.getInstance().isServiceRunning(context, "com.example.a", "x.Other"));
	}

	@Test
	public void serviceHelperStartsAndStopsByClassAndSystemServicesAreServed() {
		// Passing a class yields an explicit intent whose component names that class, which is
		// what the shadow application records.
		ServiceHelper.getInstance().startService(context, Service.class);
		assertEquals(Service.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		ServiceHelper.getInstance().stopService(context, Service.class);
		assertEquals(Service.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

		// "ACM" is the application label.
		assertEquals("ACM", SystemServices.getInstance().getAppName(context));
		assertNotNull(SystemServices.getInstance().getUsageStatsManager(context));
		assertNotNull(SystemServices.getInstance().getLocationManager(context));
		assertNotNull(SystemServices.getInstance().getWindowManager(context));
	}

	private static ActivityManager.RunningServiceInfo running(String packageName, String className) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(packageName, className);
		return info;
	}
}
