/*
 * Reports the total size in bytes of the data partition and of external storage through
 * StorageInfo, and formats byte counts as text in a chosen unit. External storage is measured only
 * when mounted, read-only included; otherwise -1 is returned.
 */
package app.device;

import app.utils.StorageInfo;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StorageUtils {

	private final Logger log = LoggerFactory.getLogger(StorageUtils.class);

	/**
	 * volatile lets a thread that skips the lock see a fully built instance.
	 */
	private static volatile StorageUtils instance = null;
	public static StorageUtils getInstance() {
		if (instance == null) {
			synchronized (StorageUtils.class) {
				if (instance == null) {
					instance = new StorageUtils();
				}
			}
		}
		return instance;
	}

	private StorageUtils() {}

	public long getDataDirectorySize() {
		StorageInfo info = StorageInfo.getInstance();
		File path = Environment.getDataDirectory();
		return info.getTotalSize(path);
	}

	public long getExternalStorageSize() {
		if (isExternalStorageMounted()) {
			StorageInfo info = StorageInfo.getInstance();
			File path = Environment.getExternalStorageDirectory();
			return info.getTotalSize(path);
		}
		return -1;
	}

	private boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equalsIgnoreCase(state);
	}

	/**
	 * Returns the bare number when unit is null and an empty string if formatting throws. Example:
	 * 1536 with "KB" gives 1.5, shown as "1.50KB", or as "2KB" when isShort picks "%.0f". The
	 * default locale sets the decimal mark, so "1,50KB" is also possible.
	 */
	public String formatSize(long byteSize, String unit, boolean isShort) {
		String sizeFormat = "%.2f";
		double sizeValue = 0;
		String sizeUnit = "B";
		String sizeText = "";
		try {
			if (unit == null) {
				return String.valueOf(byteSize);
			}
			sizeValue = byteSize;
			sizeUnit = unit.trim();
			int sizeLevel = 0;  // default: byte
				if ("B".equalsIgnoreCase(sizeUnit)) {
					sizeLevel = 0;
				} else if ("KB".equalsIgnoreCase(sizeUnit)) {
					sizeLevel = 1;
				} else if ("MB".equalsIgnoreCase(sizeUnit)) {
					sizeLevel = 2;
				} else if ("GB".equalsIgnoreCase(sizeUnit)) {
					sizeLevel = 3;
				} else if ("TB".equalsIgnoreCase(sizeUnit)) {
					sizeLevel = 4;
				} else if ("PB".equalsIgnoreCase(sizeUnit)) {
					sizeLevel = 5;
				} else if ("EB".equalsIgnoreCase(sizeUnit)) {
					sizeLevel = 6;
				} else {
					// An unknown unit becomes "B" so the label matches the value, which is then
					// not divided.
					sizeUnit = "B";
					sizeLevel = 0;
				}
			// Zero and negative sizes are not scaled, so -1 with "MB" prints as "-1.00MB".
			if (sizeValue > 0) {
				for (int i = 0; i < sizeLevel; i++) {
					sizeValue = sizeValue / 1024;
				}
			}
			if (isShort) {
				sizeFormat = "%.0f";
			}
			// The unit follows the number with no space between them.
			sizeText = String.format(Locale.getDefault(), sizeFormat + "%s", sizeValue, sizeUnit);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return sizeText;
	}
}
