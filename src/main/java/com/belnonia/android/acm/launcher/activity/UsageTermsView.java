/*
 * Builds the consent screen entirely in code. A theme-colored root frames a white body holding a
 * title bar with a close button, a scrollable block with the terms text and a gender/birth-year
 * form, and an agree button. User actions are forwarded to the abstract hooks onAgree, onDisagree,
 * setGender and setBirthYear, and the frame color comes from getThemeColor, all supplied by a
 * subclass. setupWindow must run before buildLayout, because Android requires requestWindowFeature
 * before setContentView, which buildLayout calls at its end.
 */
package com.belnonia.android.acm.launcher.activity;

import app.ui.dialog.ValueSpinner;
import app.utils.DateUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnonia.android.acm.launcher.Launcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UsageTermsView extends BaseActivityHelper {
	@SuppressWarnings("unused")
	private final Logger logger = LoggerFactory.getLogger(UsageTermsView.class);

	/**
	 * The bounds are computed once, when the class loads, from the current year. With year Y the
	 * spinner offers Y-90 through Y-5, which is 86 entries, and the subclass validates against the
	 * same bounds.
	 */
	protected static final int MIN_BIRTH_YEAR = DateUtils.getInstance().getYear() - 90;

	protected static final int MAX_BIRTH_YEAR = DateUtils.getInstance().getYear() - 5;

	/**
	 * Y-30 lies inside the range; it is chosen automatically the first time the spinner is touched
	 * while the placeholder is still shown.
	 */
	private static final int DEFAULT_BIRTH_YEAR = DateUtils.getInstance().getYear() - 30;

	public UsageTermsView(Activity activity) {
		super(activity);
	}

	/**
	 * Turns the activity into a transparent overlay with no title bar.
	 */
	protected void setupWindow() {
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// for transparent of view
		getActivity().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// let touches outside the window pass through
		getActivity().getWindow().setFlags( //
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, //
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// be notified of touches outside the window
		getActivity().getWindow().setFlags( //
			WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, //
			WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}

	protected void buildLayout() {
		// |----------------|
		// | rootLayout |
		// | |----------| |
		// | | titleRow | |
		// | |----------| |
		// | |-----------------| |
		// | | scrollRow | |
		// | |-----------------| |
		//
		// | |----------| |
		// | | button0 | |
		// | |----------| |
		// |----------------|
		LinearLayout rootLayout = createFullLinearLayout("rootLayout"); {
			// Padding on the theme-colored root leaves a colored strip above and below the white
			// body. The root is given the name "rootLayout" so the subclass can hide it by that
			// name.
			rootLayout.setPadding(0, getIntDimension(3), 0, getIntDimension(3));
			rootLayout.setBackgroundColor(getThemeColor());
		}

		LinearLayout body = createFullLinearLayout(); {
			body.setOrientation(LinearLayout.VERTICAL);
			body.setPadding(getIntDimension(5), 0, getIntDimension(5), 0);
			body.setBackgroundColor(Color.WHITE);
		}

		// |----------|
		// | titleRow |
		// |----------|
		LinearLayout titleRow = createFullLinearLayout(); {
			styleVerticalLayout(titleRow);
			titleRow.addView(buildHeader());
		}
		body.addView(titleRow);
		body.addView(buildDivider());

		// |-----------------|
		// | scrollRow |
		// |-----------------|
		LinearLayout scrollRow = createFullLinearLayout(); {
			styleVerticalLayout(scrollRow);
			// The scroll view wraps both the terms text and the form, while the header and the
			// agree button sit outside it.
			ScrollView scrollView = createFullScrollView(); {
				LinearLayout bodyLayout = createFullLinearLayout("bodyLayout"); {
					styleVerticalLayout(bodyLayout);
					bodyLayout.addView(buildTermsSection("TermsCollectAgree"));
					bodyLayout.addView(buildDivider());
					bodyLayout.addView(buildGenderSection("SurveyPanelInfo"));
				}
				scrollView.addView(bodyLayout);
			}
			scrollRow.addView(scrollView);
		}
		body.addView(scrollRow);
		body.addView(buildDivider());

		// |----------|
		// | button0 |
		// |----------|
		LinearLayout rowAgreeButton = createFullLinearLayout(); {
			styleVerticalLayout(rowAgreeButton);
			rowAgreeButton.addView(buildAgreeButton());
		}
		body.addView(rowAgreeButton);

		rootLayout.addView(body);

		// Replaces the whole content view; the subclass's layoutBuilt flag ensures this runs once
		// per showing.
		getActivity().setContentView(rootLayout);
	}

	// |--------------|
	// |*** 제목 ***X|
	// |--------------|
	private LinearLayout buildHeader() {
		// The row is switched to horizontal and re-padded after styleVerticalLayout, so these
		// calls must keep this order.
		LinearLayout titleRow = createFullLinearLayout(); {
			styleVerticalLayout(titleRow);
			titleRow.setOrientation(LinearLayout.HORIZONTAL);
			titleRow.setPadding(0, getIntDimension(10), 0, getIntDimension(10));
		}

		{
			// An empty 20x20 view matches the close button's size, so the weighted title sits
			// centered between them.
			View icon = new View(getContext()); {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getIntDimension(20), //
					getIntDimension(20));
				icon.setLayoutParams(params);
			}
			titleRow.addView(icon);
		}

		{
			TextView titleView = createCenteredTextView(); {
				titleView.setText("이용통계 활용동의");
				titleView.setTextSize(getFloatDimension(15));
				titleView.setTextColor(Color.BLACK);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
					LinearLayout.LayoutParams.MATCH_PARENT, //
					LinearLayout.LayoutParams.MATCH_PARENT,//
					1.0f);
				// Weight 1 gives the title all the width left over after the two fixed 20-unit
				// views.
				titleView.setLayoutParams(params);
			}
			titleRow.addView(titleView);
		}

		{
			Button closeButton = createCenteredButton(); {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getIntDimension(20), //
					getIntDimension(20));
				closeButton.setLayoutParams(params);
				closeButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
				// Multiplying by light grey tints the system close icon.
				closeButton.getBackground().setColorFilter(0xFFD3D3D3, PorterDuff.Mode.MULTIPLY);
				closeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closing from the header counts as disagreement, the same as the back key
						// in the subclass.
						onDisagree();
					}
				});
			}
			titleRow.addView(closeButton);
		}
		return titleRow;
	}

	@TargetApi(Build.VERSION_CODES.N)
	private LinearLayout buildTermsSection(String id) {
		LinearLayout section = createFullLinearLayout(id); {
			styleVerticalLayout(section);
		}

		{
			LinearLayout row = createFullLinearLayout(); {
				row.setOrientation(LinearLayout.VERTICAL);
				row.setPadding(getIntDimension(10), getIntDimension(5), getIntDimension(10), getIntDimension(5));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
					LinearLayout.LayoutParams.MATCH_PARENT, //
					LinearLayout.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(params);
				row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			}

			{
				TextView termText = createCenteredTextView(); {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						String terms = String.format(//
							"개인식별정보를 포함하지 않는 통계작성을 위해 ㈜예시회사에서 모바일 앱/웹 이용내역 등을 수집/활용하는 것에 동의합니다."
								+ " <a href=\"%s\">(전문보기)</a>", //
							Launcher.getInstance().getUsageTermsUrl(getContext()));
						termText.setText( //
							Html.fromHtml(terms, Html.FROM_HTML_MODE_LEGACY));
					} else {
						String terms = String.format( //
							"개인식별정보를 포함하지 않는 통계작성을 위해 ㈜예시회사에서 모바일 앱/웹 이용내역 등을 수집/활용하는 것에 동의합니다."
								+ " <a href=\"%s\">(전문보기)</a>", //
							Launcher.getInstance().getUsageTermsUrl(getContext()));
						termText.setText( //
							Html.fromHtml(terms));
					}

					termText.setTextSize(getFloatDimension(12));
					termText.setTextColor(Color.BLACK);
					termText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
						getIntDimension(200), //
						LinearLayout.LayoutParams.WRAP_CONTENT);
					// The fixed width of 200 units, with wrap height, makes the long sentence wrap
					// onto several lines.
					termText.setLayoutParams(params);
					// LinkMovementMethod makes the anchor tappable; without it the link would
					// render but do nothing when touched.
					termText.setMovementMethod(LinkMovementMethod.getInstance());
				}
				row.addView(termText);
			}
			section.addView(row);
		}
		return section;
	}

	// |---------------------------------------|
	// |[성별] (남)(여) / [태어난해] [](dropdown)|
	// |---------------------------------------|
	private LinearLayout buildGenderSection(String id) {
		// These names are used both to create the widgets and, through getResId, to match the
		// checked radio button, so each use must stay identical.
		final String SURVEY_BIRTHYEAR = "SURVEY_BIRTHYEAR";
		final String SURVEY_GENDER_MALE = "SURVEY_GENDER_MALE";
		final String SURVEY_GENDER_FEMALE = "SURVEY_GENDER_FEMALE";

		LinearLayout section = createFullLinearLayout(id); {
			styleVerticalLayout(section);
			section.setPadding(getIntDimension(5), getIntDimension(5), getIntDimension(5),
				getIntDimension(5));
		}

		{
			LinearLayout row = createFullLinearLayout(); {
				row.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
					LinearLayout.LayoutParams.MATCH_PARENT, //
					getIntDimension(35));
				row.setLayoutParams(params);
				row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			}

			{
				TextView labelGender = createCenteredTextView(); {
					labelGender.setText("성별");
					labelGender.setTextSize(getFloatDimension(12));
					labelGender.setTextColor(Color.BLACK);
					labelGender.setTypeface(Typeface.DEFAULT_BOLD);
					labelGender.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
						getIntDimension(70), //
						LinearLayout.LayoutParams.WRAP_CONTENT);
					labelGender.setLayoutParams(params);
				}
				row.addView(labelGender);
			}

			{
				RadioGroup rg = createCenteredRadioGroup(); {
					rg.setOrientation(LinearLayout.HORIZONTAL);
					rg.setPadding(getIntDimension(5), 0, getIntDimension(5), 0);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
						LinearLayout.LayoutParams.MATCH_PARENT, //
						getIntDimension(33));
					rg.setLayoutParams(params);
					rg.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

					rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// Checked ids map to 1 for the male button, 2 for the female button
							// and 0 otherwise, the only codes the subclass accepts.
							if (getResId(SURVEY_GENDER_MALE) == checkedId) {
								setGender(1);
							} else if (getResId(SURVEY_GENDER_FEMALE) == checkedId) {
								setGender(2);
							} else {
								setGender(0);
							}
						}
					});
				}

				{
					RadioButton male = createRadioButton(SURVEY_GENDER_MALE); {
						male.setText("남자");
						male.setTextSize(getFloatDimension(12));
						male.setTextColor(Color.BLACK);
						male.setTypeface(Typeface.DEFAULT_BOLD);
						male.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
							LinearLayout.LayoutParams.WRAP_CONTENT, //
							LinearLayout.LayoutParams.WRAP_CONTENT);
						male.setLayoutParams(params);
					}
					rg.addView(male);
				}
				{
					RadioButton female = createRadioButton(SURVEY_GENDER_FEMALE); {
						female.setText("여자");
						female.setTextSize(getFloatDimension(12));
						female.setTextColor(Color.BLACK);
						female.setTypeface(Typeface.DEFAULT_BOLD);
						female.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
							LinearLayout.LayoutParams.WRAP_CONTENT, //
							LinearLayout.LayoutParams.WRAP_CONTENT);
						female.setLayoutParams(params);
					}
					rg.addView(female);
				}

				row.addView(rg);
			}
			section.addView(row);
		}

		{
			LinearLayout row = createFullLinearLayout(); {
				row.setPadding(0, getIntDimension(5), 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
					LinearLayout.LayoutParams.MATCH_PARENT, //
					LinearLayout.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(params);
				row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			}

			{
				TextView labelBirthYear = createCenteredTextView(); {
					labelBirthYear.setText("태어난 해");
					labelBirthYear.setTextSize(getFloatDimension(12));
					labelBirthYear.setTextColor(Color.BLACK);
					labelBirthYear.setTypeface(Typeface.DEFAULT_BOLD);
					labelBirthYear.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
						getIntDimension(70), //
						LinearLayout.LayoutParams.WRAP_CONTENT);
					labelBirthYear.setLayoutParams(params);
				}
				row.addView(labelBirthYear);
			}

			{
				LinearLayout innerRow = createFullLinearLayout(); {
					innerRow.setPadding(getIntDimension(5), getIntDimension(0), getIntDimension(5), getIntDimension(0));
					innerRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, //
						LinearLayout.LayoutParams.WRAP_CONTENT));
					innerRow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				}

				final ValueSpinner birthYearSpinner = createValueSpinner(SURVEY_BIRTHYEAR); {
					// A placeholder is selected first, so no year counts as chosen until the user
					// acts. Years follow in ascending order; for example, Y-90 sits at position 1
					// until the placeholder is removed.
					birthYearSpinner.addItemAndSelect(" 선 택 ", true);
					for (int year = MIN_BIRTH_YEAR; year <= MAX_BIRTH_YEAR; year++) {
						birthYearSpinner.addItem(String.valueOf(year));
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( //
						LinearLayout.LayoutParams.WRAP_CONTENT, //
						getIntDimension(48));
					birthYearSpinner.setLayoutParams(params);
					birthYearSpinner.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// 터치 이벤트와 클릭 이벤트를 분리합니다.
							switch (event.getAction()) {
								case MotionEvent.ACTION_UP : {
									// Returning true below consumes the touch, so on lift it is
									// re-sent as a click to let the dropdown still open.
									v.performClick();
									break;
								}
							}

							// 아직 " 선 택 " 상태이면 그 항목을 제거하고 디폴트값인 30세의 해로 바꿉니다.
							if ((" 선 택 ".equalsIgnoreCase(birthYearSpinner.getSelectedItemValue()))) {
								// This runs on the first touch event of any action, not only on
								// lift, so the placeholder disappears as soon as the spinner is
								// pressed.
								birthYearSpinner.removeItem(" 선 택 ");
								birthYearSpinner.setSelectItemValue(String.valueOf(DEFAULT_BIRTH_YEAR));
								birthYearSpinner.setSelected(false);
							}

							return true;
						}
					});
					birthYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try {
								// The placeholder is skipped, so the birth year stays 0 until a
								// real year is selected.
								if ((" 선 택 ".equalsIgnoreCase(birthYearSpinner.getSelectedItemValue()))) {
									return;
								}
								// The value is read by position and parsed; a non-numeric entry is
								// logged and leaves the stored birth year unchanged.
								int birthYear = Integer.parseInt(birthYearSpinner.getItemValue(position));
								setBirthYear(birthYear);
							} catch (NumberFormatException e) {
								logger.warn(e.getMessage(), e);
							} catch (Exception e) {
								logger.error(e.getMessage(), e);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							// nop
						}
					});
					innerRow.addView(birthYearSpinner);
				}

				{
					TextView labelYear = createCenteredTextView(); {
						labelYear.setText("년");
						labelYear.setTextSize(getFloatDimension(12));
						labelYear.setTextColor(Color.BLACK);
						labelYear.setTypeface(Typeface.DEFAULT_BOLD);
						labelYear.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
							LinearLayout.LayoutParams.WRAP_CONTENT, //
							LinearLayout.LayoutParams.WRAP_CONTENT);
						labelYear.setLayoutParams(params);
					}
					innerRow.addView(labelYear);
				}

				row.addView(innerRow);
			}

			section.addView(row);
		}
		return section;
	}

	// |---------------|
	// | buttonRow |
	// |---------------|
	private LinearLayout buildAgreeButton() {
		// Fixed 15-unit spacers on both sides inset the full-width agree button.
		LinearLayout buttonRow = createFullLinearLayout(); {
			buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			buttonRow.setPadding(0, getIntDimension(5), 0, getIntDimension(10));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
				LinearLayout.LayoutParams.MATCH_PARENT, //
				LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonRow.setLayoutParams(params);
		}

		{
			View leftMargin = new View(getContext()); {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getIntDimension(15), //
					LinearLayout.LayoutParams.MATCH_PARENT);
				leftMargin.setLayoutParams(params);
			}
			buttonRow.addView(leftMargin);
		}

		Button okButton = createCenteredButton(); {
			// styleButton must come first, because its layout params and text color are overridden
			// below: the width becomes MATCH_PARENT, the text white and the background the theme
			// color.
			styleButton(okButton);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, //
				getIntDimension(22));
			okButton.setLayoutParams(params);
			okButton.setText("  동 의  ");
			okButton.setTextColor(Color.WHITE);
			okButton.setBackgroundColor(getThemeColor());
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Agreement goes to the subclass, which checks the form and may keep the
					// screen open.
					onAgree();
				}
			});
		}
		buttonRow.addView(okButton);

		{
			View rightMargin = new View(getContext()); {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getIntDimension(15), //
					LinearLayout.LayoutParams.MATCH_PARENT);
				rightMargin.setLayoutParams(params);
			}
			buttonRow.addView(rightMargin);
		}
		return buttonRow;
	}

	/**
	 * Returns a row holding a light-grey child, used as a horizontal rule between blocks.
	 */
	private LinearLayout buildDivider() {
		LinearLayout dividerRow = createFullLinearLayout(); {
			dividerRow.setPadding(0, 0, 0, 0);
			dividerRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, //
				LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		{
			LinearLayout divider = createFullLinearLayout(); {
				dividerRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, //
					getIntDimension(1)));
				divider.setBackgroundColor(0xFFD3D3D3);
			}
			dividerRow.addView(divider);
		}
		return dividerRow;
	}

	private void styleButton(Button button) {
		button.setTextSize(getFloatDimension(13));
		button.setTextColor(Color.BLACK);
		button.setPadding(getIntDimension(10), 0, getIntDimension(10), 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(//
			LinearLayout.LayoutParams.WRAP_CONTENT, //
			getIntDimension(22));
		button.setLayoutParams(params);
	}

	/**
	 * Resets orientation, padding and layout params. Callers that need something else, such as
	 * buildHeader's horizontal row, must apply it afterwards.
	 */
	private void styleVerticalLayout(LinearLayout layout) {
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, //
			LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
	}

	/**
	 * onAgree and onDisagree are fired by the agree and close buttons, setGender receives 0, 1 or
	 * 2 from the radio group, setBirthYear receives the parsed spinner year, and getThemeColor
	 * supplies the root and button color.
	 */
	abstract void onAgree();

	abstract void onDisagree();

	abstract int getThemeColor();

	abstract void setGender(int gender);

	abstract void setBirthYear(int birthYear);
}
