/*
 * Checks two device readers against Robolectric's emulated ConnectivityManager. NetworkChecker
 * keeps the connection state it first reads, so a change to the mobile network only shows once the
 * main looper's clock has moved on. DataSaverHelper reports Data Saver only when background data
 * is restricted for the app and the active network is metered. setUp drops the app's singletons
 * first, so each test starts with an empty cache.
 */
package app.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belnonia.android.acm.FreshInstall;

import device.monitor.DataSaverHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndDataSaverTest {

	private Context context;

	private ConnectivityManager connectivity;

	@Before
	public void setUp() throws Exception {
		// Without this, a NetworkChecker instance from an earlier test could answer from its old
		// cache, and the first assertions would not read this test's network.
		FreshInstall.newProcess();
		context = RuntimeEnvironment.getApplication();
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void theConnectionStateIsKeptForAMinute() {
		assertTrue(NetworkChecker.getInstance().isNetworkConnected(context));
		assertTrue(NetworkChecker.getInstance().isMobileConnected(context));

		// Robolectric's default active network is a connected mobile one. This marks the mobile
		// network disconnected, yet the next call still returns the cached true.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
			NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertTrue(NetworkChecker.getInstance().isMobileConnected(context));

		// Idling the main looper moves the emulated clock forward by 61 seconds, past the cache's
		// life, so both checks read the disconnected state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(NetworkChecker.getInstance().isMobileConnected(context));
		assertFalse(NetworkChecker.getInstance().isNetworkConnected(context));
	}

	@Test
	public void dataSaverCountsOnlyWhileItRestrictsAMeteredNetwork() {
		assertTrue(DataSaverHelper.getInstance().isDataSaverSupported(context));
		// The default active network is metered, which the enabled case below needs.
		assertTrue(connectivity.isActiveNetworkMetered());

		shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
		assertTrue(DataSaverHelper.getInstance().isDataSaverEnabled(context));

		// WHITELISTED exempts the app, so Data Saver counts as off for it even though it is on.
		shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED);
		assertFalse(DataSaverHelper.getInstance().isDataSaverEnabled(context));

		shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
		// The restriction is back on, but the active network is now Wi-Fi, which is not metered
		// here, so the result is false.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
			NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(DataSaverHelper.getInstance().isDataSaverEnabled(context));
	}
}
