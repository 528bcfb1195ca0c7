/*
 * Answers whether another app is already collecting by running two checks in turn:
 * CollectAppChecker looks for the collector service running under another package, and only if
 * none is found does CollectorUsageChecker's hasOtherPackageUsingService get asked. The class is a
 * lazily created singleton.
 */
package com.belnonia.android.acm.detect;

import android.content.Context;

import com.belnonia.android.acm.data.PreferenceBase;
import com.belnonia.android.acm.detect.service.CollectAppChecker;
import com.belnonia.android.acm.usage.CollectorUsageChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CollectionStateChecker extends PreferenceBase {

	private final Logger logger = LoggerFactory.getLogger(CollectionStateChecker.class);

	private static CollectionStateChecker instance = null;

	/**
	 * Builds the single instance on the first call, locking on the class so that two threads
	 * making that first call together create only one.
	 */
	public static CollectionStateChecker getInstance() {
		if (instance == null) {
			synchronized (CollectionStateChecker.class) {
				if (instance == null) {
					instance = new CollectionStateChecker();
				}
			}
		}
		return instance;
	}

	// ================================================================================================

	private final Object lock = new Object();

	private CollectionStateChecker(){
	}

	public boolean isCollecting(Context ctx){
		boolean collecting = false;
		// If either check throws, the exception is logged and the method returns false, because
		// the second check is skipped and nothing was found.
		try {
			if (!collecting) {
				collecting = CollectAppChecker.getInstance().hasRunningCollector(ctx);
			}
			if (!collecting) {
				collecting = CollectorUsageChecker.getInstance().hasOtherPackageUsingService(ctx);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return collecting;
	}
}
