/*
 * A completion time of 0 means "not completed". setCompleted stores either the current time or 0,
 * and in both cases refreshes the check time. The file copy holds the time as decimal milliseconds
 * text, and hasFileDate treats any positive value there as present.
 */
package com.belnonia.android.acm.storage;

import app.storage.util.FileUtils;
import app.utils.DateUtils;

import android.content.Context;

import com.belnonia.android.acm.config.StoragePaths;
import com.belnonia.android.acm.data.PreferenceBase;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that records when the survey panel was completed and when it was last checked, plus a
 * timestamp kept in the file at StoragePaths.surveyPanelDateFile.
 */
public final class SurveyPanelStore extends PreferenceBase {

	private final Logger logger = LoggerFactory.getLogger(SurveyPanelStore.class);
	
	private static SurveyPanelStore instance = null;

	public static SurveyPanelStore getInstance() {
		if (instance == null) {
			synchronized (SurveyPanelStore.class) {
				if (instance == null) {
					instance = new SurveyPanelStore();
				}
			}
		}
		return instance;
	}

	// ================================================================================================

	private final String completeDateKey = "ACM_COMPLETE_DATE_SURVEY_PANELINFO";
	/**
	 * Written each time setCompleted runs; there is no reader for it here.
	 */
	private final String checkDateKey = "ACM_CHACK_DATE_SURVEY_PANELINFO";

	private SurveyPanelStore(){
	}
	
	private long getCompleteDate(Context ctx){
		return getLongOr(ctx, completeDateKey, 0L);
	}
	
	/**
	 * Uses a default of 0 when the key is missing, so a store that was never set reports false.
	 */
	public boolean hasCompleted(Context ctx){
		return getCompleteDate(ctx) > 0;
	}
	
	private void setCompleteDate(Context ctx, long value){
		putValue(ctx, completeDateKey, value);
	}

	public void setCompleted(Context ctx, boolean completed){
		// Passing false stores 0, which makes hasCompleted return false.
		long value = completed ? DateUtils.getInstance().getTimeMillis() : 0;
		setCompleteDate(ctx, value);
		updateCheckDate(ctx);
	}

	private void setCheckDate(Context ctx, long value){
		putValue(ctx, checkDateKey, value);
	}

	private void updateCheckDate(Context ctx){
		setCheckDate(ctx, DateUtils.getInstance().getTimeMillis());
	}

	// ================================================================================================

	private long readFileDate(){
		long value = 0;
		try {
			File f = new File(StoragePaths.surveyPanelDateFile);
			String str = FileUtils.getInstance().readString(f);
			if (str != null) {
				// Text that is not a number throws NumberFormatException. It is caught below,
				// logged, and gives 0.
				value = Long.valueOf(str.trim());
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return value;
	}
	
	public boolean hasFileDate(){
		boolean result = false;
		try {
			// readFileDate already turns a missing file or bad content into 0, so either case
			// gives false here.
			long value = readFileDate();
			result = value > 0;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return result;
	}

	private void writeFileDate(Context ctx, long value){
		File f = new File(StoragePaths.surveyPanelDateFile);
		byte[] bytes = String.valueOf(value).getBytes();
		// Unlike the reads, failures here are not caught and pass to whoever called setFileDate.
		FileUtils.getInstance().writeBytes(f, bytes);
	}

	public void setFileDate(Context ctx, boolean saveFile){
		// Passing false writes "0", which hasFileDate reads as not set.
		long value = saveFile ? DateUtils.getInstance().getTimeMillis() : 0;
		writeFileDate(ctx, value);
	}

}
