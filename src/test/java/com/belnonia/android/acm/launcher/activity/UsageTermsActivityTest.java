package com.belnonia.android.acm.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import app.ui.dialog.ValueSpinner;

import com.belnonia.android.acm.Singletons;
import com.belnonia.android.acm.data.AgreementState;
import com.belnonia.android.acm.data.ExpiryTracker;
import com.belnonia.android.acm.sender.dispatch.LogDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UsageTermsActivityTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void agreeWithGenderAndBirthYearStoresBothAndFinishesOk() throws Exception {
		Activity activity = Robolectric.setupActivity(UsageTermsActivity.class);

		find(activity, RadioButton.class, "남자").performClick();
		ValueSpinner years = find(activity, ValueSpinner.class, null);
		years.setSelectItemValue("1990");
		shadowOf(Looper.getMainLooper()).idle();
		find(activity, Button.class, "  동 의  ").performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Singletons.reset();
		assertTrue(ExpiryTracker.getInstance().checkAgreement(context));
		assertTrue(AgreementState.getInstance().checkAgreement(context));
		assertEquals(2, LogDatabase.getInstance().countLogs(context));
		assertEquals("UserInfo", LogDatabase.getInstance().loadNextLog(context).getType());
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Activity activity, Class<T> type, String text) {
		View found = find(activity.getWindow().getDecorView(), type, text);
		assertNotNull(type.getSimpleName() + " " + text, found);
		return (T) found;
	}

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
