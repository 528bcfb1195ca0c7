/*
 * Drives DialogHelper's three dialog builders and ValueSpinner inside a Robolectric activity.
 * Dialog listeners are reached through the main looper, so each click is followed by idling it.
 * The shared calls list records which callbacks ran and in what order, and the final assertion
 * fixes that sequence.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * A single list shared by the dialog listeners and by the spinner's touch listener.
	 */
	private final List<String> calls = new ArrayList<>();

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void eachButtonAndCancelReachItsListener() {
		DialogHelper.getInstance().showMessage(activity, "Title", "Message");
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message", shadowOf(message).getMessage().toString());
		assertEquals(activity.getString(android.R.string.ok), message.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The plain message must not close on a touch outside it.
		assertFalse(shadowOf(message).isCancelableOnTouchOutside());

		DialogHelper.getInstance().showChoiceDialog(activity, "Title", "Message", "Go", new DialogHelper.ConfirmListener() {
			public void onPositiveClick(DialogInterface dialog, int which) {
				calls.add("positive");
			}

			public void onCancel(DialogInterface dialog) {
				calls.add("cancel");
			}
		});
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Go", choice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(choice, DialogInterface.BUTTON_POSITIVE);
		// The cancel callback is posted, so it runs at the next looper idle, still before the
		// three-button dialog's click.
		choice.cancel();

		// A null positive label falls back to the platform's "yes" string, which is checked below.
		DialogHelper.getInstance().showThreeButtonDialog(activity, "Title", "Message", null, "Later", new DialogHelper.ThreeButtonListener() {
			public void onPositiveClick(DialogInterface dialog, int which) {
				calls.add("yes");
			}

			public void onNegativeClick(DialogInterface dialog, int which) {
				calls.add("later");
			}

			public void onCancel(DialogInterface dialog) {
				calls.add("three cancel");
			}
		});
		AlertDialog three = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(android.R.string.yes), three.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Only the negative button is clicked, so "three cancel" must not appear in the list.
		click(three, DialogInterface.BUTTON_NEGATIVE);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[positive, cancel, later]", calls.toString());
	}

	@Test
	public void valueSpinnerHandlesItemsByValue() {
		ValueSpinner spinner = new ValueSpinner(activity);
		spinner.addItem("a");
		// Passing true makes "b" the selection, even though "a" was added first.
		spinner.addItemAndSelect("b", true);
		spinner.addItem("c");
		assertEquals(3, spinner.getItemCount());
		assertEquals("b", spinner.getSelectedItemValue());

		// A value that is not among the items leaves the selection unchanged.
		spinner.setSelectItemValue("none");
		assertEquals("b", spinner.getSelectedItemValue());
		spinner.setSelectItemIndex(2);
		assertEquals("c", spinner.getSelectedItemValue());
		// Index 3 is one past the last item and gives null rather than an exception.
		assertNull(spinner.getItemValue(3));

		for (String value : new String[] {"a", "b", "c"}) {
			spinner.removeItem(value);
		}
		assertEquals(0, spinner.getItemCount());
		// Removing the last item disables the spinner and clears the selection. Adding one enables
		// it again.
		assertFalse(spinner.isEnabled());
		assertNull(spinner.getSelectedItemValue());
		spinner.addItem("d");
		assertTrue(spinner.isEnabled());

		// The lambda returns whatever List.add returns, which is true.
		spinner.setOnTouchListener((view, event) -> calls.add("touch"));
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
		// The event goes straight to onTouchEvent rather than through dispatchTouchEvent, yet the
		// listener is still called exactly once.
		assertTrue(spinner.onTouchEvent(down));
		assertEquals("[touch]", calls.toString());
	}

	/**
	 * performClick alone only queues the dialog's button handling. Idling the main looper runs it
	 * before the caller checks the list.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
