package com.belnonia.android.acm.config;

import android.os.Environment;

/**
 * Files on external storage, where every app with this SDK reads and writes the same ones.
 */
public final class StoragePaths {

	private static final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.acm/";

	/**
	 * The serial as plain text.
	 */
	public static final String serialDatFile = dir + "serial.dat";

	/**
	 * The serial as a serialized UUID.
	 */
	public static final String serialBinFile = dir + "serial.bin";

	/**
	 * The survey panel completion date, in milliseconds as text.
	 */
	public static final String surveyPanelDateFile = dir + "picd.dat";

	private StoragePaths(){
	}
}
