/*
 * Keeps the terms-agreement state: the agree flag, the time of the last setAgreed call, an
 * auto-agree flag and a last-check time. setAgreed writes the flag and then stamps both timestamps
 * with the current time, whether the flag is true or false. The agree and auto-agree accessors use
 * the application context, while the last-check accessors use the context they are given as is.
 */
package com.belnonia.android.acm.storage;

import app.utils.DateUtils;

import android.content.Context;

import com.belnonia.android.acm.data.PreferenceBase;

public final class UsageTermsStore extends PreferenceBase {

	private static UsageTermsStore instance = null;

	public static UsageTermsStore getInstance() {
		if (instance == null) {
			synchronized (UsageTermsStore.class) {
				if (instance == null) {
					instance = new UsageTermsStore();
				}
			}
		}
		return instance;
	}

	// ================================================================================================

	private final String agreeKey = "ACM_AGREE";
	private final String agreeDateKey = "ACM_AGREE_DATE";
	private final String autoAgreeKey = "UsageTerms.IS_AUTO_AGREE";
	private final String lastCheckDateKey = "UsageTerms.LAST_CHACK_DATE";

	private UsageTermsStore(){
	}
	
	public void setAgreed(Context ctx, Boolean value){
		// The agree time is stamped even when value is false, so it records the last change rather
		// than the moment of agreement.
		putValue(ctx.getApplicationContext(), agreeKey, value);
		putValue(ctx.getApplicationContext(), agreeDateKey, DateUtils.getInstance().getTimeMillis());
		updateLastCheckDate(ctx);
	}
	
	/**
	 * Returns false until setAgreed has stored a value.
	 */
	public boolean isAgreed(Context ctx){
		return getBooleanOr(ctx.getApplicationContext(), agreeKey, false);
	}

	public void setAutoAgree(Context ctx, Boolean value){
		putValue(ctx.getApplicationContext(), autoAgreeKey, value);
	}
	
	public boolean isAutoAgree(Context ctx){
		return getBooleanOr(ctx.getApplicationContext(), autoAgreeKey, false);
	}
	
	/**
	 * Returns 0 until setAgreed has run at least once.
	 */
	public long getLastCheckDate(Context ctx){
		return getLongOr(ctx, lastCheckDateKey, 0L);
	}
	
	private void setLastCheckDate(Context ctx, long value){
		putValue(ctx, lastCheckDateKey, value);
	}

	private void updateLastCheckDate(Context ctx){
		setLastCheckDate(ctx, DateUtils.getInstance().getTimeMillis());
	}
}
