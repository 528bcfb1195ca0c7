/*
 * Builds intents that open system Settings screens and checks whether the Settings app contains a
 * given activity. Factory methods on the singleton create inner builder objects, which are
 * non-static and so need that enclosing instance. Each builder wraps one Intent that its setters
 * change in place. The subclasses fix the action in their constructors, and two of them take
 * package data from a context.
 */
package device.monitor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.utils.SystemServices;

/**
 * <h1>Build intents for Settings</h1>
 * 
 *
 */
public class SettingsIntents {
	private static SettingsIntents instance = null;
	
	public static SettingsIntents getInstance() {
		if(instance == null) {
			synchronized (SettingsIntents.class) {
				if(instance == null) {
					instance = new SettingsIntents();
				}
			}
		}
		
		return instance;
	}
	
	// Constructor Methods
	protected SettingsIntents() { }
		
	/**
	 * The activity is looked up by full class name, ignoring case, among the activities of the
	 * com.android.settings package; the result is false if it is absent or the lookup fails.
	 */
	protected boolean hasSettingsActivity(final Context context, final String activity) {
		return PackageHelper.getInstance().hasActivity(SystemServices.getInstance().getPackageManager(context), 
				"com.android.settings", activity);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean hasUsageAccessSettings(final Context context) {
		return hasSettingsActivity(context, "com.android.settings.Settings$UsageAccessSettingsActivity");
	}
	
	public UsageAccessIntent newUsageAccessIntent() {
		return new UsageAccessIntent();
	}
	
	public IgnoreDataRestrictionsIntent ignoreDataRestrictionsIntent(Context context) {
		return new IgnoreDataRestrictionsIntent(context);
	}
	
	public AppDetailsIntent appDetailsIntent(Context context) {
		return new AppDetailsIntent(context);
	}
	
	/**
	 * Generic intent builder
	 * 
	 *
	 */
	public class IntentBuilder {
		/**
		 * Each builder has one Intent, and getIntent returns this same object, so setters called
		 * after getIntent still change it.
		 */
		private Intent intent = new Intent();
		
		protected IntentBuilder() { }
		
		protected void setAction(String action) {
			intent.setAction(action);
		}
		
		public void putExtra(String extraKey, boolean extraValue) {
			intent.putExtra(extraKey, extraValue);
		}
		
		public void putExtra(String extraKey, String extraValue) {
			intent.putExtra(extraKey, extraValue);
		}
		
		public void setData(String data) {
			intent.setData(Uri.parse(data));
		}
		
		public Intent getIntent() {
			return intent;
		}
		
		/**
		 * The intent is started from the given activity, whose result callback receives
		 * requestCode.
		 */
		public void startForResult(Activity callingActivity, int requestCode) {
			callingActivity.startActivityForResult(getIntent(), requestCode);
		}
	}
	
	public class SettingsFragmentBuilder extends IntentBuilder {
		protected SettingsFragmentBuilder() { }
		
		public void setFragmentTitle(String title) {
			putExtra(":settings:show_fragment_title", title);
		}
		
		public void setFragmentAsSubsetting(boolean subsetting) {
			putExtra(":settings:show_fragment_as_subsetting", subsetting);
		}
		
		public void setFragmentAsShortcut(boolean shortcut) {
			putExtra(":settings:show_fragment_as_shortcut", shortcut);
		}
		
		public void setShowButtonBar(boolean show) {
			putExtra("extra_prefs_show_button_bar", show);
		}
		
		public void setBackNextText(String backText, String nextText) {
			putExtra("extra_prefs_set_back_text", backText);
			putExtra("extra_prefs_set_next_text", nextText);
		}
	}
	
	public class PackageDetailsBuilder extends SettingsFragmentBuilder {
		/**
		 * With a null context no data is set; otherwise the intent targets this app's own package.
		 */
		private PackageDetailsBuilder(final Context context) {
			if(context != null)
				setPackageName(context.getPackageName());
		}
		
		public void setPackageName(String packageName) {
			// Builds a package URI, for example "package:app.demo" for the name app.demo.
			setData(String.format("%s:%s", "package", packageName));
		}
	}
	
	/**
	 * <h1>Intent for android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS.</h1>
	 * 
	 *
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public class UsageAccessIntent extends PackageDetailsBuilder {
		private UsageAccessIntent() {
			// A null context skips setPackageName in the parent constructor, so this intent
			// carries no data URI.
			super(null);
			setAction("android.settings.USAGE_ACCESS_SETTINGS");
		}
		
		/**
		 * Overridden as a no-op, so callers cannot attach a package URI to the usage access
		 * intent.
		 */
		@Override
		@Deprecated
		@TargetApi(Build.VERSION_CODES.N)
		public void setPackageName(String packageName) { }
		
		/**
		 * The shortcut extra is not set on SM-G900 models running API 22 or lower.
		 */
		@Override
		public void setFragmentAsShortcut(boolean shortcut) {
			// The shortcut extra is skipped only when the device model starts with the tested
			// prefix and the API level is 22 or lower; in every other case it is passed through.
			if(!(Build.MODEL.startsWith("SM-G900") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1))
				super.setFragmentAsShortcut(shortcut);
		}
	}
	
	/**
	 * <h1>Intent for the application details settings screen.</h1>
	 * 
	 *
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public class AppDetailsIntent extends PackageDetailsBuilder {
		private AppDetailsIntent(final Context context) {
			super(context);
			setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		}
	}
	
	/**
	 * <h1>Change an application's background data restriction setting</h1>
	 */
	@TargetApi(Build.VERSION_CODES.N)
	public class IgnoreDataRestrictionsIntent extends PackageDetailsBuilder {
		private IgnoreDataRestrictionsIntent(Context context) {
			super(context);
			setAction("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS");
		}
	}
}
