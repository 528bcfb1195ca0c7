/*
 * Stateless singleton that builds and shows modal alert dialogs through DialogBuilder. showMessage
 * gives one ok button with no handlers. The choice and two-button forms wrap a listener so that
 * its methods receive button clicks and cancellation. Every dialog here ignores touches outside
 * it.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogHelper {
	private static DialogHelper instance;
	public static DialogHelper getInstance() {
		if(instance == null) {
			synchronized (DialogHelper.class) {
				if(instance == null) {
					instance = new DialogHelper();
				}
			}
		}
		return instance;
	}
	private DialogHelper() {
	}

	public void showMessage(Context context, String title, String message) {
		// With no handler, the ok button just closes the dialog, and cancelling it notifies no
		// one.
		buildAndShow(context, title, message, null, null, null);
	}
	public void showMessageWithListener(Context context, String title, String message, final ConfirmListener listener) {
		// A null positive text makes the button show the platform ok string.
		showChoiceDialog(context, title, message, null, listener);
	}
	/**
	 * listener must be non-null: it is called on click and on cancel without a check.
	 */
	public void showChoiceDialog(Context context, String title, String message, String positive, final ConfirmListener listener) {
		buildAndShow(context, title, message, positive,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onPositiveClick(dialog, which);
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onCancel(dialog);
				}
			}
		);
	}
	private void buildAndShow(Context context, String title, String message, String positive,
			DialogInterface.OnClickListener handler, DialogInterface.OnCancelListener handlerCancel) {
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitleAndMessage(title, message);
		// Routes the one button into the positive slot with ok as its default text, and sets the
		// cancel listener only when one is given.
		builder.setPositiveButtonAndCancel(positive, handler, handlerCancel);
		builder.setCancelableOnTouchOutside(false);		// 다이얼로그 바깥쪽을 클릭해도 없어지지 않게.
		builder.show();
	}
	/**
	 * Shows positive and negative buttons, defaulting to yes and no, and routes both clicks and
	 * cancel to listener, which must be non-null.
	 */
	public void showThreeButtonDialog(Context context, String title, String message, String positive, String negative,
			final ThreeButtonListener listener) {
		buildThreeButtonAndShow(context, title, message, positive,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onPositiveClick(dialog, which);
				}
			},
			negative,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onNegativeClick(dialog, which);
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onCancel(dialog);
				}
			}
		);
	}
	private void buildThreeButtonAndShow(Context context, String title, String message, String positive,
			DialogInterface.OnClickListener handler, String negative,
			DialogInterface.OnClickListener handlerNegative, DialogInterface.OnCancelListener handlerCancel) {
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitleAndMessage(title, message);
		builder.setButtons(positive, handler, negative, handlerNegative, handlerCancel);
		builder.setCancelableOnTouchOutside(false);		// 다이얼로그 바깥쪽을 클릭해도 없어지지 않게.
		builder.show();
	}
	/**
	 * onCancel fires when the dialog is cancelled rather than closed by its button.
	 */
	public interface ConfirmListener {
		void onPositiveClick(DialogInterface dialog, int which);
		void onCancel(DialogInterface dialog);
	}
	public interface ThreeButtonListener {
		void onPositiveClick(DialogInterface dialog, int which);
		void onNegativeClick(DialogInterface dialog, int which);
		void onCancel(DialogInterface dialog);
	}
}
