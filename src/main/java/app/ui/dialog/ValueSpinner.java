/*
 * Spinner backed by its own string ArrayAdapter, addressed by value or by position. Adding an item
 * enables the spinner, and removing the last one disables it. A touch listener set on it replaces
 * the spinner's own touch handling rather than running beside it.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public final class ValueSpinner extends Spinner {
	private ArrayAdapter<String> adapter;
	private View.OnTouchListener touchListener = null;
	public ValueSpinner(Context context) {
		super(context);
		initAdapter();
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ValueSpinner(Context context, int mode) {
		super(context, mode);
		initAdapter();
	}
	public void addItem(String value) {
		addValue(value);
	}
	public void addItemAndSelect(String value, boolean select) {
		addValue(value);
		if(select) {
			setSelectItemValue(value);
		}
	}
	/**
	 * Values not in the list are ignored; with duplicates the first match is selected.
	 */
	public void setSelectItemValue(String selectedValue) {
		int position = positionOf(selectedValue);
		if(position > -1) {
			setSelection(position);
		}
	}
	public void setSelectItemIndex(int position) {
		setSelection(position);
	}
	public String getSelectedItemValue() {
		// Returns null for an empty list instead of reading an invalid position.
		if(getCount() > 0) {
			return valueAt(super.getSelectedItemPosition());
		}
		return null;
	}
	public void removeItem(String value) {
		removeValue(value);
	}
	public int getItemCount() {
		return getCount();
	}
	public String getItemValue(int position) {
		// Returns null when position is at or past the end.
		if(getCount() > position) {
			return valueAt(position);
		}
		return null;
	}
	private void initAdapter() {
		adapter = new ArrayAdapter<String>(super.getContext(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}
	private void addValue(String value) {
		adapter.add(value);
		if(!adapter.isEmpty() && !isEnabled()) {
			setEnabled(true);
		}
	}
	private void removeValue(String value) {
		adapter.remove(value);
		if(adapter.isEmpty() && isEnabled()) {
			setEnabled(false);
		}
	}
	private String valueAt(int position) {
		return adapter.getItem(position);
	}
	private int positionOf(String value) {
		return adapter.getPosition(value);
	}
	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		touchListener = l;
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When a listener is set, its result is returned and super.onTouchEvent is skipped, even
		// if the listener returns false.
		if(touchListener != null) {
			if(touchListener.onTouch(this, event)) {
				return true;
			} else {
				return false;
			}
		}
		return super.onTouchEvent(event);
	}
}
