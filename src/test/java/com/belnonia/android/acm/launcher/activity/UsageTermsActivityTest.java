/*
 * Drives UsageTermsActivity under Robolectric by clicking views found by type and visible text.
 * Agreeing needs a gender and a birth year. With both, the activity persists the agreement, queues
 * two logs and finishes with RESULT_OK; close or back revokes the agreement and finishes
 * cancelled. Depending on StateFacade and device state, the activity first asks for storage
 * permission or opens settings screens. The tests check each request code and whether each result
 * resumes or finishes the activity. FreshInstall.reset() in setUp keeps stored agreement and logs
 * from leaking between tests.
 */
package com.belnonia.android.acm.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import app.ui.dialog.ValueSpinner;

import com.belnonia.android.acm.FreshInstall;
import com.belnonia.android.acm.OtherApps;
import com.belnonia.android.acm.data.AgreementState;
import com.belnonia.android.acm.data.ExpiryTracker;
import com.belnonia.android.acm.data.StateFacade;
import com.belnonia.android.acm.launcher.Launcher;
import com.belnonia.android.acm.sender.dispatch.LogDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UsageTermsActivityTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		FreshInstall.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void agreeWithGenderAndBirthYearStoresBothAndFinishesOk() throws Exception {
		Activity activity = Robolectric.setupActivity(UsageTermsActivity.class);

		// "남자" and "여자" are the gender radio buttons and "  동 의  " is the agree button; the
		// padding spaces are part of the label and must match exactly.
		find(activity, RadioButton.class, "남자").performClick();
		// Matched by type alone with null text, so the first ValueSpinner in the view tree is
		// taken; it holds the birth year.
		ValueSpinner years = find(activity, ValueSpinner.class, null);
		years.setSelectItemValue("1990");
		// Runs any work the selection queued on the main looper before the agree click reads the
		// choices.
		shadowOf(Looper.getMainLooper()).idle();
		find(activity, Button.class, "  동 의  ").performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Dropping in-memory state before the checks shows both agreement flags were stored, not
		// just cached.
		FreshInstall.newProcess();
		assertTrue(ExpiryTracker.getInstance().checkAgreement(context));
		assertTrue(AgreementState.getInstance().checkAgreement(context));
		assertEquals(2, LogDatabase.getInstance().countLogs(context));
		// The next log to be sent is the UserInfo one.
		assertEquals("UserInfo", LogDatabase.getInstance().loadNextLog(context).getType());
	}

	@Test
	public void agreeWithAChoiceMissingShowsAMessageAndStays() {
		Activity activity = Robolectric.setupActivity(UsageTermsActivity.class);

		// With nothing chosen the gender message shows, and once a gender is picked the birth year
		// message shows. So gender is checked first, and each missing choice keeps the activity
		// open with nothing stored or logged.
		find(activity, Button.class, "  동 의  ").performClick();
		assertEquals("성별을 선택해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		find(activity, RadioButton.class, "여자").performClick();
		find(activity, Button.class, "  동 의  ").performClick();
		assertEquals("태어난 해를 선택해 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		assertFalse(activity.isFinishing());
		assertFalse(ExpiryTracker.getInstance().checkAgreement(context));
		assertEquals(0, LogDatabase.getInstance().countLogs(context));
	}

	@Test
	public void closeOrBackRevokesTheAgreementAndCancels() throws Exception {
		// Stores a profile and an accepted agreement first, so the test can show that leaving
		// takes the agreement back.
		Launcher.getInstance().setSurveyPanelProfile(context, 1, 1990);
		Launcher.getInstance().setAgreeUsageTerms(context, true);

		Activity closed = Robolectric.setupActivity(UsageTermsActivity.class);
		// The button with empty text is the close button.
		find(closed, Button.class, "").performClick();
		Activity backed = Robolectric.setupActivity(UsageTermsActivity.class);
		backed.onBackPressed();

		// Both ways out must finish with RESULT_CANCELED.
		for (Activity activity : new Activity[] {closed, backed}) {
			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		}
		FreshInstall.newProcess();
		assertFalse(ExpiryTracker.getInstance().checkAgreement(context));
		assertFalse(AgreementState.getInstance().checkAgreement(context));
	}

	@Test
	public void permissionStepRequestsStorageAndItsResultResumesOrCancels() {
		// With StateFacade enabled, the activity opens with a dialog whose positive button leads
		// to a WRITE_EXTERNAL_STORAGE request with request code 2591.
		StateFacade.getInstance().setEnabled(context, true);
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

		Activity granted = Robolectric.setupActivity(UsageTermsActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2591, shadowOf(granted).getLastRequestedPermission().requestCode);
		assertEquals(storage[0], shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
		// Robolectric does not answer a permission request by itself, so the grant is set on the
		// shadow application and the result callback is called directly. Finding the agree button
		// afterwards shows the activity moved on to the terms.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
		granted.onRequestPermissionsResult(2591, storage, new int[] {PackageManager.PERMISSION_GRANTED});
		assertFalse(granted.isFinishing());
		find(granted, Button.class, "  동 의  ");

		// The grant made above still holds on the shared application, so it is revoked before the
		// second activity starts.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
		Activity denied = Robolectric.setupActivity(UsageTermsActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		denied.onRequestPermissionsResult(2591, storage, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(denied.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());
	}

	@Test
	public void aDueRationaleLeadsToTheAppSettingsAndTheirResultResumes() {
		StateFacade.getInstance().setEnabled(context, true);
		// When a rationale is due, the positive button opens this app's details screen with code
		// 2583 instead of asking again.
		shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

		Activity activity = Robolectric.setupActivity(UsageTermsActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.intent.getAction());
		assertEquals(2583, started.requestCode);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The permission is granted first, and the activity then goes on to the terms even though
		// the result is RESULT_CANCELED.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		find(activity, Button.class, "  동 의  ");
	}

	@Test
	public void usageAccessThenDataSaverSettingsOpenAndTheirResultsFinish() {
		// Sets up three conditions: a usage-access settings screen exists, this app's usage-stats
		// op is ignored, and background data is restricted. With StateFacade active, agreeing then
		// leads through both settings screens in turn.
		OtherApps.installUsageAccessSettings(context);
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
		StateFacade.getInstance().setActive(context, true);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);

		Activity activity = Robolectric.setupActivity(UsageTermsActivity.class);
		find(activity, RadioButton.class, "남자").performClick();
		find(activity, ValueSpinner.class, null).setSelectItemValue("1990");
		shadowOf(Looper.getMainLooper()).idle();
		find(activity, Button.class, "  동 의  ").performClick();

		// Usage access comes first with code 2581, and its result alone does not finish the
		// activity.
		ShadowActivity.IntentForResult usageAccess = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.settings.USAGE_ACCESS_SETTINGS", usageAccess.intent.getAction());
		assertEquals(2581, usageAccess.requestCode);
		shadowOf(activity).receiveResult(usageAccess.intent, Activity.RESULT_OK, null);
		assertFalse(activity.isFinishing());

		// Data saver settings follow with code 2582, and only this result finishes the activity
		// with RESULT_OK.
		ShadowActivity.IntentForResult dataSaver = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", dataSaver.intent.getAction());
		assertEquals(2582, dataSaver.requestCode);
		shadowOf(activity).receiveResult(dataSaver.intent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Activity activity, Class<T> type, String text) {
		View found = find(activity.getWindow().getDecorView(), type, text);
		assertNotNull(type.getSimpleName() + " " + text, found);
		return (T) found;
	}

	/**
	 * Searches depth-first, parent before children, and returns the first match. Null text matches
	 * any view of the type; otherwise the view is cast to TextView, so text may only be given for
	 * TextView subclasses such as Button and RadioButton.
	 */
	private static View find(View view, Class<?> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((android.widget.TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
