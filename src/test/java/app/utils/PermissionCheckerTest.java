/*
 * Checks PermissionChecker in two modes. With Robolectric's default SDK and target, a runtime
 * permission is requested only while it is neither granted nor due a rationale. With a target
 * below Marshmallow, a manifest grant counts only if AppOps allows the matching operation. Each
 * test gets a new application, so the target change and the grants don't carry over.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private final PermissionChecker checker = PermissionChecker.getInstance();

	private Context context;

	private Activity activity;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void aRuntimePermissionIsRequestedUnlessGrantedOrARationaleIsDue() {
		assertTrue(checker.isMarshmallowOrLater(context));
		assertFalse(checker.targetsBelowMarshmallow(context));
		// The storage permission starts out ungranted in a new application.
		assertFalse(checker.hasPermission(context, STORAGE));

		assertTrue(checker.requestPermission(activity, STORAGE, 7));
		// True means a request was made, and the request code passed in is the one recorded.
		assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

		shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		assertTrue(checker.shouldShowRationale(activity, STORAGE));
		// With a rationale due, no request is made and false comes back.
		assertFalse(checker.requestPermission(activity, STORAGE, 8));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		assertTrue(checker.hasPermission(context, STORAGE));
		assertFalse(checker.requestPermission(activity, STORAGE, 9));
		// The code is still 7, which shows that neither the rationale case nor the granted case
		// made a request.
		assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void aLegacyTargetsGrantIsCheckedThroughAppOps() {
		// Lowering the target on the app's own ApplicationInfo switches the checker to its legacy
		// path.
		context.getApplicationInfo().targetSdkVersion = 22;
		assertTrue(checker.targetsBelowMarshmallow(context));
		// On that path a rationale counts as due even though none was set.
		assertTrue(checker.shouldShowRationale(activity, STORAGE));
		assertEquals(PackageManager.PERMISSION_DENIED, checker.checkPermission(context, STORAGE));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		assertEquals(PackageManager.PERMISSION_GRANTED, checker.checkPermission(context, STORAGE));

		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// The manifest grant stays in place, but an ignored AppOps mode for the permission's
		// operation makes the check answer denied.
		shadowOf(appOps).setMode(AppOpsManager.permissionToOp(STORAGE), context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
		assertEquals(PackageManager.PERMISSION_DENIED, checker.checkPermission(context, STORAGE));
	}
}
