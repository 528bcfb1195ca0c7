/*
 * Checks that DateUtils takes its time from ElapsedClock, so Robolectric's main-looper clock
 * drives it, and that format and parse round-trip with DATE_FORMAT.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateAndClockTest {

	private final DateUtils dates = DateUtils.getInstance();

	@Test
	public void theTimeFollowsTheElapsedClock() {
		long before = dates.getTimeMillis();
		// Idling the looper for two hours advances the emulated clock, and the reported time must
		// move by exactly that amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));

		long now = dates.getTimeMillis();
		assertEquals(before + Duration.ofHours(2).toMillis(), now);
		assertEquals(ElapsedClock.getInstance().getCurrentTime(), now);
		assertEquals(ElapsedClock.getInstance().getOffset(), dates.getClockOffset());
		// The year must match the one formatted from the same instant.
		assertEquals(dates.format(now, "yyyy"), String.valueOf(dates.getYear()));
		assertEquals(dates.format(now, DateUtils.DATE_FORMAT), dates.formatNow(DateUtils.DATE_FORMAT));
	}

	@Test
	public void parseReadsItsPatternAndGivesNullForOtherText() {
		Date date = dates.parse("2024-03-05 10:20:30", DateUtils.DATE_FORMAT);
		// Formatting the parsed date back with the same pattern gives the input text unchanged.
		assertEquals("2024-03-05 10:20:30", dates.format(date.getTime(), DateUtils.DATE_FORMAT));
		// Text that doesn't fit the pattern, and null, both give null rather than an exception.
		assertNull(dates.parse("yesterday", DateUtils.DATE_FORMAT));
		assertNull(dates.parse(null, DateUtils.DATE_FORMAT));
	}
}
