/*
 * Checks PreferenceHelper, which keeps values in the preferences file named after the app's
 * package. Also checks PrefsHelper, which reads another app's preferences through that app's
 * package context. The getters convert a stored value of another type instead of failing, and fall
 * back to the default when no conversion fits.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.lib.shared.core.common.utils.PreferenceHelper;

import com.belnonia.android.acm.OtherApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final PreferenceHelper prefs = PreferenceHelper.getInstance();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void valuesReadBackAsStoredInTheAppsOwnPreferences() {
        prefs.putValue(context, "text", "value");
        prefs.putValue(context, "int", 42);
        prefs.putValue(context, "long", 5000000000L);
        prefs.putValue(context, "bool", true);
        // SharedPreferences has no double type, and this value is read back as the text "1.5".
        prefs.putValue(context, "double", 1.5);

        // Reads straight from SharedPreferences, to pin the file name and mode the helper writes
        // with.
        assertEquals("value", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("text", null));
        assertEquals(42, (int) prefs.getInt(context, "int", 0));
        // 5000000000 is beyond the int range, so the long must keep its full width.
        assertEquals(5000000000L, prefs.getLong(context, "long", 0));
        assertTrue(prefs.getBoolean(context, "bool"));
        assertEquals("1.5", prefs.getString(context, "double"));
        assertTrue(prefs.contains(context, "int"));
        assertFalse(prefs.contains(context, "missing"));
        assertEquals("fallback", prefs.getString(context, "missing", "fallback"));
    }

    @Test
    public void aValueOfAnotherTypeIsConverted() {
        prefs.putValue(context, "int", 42);
        prefs.putValue(context, "digits", "12");
        prefs.putValue(context, "long", 5000000000L);
        prefs.putValue(context, "float", 2.9f);
        prefs.putValue(context, "true", "TRUE");
        prefs.putValue(context, "zero", 0);
        prefs.putValue(context, "letters", "abc");

        assertEquals("42", prefs.getString(context, "int"));
        assertEquals(12, (int) prefs.getInt(context, "digits", 0));
        // The long is narrowed the way a Java cast narrows it: 5000000000 minus 2^32 (4294967296)
        // is 705032704.
        assertEquals(705032704, (int) prefs.getInt(context, "long", 0));
        // The float 2.9 is truncated toward zero, to 2, not rounded.
        assertEquals(2, prefs.getLong(context, "float", 0));
        assertTrue(prefs.getBoolean(context, "true"));
        // A stored 0 reads as false even though the default passed in is true.
        assertFalse(prefs.getBoolean(context, "zero", true));
        // "abc" holds no number, so the given default of 7 comes back.
        assertEquals(7, (int) prefs.getInt(context, "letters", 7));
    }

    @Test
    public void prefsHelperReadsAnotherPackagesPreferences() throws Exception {
        // Installs a package that offers the collector service, then writes its preferences file
        // with a "Serial" entry, before opening a context for that package.
        OtherApps.installCollector(context);
        OtherApps.setCollectorSerial(context, "serial");
        Context other = context.createPackageContext(OtherApps.COLLECTOR, 0);

        assertEquals("serial", PrefsHelper.getInstance().getString(other, "Serial"));
        assertEquals("none", PrefsHelper.getInstance().getString(other, "missing", "none"));
        // The app's own preferences hold no "Serial", so the plain getter gives null.
        assertEquals(null, PrefsHelper.getInstance().getString(context, "Serial"));
    }
}
