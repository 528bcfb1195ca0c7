/*
 * Hands the whole consent flow to a UsageTermsPresenter. onCreate sets up the window, marks which
 * steps remain and starts the flow. Later back presses and system results are forwarded to the
 * presenter.
 */
package com.belnonia.android.acm.launcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnonia.android.acm.data.StateFacade;

/**
 * The consent screen, started for a result by the host app: RESULT_OK once the terms are agreed,
 * RESULT_CANCELED when they are declined.
 */
public final class UsageTermsActivity extends Activity {

	private UsageTermsPresenter presenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new UsageTermsPresenter(this);
		presenter.initWindow();
		// The terms step is always pending, while the other two follow StateFacade's isEnabled and
		// isActive flags.
		presenter.setTermsPending(true);
		presenter.setPermissionPending(StateFacade.getInstance().isEnabled(this));
		presenter.setDataSaverPending(StateFacade.getInstance().isActive(this));
		// Called only after all three flags are set, so the flow starts from them.
		presenter.proceed();
	}

	@Override
	public void onBackPressed() {
		presenter.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
