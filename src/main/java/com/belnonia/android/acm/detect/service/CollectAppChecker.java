/*
 * Finds other packages that declare or run the service named by serviceName, and reads a "Serial"
 * preference from them. getCollectPackages lists installed packages that declare the service, and
 * hasRunningCollector does the same for running services. Both leave this app's own package out,
 * so only other apps count. getCollectSerial passes the installed list to findSerial, which opens
 * a package Context for each package and reads the serial through PrefsHelper.
 */
package com.belnonia.android.acm.detect.service;

import app.utils.PrefsHelper;
import app.utils.SystemServices;

import device.monitor.PackageHelper;
import device.monitor.RunningServiceHelper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.belnonia.android.acm.data.PreferenceBase;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CollectAppChecker extends PreferenceBase {

	private final Logger logger = LoggerFactory.getLogger(CollectAppChecker.class);

	private static CollectAppChecker instance = null;

	public static CollectAppChecker getInstance() {
		if (instance == null) {
			synchronized (CollectAppChecker.class) {
				if (instance == null) {
					instance = new CollectAppChecker();
				}
			}
		}
		return instance;
	}

	// ================================================================================================

	private final Object lock = new Object();
	/**
	 * This one name is matched against both installed and running services.
	 */
	private final String serviceName = "com.belnonia.service.svcRSM";
	private final String isCollectKey = "IsCollect";
	private final String collectAppKey = "CollectApp";

	private CollectAppChecker(){
	}

	public List<String> getCollectPackages(Context ctx){
		PackageManager pm = SystemServices.getInstance().getPackageManager(ctx);
		// The returned list is changed in place to drop this app's package; List.remove(Object)
		// removes only the first match.
		List<String> list = PackageHelper.getInstance().queryServicePackages(pm, serviceName);
		//자신 패키지 제외하기
		if (list.contains(ctx.getPackageName())) {
			list.remove(ctx.getPackageName());
		}
		return list;
	}

	/**
	 * True when at least one package other than this app is running the service; an empty list
	 * gives false.
	 */
	public boolean hasRunningCollector(Context ctx){
		ActivityManager am = SystemServices.getInstance().getActivityManager(ctx);
		List<String> list = RunningServiceHelper.getInstance().getServicePackages(am, serviceName);
		//자신 패키지 제외하기
		if (list.contains(ctx.getPackageName())) {
			list.remove(ctx.getPackageName());
		}
		return list.size() > 0;
	}

	public String getCollectSerial(Context ctx){
		return findSerial(ctx, getCollectPackages(ctx));
	}

	/**
	 * A later non-null serial replaces an earlier one, so for packages [a, b] that both hold a
	 * serial, b's serial is returned. A failure while reading one package is logged and that
	 * package is skipped. A failure while creating the contexts returns null.
	 */
	public String findSerial(Context ctx, List<String> packages){
		String serial = null;
		try {
			List<Context> contexts = PackageHelper.getInstance().createPackageContexts(ctx, packages);
			String tmpSerial = null;
			for (int i = 0; i < contexts.size(); i++) {
				try {
					tmpSerial = readSerial(contexts.get(i));
					if (tmpSerial != null) {
						serial = tmpSerial;
					}
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return serial;
	}

	/**
	 * Returns null when the read throws; that failure is logged only as a warning.
	 */
	private String readSerial(Context ctx){
		String value = null;
		try {
			value = PrefsHelper.getInstance().getString(ctx, "Serial");
		} catch (Exception ex) {
			logger.warn(ex.toString(), ex);
		}
		return value;
	}
}
