/*
 * The serialized UUID file is treated as the main copy. loadSerial reads both files, returns the
 * decoded UUID, and rewrites the text file when the two copies differ. saveSerial writes the text
 * file first and the binary file second. A serial must be in UUID string form for the binary copy
 * to be written, because encoding parses it with UUID.fromString. The preference copy is read and
 * written separately through getSerial and setSerial.
 */
package com.belnonia.android.acm.storage;

import app.storage.util.FileUtils;
import app.storage.util.ObjectSerializer;

import android.content.Context;

import com.belnonia.android.acm.config.StoragePaths;
import com.belnonia.android.acm.data.PreferenceBase;

import java.io.File;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that keeps the serial in preferences and in two files: plain text at serialDatFile
 * and a serialized UUID at serialBinFile.
 */
public final class SerialStore extends PreferenceBase {

	private final Logger logger = LoggerFactory.getLogger(SerialStore.class);
	
	private static SerialStore instance = null;

	public static SerialStore getInstance() {
		if (instance == null) {
			synchronized (SerialStore.class) {
				if (instance == null) {
					instance = new SerialStore();
				}
			}
		}
		return instance;
	}

	// ================================================================================================

	private final String serialKey = "ACM_SERIAL";

	private SerialStore(){
	}
	
	/**
	 * Returns null when the preference read throws.
	 */
	public String getSerial(Context ctx){
		String value = null;
		try {
			value = getString(ctx, serialKey);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return value;
	}
	
	public void setSerial(Context ctx, String value){
		putValue(ctx, serialKey, value);
	}
	
	/**
	 * 시리얼번호맞추기
	 */
	public String loadSerial(){
		String value = null;
		try {
			// The text file is read before the binary one so the two can be compared. When the
			// binary copy is missing or cannot be decoded, null is returned and the text file is
			// left untouched.
			String fileSerial = readSerialFile();
			value = readEncodedSerial();
			if (value != null) {
				// UUID.toString gives lowercase hex, so a text copy that differs only in letter
				// case counts as matching and is not rewritten.
				if (!value.equalsIgnoreCase(fileSerial)) {
					writeSerialFile(value);
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return value;
	}
	
	/**
	 * 시리얼번호맞추기
	 */
	public void saveSerial(String serial){
		// A non-UUID or null serial does not stop the first write. The text write and the binary
		// write each catch and log their own failure. For example, "abc" is written to the text
		// file, while the binary write fails inside encodeSerial and is only logged.
		try {
			writeSerialFile(serial);
			writeEncodedSerial(serial);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	
	private String readSerialFile(){
		String value = null;
		try {
			File f = new File(StoragePaths.serialDatFile);
			value = FileUtils.getInstance().readString(f);
			if (value != null) {
				value = value.trim();
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return value;
	}

	private void writeSerialFile(String value){
		try {
			File f = new File(StoragePaths.serialDatFile);
			// getBytes uses the platform default charset.
			FileUtils.getInstance().writeBytes(f, value.getBytes());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	
	private String readEncodedSerial(){
		String value = null;
		try {
			File f = new File(StoragePaths.serialBinFile);
			byte[] bytes = FileUtils.getInstance().readBytes(f);

			// When readBytes gives null, the method returns null without trying to decode.
			if (bytes == null) {
				return null;
			}
			
			value = decodeSerial(bytes);
			if (value != null) {
				value = value.trim();
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return value;
	}
	
	private void writeEncodedSerial(String value){
		try {
			File f = new File(StoragePaths.serialBinFile);
			byte[] bytes = encodeSerial(value);
			if (bytes == null) {
				logger.error("encodeSerial return is null");
				return;
			}
			FileUtils.getInstance().writeBytes(f, bytes);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	private byte[] encodeSerial(String value){
		// Throws IllegalArgumentException for text that is not a UUID; writeEncodedSerial catches
		// and logs it.
		UUID serialId = UUID.fromString(value);
		return ObjectSerializer.getInstance().serialize(serialId);
	}

	private String decodeSerial(byte[] bytes){
		// If the file holds some other serialized type, the cast throws ClassCastException;
		// readEncodedSerial logs it and returns null.
		UUID uuid = (UUID) ObjectSerializer.getInstance().deserialize(bytes);
		return uuid.toString();
	}
	
	/**
	 * A random UUID in its 36-character lowercase form, which encodeSerial accepts.
	 */
	public String generateSerial(){
		return UUID.randomUUID().toString();
	}
}
