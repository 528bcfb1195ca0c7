/*
 * Drives a consent flow shown over the activity. proceed() runs a chain of gates: runtime
 * permission, the terms layout, then usage-stats access and the data-saver whitelist. Any gate
 * that opens a dialog, layout or external screen returns true, which stops the chain until a
 * callback resumes it. The callbacks are onActivityResult, onRequestPermissionsResult, onAgree and
 * onDisagree. The result callbacks clear the matching pending flag before re-checking, so a step
 * is not launched again once it has answered. The pending flags must be set through their setters
 * before proceed(); by default only the usage-stats step is pending.
 */
package com.belnonia.android.acm.launcher.activity;

import app.ui.dialog.DialogHelper;
import app.utils.SystemServices;
import device.monitor.SettingsIntents;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.belnonia.android.acm.launcher.Launcher;
import com.belnonia.android.acm.data.StateFacade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UsageTermsPresenter extends UsageTermsView {
	@SuppressWarnings("unused")
	private final Logger logger = LoggerFactory.getLogger(UsageTermsPresenter.class);

	private static final String DEFAULT_BUTTON_TEXT = null;

	/**
	 * True from buildLayout until resetRootLayout hides the layout; it keeps a re-entered
	 * proceed() from building the terms layout a second time.
	 */
	private boolean layoutBuilt = false;

	private boolean termsPending = false;

	private boolean usageStatsPending = true;

	private boolean permissionPending = false;

	private boolean dataSaverPending = false;

	/**
	 * Cached theme color, where -1 means not loaded yet; see getThemeColor.
	 */
	private int themeColor = -1;

	/**
	 * 0 means no gender is chosen; otherwise setGender stores only 1 or 2.
	 */
	private int gender = 0;

	/**
	 * 0 means no valid birth year is chosen, and onAgree refuses to continue while it stays 0.
	 */
	private int birthYear = 0;

	public UsageTermsPresenter(Activity activity) {
		super(activity);
	}

	public void initWindow() {
		super.setupWindow();
	}

	/**
	 * The order matters. A true return means a step is now waiting for the user, and that step's
	 * callback either continues the chain or finishes the activity; only when every gate returns
	 * false does the activity end with RESULT_OK right away.
	 */
	public void proceed() {
		if (requestPermissionIfNeeded()) {
			return;
		}

		if (showUsageTermsLayout()) {
			return;
		}

		if (checkUsageStatsAndDataSaver()) {
			return;
		}

		finishWithResultOk();
	}

	/**
	 * Returns true only when the permission step is pending and the permission is still needed.
	 * When no rationale is due, the explanatory dialog comes first; otherwise the user is sent
	 * toward app settings.
	 */
	private boolean requestPermissionIfNeeded() {
		if (isPermissionPending() == false) {
			return false;
		}

		if (Launcher.getInstance().isNeedRequestPermission(getContext()) == false) {
			return false;
		}

		if (Launcher.getInstance().shouldShowRequestPermissionRationale(getActivity()) == false) {
			showPermissionInfoDialog();
		} else {
			showSettingsGuideDialog();
		}

		return true;
	}

	private void showPermissionInfoDialog() {
		DialogHelper.getInstance().showChoiceDialog(getActivity(), "접근권한 안내", //
			"1. 사진/미디어/파일 (선택)\n" + //
				"  통계모듈에서 생성되는 파일을 단말기에 저장/조회하기 위해 이용 \n" + //
				"\n" + //
				"2. 사용기록 엑세스 허용 (선택)\n" + //
				"  통계모듈에서 앱 이나 인터넷 사용기록 등을 조회하기 위해 이용\n" + //
				"\n" + //
				"3. 기기 및 앱기록 (선택)\n" + //
				"  통계모듈에서 앱 사용기록 등을 조회하기 위해 이용\n" + //
				"\n" + //
				" ∙ 선택 접근권한은 동의하지 않아도 서비스 기본기능은 이용할 수 있습니다.\n", //
			DEFAULT_BUTTON_TEXT, //
			new DialogHelper.ConfirmListener() {

				// Confirming and dismissing behave the same. Both start the system request with
				// code 2591, which is answered in onRequestPermissionsResult, and both fall back
				// to the settings guide if the request cannot be started.
				@Override
				public void onPositiveClick(DialogInterface dialog, int which) {
					if (Launcher.getInstance().startRequestPermission(getActivity(), //
						2591) == false) {

						showSettingsGuideDialog();
					}
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					if (Launcher.getInstance().startRequestPermission(getActivity(), //
						2591) == false) {

						showSettingsGuideDialog();
					}
				}
			});
	}

	/**
	 * The positive button opens the app details settings page with code 2583, after which
	 * onActivityResult runs proceed() again. Declining or cancelling counts as disagreement.
	 */
	private void showSettingsGuideDialog() {
		final String appName = getAppName();

		DialogHelper.getInstance().showThreeButtonDialog(getActivity(), "설정안내", //
			String.format("%s 의 권한설정을 위해 다음 화면에서 <권한>메뉴를 터치 후 <저장> 옵션을 켜주세요.", appName), //
			"지금 설정", "나중에", //
			new DialogHelper.ThreeButtonListener() {

				@Override
				public void onPositiveClick(DialogInterface dialog, int which) {
					SettingsIntents.getInstance().appDetailsIntent(getContext()).startForResult(getActivity(), 2583);
				}

				@Override
				public void onNegativeClick(DialogInterface dialog, int which) {
					onDisagree();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					onDisagree();
				}
			});
	}

	/**
	 * Builds the terms layout at most once per showing; returning true leaves the flow waiting for
	 * onAgree or onDisagree.
	 */
	private boolean showUsageTermsLayout() {
		if (isTermsPending() && isLayoutBuilt() == false) {
			super.buildLayout();
			setLayoutBuilt(true);
			return true;
		}

		return false;
	}

	/**
	 * Usage-stats access is checked before the data-saver whitelist, and at most one screen is
	 * launched per call. Its pending flag is cleared only in onActivityResult, so calling this
	 * again before that result arrives would launch the same screen again while access is still
	 * needed.
	 */
	private boolean checkUsageStatsAndDataSaver() {
		if ((isUsageStatsPending() == true) //
			&& (Launcher.getInstance().isNeedPkgUsageStats(getContext()) == true)) {

			Launcher.getInstance().startPkgUsageStats(getActivity(), 2581);
			return true;
		}

		if ((isDataSaverPending() == true) //
			&& (Launcher.getInstance().isNeedDataSaverWhiteList(getContext()) == true)) {

			Launcher.getInstance().startDataSaverWhiteList(getActivity(), 2582);
			return true;
		}

		return false;
	}

	@Override
	protected void onDisagree() {
		if (isTermsPending() == true) {
			Launcher.getInstance().setAgreeUsageTerms(getContext(), false);

			Launcher.getInstance().delSurveyPanelProfile(getContext());

			cancelAndFinish();
		} else {
			finishWithResultOk();
		}
	}

	@Override
	protected void onAgree() {
		if (isTermsPending() == true) {
			// Gender and birth year use 0 for unselected, so both must be picked before the
			// agreement is saved; the layout stays open after the message.
			if (getGender() == 0) {
				DialogHelper.getInstance().showMessage(getActivity(), "이용통계 활용동의", //
					"성별을 선택해 주세요.");
				return;
			}

			if (getBirthYear() == 0) {
				DialogHelper.getInstance().showMessage(getActivity(), "이용통계 활용동의", //
					"태어난 해를 선택해 주세요.");
				return;
			}

			// 성별, 생년
			Launcher.getInstance().setSurveyPanelProfile(getContext(), getGender(), getBirthYear());

			// The profile is stored before the agreement flag. termsPending is then cleared so
			// that a later onDisagree finishes with RESULT_OK instead of cancelling.
			Launcher.getInstance().setAgreeUsageTerms(getContext(), true);

			setTermsPending(false);
		}

		// Hide the terms layout before any settings screen opens or the activity finishes.
		resetRootLayout();

		if (checkUsageStatsAndDataSaver() == true) {
			return;
		}

		finishWithResultOk();
	}

	private void cancelAndFinish() {
		getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
		getActivity().finish();
	}

	private void finishWithResultOk() {
		getActivity().setResult(Activity.RESULT_OK, new Intent());
		getActivity().finish();
	}

	/**
	 * Hides the content view found under the name given in buildLayout, rather than removing it.
	 */
	private void resetRootLayout() {
		if (isLayoutBuilt() == true) {
			setLayoutBuilt(false);
			hideView("rootLayout");
		}
	}

	public void onBackPressed() {
		onDisagree();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// 사용기록 접근 설정 화면
			case 2581 : {
				// The pending check ignores a repeated result for this code. Clearing the flag
				// first lets checkUsageStatsAndDataSaver move on to the data-saver step. Only
				// RESULT_OK and RESULT_CANCELED end the activity here.
				if (isUsageStatsPending() == true) {
					setUsageStatsPending(false);

					if (checkUsageStatsAndDataSaver() == true) {
						return;
					}

					if (resultCode == Activity.RESULT_OK) {
						finishWithResultOk();
					} else if (resultCode == Activity.RESULT_CANCELED) {
						cancelAndFinish();
					}
				}
				break;
			}
			// 데이터 절약 예외 설정 화면
			case 2582 : {
				if (isDataSaverPending() == true) {
					setDataSaverPending(false);

					if (checkUsageStatsAndDataSaver() == true) {
						return;
					}

					if (resultCode == Activity.RESULT_OK) {
						finishWithResultOk();
					} else if (resultCode == Activity.RESULT_CANCELED) {
						cancelAndFinish();
					}
				}
				break;
			}
			// 앱 상세 설정 화면
			case 2583 : {
				// Returning from app settings runs the whole chain again, which re-checks the
				// permission while permissionPending is still set.
				proceed();
				break;
			}
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2591 : {
				// The flag is cleared before proceed() so the permission is not requested again.
				// If it is still needed after the answer, the flow ends with RESULT_CANCELED.
				if (isPermissionPending() == true) {
					setPermissionPending(false);

					if (Launcher.getInstance().isNeedRequestPermission(getContext()) == false) {
						proceed();
					} else {
						cancelAndFinish();
					}
				}
				break;
			}
			default : {
				break;
			}
		}
	}

	public void setLayoutBuilt(boolean layoutBuilt) {
		this.layoutBuilt = layoutBuilt;
	}

	public boolean isLayoutBuilt() {
		return layoutBuilt;
	}

	public void setTermsPending(boolean termsPending) {
		this.termsPending = termsPending;
	}

	public boolean isTermsPending() {
		return this.termsPending;
	}

	public void setUsageStatsPending(boolean usageStatsPending) {
		this.usageStatsPending = usageStatsPending;
	}

	public boolean isUsageStatsPending() {
		return this.usageStatsPending;
	}

	public void setPermissionPending(boolean permissionPending) {
		this.permissionPending = permissionPending;
	}

	public boolean isPermissionPending() {
		return permissionPending;
	}

	public void setDataSaverPending(boolean dataSaverPending) {
		this.dataSaverPending = dataSaverPending;
	}

	public boolean isDataSaverPending() {
		return dataSaverPending;
	}

	@Override
	protected int getThemeColor() {
		// Loaded on first use and cached; buildLayout asks for it twice, for the root background
		// and for the agree button. A loaded value of -1 would be fetched again on every call.
		if (this.themeColor == -1) {
			this.themeColor = StateFacade.getInstance().getLimit(getContext());
		}
		return this.themeColor;
	}

	@Override
	protected void setGender(int gender) {
		// Any value other than 1 or 2, such as the 0 sent when no radio button is checked, resets
		// to unselected.
		if ((gender == 1) || (gender == 2)) {
			this.gender = gender;
		} else {
			this.gender = 0;
		}
	}

	private int getGender() {
		return gender;
	}

	@Override
	protected void setBirthYear(int birthYear) {
		// The bounds are inclusive and come from UsageTermsView. With current year Y, Y-5 is kept,
		// while Y-4 or Y-91 becomes 0 and blocks onAgree.
		if ((MIN_BIRTH_YEAR <= birthYear) && (birthYear <= MAX_BIRTH_YEAR)) {
			this.birthYear = birthYear;
		} else {
			this.birthYear = 0;
		}
	}

	private int getBirthYear() {
		return birthYear;
	}

	private String getAppName() {
		return SystemServices.getInstance().getAppName(getContext());
	}
}
