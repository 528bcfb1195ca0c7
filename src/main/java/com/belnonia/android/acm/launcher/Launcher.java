/*
 * Gives the consent screen one entry point for its checks and actions. Each method either asks
 * PermissionChecker, UsageStatsHelper or StateFacade whether a step is needed, opens the matching
 * system screen or permission request through SettingsIntents or the library PermissionChecker, or
 * stores the user's answers through ExpiryTracker and AgreementState. It holds no state of its
 * own, and the shared instance is built on first use under a class lock.
 */
package com.belnonia.android.acm.launcher;

import device.monitor.SettingsIntents;
import device.monitor.UsageStatsHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.belnonia.android.acm.data.AgreementState;
import com.belnonia.android.acm.data.ExpiryTracker;
import com.belnonia.android.acm.data.PermissionChecker;
import com.belnonia.android.acm.data.StateFacade;

/**
 * What the consent screen asks of the SDK, each handed on to the class that does the work.
 */
public final class Launcher {

	private static Launcher instance = null;

	public static Launcher getInstance() {
		if (instance == null) {
			synchronized (Launcher.class) {
				if (instance == null) {
					instance = new Launcher();
				}
			}
		}
		return instance;
	}

	private Launcher(){
	}

	public String getUsageTermsUrl(Context ctx){
		// Whatever StateFacade returns as its token for this context is what the screen receives
		// as the terms URL.
		return StateFacade.getInstance().getToken(ctx);
	}

	/**
	 * Runtime permissions apply and storage permission is not granted.
	 */
	public boolean isNeedRequestPermission(Context ctx){
		return PermissionChecker.getInstance().isMarshmallowOrLater(ctx)
			&& !PermissionChecker.getInstance().hasStoragePermission(ctx);
	}

	public boolean shouldShowRequestPermissionRationale(Activity activity){
		return PermissionChecker.getInstance().shouldShowStorageRationale(activity);
	}

	/**
	 * False when no request was sent.
	 */
	public boolean startRequestPermission(Activity activity, int requestCode){
		// Uses the app.utils PermissionChecker, not the one imported from the data package, to ask
		// for write access to external storage.
		return app.utils.PermissionChecker.getInstance().requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
	}

	/**
	 * The usage-access screen exists and access is not allowed yet.
	 */
	public boolean isNeedPkgUsageStats(Context ctx){
		return UsageStatsHelper.getInstance().hasUsageAccessSettings(ctx)
			&& !UsageStatsHelper.getInstance().hasUsageAccessPermission(ctx);
	}

	public void startPkgUsageStats(Activity activity, int requestCode){
		// The outcome reaches the activity's onActivityResult under the same request code.
		SettingsIntents.getInstance().newUsageAccessIntent().startForResult(activity, requestCode);
	}

	/**
	 * Data saver is on.
	 */
	public boolean isNeedDataSaverWhiteList(Context ctx){
		return PermissionChecker.getInstance().isDataSaverEnabled(ctx);
	}

	public void startDataSaverWhiteList(Activity activity, int requestCode){
		SettingsIntents.getInstance().ignoreDataRestrictionsIntent(activity).startForResult(activity, requestCode);
	}

	public void setAgreeUsageTerms(Context ctx, boolean agreed){
		ExpiryTracker.getInstance().saveAgreement(ctx, agreed);
	}

	public void setSurveyPanelProfile(Context ctx, int gender, int birthYear){
		// The profile goes to AgreementState, and delSurveyPanelProfile hands that same state a
		// decline.
		AgreementState.getInstance().agreeWithLauncher(ctx, gender, birthYear);
	}

	public void delSurveyPanelProfile(Context ctx){
		AgreementState.getInstance().decline(ctx);
	}
}
