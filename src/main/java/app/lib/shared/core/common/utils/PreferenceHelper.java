package app.lib.shared.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.utils.PreferencesHelper;

/**
 * The app's private preferences, named by its package name. PrefsHelper opens the same name in
 * another package's context.
 */
public final class PreferenceHelper extends PreferencesHelper {

    private static PreferenceHelper instance = null;

    public static PreferenceHelper getInstance() {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper();
                }
            }
        }
        return instance;
    }

    private PreferenceHelper() {
    }

    @Override
    protected SharedPreferences createPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * True when anything is stored under the key, whatever its type.
     */
    public boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }
}
