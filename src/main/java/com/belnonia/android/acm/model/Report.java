package com.belnonia.android.acm.model;

import app.utils.DateUtils;

/**
 * One recorded report: its type, its data as JSON text, when it was recorded, and the id that
 * LogDatabase gives it.
 */
public final class Report {

	private long id = 0;
	private final String type;
	private final String data;
	private final long timestamp;

	/**
	 * A new report, stamped with the current time.
	 */
	public Report(String type, String data) {
		this(0, type, data, DateUtils.getInstance().getTimeMillis());
	}

	public Report(long id, String type, String data, long timestamp) {
		this.id = id;
		this.type = type;
		this.data = data;
		this.timestamp = timestamp;
	}

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
