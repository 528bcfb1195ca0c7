/*
 * Computes a file system's total capacity in bytes from StatFs block counts and block sizes. It
 * uses the long-returning getters on API 18 and up and the int ones below.
 */
package app.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StatFs;

import java.io.File;

/**
 * <h1>Storage Information</h1>
 * Get storage information.
 * 
 *
 */
public final class StorageInfo {
	private static StorageInfo instance = null;
	
	public static StorageInfo getInstance() {
		if(instance == null) {
			synchronized (StorageInfo.class) {
				if(instance == null) {
					instance = new StorageInfo();
				}
			}
		}
		
		return instance;
	}
	
	// Constructor Methods
	private StorageInfo() { }
	
	/**
	 * Get total file system space in bytes
	 * 
	 * @param dir file containing path
	 */
	public long getTotalSize(final File dir) {
		return getTotalBytes(new StatFs(dir.getAbsolutePath()));
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private long getTotalBytes(StatFs stat) {
		long blockCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 
				stat.getBlockCountLong() : stat.getBlockCount();
				
		// The count is already a long, so the product is taken in 64 bits: 2,000,000 blocks of
		// 4096 bytes gives 8,192,000,000 even when the older int getters supplied both factors.
		return blockCount * getBlockSize(stat);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private long getBlockSize(StatFs stat) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 
				stat.getBlockSizeLong() : stat.getBlockSize();
	}
}
