/*
 * Typed get and set pairs for the usage-terms screen settings: show days, base color, retry check
 * interval, two feature flags and the terms URL. Each pair shares a key prefixed
 * "UsageTermsActivityInfo.". Each getter returns its default until its setter has run. Every
 * accessor passes the application context, so any Context the caller holds, such as an activity,
 * reaches the same app-wide one.
 */
package com.belnonia.android.acm.storage;

import android.content.Context;
import android.graphics.Color;

import com.belnonia.android.acm.config.ServerUrls;
import com.belnonia.android.acm.data.PreferenceBase;

public final class UsageTermsActivityStore extends PreferenceBase {

	private static UsageTermsActivityStore instance = null;

	/**
	 * Same lazy singleton pattern as the other stores: the instance is built on the first call
	 * while locked on the class.
	 */
	public static UsageTermsActivityStore getInstance() {
		if (instance == null) {
			synchronized (UsageTermsActivityStore.class) {
				if (instance == null) {
					instance = new UsageTermsActivityStore();
				}
			}
		}
		return instance;
	}

	private final String randomShowDaysKey = "UsageTermsActivityInfo.ACM_ACTIVITY_RANDOMSHOWDAYS";
	/**
	 * Zero is returned until a value has been set.
	 */
	private final int defaultRandomShowDays = 0;
	private final String baseColorKey = "UsageTermsActivityInfo.ACM_ACTIVITY_BASECOLOR";
	/**
	 * Color.rgb sets alpha to 255, so this default is 0xFF556CDE (85 = 0x55, 108 = 0x6C, 222 =
	 * 0xDE).
	 */
	private final int defaultBaseColor = Color.rgb(85, 108, 222);
	private final String retryCheckIntervalKey = "UsageTermsActivityInfo.ACM_USAGETERMS_RETRYCHECK_INTERVAL";

	/**
	 * Stored and read as a long. The setter and getter for each key must keep using the same type.
	 */
	private final long defaultRetryCheckInterval = 0;
	private final String requestPermissionKey = "UsageTermsActivityInfo.ACM_ISUSE_REQUESTPERMISSION";
	private final boolean defaultRequestPermission = false;
	private final String  dataSaveWhitelistKey ="UsageTermsActivityInfo.ACM_ISUSE_REQUESTDATASAVEWHITELIST";
	private final boolean  defaultDataSaveWhitelist = false;

	private final String usageTermsUrlKey = "UsageTermsActivityInfo.ACM_USAGETERMS_USAGETERMSURL";


	private UsageTermsActivityStore(){
	}

	public void setRandomShowDays(Context ctx, int value){
		putValue(ctx.getApplicationContext(), randomShowDaysKey, value);
	}
	
	public int getRandomShowDays(Context ctx){
		return getIntOr(ctx.getApplicationContext(), randomShowDaysKey, defaultRandomShowDays);
	}

	public void setBaseColor(Context ctx, int value){
		putValue(ctx.getApplicationContext(), baseColorKey, value);
	}
	
	public int getBaseColor(Context ctx){
		return getIntOr(ctx.getApplicationContext(), baseColorKey, defaultBaseColor);
	}

	public void setRetryCheckInterval(Context ctx, long value){
		putValue(ctx.getApplicationContext(), retryCheckIntervalKey, value);
	}

	public long getRetryCheckInterval(Context ctx){
		return getLongOr(ctx.getApplicationContext(), retryCheckIntervalKey, defaultRetryCheckInterval);
	}

	public void setRequestPermission(Context ctx, boolean value){
		putValue(ctx.getApplicationContext(), requestPermissionKey, value);
	}

	public boolean isRequestPermission(Context ctx){
		return getBooleanOr(ctx.getApplicationContext(), requestPermissionKey, defaultRequestPermission);
	}

	public void setDataSaveWhitelist(Context ctx, boolean value){
		putValue(ctx.getApplicationContext(), dataSaveWhitelistKey, value);
	}

	public boolean isDataSaveWhitelist(Context ctx){
		return getBooleanOr(ctx.getApplicationContext(), dataSaveWhitelistKey, defaultDataSaveWhitelist);
	}

	public void setUsageTermsUrl(Context ctx, String value){
		putValue(ctx.getApplicationContext(), usageTermsUrlKey, value);
	}
	
	public String getUsageTermsUrl(Context ctx){
		// Falls back to ServerUrls.fullAgreeUrl when no URL has been stored.
		return getStringOr(ctx.getApplicationContext(), usageTermsUrlKey, ServerUrls.fullAgreeUrl);
	}


}
