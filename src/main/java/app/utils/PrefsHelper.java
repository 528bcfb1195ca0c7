/*
 * Reads string values from the app's private shared-preferences file, which is named after the
 * package name. getInstance lazily creates one shared helper, and each getString call reopens the
 * file through getPreferences, so no preferences state is cached here.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>Shared preferences between multiple context functions.</h1>
 * 
 *
 */
@Deprecated
public final class PrefsHelper {
    private final Logger log = LoggerFactory.getLogger(PrefsHelper.class);
	private static volatile PrefsHelper instance = null;
	
	public static PrefsHelper getInstance() {
		if(instance == null) {
			synchronized (PrefsHelper.class) {
				if(instance == null) {
					instance = new PrefsHelper();
				}
			}
		}
		
		return instance;
	}
	
    /**
	 * Get string preference, or null if it is not set.
	 */
	public String getString(Context context, final String key) {
		return getString(context, key, null);
	}

    public String getString(Context context, final String key, final String defaultValue) {
        try {
            final SharedPreferences prefs = getPreferences(context);
            // A key that holds a non-string value makes getString throw ClassCastException. That
            // is logged and the caller's default comes back instead, so a missing key and a
            // wrongly typed key look the same.
            return prefs.getString(key, defaultValue);
        } catch (ClassCastException ex) {
            log.error(ex.getMessage(), ex);
            return defaultValue;
        }
    }

    public SharedPreferences getPreferences(Context context) {
        return openPreferences(context);
    }

    /**
	 * Gets an app's shared preferences.
	 */
    @Deprecated
	private SharedPreferences openPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
