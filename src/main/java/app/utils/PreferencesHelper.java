package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for managing SharedPreferences.
 * Since Android provides Preferences Framework, we mainly use the functions provided by Android.
 *
 * @see android.content.SharedPreferences
 * @see android.content.SharedPreferences.Editor
 */
public abstract class PreferencesHelper {

    /**
     * {@link Logger}
     */
    private final Logger logger = LoggerFactory.getLogger(PreferencesHelper.class);

    /**
     * Retuns null if no matching value.
     * @param context Context
     * @param key key value
     * @return value. ({integer, boolean, long, float...} => String object)
     */
    public String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * Returns defValue if no matching value.
     * @param context Context
     * @param key key value
     * @param defValue default value if no matching value.
     * @return value. ({integer, boolean, long, float...} => String object)
     */
    public String getString(Context context, String key, String defValue) {
        // sp is declared outside the try so the ClassCastException handler can read the same
        // preferences again.
        SharedPreferences sp = null;
        try {
            sp = getPreferences(context);
            // SharedPreferences throws ClassCastException when the key holds a different type.
            // That case is recovered below by reading the stored value and converting it.
            return sp.getString(key, defValue);
        } catch (ClassCastException ex) {
            logger.warn("{} {}", key, ex.getMessage());
            try {
                // Whatever type is stored is turned into text. For example, Integer 42 becomes
                // "42", Boolean true becomes "true" and Float 1.5f becomes "1.5".
                Object data = getStoredValue(sp, key, defValue);
                // getStoredValue returns defValue for a missing key, and defValue itself may be
                // null.
                if (data == null)
                    return defValue;
                logger.warn("{} find type Class : {} ", key, data.getClass());
                String value = toStringValue(data, defValue);
                logger.warn("{} find data : {}({}) -> {}", key, data, data.getClass(), value);
                return value;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            // Reached only when reading or converting threw. The caller gets defValue instead of
            // an exception.
            return defValue;
        } catch (Exception ex) {
            // Any other failure also gives defValue. No exception reaches the caller.
            logger.error(ex.getMessage(), ex);
            return defValue;
        }
    }

    /**
     * Returns defValue if no matching value.
     * @param context Context
     * @param key key value
     * @param defValue default value if no matching value.
     * @return value. ({long, float, boolean, string => integer object)
     */
    public Integer getInt(Context context, String key, int defValue) {
        SharedPreferences sp = null;
        try {
            sp = getPreferences(context);
            // The return type is Integer, but every path returns an int, so the result is never
            // null.
            return sp.getInt(key, defValue);
        } catch (ClassCastException ex) {
            logger.warn("{} {}", key, ex.getMessage());
            try {
                Object data = getStoredValue(sp, key, defValue);
                if (data != null) {
                    logger.warn("{} find type Class : {} ", key, data.getClass());
                    // Examples: "12" becomes 12, Float 2.9f becomes 2 and Boolean true becomes 1.
                    // Long 5000000000 keeps only its low 32 bits, giving 705032704.
                    int value = toInt(data, defValue);
                    logger.warn("{} find data : {}({}) -> {}", key, data, data.getClass(), value);
                    return value;
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            // Also reached when data is null, because only a non-null value is converted.
            return defValue;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return defValue;
        }
    }

    /**
     * Returns false if no matching value.
     * @param context Context
     * @param key key value
     * @return value. ({long, float, string, integer => boolean object)
     */
    public boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * Returns defValue if no matching value.
     * @param context Context
     * @param key key value
     * @param defValue default value if no matching value.
     * @return value. ({long, float, string, integer => boolean object)
     */
    public boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = null;
        try {
            sp = getPreferences(context);
            return sp.getBoolean(key, defValue);
        } catch (ClassCastException ex) {
            logger.warn("{} {}", key, ex.getMessage());
            try {
                Object data = getStoredValue(sp, key, defValue);
                if (data == null)
                    return defValue;
                logger.warn("{} find type Class : {} ", key, data.getClass());
                // A positive number counts as true. A string counts as true only when it is
                // "true", ignoring case.
                boolean value = toBoolean(data, defValue);
                logger.warn("{} find data : {}({}) -> {}", key, data, data.getClass(), value);
                return value;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            return defValue;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return defValue;
        }
    }

    /**
     * Returns defValue if no matching value.
     * @param context Context
     * @param key key value
     * @param defValue default value if no matching value.
     * @return value. ({integer, float, string, boolean => long object)
     */
    public long getLong(Context context, String key, long defValue) {
        SharedPreferences sp = null;
        try {
            sp = getPreferences(context);
            return sp.getLong(key, defValue);
        } catch (ClassCastException ex) {
            logger.warn("{} {}", key, ex.getMessage());
            try {
                Object data = getStoredValue(sp, key, defValue);
                if (data == null)
                    return defValue;
                logger.warn("{} find type Class : {} ", key, data.getClass());
                // Example: "5000000000" parses in full. Float 2.9f becomes 2, and Boolean true
                // becomes 1.
                long value = toLong(data, defValue);
                logger.warn("{} find data : {}({}) -> {}", key, data, data.getClass(), value);
                return value;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            return defValue;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return defValue;
        }
    }

    /**
     * Input a value to SharedPreferences.
     *
     * <p> Function is processed asynchronously in java.
     * @param context Context
     * @param key key value
     * @param data value to be entered.
     */
    public void putValue(Context context, String key, Object data) {
        SharedPreferences.Editor editor = null;
        try {
            // Types not listed, including null and Double, are stored as String.valueOf(data). So
            // null is saved as the text "null", and 1.5 as "1.5".
            editor = this.getPreferences(context).edit();
            if (data instanceof String) {
                editor.putString(key, (String) data);
            } else if (data instanceof Integer) {
                editor.putInt(key, (Integer) data);
            } else if (data instanceof Boolean) {
                editor.putBoolean(key, (Boolean) data);
            } else if (data instanceof Long) {
                editor.putLong(key, (Long) data);
            } else if (data instanceof Float) {
                editor.putFloat(key, (Float) data);
            } else {
                editor.putString(key, String.valueOf(data));
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        } finally {
            // Saving happens in finally, so any puts that succeeded are still written after a
            // later failure.
            if (editor != null) {
                try {
                    // Save the data of sharedpreference asynchronously.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        // apply() updates memory at once and writes to disk in the background.
                        // Before API 9 only the blocking commit() exists.
                        editor.apply();
                    } else {
                        editor.commit();
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Receive the SharedPreferences.
     * @param context Context
     * @return SharedPreferences
     */
    public SharedPreferences getPreferences(Context context) {
        // Each call asks the subclass again. Any caching or choice of file is up to
        // createPreferences.
        return createPreferences(context);
    }

    /**
     * Create SharedPreferences.
     * @param context Context
     * @return SharedPreferences
     */
    protected abstract SharedPreferences createPreferences(Context context);

    /**
     * Read data from SharedPreferences.
     * @param sp SharedPreferences to be detected.
     * @param key key to be detected.
     * @param defValue value to return if not found key.
     * @return Stored value
     */
    public Object getStoredValue(SharedPreferences sp, String key, Object defValue) {
        // A null sp ends up in the outer catch and returns defValue.
        try {
            // Return the default value if nothing is stored under the key.
            if (!sp.contains(key))
                return defValue;

            Object value = null;
            try {
                // string type deteceted.
                value = sp.getString(key, null);
            } catch (ClassCastException e) {
                try {
                    // integer type detected.
                    value = sp.getInt(key, 0);
                } catch (ClassCastException e2) {
                    try {
                        // long type detected.
                        value = sp.getLong(key, 0);
                    } catch (ClassCastException e3) {
                        try {
                            // boolean type detected.
                            value = sp.getBoolean(key, false);
                        } catch (ClassCastException e4) {
                            try {
                                // float type detected.
                                value = sp.getFloat(key, 0f);
                            } catch (ClassCastException e5) {
                                // no known type matched.
                                value = defValue;
                            }
                        }
                    }
                }
            }
            return value;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return defValue;
        }
    }

    /**
     * Convert to String type.
     * @param object value to convert.
     * @param defValue default value
     * @return String type data
     */
    public String toStringValue(Object object, String defValue) {
        try {
            if (object instanceof String) {
                return (String) object;
            } else if (object instanceof Integer) {
                return String.valueOf(((Integer) object).intValue());
            } else if (object instanceof Boolean) {
                return String.valueOf(((Boolean) object).booleanValue());
            } else if (object instanceof Long) {
                return String.valueOf(((Long) object).longValue());
            } else if (object instanceof Float) {
                return String.valueOf(((Float) object).floatValue());
            } else {
                // A null object reaches this branch and becomes the text "null", not defValue.
                return String.valueOf(object);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return defValue;
        }
    }

    /**
     * Convert to integer type.
     * @param object value to convert.
     * @param defValue default value.
     * @return integer type data.
     */
    public int toInt(Object object, int defValue) {
        try {
            if (object == null)
                return defValue;

            if (object instanceof String) {
                // Only a decimal integer string parses. Values such as " 12" or "1.5" throw
                // NumberFormatException, and the catch returns defValue.
                return Integer.valueOf((String) object);
            } else if (object instanceof Integer) {
                return ((Integer) object).intValue();
            } else if (object instanceof Boolean) {
                return ((Boolean) object).booleanValue() ? 1 : 0;
            } else if (object instanceof Long) {
                // Narrowing keeps only the low 32 bits, so large longs wrap around.
                return ((Long) object).intValue();
            } else if (object instanceof Float) {
                // The float is truncated toward zero and clamped: 2.9f gives 2, -2.9f gives -2,
                // NaN gives 0, and 1e20f gives Integer.MAX_VALUE.
                return ((Float) object).intValue();
            } else {
                return Integer.valueOf(String.valueOf(object));
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return defValue;
        }
    }

    /**
     * Convert to boolean type.
     * @param object value to convert.
     * @param defValue default value.
     * @return boolean type data.
     */
    public boolean toBoolean(Object object, boolean defValue) {
        try {
            if (object == null)
                return defValue;
            if (object instanceof String) {
                // Only "true", ignoring case, gives true. Strings such as "1" or "yes" give false,
                // not defValue.
                return Boolean.valueOf((String) object);
            } else if (object instanceof Integer) {
                // Only positive values count as true. Zero and negative numbers give false.
                return ((Integer) object).intValue() > 0;
            } else if (object instanceof Boolean) {
                return ((Boolean) object).booleanValue();
            } else if (object instanceof Long) {
                return ((Long) object).longValue() > 0;
            } else if (object instanceof Float) {
                // NaN compares as not greater than 0, so it gives false.
                return ((Float) object).floatValue() > 0;
            }
            return Boolean.valueOf(String.valueOf(object));
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return defValue;
        }
    }

    /**
     * Convert to long type.
     * @param object value to convert.
     * @param defValue default value.
     * @return long type data.
     */
    public long toLong(Object object, long defValue) {
        try {
            if (object == null)
                return defValue;

            if (object instanceof String) {
                // Only a decimal integer string parses. Any other string throws, and the catch
                // returns defValue.
                return Long.valueOf((String) object);
            } else if (object instanceof Integer) {
                return ((Integer) object).longValue();
            } else if (object instanceof Boolean) {
                return ((Boolean) object).booleanValue() ? 1 : 0;
            } else if (object instanceof Long) {
                return ((Long) object).longValue();
            } else if (object instanceof Float) {
                // The float is truncated toward zero and clamped: 1e20f gives Long.MAX_VALUE, and
                // NaN gives 0.
                return ((Float) object).longValue();
            } else {
                return Long.valueOf(String.valueOf(object));
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return defValue;
        }
    }
}
