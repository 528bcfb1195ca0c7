/*
 * Reads /proc/cpuinfo on the first lookup into a map keyed by upper-cased field names, and exposes
 * the hardware, chip name and model name fields. getCpuName returns chip name, else hardware name,
 * else model name. Loading goes through the inherited ensureLoaded, which calls loadCpuInfo once
 * and marks the data loaded even if reading failed. parseInfo copies the inherited parser and adds
 * one step: it stores "Processor" lines under MODEL_NAME.
 */
package app.device.cpu;

import app.storage.util.FileUtils;

import java.io.File;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CpuInfo extends CpuInfoReader {

	private final Logger log = LoggerFactory.getLogger(CpuInfo.class);

	private static CpuInfo instance;
	public static CpuInfo getInstance() {
		if (instance == null) {
			synchronized (CpuInfo.class) {
				if (instance == null) {
					instance = new CpuInfo();
				}
			}
		}
		return instance;
	}

	private CpuInfo() {}

	private HashMap<String, String> cpuInfoMap = null;

	/**
	 * These match parseLine's key form, so "Hardware" becomes HARDWARE and "chip name" becomes
	 * CHIP_NAME.
	 */
	private final String hardwareKey = "HARDWARE";
	private final String chipNameKey = "CHIP_NAME";
	private final String modelNameKey = "MODEL_NAME";

	@Override
	protected HashMap<String, String> parseInfo(String text, String separator, String lineSeparator) {
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			String[] lines = text.split(lineSeparator);
			String[] entry = null;
			for (int i = 0; i < lines.length; i++) {
				try {
					entry = parseLine(lines[i], separator);
					if (entry != null) {
						// A "Processor" line holds the model name
						if (lines[i].startsWith("Processor")) {
							entry[0] = modelNameKey;
						}
						if (!result.containsKey(entry[0])) {
							result.put(entry[0], entry[1]);
						}
						else {
							String newKey = entry[0] + "_0";
							if (!result.containsKey(newKey)) {
								result.put(newKey, result.get(entry[0]));
							}
							for (int key = 1; key < result.size(); key++) {
								newKey = entry[0] + "_" + key;
								if (!result.containsKey(newKey)) {
									break;
								}
							}
							entry[0] = newKey;
							result.put(entry[0], entry[1]);
						}
					}
				} catch (Exception e) {
					log.warn("lines[{}]='{}'", i, lines[i]);
					log.error(e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return result;
	}

	@Override
	protected void loadCpuInfo() {
		try {
			// If reading throws, cpuInfoMap stays null, and each getter's lookup then throws
			// inside its own try block and returns null.
			cpuInfoMap = parseInfo(FileUtils.getInstance().readString(new File("/proc/cpuinfo")), ":", "\n");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	public String getHardware() {
		String value = null;
		try {
			ensureLoaded();
			value = cpuInfoMap.get(hardwareKey);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return value;
	}

	public String getHardwareName() {
		String value = null;
		try {
			value = getHardware();
			if (value != null && value.contains("(")) {
				// Cuts at one character before "(", which removes a separating space: "Qualcomm
				// MSM8974 (Flattened)" gives "Qualcomm MSM8974". If "(" is the first character,
				// substring throws, and the full hardware string is returned.
				value = value.substring(0, value.indexOf("(") - 1);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return value;
	}

	public String getChipName() {
		String value = null;
		try {
			ensureLoaded();
			value = cpuInfoMap.get(chipNameKey);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return value;
	}

	public String getModelName() {
		String value = null;
		try {
			ensureLoaded();
			value = cpuInfoMap.get(modelNameKey);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return value;
	}

	public String getCpuName() {
		String value = null;
		try {
			value = getChipName();
			if (value == null) {
				value = getHardwareName();
			}
			if (value == null) {
				value = getModelName();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return value;
	}
	
}
