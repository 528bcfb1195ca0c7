/*
 * Base for screen helpers that build their layouts in code around one Activity. Factory methods
 * create full-size containers, centered text, buttons and radio groups. The methods that take a
 * name register the new view with this helper's ViewIdRegistry, and getResId and hideView later
 * look views up by that same name. A view must therefore be created through a naming method before
 * either lookup works for it. Sizes given in dp are converted through DimensionConverter.
 */
package com.belnonia.android.acm.launcher.activity;

import app.ui.dialog.ValueSpinner;
import app.utils.DimensionConverter;
import app.utils.ViewIdRegistry;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Holds the Activity and builds the views of a screen made in code. Views made with a name get
 * their id from the ViewIdRegistry, so getResId and hideView find them by that name.
 */
public abstract class BaseActivityHelper {

	private final Activity activity;

	/**
	 * Each helper has its own registry, so names registered by one helper are not seen by another.
	 */
	private final ViewIdRegistry viewIdRegistry = new ViewIdRegistry();

	public BaseActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * The Activity is itself the Context used to create every view.
	 */
	public Context getContext() {
		return activity;
	}

	/**
	 * n dp in pixels.
	 */
	protected int getIntDimension(int dp) {
		return DimensionConverter.getInstance().dipToPixelsRounded(getContext(), dp);
	}

	/**
	 * n dp as sp, for setTextSize.
	 */
	protected float getFloatDimension(int dp) {
		return DimensionConverter.getInstance().dipToSp(getContext(), dp);
	}

	protected LinearLayout createFullLinearLayout() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, //
			ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}

	protected LinearLayout createFullLinearLayout(String id) {
		return register(id, createFullLinearLayout());
	}

	protected ScrollView createFullScrollView() {
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, //
			ViewGroup.LayoutParams.MATCH_PARENT));
		return scrollView;
	}

	protected TextView createCenteredTextView() {
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	protected Button createCenteredButton() {
		Button button = new Button(getContext());
		button.setGravity(Gravity.CENTER);
		return button;
	}

	protected RadioGroup createCenteredRadioGroup() {
		RadioGroup radioGroup = new RadioGroup(getContext());
		radioGroup.setGravity(Gravity.CENTER);
		return radioGroup;
	}

	protected RadioButton createRadioButton(String id) {
		return register(id, new RadioButton(getContext()));
	}

	protected ValueSpinner createValueSpinner(String id) {
		return register(id, new ValueSpinner(getContext()));
	}

	protected int getResId(String id) {
		return viewIdRegistry.getIndex(id);
	}

	protected void hideView(String id) {
		// The lookup goes through the activity's views by the registered name, and when it gives
		// null nothing is hidden.
		View view = viewIdRegistry.findView(getActivity(), id);
		if (view != null) {
			// GONE rather than INVISIBLE, so the view also gives up its space in the layout.
			view.setVisibility(View.GONE);
		}
	}

	private <T extends View> T register(String id, T view) {
		// Returns the same view with its exact type, so each factory can register and return it in
		// one expression.
		viewIdRegistry.registerView(id, view);
		return view;
	}
}
