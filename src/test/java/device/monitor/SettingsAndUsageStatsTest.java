/*
 * Checks the settings intents this app opens, along with the usage-access and usage-event helpers.
 * SettingsIntents builds app-details and data-restriction intents for this package, and a
 * usage-access intent that is started for a result. UsageStatsHelper checks both that a
 * usage-access settings screen exists and that the usage-stats app op is allowed. It also filters
 * and orders events from the shadow UsageStatsManager.
 */
package device.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.belnonia.android.acm.OtherApps;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndUsageStatsTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void settingsIntentsOpenTheirScreenForThisPackage() {
		SettingsIntents intents = SettingsIntents.getInstance();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intents.appDetailsIntent(context).getIntent().getAction());
		// The data is the "package:" scheme followed by this app's package name.
		assertEquals("package:com.belnonia.android.acm", intents.appDetailsIntent(context).getIntent().getDataString());
		assertEquals("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", intents.ignoreDataRestrictionsIntent(context).getIntent().getAction());

		SettingsIntents.UsageAccessIntent usageAccess = intents.newUsageAccessIntent();
		// Even after the package name is set, the intent still carries no data.
		usageAccess.setPackageName(context.getPackageName());
		assertNull(usageAccess.getIntent().getData());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The request code passes through unchanged to the started activity request.
		usageAccess.startForResult(activity, 5);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.settings.USAGE_ACCESS_SETTINGS", started.intent.getAction());
		assertEquals(5, started.requestCode);
	}

	@Test
	public void usageAccessNeedsTheSettingsScreenAndTheAppOp() {
		// Stays false until an activity for the usage-access settings action is installed, so this
		// check resolves that intent against installed apps.
		assertFalse(UsageStatsHelper.getInstance().hasUsageAccessSettings(context));
		OtherApps.installUsageAccessSettings(context);
		assertTrue(UsageStatsHelper.getInstance().hasUsageAccessSettings(context));

		// With no mode set for the op, access counts as granted. Setting MODE_IGNORED for this
		// app's uid and package turns it off for both UsageStatsHelper and AppOpsChecker.
		assertTrue(UsageStatsHelper.getInstance().hasUsageAccessPermission(context));
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
		assertFalse(UsageStatsHelper.getInstance().hasUsageAccessPermission(context));
		assertFalse(AppOpsChecker.getInstance().isOpAllowed(context, AppOpsManager.OPSTR_GET_USAGE_STATS));
	}

	/**
	 * MOVE_TO_FOREGROUND and MOVE_TO_BACKGROUND are deprecated platform constants.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void onlyForegroundAndBackgroundEventsAreKeptInTimeOrder() {
		UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		// Events are added out of time order (300, 100, 200) to show that the result is sorted.
		shadowOf(usage).addEvent("com.example.a", 300, UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usage).addEvent("com.example.a", 100, UsageEvents.Event.MOVE_TO_BACKGROUND);
		shadowOf(usage).addEvent("com.example.a", 200, UsageEvents.Event.CONFIGURATION_CHANGE);

		// The configuration change at 200 is dropped. The background event at 100 comes first and
		// the foreground event at 300 second.
		List<UsageEvents.Event> events = UsageStatsHelper.getInstance().queryEvents(usage, 0, 1000, true);
		assertEquals(2, events.size());
		assertEquals(100, events.get(0).getTimeStamp());
		assertEquals(UsageEvents.Event.MOVE_TO_FOREGROUND, events.get(1).getEventType());
		// A range that starts and ends at 500 returns no events.
		assertTrue(UsageStatsHelper.getInstance().queryEvents(usage, 500, 500, true).isEmpty());
	}
}
