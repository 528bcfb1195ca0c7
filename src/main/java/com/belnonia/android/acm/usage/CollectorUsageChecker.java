package com.belnonia.android.acm.usage;

import app.utils.SystemServices;

import device.monitor.AppOpsChecker;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.belnonia.android.acm.detect.service.CollectAppChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that reports whether another collector package holds usage access.
 */
public final class CollectorUsageChecker {

	private final Logger logger = LoggerFactory.getLogger(CollectorUsageChecker.class);

	private static CollectorUsageChecker instance = null;

	public static CollectorUsageChecker getInstance() {
		if (instance == null) {
			synchronized (CollectorUsageChecker.class) {
				if (instance == null) {
					instance = new CollectorUsageChecker();
				}
			}
		}
		return instance;
	}

	private CollectorUsageChecker(){
	}

	/**
	 * True when a package other than this one offers the collector service and is allowed the
	 * usage stats app op.
	 */
	public boolean hasOtherPackageUsingService(Context ctx){
		PackageManager pm = SystemServices.getInstance().getPackageManager(ctx);
		AppOpsManager aom = SystemServices.getInstance().getAppOpsManager(ctx);
		for (String packageName : CollectAppChecker.getInstance().getCollectPackages(ctx)) {
			try {
				int uid = pm.getApplicationInfo(packageName, 0).uid;
				if (AppOpsChecker.getInstance().checkOp(aom, AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName)) {
					return true;
				}
			} catch (Exception ex) {
				logger.warn(ex.getMessage(), ex);
			}
		}
		return false;
	}
}
