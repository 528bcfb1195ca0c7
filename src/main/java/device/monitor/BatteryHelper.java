/*
 * Reads battery level and scale from the sticky battery-changed broadcast and turns them into a
 * whole percentage. queryBatteryPercent chains the steps: fetchBatteryIntent obtains the current
 * intent, then getBatteryPercent reads both extras from it.
 */
package device.monitor;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>Battery Information</h1>
 * 
 *
 */
public final class BatteryHelper {
    private final Logger log = LoggerFactory.getLogger(BatteryHelper.class);
    private static BatteryHelper instance = null;

    public static BatteryHelper getInstance() {
        if (instance == null) {
            synchronized (BatteryHelper.class) {
                if (instance == null) {
                    instance = new BatteryHelper();
                }
            }
        }

        return instance;
    }

    // Private Fields
    private Intent batteryIntent = null;
    private long cacheTime = 0;
    private final Object lock = new Object();
    private final long cacheDuration = AlarmManager.INTERVAL_HALF_HOUR / 10;

    // Constructor Methods
    private BatteryHelper() {
    }

    /**
     * Fetches battery intent info.
     */
    public Intent fetchBatteryIntent(final Context context) {
        // Registering a null receiver does not subscribe to updates; it only returns the last
        // sticky battery broadcast, which is also kept in the batteryIntent field.
        return batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public int getLevel(final Intent intent) {
        return intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    public int getScale(final Intent intent) {
        return getScale(intent, 0);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public int getScale(final Intent batteryIntent, final int defaultValue) {
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, defaultValue);
    }

    /**
     * Gets device percent battery.
     */
    public int getBatteryPercent(final Intent batteryIntent) {
        // Integer arithmetic truncates: level 23 on scale 50 gives 2300 / 50 = 46, and level 1 on
        // scale 3 gives 33. A missing scale extra yields 0, and the division then throws
        // ArithmeticException to the caller.
        return getLevel(batteryIntent) * 100 / getScale(batteryIntent);
    }

    public int queryBatteryPercent(final Context context) {
        return getBatteryPercent(fetchBatteryIntent(context));
    }
}
