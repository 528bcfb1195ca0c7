/*
 * Base for readers that load CPU text once and parse it into a key-value map. ensureLoaded runs
 * the subclass's loadCpuInfo under a lock the first time any caller needs the data. parseInfo
 * feeds each line to parseLine and numbers repeated keys, so no value is overwritten.
 */
package app.device.cpu;

import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CpuInfoReader {

	private final Logger log = LoggerFactory.getLogger(CpuInfoReader.class);

	/**
	 * volatile lets threads that skip the lock see the true written after loading. The Boolean is
	 * unboxed for each == comparison.
	 */
	protected volatile Boolean loaded = false;
	protected final Object lock = new Object();

	protected void ensureLoaded() {
		if (loaded == false) {
			synchronized (lock) {
				if (loaded == false) {
					try {
						loadCpuInfo();
					} catch (Exception e) {
						log.error(e.getMessage(), e);
					}
					// Set even after a failed load, so a read that failed is never retried.
					loaded = true;
				}
			}
		}
	}

	protected abstract void loadCpuInfo();

	/**
	 * Splits on lineSeparator into lines. The first value of a repeated key stays under that key and
	 * is also copied to KEY_0; later values go to KEY_1, KEY_2 and so on. For example, "processor
	 * : 0" and "processor : 1" give PROCESSOR=0, PROCESSOR_0=0, PROCESSOR_1=1.
	 */
	protected HashMap<String, String> parseInfo(String text, String separator, String lineSeparator) {
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			String[] lines = text.split(lineSeparator);
			String[] entry = null;
			for (int i = 0; i < lines.length; i++) {
				try {
					entry = parseLine(lines[i], separator);
					if (entry != null) {
						if (!result.containsKey(entry[0])) {
							result.put(entry[0], entry[1]);
						}
						else {
							String newKey = entry[0] + "_0";
							if (!result.containsKey(newKey)) {
								result.put(newKey, result.get(entry[0]));
							}
							// Takes the first free suffix from KEY_1 upward. Searching below the
							// map size always finds one, because KEY, KEY_0 and KEY_1 up to
							// KEY_(size-1) would make size+1 entries.
							for (int key = 1; key < result.size(); key++) {
								newKey = entry[0] + "_" + key;
								if (!result.containsKey(newKey)) { break; }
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

	protected String[] parseLine(String line, String separator) {
		// Example: "model name : ARMv7" gives MODEL_NAME and "ARMv7". Only the first separator
		// splits, so "a:b:c" gives A and "b:c". Null or blank lines give null. Lines without a
		// separator go under TEXT, numbered like any repeated key.
		String[] entry = new String[] { "", ""};
		try {
			if (line != null) {
				line = line.trim();
			} else {
				return null;
			}
			if (line.length() == 0) {
				return null;
			}
			int separatorIndex = line.indexOf(separator);
			if (separatorIndex > -1) {
				try {
					entry[0] = line.substring(0, separatorIndex);
					entry[0] = entry[0].trim();
					if (entry[0].contains(" ")) {
						entry[0] = entry[0].replace(" ", "_");
					}
					entry[0] = entry[0].toUpperCase(Locale.getDefault());
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					entry[0] = null;
				}
				try {
					entry[1] = line.substring(separatorIndex + 1);
					entry[1] = entry[1].trim();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					entry[1] = "";
				}
			}
			else {  // Other text lines
				entry[0] = "TEXT";
				entry[1] = line;
			}
			if (entry[0] == null) {
				return null;
			}
			else {
				return entry;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// Reached only if an unexpected exception escapes, returning the entry as filled so far.
		return entry;
	}
	
}
