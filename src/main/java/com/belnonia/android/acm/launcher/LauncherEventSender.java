/*
 * Turns the consent screen's answers into JSON reports and stores them in LogDatabase, leaving the
 * sending to the dispatch code. Each method builds a small JSON object and wraps it in a Report
 * stamped with the current time. Any failure is logged instead of thrown, so a failed record is
 * lost without the caller knowing.
 */
package com.belnonia.android.acm.launcher;

import android.content.Context;

import com.belnonia.android.acm.model.Report;
import com.belnonia.android.acm.sender.dispatch.LogDatabase;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records what the consent screen decided as reports, for SendService to send.
 */
public final class LauncherEventSender {

	private final Logger logger = LoggerFactory.getLogger(LauncherEventSender.class);

	private static LauncherEventSender instance = null;

	public static LauncherEventSender getInstance() {
		if (instance == null) {
			synchronized (LauncherEventSender.class) {
				if (instance == null) {
					instance = new LauncherEventSender();
				}
			}
		}
		return instance;
	}

	private LauncherEventSender(){
	}

	public void reportUserInfo(Context ctx, int gender, int birthYear){
		try {
			JSONObject data = new JSONObject();
			data.put("gender", gender);
			data.put("birthYear", birthYear);
			record(ctx, "UserInfo", data);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	public void reportAgreement(Context ctx, boolean accepted){
		try {
			JSONObject data = new JSONObject();
			data.put("accepted", accepted);
			record(ctx, "Agreement", data);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	private void record(Context ctx, String type, JSONObject data){
		// The JSON is stored as text, and SendRequestManager parses it back into an object when it
		// builds the request body.
		LogDatabase.getInstance().addLog(ctx, new Report(type, data.toString()));
	}
}
