/*
 * Robolectric tests for device readers: storage sizes from StatFs and their text form, display
 * size and rotation, screen power state, battery percentage, and which last known location is
 * kept. Each test starts after FreshInstall.newProcess, with the US locale.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.belnonia.android.acm.FreshInstall;

import device.monitor.BatteryHelper;
import device.monitor.LocationHelper;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		FreshInstall.newProcess();
		context = RuntimeEnvironment.getApplication();
		// The US locale makes formatted sizes use a period as the decimal separator, as the
		// expected strings assume.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void storageSizesComeFromTheFileSystemAndAreFormattedInTheGivenUnit() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 10, 10);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The expected sizes assume 4096-byte blocks, so 1000 registered blocks make 4,096,000
		// bytes.
		long blockSize = 4096;
		assertEquals(1000 * blockSize, StorageUtils.getInstance().getDataDirectorySize());
		assertEquals(2000 * blockSize, StorageUtils.getInstance().getExternalStorageSize());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With external storage not mounted, the size comes back as -1 instead of the registered
		// figure.
		assertEquals(-1, StorageUtils.getInstance().getExternalStorageSize());

		StorageUtils sizes = StorageUtils.getInstance();
		// 3221225472 is 3 × 1024³, so GB gives 3.00 with two decimals, and 3 when the flag drops
		// them.
		assertEquals("3.00GB", sizes.formatSize(3221225472L, "GB", false));
		assertEquals("3GB", sizes.formatSize(3221225472L, "GB", true));
		// The unit is trimmed before use, so " KB " divides 1536 by 1024 and gives 1.50KB.
		assertEquals("1.50KB", sizes.formatSize(1536, " KB ", false));
		// An unknown unit leaves the value in bytes with the suffix B, and a negative value keeps
		// its sign.
		assertEquals("1536.00B", sizes.formatSize(1536, "XB", false));
		assertEquals("-2048.00MB", sizes.formatSize(-2048, "MB", false));
		// A null unit gives the plain number with no decimals or suffix.
		assertEquals("1536", sizes.formatSize(1536, null, false));
	}

	@Test
	public void screenPowerAndBatteryStateAreRead() {
		WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windows.getDefaultDisplay();
		Point portrait = DisplayUtils.getInstance().getScreenSize(windows);
		shadowOf(display).setRotation(Surface.ROTATION_90);
		assertTrue(DisplayUtils.getInstance().isRotated(display));
		// A 90-degree rotation swaps width and height, so the result is checked against the
		// display's own size with x and y exchanged.
		Point turned = DisplayUtils.getInstance().getDisplaySize(display);
		Point expected = new Point();
		display.getSize(expected);
		assertEquals(new Point(expected.y, expected.x), turned);
		shadowOf(display).setRotation(Surface.ROTATION_180);
		// 180 degrees does not count as rotated, and getScreenSize still matches the size taken
		// before any rotation.
		assertFalse(DisplayUtils.getInstance().isRotated(display));
		assertEquals(portrait, DisplayUtils.getInstance().getScreenSize(windows));

		PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		shadowOf(power).setIsInteractive(false);
		assertFalse(PowerUtils.getInstance().isScreenOn(context));
		shadowOf(power).setIsInteractive(true);
		assertTrue(PowerUtils.getInstance().isScreenOn(context));

		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
			.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
		assertEquals(15, BatteryHelper.getInstance().queryBatteryPercent(context));
	}

	@Test
	public void theNewestLastKnownLocationIsKept() {
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location older = location(1000);
		Location newer = location(2000);

		shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, newer);
		assertSame(newer, LocationHelper.getInstance().getLastLocation(locations));
		// An older fix set later does not replace the newer one already seen, so the helper keeps
		// the newest across calls.
		shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, older);
		assertSame(newer, LocationHelper.getInstance().getLastLocation(locations));
		Location newest = location(3000);
		shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, newest);
		assertSame(newest, LocationHelper.getInstance().getLastLocation(locations));
	}

	private static Location location(long elapsedNanos) {
		Location location = new Location(LocationManager.PASSIVE_PROVIDER);
		// Elapsed realtime and wall time get the same value, so either field orders these fixes
		// the same way.
		location.setElapsedRealtimeNanos(elapsedNanos);
		location.setTime(elapsedNanos);
		return location;
	}
}
