/*
 * Checks usage-access availability and permission, and reads app move-to-foreground and
 * move-to-background events from UsageStatsManager. Both checks return false below API 21;
 * otherwise they defer to SettingsIntents for the settings screen and to AppOpsChecker for the
 * usage stats app op. queryEvents filters the event stream and can sort it with a shared
 * comparator.
 */
package device.monitor;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>Usage Statistics</h1>
 * @see UsageEvents
 * 
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class UsageStatsHelper {
	private final Logger log = LoggerFactory.getLogger(UsageStatsHelper.class);
	private static UsageStatsHelper instance = null;
	
	public static UsageStatsHelper getInstance() {
		if(instance == null) {
			synchronized (UsageStatsHelper.class) {
				if(instance == null) {
					instance = new UsageStatsHelper();
				}
			}
		}
		
		return instance;
	}
	
	// Constructor Methods
	private UsageStatsHelper() { }
	
	/**
	 * Checks whether the usage access settings screen is available.
	 */
	public boolean hasUsageAccessSettings(final Context context) {
		if(!isLollipopOrLater())
			return false;
		else if (SettingsIntents.getInstance().hasUsageAccessSettings(context))
			return true;
		else
			return false;
	}
	
	public boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	/**
	 * Default mechanism for usage access check, based on the usage stats app op.
	 */
	public boolean hasUsageAccessPermission(final Context context) {
		if(!isLollipopOrLater())
			return false;
		
		// Android 5.0
		else
			return AppOpsChecker.getInstance().hasUsageStatsPermission(context);
	}
	
	/**
	 * Get app foreground/background events between begin and end time
	 * 
	 * @param sortByTime sort the events by time stamp, ascending
	 */
	@SuppressWarnings("deprecation")
	public List<UsageEvents.Event> queryEvents(UsageStatsManager usageStatsManager, 
			long begin, long end, boolean sortByTime) {

		List<UsageEvents.Event> usageEvents = new ArrayList<>();
		try {
			// An empty interval returns an empty list without querying.
			if (begin == end)
				return usageEvents;
			
			UsageEvents events = usageStatsManager.queryEvents(begin, end);
			
			while (events.hasNextEvent()) {
				// A fresh Event is needed on each pass because getNextEvent fills the object
				// passed in; reusing one would leave every list entry pointing at the last event.
				UsageEvents.Event event = new UsageEvents.Event();
				if (events.getNextEvent(event)) {
					// Only foreground and background moves are kept; other event types are read
					// and dropped.
					if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND ||
							event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
						usageEvents.add(event);
				}
			}
			
			if(sortByTime) {
				// Collections.sort is stable, so events with equal timestamps keep the order the
				// query returned them in.
				Collections.sort(usageEvents, EventTimeComparator.getInstance());
			}
		} catch (Exception ex) {
			// If reading fails midway, the events gathered so far are still returned.
			log.error(ex.getMessage(), ex);
		}
		
		return usageEvents;
	}
	
	private static class EventTimeComparator implements Comparator<UsageEvents.Event> {
		private static EventTimeComparator instance = null;
		private static EventTimeComparator getInstance() {
			if(instance == null) {
				synchronized (EventTimeComparator.class) {
					if(instance == null) {
						instance = new EventTimeComparator();
					}
				}
			}
			
			return instance;
		}
		
		private EventTimeComparator() { }
		
		@Override
		public int compare(UsageEvents.Event e1, UsageEvents.Event e2) {
			// Comparing rather than subtracting keeps the sign correct for any timestamps; for 100
			// and 200 the result is -1, so earlier events sort first.
			return e1.getTimeStamp() > e2.getTimeStamp() ? 1 : (e1.getTimeStamp() == e2.getTimeStamp() ? 0 : -1);
		}
	}
}
