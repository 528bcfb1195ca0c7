/*
 * Thin wrapper over AlertDialog.Builder. The setters forward to one builder, and the combined
 * setters fill title, message, buttons and cancel listener in one call. show creates and displays
 * a dialog from everything set so far. Button text left null falls back to the platform's yes, no
 * or ok string.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogBuilder {
	private AlertDialog.Builder builder = null;
	private Boolean cancelableOnTouchOutside = null;
	public DialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}
	public void setTitleAndMessage(CharSequence title, CharSequence message) {
		setTitle(title);
		setMessage(message);
	}
	public void setPositiveButtonAndCancel(CharSequence positive, DialogInterface.OnClickListener handler,
			DialogInterface.OnCancelListener handlerCancel) {
		// Only the positive slot is used, with ok as the default text, so the dialog gets a single
		// button.
		setNeutralButton(positive, handler);
		setOnCancelListener(handlerCancel);
	}
	public void setButtons(String positive, DialogInterface.OnClickListener handlerPositive,
			String negative, DialogInterface.OnClickListener handlerNegative,
			DialogInterface.OnCancelListener handlerCancel) {
		setPositiveButton(positive, handlerPositive);
		setNegativeButton(negative, handlerNegative);
		setOnCancelListener(handlerCancel);
	}
	public void setTitle(CharSequence title) {
		builder.setTitle(title);
	}
	public void setMessage(CharSequence message) {
		builder.setMessage(message);
	}
	public void setPositiveButton(CharSequence positive, DialogInterface.OnClickListener handler) {
		applyPositiveButton(positive, android.R.string.yes, handler);
	}
	public void setNegativeButton(CharSequence negative, DialogInterface.OnClickListener handler) {
		applyNegativeButton(negative, android.R.string.no, handler);
	}
	/**
	 * Fills the positive slot, not a neutral one, replacing any earlier positive button; only its
	 * default text, ok, differs from setPositiveButton.
	 */
	public void setNeutralButton(CharSequence positive, DialogInterface.OnClickListener handler) {
		applyPositiveButton(positive, android.R.string.ok, handler);		
	}
	private void applyPositiveButton(CharSequence text, int defaultTextId,
			DialogInterface.OnClickListener handler) {
		if(text != null) {
			builder.setPositiveButton(text, handler);			
		} else {
			builder.setPositiveButton(defaultTextId, handler);
		}
	}
	private void applyNegativeButton(CharSequence text, int defaultTextId,
			DialogInterface.OnClickListener handler) {
		if(text != null) {
			builder.setNegativeButton(text, handler);
		} else {
			builder.setNegativeButton(defaultTextId, handler);
		}
	}
	public void show() {
		AlertDialog dialog = builder.create();
		// Outside-touch cancelling changes only when setCancelableOnTouchOutside was called;
		// otherwise the platform default stays. It is applied to the created dialog, so it must be
		// set before show.
		if(cancelableOnTouchOutside != null) {
			dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		}
		dialog.show();
	}
	public void setOnCancelListener(DialogInterface.OnCancelListener handlerCancel) {
		// A null listener leaves any earlier cancel listener in place instead of clearing it.
		if(handlerCancel == null) {
			return;
		}
		builder.setOnCancelListener(handlerCancel);
	}
	public void setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
		this.cancelableOnTouchOutside = cancelableOnTouchOutside;
	}
}
