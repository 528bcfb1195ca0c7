/*
 * Pins how CpuInfo turns "key : value" text into a map. Keys are upper-cased and their spaces
 * become underscores, a key seen more than once gets numbered copies, and a single line can be
 * split on its own.
 */
package app.device.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

public class CpuInfoParsingTest {

	@Test
	public void repeatedKeysAreNumberedAndProcessorLinesNameTheModel() {
		// The three processor lines give PROCESSOR_0 to PROCESSOR_2, and the first value also
		// appears under the bare key. The capitalized "Processor" line with a text value is stored
		// as the second model name. The line without a separator lands under TEXT.
		HashMap<String, String> info = CpuInfo.getInstance().parseInfo(
			"processor : 0\nmodel name : Cortex\n\nprocessor : 1\nProcessor : ARMv7 rev 1\nno separator here\nprocessor : 2\n", ":", "\n");

		assertEquals("0", info.get("PROCESSOR"));
		assertEquals("0", info.get("PROCESSOR_0"));
		assertEquals("1", info.get("PROCESSOR_1"));
		assertEquals("2", info.get("PROCESSOR_2"));
		assertEquals("Cortex", info.get("MODEL_NAME"));
		assertEquals("Cortex", info.get("MODEL_NAME_0"));
		assertEquals("ARMv7 rev 1", info.get("MODEL_NAME_1"));
		assertEquals("no separator here", info.get("TEXT"));
	}

	@Test
	public void aLineIsSplitAtItsFirstSeparator() {
		// Only the first colon splits, so " : x" stays in the value. Key and value are trimmed,
		// and the inner space of the key becomes an underscore.
		String[] entry = CpuInfo.getInstance().parseLine("  cpu MHz  :  1200.5 : x ", ":");
		assertEquals("CPU_MHZ", entry[0]);
		assertEquals("1200.5 : x", entry[1]);
		// Blank and null lines give null instead of an entry.
		assertNull(CpuInfo.getInstance().parseLine("   ", ":"));
		assertNull(CpuInfo.getInstance().parseLine(null, ":"));
	}
}
