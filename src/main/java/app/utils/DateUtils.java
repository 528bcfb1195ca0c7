package app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DateUtils {

	private final Logger logger = LoggerFactory.getLogger(DateUtils.class);
	
	//"yyyy-MM-dd'T'HH:mm:ss.SSSZ"
	public static final String ISO_FORMAT = String.format("%s%s%s",  "yyyy-MM-dd", "'T'", "HH:mm:ss.SSSZ");
	
	//"yyyy-MM-dd HH:mm:ss"
	public static final String DATE_FORMAT = String.format("%s %s", "yyyy-MM-dd", "HH:mm:ss");
	
	/**
	 * Singleton
	 */
	private static DateUtils instance = null;

	/**
	 * Get singleton instance.
	 * @return DateUtils instance.
	 */
	public static DateUtils getInstance() {
		// Enforce Singleton pattern (with lazy instantiation and double-checked locking) 
		if (instance == null) {
			synchronized(DateUtils.class) {
				if (instance == null) {
					instance = new DateUtils();
				}
			}
		}
		return instance;
	}
	
	private DateUtils() {
		
	}
	
	/**
	 * 현재 시간을 반환 한다.
	 * @return 현재 시간. 
	 */
	public long getTimeMillis() {
		// The current time comes from ElapsedClock, so every method here that formats or returns
		// "now" follows that clock.
		return ElapsedClock.getInstance().getCurrentTime();
	}
	
	/**
	 * Returns the date with current time(since the standard base time)
	 * @return Returns the date with current time
	 */
	public java.util.Date getDate() {
		return new java.util.Date(getTimeMillis());
	}
	
	/**
	 * Formats the current date according to the pattern.
	 * @param pattern SimpleDateFormat
	 * @return the formatted current date.
	 */
	public String formatNow(String pattern) {
		// SimpleDateFormat keeps mutable state, so a new one is built on each call instead of
		// being shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		return sdf.format(getDate());
	}
	
	/**
	 * Returns the current year.
	 * @return the current year.
	 */
	public int getYear() {
		// The year is taken by formatting the ElapsedClock time with "yyyy" and then parsing those
		// digits back into an int.
		return Integer.valueOf(formatNow("yyyy"));
	}
	
	/**
	 * Formats the provided {@link long} type date value based on the pattern.
	 * @param date time value in milliseconds.
	 * @param pattern {@link SimpleDateFormat}
	 * @return Formatted Date.
	 */
	public String format(long date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format( date );
	}
	
	/**
	 * Parses the provided form string based on the pattern and returns a {@link Date} object.
	 * @param string to be parsed
	 * @param pattern {@link SimpleDateFormat}
	 * @return Date, or null if parsing fails.
	 */
	public Date parse(String string, String pattern) {
		// An invalid pattern throws from this constructor, which is outside the try. A string that
		// does not match and a null string are both only logged, and null is returned.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(string);
		} catch (ParseException ex) {
			logger.error(ex.getMessage(), ex);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return date;
	}
	
	public long getClockOffset() {
		// Returns ElapsedClock's offset unchanged. No duration is measured here.
		return ElapsedClock.getInstance().getOffset();
	}
}
